package com.garlenix.android.tmt.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File and folder helpers.
 */
public class FileSystemUtils {
    private static final String LOGTAG = "FileSystemUtils";

    /** Deletes a file, or a folder with all its content when recursive is set. */
    public static boolean delete(File file, boolean recursive) {
        if (recursive && file.isDirectory()) {
            return deleteFolder(file);
        }
        return file.delete();
    }

    /** Deletes a folder with all its content. */
    public static boolean deleteFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) deleteFolder(child);
                else child.delete();
            }
        }
        return folder.delete();
    }

    /** Copies src into dir under the given name; returns the copy's path, or null on failure. */
    public static String copyFile(File dir, File src, String name) {
        File dest = new File(dir, name);
        try {
            copyFileUsingFileStreams(src, dest);
            return dest.getAbsolutePath();
        } catch (IOException e) {
            Log.e(LOGTAG, "Copy of " + src + " failed", e);
            return null;
        }
    }

    public static void copyFileUsingFileStreams(File source, File dest) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    public static long getFolderSize(File folder) {
        long size = 0;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? getFolderSize(child) : child.length();
            }
        }
        return size;
    }

    /** The paths of the folders between base (excluded) and the file's parent (included), outermost first. */
    public static String[] getDiffFolderPaths(File base, File file) {
        List<String> paths = new ArrayList<>();
        String basePath = base.getAbsolutePath();
        for (File dir = file.getParentFile(); dir != null && !dir.getAbsolutePath().equals(basePath); dir = dir.getParentFile()) {
            paths.add(0, dir.getAbsolutePath());
        }
        return paths.toArray(new String[0]);
    }

    /** The part of the name after the last dot, or null when there is none. */
    public static String getFileExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? null : fileName.substring(dot + 1);
    }
}
