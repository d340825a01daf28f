/*
 * Writes a zip archive at outputPath holding the file or directory tree at inputPath. Entry names
 * are relative to the input's parent and directories recurse, with an empty directory getting an
 * entry that ends in the separator. Null paths do nothing.
 */
package com.cmcm.onionlive.ui.thumbnail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    public static void zip(String inputPath, String outputPath)throws Exception {
        if (inputPath != null && outputPath != null) {
            ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(
                    outputPath));
            File file = new File(inputPath);
            // Example: inputPath /sdcard/logs gives base /sdcard/ and entry names such as
            // logs/a.txt.
            addToZip(file.getParent() + File.separator, file.getName(), zipout);
            zipout.flush();
            zipout.close();
        }
    }

    private static void addToZip(String basePath, String sourcePath,ZipOutputStream zipout) throws Exception {
        if (zipout == null) {
            return;
        }
        File file = new File(basePath + sourcePath);
        if (file.isFile()) {
            ZipEntry zipentry = new ZipEntry(sourcePath);
            FileInputStream fileinput = new FileInputStream(file);
            zipout.putNextEntry(zipentry);
            int len;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1.
            while ((len = fileinput.read(buffer, 0, 1024)) != -1) {
                zipout.write(buffer, 0, len);
            }
            fileinput.close();
        } else {
            String fileList[] = file.list();

            // Without this entry, an empty directory would leave no trace in the archive.
            if (fileList.length <= 0) {
                ZipEntry zipentry = new ZipEntry(sourcePath + File.separator);
                zipout.putNextEntry(zipentry);
            }

            for (String child : fileList) {
                addToZip(basePath, sourcePath + File.separator + child, zipout);

            }
        }
    }
}
