/*
 * Holds a wallpaper's text fields, with a second set of getters and setters that read the same
 * fields under GIF names. Seven fields come from the constructor; tag, note, downloads, userRating
 * and size start with defaults and are set afterwards.
 */
package eu.rennetec.wallpapers.models;

public class Wallpaper {

    private String id, title, author, url, thumbnail, preview, resolution;
    /**
     * With these defaults the getters return "" or "0", not null, when nothing was set.
     */
    private String tag = "", note = "", downloads = "0";
    private String userRating = "0", size = "";

    /**
     * url comes last in the parameter list, after resolution, not in field order; swapping
     * arguments silently mixes the fields.
     */
    public Wallpaper(String id, String title, String author, String thumbnail, String preview, String resolution, String url) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.url = url;
        this.thumbnail = thumbnail;
        this.preview = preview;
        this.resolution = resolution;
    }

    public String getId() {
        return id;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getAuthor() {
        return author;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getUrl() {
        return url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPreview() {
        return preview;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getResolution() {
        return resolution;
    }

    public String getTag() {
        return tag;
    }

    public String getNote() {
        return note;
    }

    public String getDownloads() {
        return downloads;
    }

    /**
     * GifTask passes a GIF's fields in this order: the image as title, views as author, the
     * number of ratings as thumbnail, the average rating as preview, an empty category as
     * resolution and the tags as url. These name them for the GIF screens.
     */
    public String getTags() {
        return url;
    }

    /**
     * Views and author share one field, so setViews and setAuthor overwrite each other.
     */
    public String getViews() {
        return author;
    }

    public void setViews(String views) {
        this.author = views;
    }

    /**
     * Rating shares the preview field, so setRating and setPreview overwrite each other; getTags
     * likewise returns url.
     */
    public String getRating() {
        return preview;
    }

    public void setRating(String rating) {
        this.preview = rating;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    // GIFs have no category.
    public String getCategoryName() {
        return "";
    }
}
