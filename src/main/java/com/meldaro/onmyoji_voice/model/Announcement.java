/*
 * Holds one announcement parsed by Gson, with each field filled from the JSON key named in its
 * SerializedName annotation; with no setters, values come only from deserialization or reflection.
 */
package com.meldaro.onmyoji_voice.model;

import com.google.gson.annotations.SerializedName;

/**
 * announcement json model
 */

public class Announcement {
    @SerializedName("id") private int id;
    @SerializedName("message") private String message;
    @SerializedName("title") private String title;
    @SerializedName("subtitle") private String subtitle;
    @SerializedName("pic") private String pic;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPic() {
        return pic;
    }
}
