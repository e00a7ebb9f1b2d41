/*
 * Holds the parsed content URI for the atom_delegate path of a system content provider.
 */
package app.data.atom;

import android.net.Uri;

public final class AtomDelegateUris {
    public static final Uri DELEGATE_URI = Uri.parse("content://com.oplus.atom.db_sys/atom_delegate");
}
