/*
 * Checks, without Android, the pinyin helper and the two letter comparators that order actors and
 * characters.
 */
package com.meldaro.onmyoji_voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldaro.onmyoji_voice.b.NameComparator;
import com.meldaro.onmyoji_voice.b.SortKeyComparator;
import com.meldaro.onmyoji_voice.c.PinyinUtil;
import com.meldaro.onmyoji_voice.model.SearchResponse;
import com.meldaro.onmyoji_voice.model.ShikigamiListResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RulesTest {

    @Test
    public void pinyinKeepsOtherCharactersAndInitialsDropPunctuation() {
        // Surrounding spaces vanish and digits pass through. "7号配音" gives 7haopeiyin in full and
        // 7hpy as initials. The middle dot and inner space are dropped from the initials.
        assertEquals("linwanqiu", PinyinUtil.toPinyin(" 林晚秋 "));
        assertEquals("7haopeiyin", PinyinUtil.toPinyin("7号配音"));
        assertEquals("lwq", PinyinUtil.toPinyinInitials("林·晚 秋"));
        assertEquals("7hpy", PinyinUtil.toPinyinInitials("7号配音"));
    }

    @Test
    public void comparatorsPutAtFirstAndHashLast() {
        List<String> letters = Arrays.asList("Z", "#", "B", "@", "A");
        List<SearchResponse.SearchItem> actors = new ArrayList<>();
        List<ShikigamiListResponse.ShikigamiEntry> characters = new ArrayList<>();
        for (String letter : letters) {
            // SearchItem and ShikigamiEntry are inner classes, so each needs an instance of its
            // outer response class.
            SearchResponse.SearchItem actor = new SearchResponse().new SearchItem();
            actor.setLetters(letter);
            actors.add(actor);
            ShikigamiListResponse.ShikigamiEntry character = new ShikigamiListResponse().new ShikigamiEntry();
            character.setLetters(letter);
            characters.add(character);
        }
        Collections.sort(actors, new SortKeyComparator());
        Collections.sort(characters, new NameComparator());
        // From the input Z # B @ A, both comparators put @ first, then the letters in order, then
        // # last.
        List<String> expected = Arrays.asList("@", "A", "B", "Z", "#");
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), actors.get(i).getLetters());
            assertEquals(expected.get(i), characters.get(i).getLetters());
        }
        // After sorting, index 1 is A and index 2 is B, so A compares below B. An item compared
        // with itself gives 0.
        assertTrue(new SortKeyComparator().compare(actors.get(1), actors.get(2)) < 0);
        assertEquals(0, new SortKeyComparator().compare(actors.get(0), actors.get(0)));
        assertEquals(0, new NameComparator().compare(characters.get(4), characters.get(4)));
    }
}
