/*
 * A plain data holder for the start-up config, made of public fields with defaults and no logic.
 * Every nested section is created up front, so a config without that section still gives a
 * non-null object whose strings are null, numbers 0 and lists empty. The int flags mode, proxyMode
 * and targetMode are compared against 1.
 */
package com.pelnotra.app.data.model;

import com.pelnotra.abb.api.model.config.MenuData;
import com.pelnotra.abb.api.model.config.SearchConfig;
import com.pelnotra.abb.model.Extractor;

import java.util.ArrayList;

/**
 * The config that MusicApi.postMain answers at start; it becomes AppState.serverConfig. mode 1
 * adds the music, rating and search features; proxyMode 1 sends searches through the service
 * instead of reading the search pages.
 */
public class MainResponse {
    public int mode;
    public int proxyMode;
    public MenuData content = new MenuData();
    public Features features = new Features();
    public SearchConfig searchConfig = new SearchConfig();
    public Extractors extractors = new Extractors();
    public AppInfo appInfo = new AppInfo();
    public Ads ads = new Ads();
    public Promo promo = new Promo();
    public AdSettings adSettings = new AdSettings();

    public static class Features {
        public boolean mp4Enabled;
        /**
         * Starts empty, so a config without lists gives no rows rather than null.
         */
        public ArrayList<PlaylistItem> playlists = new ArrayList<>();
    }

    /**
     * A list of the Lists screen: query is its title, filter the channel that holds it.
     */
    public static class PlaylistItem {
        public String query;
        public String filter;
    }

    public static class Extractors {
        /**
         * Both lists start empty rather than null.
         */
        public ArrayList<Extractor> audioExtractors = new ArrayList<>();
        public ArrayList<Extractor> videoExtractors = new ArrayList<>();
    }

    /**
     * The record service's profile request: where it goes and what it sends.
     */
    public static class AppInfo {
        public String url;
        public String passKey;
        public String packageName;
        public String versionName;
    }

    public static class Ads {
        public String appId;
        public long showThreshold;
        public String adType;
        public String adUrl;
        public int langOnly;
        public String interstitialId;
        public String secondInterstitialId;
        public String promoUrl;
        public String imageUrl;
        public String imageLink;
        public int imageLangOnly;
    }

    /**
     * The promo image row of the result lists; targetMode 1 shows it only in Turkish.
     */
    public static class Promo {
        public String imageUrl;
        public String linkUrl;
        public int targetMode;
    }

    public static class AdSettings {
        public String nativeAdUnitId;
        public String imageAdUrl;
    }
}
