package app.fragment.errors

import androidx.fragment.app.Fragment

/**
 * Exception describing an attempt to set a target fragment on a fragment.
 */
class SetTargetFragmentException(fragment: Fragment, targetFragment: Fragment) :
    TargetFragmentException(
        fragment,
        "Attempting to set target fragment $targetFragment with request code 0 for " +
                "fragment $fragment"
    )
