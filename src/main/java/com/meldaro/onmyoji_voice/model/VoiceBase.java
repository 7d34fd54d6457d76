/*
 * Plain mutable voice record from which FavAdapter reads name, letters, index, order and cv.
 * Subclasses redeclare some fields with overriding accessors, so a value written through a
 * subclass setter goes to the subclass field, and the field of the same name here keeps its
 * default.
 */
package com.meldaro.onmyoji_voice.model;

/**
 * Base class for voice records
 */

public class VoiceBase {
    private String name;
    private String letters;
    private int index;
    private int order;
    private String cv;
    private int id;
    private String url;

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetters() {
        return letters;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public int getIndex() {
        return index;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrder() {
        return order;
    }

    public void setCv(String cv) {
        this.cv = cv;
    }

    public String getCv() {
        return cv;
    }
}
