/*
 * Collects settings through its setters and builds a new AlertDialog on each show. Setters called
 * after show only affect later shows.
 */
package com.pelnotra.abb.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A yes/no dialog (or one button) whose positive button runs the given action; used for deletes,
 * the exit question, the rating steps and the configured popups.
 */
public class DeleteConfirmDialog {
    private final Context context;
    private final Runnable onPositive;
    private String title, message, positiveText, negativeText;
    /**
     * singleButton starts false, so two buttons show unless it is changed.
     */
    private boolean singleButton, dismissible = true;

    public DeleteConfirmDialog(Context context, Runnable onPositive) {
        this.context = context;
        this.onPositive = onPositive;
        // Button labels default to the platform's OK and Cancel texts. The setters keep these
        // defaults when given null.
        positiveText = context.getString(android.R.string.ok);
        negativeText = context.getString(android.R.string.cancel);
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setMessageText(String message) {
        this.message = message;
    }

    public void setPositiveText(String positiveText) {
        if (positiveText != null) this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        if (negativeText != null) this.negativeText = negativeText;
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(dismissible)
                .setPositiveButton(positiveText, (dialog, which) -> onPositive.run());
        // singleButton removes the negative button; there is never a neutral one.
        if (!singleButton)
            builder.setNegativeButton(negativeText, null);
        builder.show();
    }
}
