package app.settings;

import statement.CommitStatementDialog;

/**
 * A button listener for the commitment statement that adds no behaviour of its own.
 */
public final class EmptyButtonListener implements CommitStatementDialog.DialogButtonListener {};
