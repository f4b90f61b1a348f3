/*
 * Holds ten text fields that describe the app in one Serializable object.
 */
package eu.rennetec.wallpapers.models;

import java.io.Serializable;

/**
 * The app's description as the server's settings give it, in AppInfoTask's order.
 */
public class AppInfo implements Serializable {
    private String name, logo, description, version, author, contact, email, website, privacyPolicy,
            developedBy;

    /**
     * All ten parameters are Strings, so a call with two of them swapped still compiles; callers
     * must keep this exact order.
     */
    public AppInfo(String name, String logo, String description, String version, String author,
                   String contact, String email, String website, String privacyPolicy, String developedBy) {
        this.name = name;
        this.logo = logo;
        this.description = description;
        this.version = version;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacyPolicy = privacyPolicy;
        this.developedBy = developedBy;
    }
}
