/*
 * Gson target for a voice line list: a status code and lines whose japanese, chinese and romaji
 * texts LineAdapter displays, and whose vid and url it reports when the voice icon is tapped.
 */
package com.meldaro.onmyoji_voice.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * response code with a list of voice lines
 */

public class VoiceLineListResponse {
    @SerializedName("code") private int code;
    @SerializedName("data") private List<VoiceLine> data;

    public int getCode() {
        return code;
    }

    public List<VoiceLine> getData() {
        return data;
    }

    /**
     * Non-static inner class, so code that creates one, like LineAdapter's load-error placeholder,
     * needs an enclosing response; url has no setter, so such a code-built line always has a null
     * url.
     */
    public class VoiceLine {
        @SerializedName("vid") private int vid;
        @SerializedName("url") private String url;
        @SerializedName("chinese") private String chinese;
        @SerializedName("japanese") private String japanese;
        @SerializedName("romaji") private String romaji;

        public int getVid() {
            return vid;
        }

        public void setVid(int vid) {
            this.vid = vid;
        }

        public String getUrl() {
            return url;
        }

        public void setChinese(String chinese) {
            this.chinese = chinese;
        }

        public void setJapanese(String japanese) {
            this.japanese = japanese;
        }

        public String getChinese() {
            return chinese;
        }

        public void setRomaji(String romaji) {
            this.romaji = romaji;
        }

        public String getJapanese() {
            return japanese;
        }

        public String getRomaji() {
            return romaji;
        }
    }
}
