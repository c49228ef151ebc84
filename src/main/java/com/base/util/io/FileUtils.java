package com.base.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    // Creates the folders above the file at filePath; true when they exist afterwards.
    public static boolean makeDirs(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent == null) {
            return true;
        }
        return parent.isDirectory() || parent.mkdirs();
    }

    public static String readFileAsString(String filePath) throws IOException {
        try (FileInputStream in = new FileInputStream(filePath)) {
            return readFileAsString(in);
        }
    }

    // Reads the stream to its end as UTF-8; the stream stays open.
    public static String readFileAsString(FileInputStream in) throws IOException {
        return readAll(in);
    }

    // Writes text as UTF-8; the stream stays open.
    public static void writeStringToFile(FileOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
