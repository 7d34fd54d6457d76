/*
 * Voice record for Java serialization that keeps name, letters, index, order, id and url in its
 * own fields through overriding accessors. VoiceBase is not Serializable, so only these subclass
 * fields are written. cv uses inherited accessors and lives in VoiceBase, so it comes back null
 * after deserialization.
 */
package com.meldaro.onmyoji_voice.model;

import java.io.Serializable;

/**
 * Serializable voice record
 */

public class CachedVoice extends VoiceBase implements Serializable {
    private String name;
    private String letters;
    private int index;
    private int order;
    private int id;
    private String url;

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
    public String getLetters() {
        return letters;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setLetters(String letters) {
        this.letters = letters;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getOrder() {
        return order;
    }
}
