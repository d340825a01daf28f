package com.cmcm.cloud.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void copyDirCopiesNestedFoldersAndDeleteFileRemovesThem() throws Exception {
        File logs = tmp.newFolder("logs");
        write(new File(logs, "a.log"), "A");
        write(new File(logs, "crash/b.log"), "B");
        String target = tmp.getRoot() + "/Feedback/DEBUG";

        assertTrue(FileUtils.copyDir(logs.getPath(), target));
        assertEquals("A", read(new File(target, "a.log")));
        assertEquals("B", read(new File(target, "crash/b.log")));
        assertTrue(new File(logs, "crash/b.log").exists());

        assertTrue(FileUtils.deleteFile(new File(tmp.getRoot(), "Feedback")));
        assertFalse(new File(tmp.getRoot(), "Feedback").exists());
    }

    @Test
    public void copyFileReplacesTheTargetAndFailsForAMissingSource() throws Exception {
        File source = write(tmp.newFile("db"), "new");
        File target = write(new File(tmp.getRoot(), "out/db"), "old content");

        assertTrue(FileUtils.copyFile(source.getPath(), target.getPath()));
        assertEquals("new", read(target));
        assertFalse(FileUtils.copyFile(tmp.getRoot() + "/none", target.getPath()));
    }

    @Test
    public void writeLinesAndVerifyCreateTheirFolders() throws Exception {
        String dir = tmp.getRoot() + "/CM_Backup/";
        assertTrue(FileUtils.writeLines(dir, ".accname.dat", new String[] {"token", null, "2"}));
        assertEquals("token\n\n2\n", read(new File(dir, ".accname.dat")));

        byte[] image = {1, 2, 3, (byte) 0xff};
        String face = tmp.getRoot() + "/face/face.jpg";
        assertTrue(FileUtils.verify(face, image));
        assertArrayEquals(image, Files.readAllBytes(new File(face).toPath()));
        assertFalse(FileUtils.verify(tmp.getRoot() + "/face/face.jpg/x", image));
    }
}
