/*
 * Holds eight fixed label constants and two methods that each build a fresh eight-entry list of
 * label text. getOptionNames fills its list by alternating NameCipher and LabelCipher decryption.
 */
package si.ralvelix.hhone.utils;

import java.util.ArrayList;

import si.ralvelix.hhone.events.LabelCipher;
import si.ralvelix.hhone.events.NameCipher;

public class DefaultLabels {
    public static final String DEFAULT_LABEL_C = "";
    public static final String DEFAULT_LABEL_G = "";
    public static final String DEFAULT_LABEL_A = "";
    public static final String DEFAULT_LABEL_LOWER_C = "";
    public static final String DEFAULT_LABEL_D = "";
    public static final String DEFAULT_LABEL_I = "";
    public static final String DEFAULT_LABEL_LOWER_L = "";
    public static final String DEFAULT_LABEL_H = "";

    /**
     * Builds a new list on every call, so a caller can change its copy without affecting later
     * calls.
     */
    public static ArrayList<String> getDefaultTitles() {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        return arrayList;
    }

    /**
     * Even indexes come from NameCipher and odd indexes from LabelCipher, so the order of the
     * eight calls fixes which cipher supplies each position.
     */
    public static ArrayList<String> getOptionNames() {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(NameCipher.decrypt(""));
        arrayList.add(LabelCipher.decrypt(""));
        arrayList.add(NameCipher.decrypt(""));
        arrayList.add(LabelCipher.decrypt(""));
        arrayList.add(NameCipher.decrypt(""));
        arrayList.add(LabelCipher.decrypt(""));
        arrayList.add(NameCipher.decrypt(""));
        arrayList.add(LabelCipher.decrypt(""));
        return arrayList;
    }
}
