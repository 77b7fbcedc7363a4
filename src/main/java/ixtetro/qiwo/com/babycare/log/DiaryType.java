/*
 * Maps diary kinds to integer codes 0 to 3 and back; a static block fills the lookup from each
 * constant's code when the class loads.
 */
package ixtetro.qiwo.com.babycare.log;

import android.util.SparseArray;

import java.util.EnumSet;

public enum DiaryType {
    PureText(0), Audio(1), Image(2), Video(3);
    private int code;

    DiaryType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    private static SparseArray<DiaryType> map = new SparseArray<DiaryType>();

    static {
        for (DiaryType type : EnumSet.allOf(DiaryType.class)) {
            map.put(type.getCode(), type);
        }
    }

    /**
     * Codes without a constant yield null.
     */
    public static DiaryType getType(int code) {
        return map.get(code);
    }
}
