/*
 * Finds and removes record files whose names match mmkvlite_log_unwind_ followed by digits and
 * .mmkv, in the app's crash directory. getInstance creates the single object from a Context and
 * captures AppInfo2's crashDir once; peekInstance returns null until then. readRecordBytes loads
 * the newest matching file whole, and deleteRecordFiles removes every readable and writable match.
 * Both do nothing while CloudConfig.enableB29 is false.
 */
package com.dravovik.crashsight.proguard;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.AppInfo2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UnwindRecordMgr {

    @SuppressLint("StaticFieldLeak")
    private static UnwindRecordMgr instance;

    /**
     * Captured at construction and never refreshed; when it is null, both public methods return
     * early.
     */
    private String crashDir = null;

    @SuppressLint("SdCardPath")
    private UnwindRecordMgr(Context context) {
        AppInfo2 appInfo = AppInfo2.getInstance(context);
        crashDir = appInfo.crashDir;
    }

    /**
     * Lazily creates the instance under the class lock; only the Context of the first call is
     * used, and later arguments are ignored.
     */
    public synchronized static UnwindRecordMgr getInstance(Context context) {
        if (instance == null) {
            instance = new UnwindRecordMgr(context);
        }
        return instance;
    }

    public synchronized static UnwindRecordMgr peekInstance() {
        return instance;
    }

    /**
     * Returns the full contents of the newest record file, or null when the feature is off, no
     * file matches, the file is empty or any read fails.
     */
    public final byte[] readRecordBytes() {
        if (!CloudConfig.enableB29) {
            return null;
        }

        String logPath = findLatestRecordFile(crashDir);
        if (logPath == null) {
            return null;
        }

        File file = new File(logPath);
        // File.length() also returns 0 for a file that has vanished since listing, so this check
        // covers that case too.
        if (file.length() == 0) {
            return null;
        }

        // The array is sized once from length(). readFully then needs exactly that many bytes; if
        // the file has become shorter, it throws EOFException, an IOException caught below.
        byte[] bytes = new byte[(int) file.length()];

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            new DataInputStream(is).readFully(bytes);

            return bytes;
        } catch (FileNotFoundException e) {
            CrashLog.printErrorStack(e);
        } catch (IOException e) {
            CrashLog.printErrorStack(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    CrashLog.printErrorStack(e);
                }
            }
        }
        return null;
    }

    private static String findLatestRecordFile(String dirPath) {
        if (dirPath == null) {
            return null;
        }

        try {
            List<String> filePathList = new ArrayList<>();

            File dirFile = new File(dirPath);
            // A missing or unreadable directory simply yields no candidates and so null.
            if (dirFile.canRead() && dirFile.isDirectory()) {
                File[] subDirFiles = dirFile.listFiles();
                if (subDirFiles != null) {
                    for (File subDirFile : subDirFiles) {
                        String name = subDirFile.getName();
                        // The pattern must match the whole name, so a name such as ..._3.mmkv.bak
                        // is not collected.
                        if (name.matches("mmkvlite_log_unwind_\\d+.mmkv")) {
                            filePathList.add(subDirFile.getAbsolutePath());
                        }
                    }
                }
            }

            if (filePathList.size() > 0) {
                // The names differ only in their number, so a longer name holds the larger one:
                // ..._10.mmkv sorts after ..._9.mmkv.
                Collections.sort(filePathList, (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
                return filePathList.get(filePathList.size() - 1);
            } else {
                return null;
            }
        } catch (Throwable e) {
            CrashLog.printStack(e);
            return null;
        }
    }

    /**
     * Synchronized on the instance. Files that fail the readable and writable check, or fail to
     * delete, are skipped silently; only successful deletions are logged.
     */
    public final synchronized void deleteRecordFiles() {
        if (!CloudConfig.enableB29) {
            return;
        }

        if (crashDir == null) {
            return;
        }

        try {
            File dirFile = new File(crashDir);
            if (dirFile.canRead() && dirFile.isDirectory()) {
                File[] subFiles = dirFile.listFiles();
                if (subFiles != null) {
                    for (File subFile : subFiles) {
                        String name = subFile.getName();
                        if (subFile.canRead() && subFile.canWrite()) {
                            if (name.matches("mmkvlite_log_unwind_\\d+.mmkv") && subFile.delete()) {
                                CrashLog.info("Delete mmkvlite record file %s", subFile.getAbsoluteFile());
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            CrashLog.printStack(e);
        }
    }
}
