/*
 * Small file helpers used by the job storage code. They read a whole text file, write or append a
 * string, check that a target path can be written, and trim a folder to a size limit.
 * isWritableFile and isWritableFolder create missing parent folders as a side effect, so callers
 * check them before writing. readFile and append print failures and return null or the unchanged
 * file, while writeFile and readFileContent let IOException through.
 */
package com.bririlor.mobile.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FileUtils
{
    public static final String TAG = FileUtils.class.getSimpleName();

    public static File append(File file, String content) {
        Log.d(TAG, String.format("---> append. File: %s file", file));

        String msg;

        // isWritableFile throws IllegalArgumentException when the path is an existing directory,
        // and append does not catch it.
        if (!isWritableFile(file)) {
            msg = " --- Error: append: Invalid/Not-Writable File: " + file;
        } else if (StringUtils.isBlank(content)) {
            msg = " --- Error: append: Empty content";
        } else {
            // On success the written file is returned. On failure the stack trace is printed and
            // the same File comes back, so the result looks the same either way.
            try { return writeFile(file, content, true); } catch (Throwable t) { t.printStackTrace(); }

            return file;
        }

        Log.e(TAG, msg);

        return file;
    }

    public static boolean hasContent(File file) {
        if (file == null) {
            return false;
        }

        if (!file.exists()) {
            return false;
        }

        if (!file.canRead()) {
            return false;
        }

        // A readable existing directory counts as having content; only regular files are checked
        // for zero length.
        if (!file.isFile()) {
            return true;
        }

        // if file we can do finer check if empty
        if (file.length()==0) {
            return false;
        }

        return true;
    }

    public static boolean isWritableFile(File file) {
        // file == null
        if (file == null) {
            return false;
        }

        // exits - but not file
        if ( file.exists() && !file.isFile()) {
            throw new IllegalArgumentException("Expected File Input " + file.getAbsoluteFile());
        }

        // parent folder not created
        if (!isWritableFolder(file.getParentFile())) {
            return false;
        }

        return true;
    }

    public static boolean isWritableFolder(File folder) {
        // immediate null check
        if (folder == null) {
            return false;
        }

        // NOT folder
        if ( folder.exists() && !folder.isDirectory()) {
            throw new IllegalArgumentException("Expected Folder Input " + folder.getAbsoluteFile());
        }

        // Don NOT have permission to write to folder
        // A missing folder is created below.
        if (folder.exists() && !folder.canWrite()) {
            Log.w(TAG, String.format("can-write-Folder - Don NOT have permission to write to folder %s ", folder.getAbsoluteFile()));
            return false;
        }

        if(! folder.exists())
        {
            // mkdirs also creates every missing parent. Its result is ignored, and the exists
            // check below decides the outcome.
            folder.mkdirs();
        }

        if (!folder.exists()) {
            return false;
        }

        return true;
    }

    /**
     * Delete oldest file
     * @param folder
     * @return File deleted
     */
    static File deleteOldestFile(File folder, int validSize) {
        Log.d(TAG, String.format("---> deleteOldestFile File: %s ",folder));

        if (!folder.exists()) {
            return null;
        }

        File[] folderEntries = folder.listFiles();

        Log.d(TAG, String.format("--- deleteOldestFile folderEntries.length: %s ",folderEntries.length));

        // With validSize 30, a folder of 29 entries is left alone. At 30 or more entries, the
        // oldest regular file is deleted. Subfolders count toward the total but are never deleted.
        if (folderEntries.length < validSize) return null;

        File oldestFile = null;

        for (File entry : folderEntries) {
            if (!entry.isFile()) continue;

            // The oldest file is chosen by lastModified. On a tie, the entry listed first is kept
            // as the oldest.
            if (oldestFile == null) oldestFile= entry;
            else if (entry.lastModified() < oldestFile.lastModified()) oldestFile = entry;
        }

        Log.d(TAG, String.format("--- deleteOldestFile oldestFile: %s ",oldestFile));

        if (oldestFile != null) oldestFile.delete();

        return oldestFile;
    }

    public static StringBuilder readFile(File file) {
        try { return FileUtils.readFileContent(file); } catch (Throwable t) { t.printStackTrace(); }

        return null;
    }
    static StringBuilder readFileContent(File file) throws IOException {
        Log.i(TAG, String.format("-> Read File: %s ", file));

        // An empty, missing or unreadable file yields null rather than an empty builder, so
        // callers must check for null.
        if (!hasContent(file)) return null;

        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        FileInputStream fis =null;
        InputStreamReader isr = null;

        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined with a single newline and the final line terminator is dropped,
                // so text written with println reads back without its trailing separator.
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(line);
            }
        } finally {
            // Closing the reader also closes the wrapped streams, so the later close calls on them
            // have no further effect.
            if (null != br) {
                br.close();
            }

            if (null != isr) {
                isr.close();
            }

            if (null != fis) {
                fis.close();
            }
        }

        return text;

    }

    public static File writeFile(File file, String content, boolean isAppend) throws IOException {
        Log.d(TAG, " writeFile.file.AbsolutePath: " + file.getAbsolutePath());
        // FileOutputStream creates the file if it is absent, so by the next check the file already
        // exists. In effect, append mode writes the content as given and overwrite mode adds a
        // line separator through println.
        PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, isAppend))));

        if (file.exists() && isAppend) {
            pw.append(content);
        } else {
            pw.println(content);
        }

        // Closing flushes the buffered writer; until then the content may not have reached the
        // file.
        pw.close();
        return file;
    }
}
