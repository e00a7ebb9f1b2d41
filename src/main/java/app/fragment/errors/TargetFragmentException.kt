package app.fragment.errors

import androidx.fragment.app.Fragment

/**
 * Exception concerning the target fragment of a certain [fragment].
 */
abstract class TargetFragmentException(fragment: Fragment, message: String?) :
    FragmentException(fragment, message)
