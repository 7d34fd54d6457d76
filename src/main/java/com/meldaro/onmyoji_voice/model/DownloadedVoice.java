/*
 * Serializable voice record that keeps name, id, url and cv in its own fields through overrides.
 * letters, index and order use inherited accessors and live in VoiceBase, which is not
 * Serializable, so Java serialization does not write those three.
 */
package com.meldaro.onmyoji_voice.model;

import java.io.Serializable;

/**
 * Serializable voice record with cv
 */

public class DownloadedVoice extends VoiceBase implements Serializable {
    private String name;
    private int id;
    private String url2;
    private String cv2;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setUrl(String url) {
        this.url2 = url;
    }

    @Override
    public void setCv(String cv) {
        this.cv2 = cv;
    }

    @Override
    public String getCv() {
        return this.cv2;
    }
}
