package com.meldaro.onmyoji_voice.b;

import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;

import java.util.Date;

/**
 * Today's date in the Chinese lunar calendar, in Chinese: the year's stem-branch name, the month
 * and the day, e.g. "丙午年十一月初四". The platform's ChineseCalendar does the arithmetic.
 */
public class LunarInfo {
    private final String text;

    public LunarInfo() {
        // U gives the cyclic year name, and the d=hanidays override writes the day in Chinese
        // numerals. The text is fixed when the object is built.
        SimpleDateFormat format = new SimpleDateFormat("U年MMMMd", "d=hanidays", new ULocale("zh@calendar=chinese"));
        text = format.format(new Date());
    }

    @Override
    public String toString() {
        return text;
    }
}
