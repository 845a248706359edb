package org.velreren.android.video.ui.account.areacode;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells region names in pinyin (lower case, no tones) so the area code list can sort and index them.
 */
public class PinyinHelper {

    private static final PinyinHelper INSTANCE = new PinyinHelper();

    /**
     * One format shared by every call. It is set once in the constructor and never changed
     * afterwards.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    /** Each Chinese character becomes its first reading; any other character is kept as it is. */
    public String getPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        // A null text throws NullPointerException.
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // A character with several readings yields them all, and only the first is used,
                // so sorting follows that reading.
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            // Characters with no reading, such as Latin letters and digits, come back null and are
            // kept as they are; "香港A" gives "xianggangA".
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
