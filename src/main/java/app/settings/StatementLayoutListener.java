/*
 * Runs once after the statement text is laid out. If the text's measured height is below the
 * screen height, it caps the dialog's statement area at that height. It then unregisters itself.
 */
package app.settings;

import android.content.res.Resources;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import statement.CommitStatementDialog;

public final class StatementLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TextView statementView;
    public final CommitStatementDialog dialog;

    public StatementLayoutListener(TextView statementView, CommitStatementDialog dialog) {
        this.statementView = statementView;
        this.dialog = dialog;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        if (statementView.getMeasuredHeight() < height) {
            dialog.setStatementMaxHeight(statementView.getMeasuredHeight());
        }
        // Removing itself keeps later layout passes from resetting the maximum height.
        statementView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
