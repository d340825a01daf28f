/*
 * File-system helpers for checking existence, copying single files and whole trees, deleting
 * recursively, writing text lines and saving byte arrays. Every writer creates missing parent
 * folders first, reports failure as false instead of throwing, and closes its streams in a finally
 * block through IoUtils.closeQuietly. copyDir recurses through copyFile and deleteFile recurses
 * into itself, so both walk a tree depth-first.
 */
package com.cmcm.cloud.common.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    public static boolean exists(String path) {
        // A null or empty path counts as absent without touching the disk.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Copies one file, creating the target's folders. False when the copy fails.
     */
    public static boolean copyFile(String sourcePath, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File target = new File(targetPath);
            File parent = target.getParentFile();
            if (parent != null) {
                // The mkdirs result is ignored; a folder that still cannot be made shows up as the
                // FileOutputStream failure below.
                parent.mkdirs();
            }
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(target);
            // Copies in 8 KiB chunks. read returns -1 only at end of file, and the last chunk may
            // be shorter than the buffer.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The finally block still runs after this return and closes both streams; close errors
            // are ignored, so they cannot turn true into false.
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Copies the contents of a folder into another one, sub-folders included. False when any
     * file fails to copy.
     */
    public static boolean copyDir(String sourceDir, String targetDir) {
        File[] files = new File(sourceDir).listFiles();
        // listFiles is null when the source is not a folder or cannot be read, so nothing is
        // created at the target.
        if (files == null) {
            return false;
        }
        new File(targetDir).mkdirs();
        // &= lets one failed entry leave the rest to be copied, while the result still ends up
        // false.
        boolean ok = true;
        for (File file : files) {
            String target = targetDir + File.separator + file.getName();
            if (file.isDirectory()) {
                ok &= copyDir(file.getPath(), target);
            } else {
                ok &= copyFile(file.getPath(), target);
            }
        }
        return ok;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        // listFiles is null for a plain file, so a file goes straight to delete; a folder's
        // children go first because only an empty folder can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A path that is already gone counts as success, e.g. deleting a missing file returns
        // true.
        return file.delete() || !file.exists();
    }

    /**
     * Writes the lines, each ended by a newline, to dir/name in UTF-8, replacing the file.
     */
    public static boolean writeLines(String dir, String name, String[] lines) {
        Writer writer = null;
        try {
            File folder = new File(dir);
            folder.mkdirs();
            // The stream is opened without append, so an existing file is truncated.
            writer = new OutputStreamWriter(new FileOutputStream(new File(folder, name)), "UTF-8");
            for (String line : lines) {
                // A null entry writes an empty line instead of failing.
                writer.write(line == null ? "" : line);
                writer.write('\n');
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    /**
     * Saves downloaded bytes as the file at path. False when they cannot be written.
     */
    public static boolean verify(String path, byte[] data) {
        OutputStream out = null;
        try {
            File parent = new File(path).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Overwrites any existing file; null data throws inside the try and gives false.
            out = new FileOutputStream(path);
            out.write(data);
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
