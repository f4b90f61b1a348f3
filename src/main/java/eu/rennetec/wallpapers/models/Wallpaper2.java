/*
 * Holds one wallpaper record entirely as Strings, numbers included. Identity, image and tag fields
 * are fixed at construction. The view, rate, download and average counters, the user rating,
 * resolution and size have setters, so a screen can update an item in place after a rating or a
 * details request without building it again.
 */
package eu.rennetec.wallpapers.models;

import java.io.Serializable;

/**
 * A wallpaper as the tasks parse it. The user rating reads "0" until this device's rating is
 * known; resolution and size arrive later from the details request.
 */
public class Wallpaper2 implements Serializable {
    /**
     * Counts and averages are kept as text, so any arithmetic needs parsing by the caller.
     */
    private String id, cid, categoryName, image, imageThumb, colors, totalViews, totalRate,
            averageRate, totalDownloads, tags, type;
    /**
     * These defaults mean the three getters never return null before their setters run.
     */
    private String userRating = "0", resolution = "", size = "";

    /**
     * Twelve positional String parameters: a swapped argument compiles without error, so callers
     * must match this order.
     */
    public Wallpaper2(String id, String cid, String categoryName, String image, String imageThumb,
                      String colors, String totalViews, String totalRate, String averageRate,
                      String totalDownloads, String tags, String type) {
        this.id = id;
        this.cid = cid;
        this.categoryName = categoryName;
        this.image = image;
        this.imageThumb = imageThumb;
        this.colors = colors;
        this.totalViews = totalViews;
        this.totalRate = totalRate;
        this.averageRate = averageRate;
        this.totalDownloads = totalDownloads;
        this.tags = tags;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getColors() {
        return colors;
    }

    public String getTotalViews() {
        return totalViews;
    }

    /**
     * The counters are mutable so a shared list item can show new totals, for example after a view
     * or a rating.
     */
    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public void setTotalRate(String totalRate) {
        this.totalRate = totalRate;
    }

    public String getAverageRate() {
        return averageRate;
    }

    public void setAverageRate(String averageRate) {
        this.averageRate = averageRate;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }

    public String getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
