/*
 * Plain fields filled from the config. The lists, the popup strings and the condition start out
 * non-null, so readers can iterate over them or compare them even when the config leaves them out.
 */
package com.pelnotra.abb.api.model.config;

import java.util.ArrayList;

/**
 * The config's content part: the channels, the start dialogs and popups, and the items of the
 * left menu.
 */
public class MenuData {
    public ArrayList<Channel> channels = new ArrayList<>();
    public PromoInfo promo;
    public RatingInfo rating;
    public int ratingCount;
    public ArrayList<PopupItem> popups = new ArrayList<>();

    public static class Channel {
        public String id;
        public String title;
    }

    /**
     * What a start dialog shows; dismissible lets back and outside taps close it.
     */
    public static class DialogInfo {
        public String title;
        public String message;
        public boolean singleButton;
        public String positiveText;
        public String negativeText;
        /**
         * Defaults to true, the same default DeleteConfirmDialog has.
         */
        public boolean dismissible = true;
    }

    public static class PromoInfo extends DialogInfo {
        public String packageName;
    }

    public static class RatingInfo extends DialogInfo {
    }

    /**
     * repeat is "single" (shown once) or anything else (every start); type is "app", "url" or
     * "purchase"; condition.op is "all", "ge" or "le".
     */
    public static class PopupItem extends DialogInfo {
        public int id;
        /**
         * An empty default is not "single", so a popup with no repeat value counts as shown on
         * every start.
         */
        public String repeat = "";
        public String type = "";
        public String target;
        public Condition condition = new Condition();
    }

    public static class Condition {
        public String op = "";
        public int value;
    }

    /**
     * Has no no-argument constructor; items are built in code with a title.
     */
    public static class MenuItemData {
        public String title;
        /**
         * Stays 0 until setAction is called; the constructor sets only the title.
         */
        public int action;

        public MenuItemData(String title) {
            this.title = title;
        }

        public void setAction(int action) {
            this.action = action;
        }
    }
}
