/*
 * Holds only strings, all null until set. Nothing here checks them or gives them defaults, so
 * readers must handle missing values.
 */
package com.pelnotra.abb.api.model.config;

/**
 * Where and how SearchUtility reads the search service: its host and URLs, the request header
 * names and the keys of its JSON pages.
 */
public class SearchConfig {
    public String host;
    public String searchUrlFormat;
    public String serviceCheckUrl;
    public String homeUrl;
    public String defaultClientVersion;
    public String ajaxParamKey;
    public String clientVersionParamKey;
    public String contentsKey;
    public String twoColumnKey;
    public String sectionListKey;
    public String itemSectionKey;
    public String continuationsKey;
    public String correctedQueryKey;
}
