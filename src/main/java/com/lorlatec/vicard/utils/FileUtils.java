/*
 * Static helpers that delete a file by path, drop a lock together with its lock file, and test
 * text for blankness. deleteFile and deleteFileIfExists behave alike and share the static
 * tempFile.
 */
package com.lorlatec.vicard.utils;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileLock;

public class FileUtils {

    private static File tempFile;

    public static void deleteFile(String filePath) {
        tempFile = new File(filePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    public static void releaseLock(FileLock lock, File lockFile) {
        // The lock file is deleted before the lock is released, and a failed release only prints
        // its stack trace.
        if (lockFile != null) {
            lockFile.delete();
        }
        if (lock != null && lock.isValid()) {
            try {
                lock.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isBlank(CharSequence str) {
        // True for null, for whitespace-only text, or for a String that is exactly "null". A
        // non-String CharSequence reading "null" does not match.
        return str == null || "".equals(str.toString().trim()) || "null".equals(str);
    }

    public static void deleteFileIfExists(String filePath) {
        tempFile = new File(filePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

}
