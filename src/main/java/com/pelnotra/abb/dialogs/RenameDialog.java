/*
 * Shows a one-line text field in an alert dialog, filled with the text given to setInitialText,
 * and passes the trimmed entry to the listener when OK is pressed. Cancel just closes the dialog.
 */
package com.pelnotra.abb.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.pelnotra.abb.R;

/**
 * Edits a track's title; a blank title is not taken.
 */
public class RenameDialog {
    private final Context context;
    private final OnRenameListener listener;
    /**
     * Stays null until setInitialText is called; it must be set before show() to take effect,
     * since show() reads it once.
     */
    private String initialText;

    public RenameDialog(Context context, OnRenameListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    public void show() {
        // A fresh EditText is built on each show(), so nothing typed in an earlier dialog carries
        // over.
        EditText editText = new EditText(context);
        editText.setSingleLine();
        editText.setText(initialText);
        new AlertDialog.Builder(context)
                .setTitle(R.string.item_rename)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Trimming means "  Intro  " is passed on as "Intro", and an entry of only
                    // spaces becomes empty, so the listener is not called.
                    String newText = editText.getText().toString().trim();
                    if (!newText.isEmpty())
                        listener.onRename(newText);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface OnRenameListener {
        void onRename(String newText);
    }
}
