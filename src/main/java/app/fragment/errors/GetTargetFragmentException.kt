package app.fragment.errors

import androidx.fragment.app.Fragment

/**
 * Exception describing an attempt to get the target fragment of a fragment.
 */
class GetTargetFragmentException(fragment: Fragment) :
    TargetFragmentException(
        fragment,
        "Attempting to get target fragment from fragment $fragment"
    )
