/*
 * Gson target for a search response: a status code plus a data array of items with name, letters,
 * Japanese name and face, each filled from the JSON key in its annotation.
 */
package com.meldaro.onmyoji_voice.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * response code with a list of search results
 */

public class SearchResponse {
    @SerializedName("code") private int code;
    @SerializedName("data") private List<SearchItem> data;

    public int getCode() {
        return code;
    }

    public List<SearchItem> getData() {
        return data;
    }

    /**
     * Non-static inner class; after parsing, only letters can be changed, through setLetters.
     */
    public class SearchItem {
        @SerializedName("name")
        private String name;
        @SerializedName("letters")
        private String letters;
        @SerializedName("nameJP")
        private String nameJP;
        @SerializedName("face")
        private String face;

        public String getName() {
            return name;
        }

        public void setLetters(String letters) {
            this.letters = letters;
        }

        public String getLetters() {
            return letters;
        }

        public String getNameJP() {
            return nameJP;
        }

        public String getFace() {
            return face;
        }

    }
}
