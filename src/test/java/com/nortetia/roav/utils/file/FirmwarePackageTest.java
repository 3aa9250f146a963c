package com.nortetia.roav.utils.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nortetia.roav.utils.encode.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The checks the firmware update makes on a downloaded package: MD5 match, then unzip. */
public class FirmwarePackageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes name/content pairs. An odd count throws at namesAndContents[i + 1]. Only one call per
     * test works, since "fw.zip" can be created only once in the folder.
     */
    private File zip(String... namesAndContents) throws IOException {
        File zip = tmp.newFile("fw.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void md5IsLowerCaseHexOfTheFileBytes() throws IOException {
        File f = tmp.newFile("abc.bin");
        Files.write(f.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // The lowercase hex MD5 of the three ASCII bytes "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.computeMD5String(f));
    }

    @Test
    public void unzipKeepsFoldersOfTheArchive() throws IOException {
        File dest = tmp.newFolder("out");
        // "cfg/boot.cfg" checks that unzip creates subfolders named in the entry.
        File zip = zip("app.bin", "APP", "cfg/boot.cfg", "BOOT");

        ZipUtils.unzip(zip.getAbsolutePath(), dest.getPath());

        assertEquals("APP", new String(Files.readAllBytes(new File(dest, "app.bin").toPath()), StandardCharsets.UTF_8));
        assertEquals("BOOT", new String(Files.readAllBytes(new File(dest, "cfg/boot.cfg").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipRefusesEntriesLeavingTheTargetFolder() throws IOException {
        File dest = tmp.newFolder("out");
        // The entry name resolves to the parent of dest. unzip must throw IOException and leave no
        // file there.
        File zip = zip("../evil.bin", "X");
        try {
            ZipUtils.unzip(zip.getAbsolutePath(), dest.getPath());
            fail("entry outside the folder was written");
        } catch (IOException expected) {
            assertFalse(new File(dest.getParentFile(), "evil.bin").exists());
        }
    }

    @Test
    public void deleteFilesRemovesAFolderWithItsContent() throws IOException {
        File dir = tmp.newFolder("pics");
        // The folder is not empty, so deleteFiles must remove its content as well.
        assertTrue(new File(dir, "a.jpg").createNewFile());
        FileUtils.deleteFiles(dir);
        assertFalse(dir.exists());
    }
}
