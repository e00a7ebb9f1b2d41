// Stand-in for the maker's UI-kit statement view (title, scrolling statement text, an agree button
// and an exit button), shown inside a bottom-sheet panel.
package statement;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CommitStatementDialog extends LinearLayout {
    private final TextView titleView;
    private final ScrollView statementScroll;
    private final TextView appStatement;
    private final Button button;
    private final Button exitButton;
    private DialogButtonListener buttonListener;

    public CommitStatementDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        statementScroll = new ScrollView(context);
        appStatement = new TextView(context);
        appStatement.setTextSize(14);
        appStatement.setPadding(0, pad / 2, 0, pad / 2);
        statementScroll.addView(appStatement);
        addView(statementScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        button = new Button(context);
        button.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onButtonClick();
            }
        });
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        exitButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        exitButton.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onExitButtonClick();
            }
        });
        addView(exitButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setExitButtonText(String text) {
        exitButton.setText(text);
    }

    public void setAppStatement(CharSequence statement) {
        appStatement.setText(statement);
    }

    public TextView getAppStatement() {
        return appStatement;
    }

    public void setButtonListener(DialogButtonListener listener) {
        buttonListener = listener;
    }

    /** Caps the scrolling statement's height; longer text scrolls. */
    public void setStatementMaxHeight(int maxHeight) {
        LayoutParams params = (LayoutParams) statementScroll.getLayoutParams();
        if (statementScroll.getMeasuredHeight() > maxHeight) {
            params.height = maxHeight;
            statementScroll.setLayoutParams(params);
        }
    }

    public interface DialogButtonListener {
        /** The agree button. */
        default void onButtonClick() {
        }

        /** The exit button. */
        default void onExitButtonClick() {
        }
    }
}
