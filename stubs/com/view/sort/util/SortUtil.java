// Stand-in for the sort module (com.view.sort.util.SortUtil): the A-Z key of a name, the first letter of its pinyin (pinyin4j).
package com.view.sort.util;

import net.sourceforge.pinyin4j.PinyinHelper;

public class SortUtil {

    /** "A".."Z" from the first character's pinyin (or the letter itself), "#" for anything else. */
    public static String getSortKey(String name) {
        if (name == null || name.length() == 0) {
            return "#";
        }
        char c = name.charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        String letter = (pinyin != null && pinyin.length > 0 ? pinyin[0].substring(0, 1) : String.valueOf(c)).toUpperCase();
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
