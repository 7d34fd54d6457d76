/*
 * Converts Chinese text to pinyin with pinyin4j, either in full or as initials. toPinyin spells
 * each character in the U+4E00 to U+9FA5 range as its first listed reading, in lower case and
 * without tones, and passes every other character through unchanged. toPinyinInitials keeps only
 * the first letter of each reading and then strips all non-word characters from the result.
 */
package com.meldaro.onmyoji_voice.c;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字工具类
 */
public class PinyinUtil {

    /**
     * 获取汉字拼音，未识别字符保持不变
     *
     * @return 拼音String
     */
    public static String toPinyin(String str) {
        String pinyin = "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();//输出设置，大小写，音标方式等
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);//输出小写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//忽略音标
        // WITH_V writes ü as v, so a reading like lü comes out as lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        char[] input = str.trim().toCharArray();

        // The try spans the whole loop, so a BadHanyuPinyinOutputFormatCombination stops the
        // conversion and returns the pinyin built so far.
        try {

            for (char curchar : input) {

                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {

                    // For a character with several readings, only temp[0] is used, whatever the
                    // surrounding word.
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);

                    pinyin += temp[0];

                } else
                    pinyin += java.lang.Character.toString(curchar);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyin;
    }

    /**
     * 获取汉字拼音首字母
     *
     * @return 拼音String
     */
    public static String toPinyinInitials(String text) {
        StringBuffer pinyin = new StringBuffer();
        char[] c = text.toCharArray();
        HanyuPinyinOutputFormat pyFmt = new HanyuPinyinOutputFormat();
        pyFmt.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        pyFmt.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char aC : c) {
            // Any char above 128 goes to pinyin lookup; when it has no pinyin, the empty result is
            // skipped and the char is dropped.
            if (aC > 128) {
                try {
                    String[] p = PinyinHelper.toHanyuPinyinStringArray(aC, pyFmt);
                    if (p != null && p.length > 0) {
                        pinyin.append(p[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyin.append(aC);
            }
        }
        // \W removes everything except ASCII letters, digits and underscore, so "A-b 1" becomes
        // "Ab1". A char of exactly 128 is appended by the else branch and then removed here.
        return pinyin.toString().replaceAll("\\W", "").trim();
    }
}
