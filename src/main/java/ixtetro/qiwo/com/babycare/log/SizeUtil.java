/*
 * Converts byte counts to decimal megabytes, e.g. 2,500,000 bytes gives 2.5.
 */
package ixtetro.qiwo.com.babycare.log;

public class SizeUtil {

    public static float MEGABYTE_BASE = 1000000;

    static public float bytesToMegabytes(long bytes) {

        return bytes / MEGABYTE_BASE;
    }

}
