/*
 * Handles a click by trying to open a file manager at the directory that holds filePath. If the
 * path is empty or the launch throws, it opens the system document picker for text/plain files,
 * starting at uri. Each failure is logged under the PrivacyPolicyInfoFragment tag.
 */
package app.privacy;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.audio.util.AudioLog;

import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class OpenFileClickListener implements View.OnClickListener {
    public final PrivacyPolicyInfoFragment fragment;
    public final String filePath;
    public final Uri uri;

    public OpenFileClickListener(
             PrivacyPolicyInfoFragment fragment, String filePath, Uri uri) {
        this.fragment = fragment;
        this.filePath = filePath;
        this.uri = uri;
    }

    @Override
    public final void onClick(View view) {
        // Each check throws if its captured field is null, before any intent is built.
        Intrinsics.checkNotNullParameter(this.fragment, "this$0");
        Intrinsics.checkNotNullParameter(this.filePath, "$filePath");
        Intrinsics.checkNotNullParameter(this.uri, "$uri");

        boolean opened;
        // An empty path skips the file manager and goes straight to the picker.
        if (this.filePath.length() > 0) {
            try {
                Intent browseIntent = new Intent("oppo.filemanager.intent.action.BROWSER_FILE");
                browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // For "/sdcard/logs/a.txt" this is "/sdcard/logs". A bare name such as "a.txt" has
                // no parent, so the extra is null.
                String parentDir = (new File(this.filePath)).getParent();
                browseIntent.putExtra("CurrentDir", parentDir);
                this.fragment.startActivity(browseIntent);
                opened = true;
            } catch (Exception e) {
                // startActivity throws ActivityNotFoundException when no app handles the action.
                // Catching it leaves opened false, so the picker is tried.
                AudioLog.errorWithException("PrivacyPolicyInfoFragment", "", e);
                opened = false;
            }
        } else {
            opened = false;
        }

        // Fall back to the document picker when the file manager could not be opened
        if (!opened) {
            try {
                Intent pickIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                pickIntent.setType("text/plain");
                pickIntent.addCategory("android.intent.category.OPENABLE");
                // Only a hint for where the picker starts browsing.
                pickIntent.putExtra("android.provider.extra.INITIAL_URI", this.uri);
                pickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.fragment.startActivity(pickIntent);
            } catch (Exception e) {
                // If the picker also fails, the click ends after this log with nothing shown.
                AudioLog.errorWithException("PrivacyPolicyInfoFragment", "", e);
            }
        }
    }
}
