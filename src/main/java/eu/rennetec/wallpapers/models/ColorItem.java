package eu.rennetec.wallpapers.models;

import java.io.Serializable;

/**
 * A colour that wallpapers can be filtered by; code is "#RRGGBB".
 */
public class ColorItem implements Serializable {
    private String id, name, code;

    public ColorItem(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColorCode() {
        return code;
    }
}
