/*
 * Puts a loaded Bitmap into both the album and background images of the PlayerActivity passed to
 * the constructor. The three Drawable callbacks are empty, so placeholder, error and cleared
 * states change no view.
 */
package com.pelnotra.abb.player;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import e.a.a.s.l.c_2;
import e.a.a.s.m.b;

class ArtworkTarget extends c_2<Bitmap> {
    final PlayerActivity activity;

    ArtworkTarget(PlayerActivity activity) {

        this.activity = activity;
    }

    @Override
    public void a(Bitmap resource, b<? super Bitmap> transition) {
        activity.albumImage.setImageBitmap(resource);
        activity.backgroundImage.setImageBitmap(resource);
    }

    @Override
    public void a(Drawable placeholderDrawable) {

    }

    @Override
    public void c(Drawable errorDrawable) {

    }

    @Override
    public void b(Drawable drawable) {

    }
}
