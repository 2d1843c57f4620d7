/*
 * Wraps a RatingBar in an AlertDialog built anew on each show. The listener gets an int star count
 * from either button.
 */
package com.pelnotra.abb.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.RatingBar;

import com.pelnotra.abb.R;

/**
 * Asks for zero to five stars; the button hands the stars to the listener, No hands 0.
 */
public class RatingDialog {
    private final Context context;
    private final OnRatedListener listener;
    private String title, message;

    public RatingDialog(Context context, OnRatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setMessageText(String message) {
        this.message = message;
    }

    public void show() {
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // Steps are whole stars, so the cast to int loses nothing. An untouched bar reports 0, the
        // same value No sends, so the listener cannot tell the two apart.
        ratingBar.setStepSize(1);
        // The dialog stays cancelable. Closing it with back or an outside tap calls neither
        // button, so the listener is not called at all.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(ratingBar)
                .setPositiveButton(R.string.btn_rate, (dialog, which) -> listener.onRated((int) ratingBar.getRating()))
                .setNegativeButton(R.string.btn_no, (dialog, which) -> listener.onRated(0))
                .show();
    }

    public interface OnRatedListener {
        void onRated(int stars);
    }
}
