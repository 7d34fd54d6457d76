/*
 * Orders SearchItem objects by letters by the same rules as NameComparator: equal strings tie, "@"
 * comes before all others, "#" comes after all others, and the rest follow String.compareTo. So
 * "Z", "@", "#", "A" become "@", "A", "Z", "#".
 */
package com.meldaro.onmyoji_voice.b;

import com.meldaro.onmyoji_voice.model.SearchResponse.SearchItem;

import java.util.Comparator;

public class SortKeyComparator implements Comparator {
    public int compareItems(SearchItem a, SearchItem b) {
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
        return this.compareItems((SearchItem) o1, (SearchItem) o2);
    }
}
