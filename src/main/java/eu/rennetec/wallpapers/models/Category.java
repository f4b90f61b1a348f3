package eu.rennetec.wallpapers.models;

import java.io.Serializable;

/**
 * A wallpaper category as the server and the category cache give it; total is the number of
 * wallpapers in it.
 */
public class Category implements Serializable {
    private String id, name, image, imageThumb, total;

    public Category(String id, String name, String image, String imageThumb, String total) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
        this.total = total;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getCount() {
        return total;
    }
}
