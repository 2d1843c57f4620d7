/*
 * Builds the drawer menu one item at a time, each row showing the item's title. Taps go through
 * TextRowAdapter's listener.
 */
package com.pelnotra.abb.adapters;

import android.app.Activity;

import com.pelnotra.abb.api.model.config.MenuData;

/**
 * The left drawer's menu.
 */
public class MenuAdapter extends TextRowAdapter<MenuData.MenuItemData> {
    public MenuAdapter(Activity activity) {
        super(activity);
    }

    public void addItem(MenuData.MenuItemData item) {
        // Appends at the end, so rows keep the order of the addItem calls.
        items.add(item);
        d();
    }

    @Override
    String textOf(MenuData.MenuItemData item) {
        return item.title;
    }
}
