/*
 * Base runtime exception that keeps the fragment the failure concerns.
 */
package app.fragment.errors

import androidx.fragment.app.Fragment

abstract class FragmentException(@JvmField val fragment: Fragment, message: String?) :
    RuntimeException(message)
