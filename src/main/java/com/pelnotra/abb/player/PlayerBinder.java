/*
 * Gives a bound client the running player service through the binder returned on bind.
 */
package com.pelnotra.abb.player;

import android.os.Binder;

/**
 * The binder the player service hands to a bound activity.
 */
public abstract class PlayerBinder extends Binder {
    public abstract PlayerService getService();
}
