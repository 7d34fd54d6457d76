/*
 * Orders ShikigamiEntry objects by their letters string. "@" comes before every other value, "#"
 * comes after every other value, equal strings tie, and the rest follow String.compareTo. For
 * example, "B", "#", "@", "A" sort to "@", "A", "B", "#".
 */
package com.meldaro.onmyoji_voice.b;

import com.meldaro.onmyoji_voice.model.ShikigamiListResponse.ShikigamiEntry;

import java.util.Comparator;

public class NameComparator implements Comparator {
    public int compareItems(ShikigamiEntry a, ShikigamiEntry b) {
        if (a.getLetters().equals(b.getLetters())) {
            return 0;
        } else if (a.getLetters().equals("@") || b.getLetters().equals("#")) {
            return -1;
        } else if (a.getLetters().equals("#") || b.getLetters().equals("@")) {
            return 1;
        } else {
            return a.getLetters().compareTo(b.getLetters());
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareItems((ShikigamiEntry) o1, (ShikigamiEntry) o2);
    }
}
