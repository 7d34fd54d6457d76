/*
 * Gson target for a response with a status code and a data array of articles; OpResAdapter
 * displays their name, author and intro and passes url on a tap.
 */
package com.meldaro.onmyoji_voice.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * response code with a list of articles
 */

public class ArticleListResponse {
    @SerializedName("code") private int code;
    @SerializedName("data") private List<ArticleItem> data;

    public int getCode() {
        return code;
    }

    public List<ArticleItem> getData() {
        return data;
    }

    /**
     * A non-static inner class, so creating one in code needs an enclosing ArticleListResponse
     * instance.
     */
    public class ArticleItem {
        @SerializedName("name")
        private String name;
        @SerializedName("author")
        private String author;
        @SerializedName("intro")
        private String intro;
        @SerializedName("url")
        private String url;

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getIntro() {
            return intro;
        }

        public String getUrl() {
            return url;
        }
    }
}
