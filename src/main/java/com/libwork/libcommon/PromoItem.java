/*
 * Read-only data for one promoted app. getPromoItems builds it from the stored promos JSON, and
 * fields absent from that JSON come in as empty strings.
 */
package com.libwork.libcommon;

/**
 * One promoted app of the content service's promos.
 */
public class PromoItem {
    private final String name;
    private final String downloads;
    private final String description;
    private final String url;
    private final String iconUrl;

    public PromoItem(String name, String downloads, String description, String url, String iconUrl) {
        this.name = name;
        this.downloads = downloads;
        this.description = description;
        this.url = url;
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
