/*
 * Builds a dialog around a text field on each show. Send trims the text and, unless it is empty,
 * posts it with the language code from resources, then shows a toast for the outcome.
 */
package com.pelnotra.abb.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnotra.abb.R;
import com.pelnotra.abb.api.ApiClient;

import f.a.l;

/**
 * The contact dialog: the typed message goes to the service's rating endpoint as a message
 * (type 1), and a toast tells whether it arrived.
 */
public class RatePromptDialog {
    /**
     * Sent as the type argument of the rating endpoint.
     */
    private static final int MESSAGE_TYPE = 1;
    private final Context context;

    public RatePromptDialog(Context context) {
        this.context = context;
    }

    public void show() {
        EditText editText = new EditText(context);
        editText.setHint(R.string.contact_hint);
        new AlertDialog.Builder(context)
                .setTitle(R.string.t_contact)
                .setView(editText)
                .setPositiveButton(R.string.btn_send, (dialog, which) -> {
                    // Trimming first means a message of only spaces counts as empty.
                    String message = editText.getText().toString().trim();
                    // An empty message closes the dialog silently, with no request and no toast.
                    if (message.isEmpty())
                        return;
                    // The subscription is not kept, so the toast can still appear after the dialog
                    // has closed; it uses the dialog's context.
                    l.a(ApiClient.musicApi.postRating(context.getString(R.string.lang), MESSAGE_TYPE, message))
                            .b(f.a.v.a.b()).a(f.a.o.b.a.a())
                            .a(response -> Toast.makeText(context, R.string.message_sent, Toast.LENGTH_SHORT).show(),
                                    error -> Toast.makeText(context, R.string.message_failed, Toast.LENGTH_SHORT).show());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
