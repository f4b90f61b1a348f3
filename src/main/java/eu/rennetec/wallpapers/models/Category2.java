/*
 * Holds one category's id, name, thumbnail and count, all as strings, and implements Serializable
 * so instances can go into Intent or Bundle extras.
 */
package eu.rennetec.wallpapers.models;

import java.io.Serializable;

public class Category2 implements Serializable {
    /**
     * id has no setter and is fixed at construction; count is kept as text, not a number.
     */
    private String id, name, thumbnail, count;

    public Category2(String id, String name, String thumbnail, String count) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}
