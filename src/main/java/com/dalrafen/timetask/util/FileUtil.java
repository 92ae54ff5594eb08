package com.dalrafen.timetask.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {

    /**
     * Creates the directory and its parents when missing.
     */
    public static boolean InitDirectory(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * Writes text as UTF-8, appending to the file when append is true.
     */
    public static void SaveFileUTF8(String path, String content, boolean append) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8");
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }
}
