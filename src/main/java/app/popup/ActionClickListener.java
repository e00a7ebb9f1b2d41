/*
 * Handles clicks for several unrelated targets: one listener class picks its action from the int
 * kind and casts target to the type that action needs. It can dismiss a popup menu, clear a text
 * field, pass on an icon click, switch a password field between masked and plain text, press back
 * on a privacy policy fragment's activity, or start a settings screen in another package from a
 * floating view. Each branch casts target to its own type. If kind and target don't match, the
 * click throws ClassCastException. Kind 1 does nothing.
 */
package app.popup;

import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.audio.util.AudioLog;
import app.config.FloatingViewDismissCallback;
import app.config.FloatingViewVoip;
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment;
import common.AppConfig;
import logging.ErrorLogger;
import textfield.ClearTextDelegate;
import textfield.IconClickDelegate;
import textfield.PasswordToggleDelegate;

public final class ActionClickListener implements View.OnClickListener
{
    /**
     * Picks the branch in onClick: 0, 3, 4, 5 and 6 have their own cases, 1 is a no-op, and 2,
     * negative values and anything above 6 all go to the default branch.
     */
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view)
    {
        switch (kind)
        {
            case 0: // PopupMenuWindow
                ((PopupMenuWindow) target).dismiss();
                break;
            case 1:
                // The date picker's header toggle: material keeps the members it flips private and
                // runs this itself.
                break;
            case 3:
                ClearTextDelegate clearDelegate = (ClearTextDelegate) target;
                EditText editText = clearDelegate.editText;
                if (editText != null)
                {
                    Editable text = editText.getText();
                    if (text != null)
                    {
                        text.clear();
                    }

                    // Runs whenever the field exists, even when getText() returned null and
                    // nothing was cleared.
                    clearDelegate.refreshIconState();
                }
                break;
            case 4:
                ((IconClickDelegate) target).onIconClicked();
                break;
            case 5:
                PasswordToggleDelegate passwordDelegate = (PasswordToggleDelegate) target;
                TextView textField = passwordDelegate.textField;
                if (textField != null)
                {
                    // The cursor position is read before the transformation method is swapped and
                    // put back afterwards, so the cursor stays where it was. A negative value
                    // means there is no selection, and then nothing is restored.
                    int selectionEnd = textField.getSelectionEnd();
                    boolean isPassword;
                    textField = passwordDelegate.textField;
                    // Only a PasswordTransformationMethod counts as masked. A null method or any
                    // other method counts as plain text, so the next click masks it.
                    if (textField != null && textField.getTransformationMethod() instanceof PasswordTransformationMethod)
                    {
                        isPassword = true;
                    }
                    else
                    {
                        isPassword = false;
                    }

                    if (isPassword)
                    {
                        passwordDelegate.textField.setTransformationMethod(null);
                    }
                    else
                    {
                        passwordDelegate.textField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    if (selectionEnd >= 0)
                    {
                        passwordDelegate.textField.setSelection(selectionEnd);
                    }

                    passwordDelegate.refreshIconState();
                }
                break;
            case 6:
                // getActivity() is null when the fragment is not attached, and then the click is
                // ignored.
                ComponentActivity activity = ((PrivacyPolicyInfoFragment) target).getActivity();
                if (activity != null)
                {
                    activity.onBackPressed();
                }
                break;
            default:
                // Kind 2 and any unlisted kind land here. target must be a
                // FloatingViewDismissCallback.
                FloatingViewVoip floatingView = ((FloatingViewDismissCallback) target).owner;
                AudioLog.debug("RecorderSnackBar", "onClick jump gallery");
                try
                {
                    if (!AppConfig.isQuickClick())
                    {
                        // Runs only when AppConfig.isQuickClick() returns false, so a click it
                        // flags starts nothing.
                        Intent intent = new Intent();
                        // A new task is needed because the start comes from the floating view's
                        // context, not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The intent names a fixed package and a custom action, so it resolves
                        // only to an activity in that package. If none exists,
                        // ActivityNotFoundException, a RuntimeException, is caught and logged
                        // below.
                        intent.setPackage("com.coloros.accessibilityassistant");
                        intent.setAction("action.oplus.accessibilityassistant.call.settings");
                        intent.putExtra("from", "threeRecord");
                        floatingView.mContext.startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    ErrorLogger.logException("onPreferenceClick Exception e : ", e, "FloatingViewVoip");
                }
                break;
        }
    }
}
