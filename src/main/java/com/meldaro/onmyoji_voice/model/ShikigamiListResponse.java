/*
 * Gson target for the shikigami list. ItemAdapter groups its entries by the first letter of
 * letters, builds the face URL and favorite key from pid, reports uid and pid on taps, and shows
 * cv after a CV prefix.
 */
package com.meldaro.onmyoji_voice.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * response code with a list of shikigami entries
 */

public class ShikigamiListResponse implements Serializable {
    @SerializedName("code") private int code;
    @SerializedName("data") private List<ShikigamiEntry> data;

    public int getCode() {
        return code;
    }

    public List<ShikigamiEntry> getData() {
        return data;
    }

    /**
     * Serializable non-static inner class: it holds a hidden reference to its enclosing response,
     * so serializing an entry also writes that response and all of its entries. Creating one in
     * code needs an outer instance, as ItemAdapter does with new ShikigamiListResponse().new
     * ShikigamiEntry().
     */
    public class ShikigamiEntry implements Serializable {
        @SerializedName("uid")
        private int uid;
        @SerializedName("name")
        private String name;
        @SerializedName("pid")
        private int pid;
        @SerializedName("cv")
        private String cv;
        @SerializedName("letters")
        private String letters;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setLetters(String letters) {
            this.letters = letters;
        }

        public String getName() {
            return name;
        }

        public void setCv(String cv) {
            this.cv = cv;
        }

        public String getLetters() {
            return letters;
        }

        public String getCv() {
            return cv;
        }
    }
}
