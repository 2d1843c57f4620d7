/*
 * Carries whether rating is on and its prompt texts: a first and a repeat message, plus one
 * message for each star rating from one to five.
 */
package com.pelnotra.app.data.model;

/**
 * The rating settings, also the answer to a posted message.
 */
public class RatingResponse {
    /**
     * Starts as an empty Settings, so enabled is false and every message null until filled.
     */
    public Settings settings = new Settings();

    public static class Settings {
        public boolean enabled;
        public String firstMessage;
        public String repeatMessage;
        public String oneStarMessage;
        public String twoStarMessage;
        public String threeStarMessage;
        public String fourStarMessage;
        public String fiveStarMessage;
    }
}
