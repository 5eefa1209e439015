// Stand-in for the crash SDK's native library (it can't be had): the same readings in Java, from /proc.
package com.dravovik.crashsight.crashreport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class NativeInfo {

    /** {MemTotal, SwapTotal} in KiB. */
    public long[] getTotalMemAndSwapFromNative() {
        return readKb("/proc/meminfo", "MemTotal:", "SwapTotal:");
    }

    /** {MemAvailable, SwapFree} in KiB. */
    public long[] getAvailableMemAndSwapFromNative() {
        return readKb("/proc/meminfo", "MemAvailable:", "SwapFree:");
    }

    /** {rss, vss} of this process in bytes. */
    public long[] getRssVssFromNative() {
        long[] kb = readKb("/proc/self/status", "VmRSS:", "VmSize:");
        return kb == null ? null : new long[]{kb[0] << 10, kb[1] << 10};
    }

    /** The system property's value, "" when it is not set. */
    public String getSystemPropertyFromNative(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    // The kB values of the two named lines; null unless both are there.
    private static long[] readKb(String path, String first, String second) {
        long[] values = {-1, -1};
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int i = line.startsWith(first) ? 0 : line.startsWith(second) ? 1 : -1;
                if (i >= 0) {
                    values[i] = Long.parseLong(line.substring(line.indexOf(':') + 1).replace("kB", "").trim());
                }
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        return values[0] < 0 || values[1] < 0 ? null : values;
    }
}
