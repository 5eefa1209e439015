/*
 * Joins a float array into one string with a separator chosen by the caller, using StringBuilder's
 * text form of each float.
 */
package com.belmeno.mgpa.toolkit.util;

/**
 * Array helpers of MGPA.
 */
public class ArrayUtil {

    /**
     * For example {60.0, 59.5} with "_" gives "60.0_59.5".
     */
    public static String floatArrayToString(float[] values, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // The separator goes only between items, so an empty array gives an empty string.
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }
}
