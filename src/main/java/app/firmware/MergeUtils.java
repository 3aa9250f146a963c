/*
 * Builds one image from several files. It starts with a 32-byte header holding "DATA", "1.00" and
 * the entry count. One 32-byte entry per file follows, with name, start offset, size and checksum.
 * Then come each file's bytes, zero-padded to 512-byte sectors, and the whole image is padded to a
 * sector multiple. Entry start offsets are computed from file lengths before any data is copied,
 * and writeMergedFile pads data with the same rounding, so the two must stay in step. The header
 * is built first but written last, into space left at the start of the output.
 */
package app.firmware;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MergeUtils {

    /**
     * Reads the whole file into memory and sums it as little-endian 32-bit words with a
     * zero-padded tail. If reading fails, the error is printed and 0 is returned.
     */
    private static int calculateCheckSumForFile(File file) {
        int checkSum = 0;
        try {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            byte[] b = new byte[(int) (f.length())];
            f.read(b);
            checkSum = CheckSumUtils.calcCheckSumIntDefault(b, 0, b.length);
            f.close();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        Log.d("MergeUtils", "calculateCheckSumForFile() returned: " + checkSum);
        return checkSum;
    }


    /**
     * Names the file after the current time to the second, so two merges into one directory within
     * the same second get the same name. An unmounted external storage is only logged.
     */
    private static File createMergedFile(String filePath, boolean isTempFile) {
        Log.d("MergeUtils", "getMergedFile() called with: filePath = [" + filePath + "], isTempFile = [" + isTempFile + "]");
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.w("MergeUtils", "getFile: no external storage mounted");
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        String name = dateFormat.format(new Date()) + ".bin";
        if (isTempFile) {
            name = "temp" + name;
        }
        File file = new File(filePath, name);
        Log.d("MergeUtils", "getMergedFile() returned: " + file.getPath());
        return file;
    }


    /**
     * Building the header reads every file once for its checksum; the data is read again while
     * writing.
     */
    public static String mergeFiles(String outputDir, List<String> files) throws IOException {
        byte[] header = buildHeader(files);
        Log.i("MergeUtils", "mergeFiles: head"+ ByteUtils.toHexString(header, header.length));
        return writeMergedFile(header, files, outputDir);
    }

    public static String mergeFilesWithNames(String outputDir, List<String> files, List<String> fileNames) throws IOException {
        // Checked before any file is opened, so a mismatch leaves no output behind.
        if (files.size() != fileNames.size()) {
            throw new IllegalArgumentException("files num must equals to fileNames num");
        }
        byte[] header = buildHeaderWithNames(files, fileNames);
        return writeMergedFile(header, files, outputDir);
    }

    private static String writeMergedFile(byte[] head, List<String> files, String outputDir) throws IOException {
        Log.i("MergeUtils", "mergeFiles: head"+ByteUtils.toHexString(head, head.length));
        File merged = createMergedFile(outputDir, false);
        Log.i("MergeUtils", "mergeFiles: write head");
        Log.i("MergeUtils", "mergeFiles: files");
        FileOutputStream fos = new FileOutputStream(merged);
        FileChannel foc = fos.getChannel();
        // Skips the header's bytes so that data lands where the entry offsets say; the gap is
        // filled later.
        foc.position(head.length);
        for (String path : files) {
            File f = new File(path);
            FileChannel channel = new FileInputStream(f).getChannel();
            channel.transferTo(0, channel.size(), foc);
            // padding sector
            int pad = (int) Math.ceil(f.length() / 512.0) * 512 - (int) f.length();
            if (pad > 0) {
                byte[] padBytes = new byte[pad];
                Arrays.fill(padBytes, 0, pad, (byte) 0x00);
                foc.write(ByteBuffer.wrap(padBytes));
            }
            channel.close();
        }
        fos.close();
        foc.close();

        // A second handle writes the header into the gap at the start without changing the file
        // length.
        RandomAccessFile mergedFile = new RandomAccessFile(merged, "rw");
        mergedFile.seek(0);
        mergedFile.write(head);
        // padding sector size
        int length = (int) mergedFile.length();
        // Masking with 0x1ff gives the length modulo 512. With files of 1000 and 300 bytes, the
        // header is 96 and the data 1024 + 512, so the length is 1632 and the remainder 96. Then
        // 416 zero bytes bring it to 2048.
        int last9bitVal = length & 0x1ff;
        if (last9bitVal != 0) {
            byte[] padding = new byte[512 - last9bitVal];
            mergedFile.seek(length);
            mergedFile.write(padding);
        }

        Log.i("MergeUtils", "mergeFiles: " + mergedFile.length());
        mergedFile.close();
        Log.d("MergeUtils", "mergeFiles() returned: " + merged.getPath());
        return merged.getPath();
    }

    private static void writeFileEntry(byte[] headBuffer, int headOffset, File file, int start) {
        writeFileEntryHeader(headBuffer, headOffset, file, file.getName(), start);
    }

    /**
     * Fills a 32-byte entry: name at 0-10, attribute at 11, reserved 12-13, cluster 14-15, start
     * offset 16-19, size 20-23, zero bytes 24-27 and checksum 28-31, with all numbers
     * little-endian. The name is expected to fill exactly 11 bytes; a longer extension runs into
     * the following fields.
     */
    private static void writeFileEntryHeader(byte[] headBuffer, int headOffset, File file, String newFileName, int start) {
        String fileName = FileUtils.buildFatFileName(newFileName);
        Log.i("MergeUtils", "calculateFileHead:fileName " + fileName);
        ByteUtils.ByteArrayHelper.writeChars(headBuffer, headOffset, fileName.toCharArray());
        headOffset += 11;
        headBuffer[headOffset] = 0; // attr
        headOffset += 1+2; // reserved
        ByteUtils.ByteConverter.writeShort(headBuffer, headOffset, (short) 0); // cluster 0 short
        headOffset += 2;
        ByteUtils.ByteConverter.writeInt(headBuffer, headOffset, start); // start position
        headOffset += 4;
        Log.i("MergeUtils", "calculateFileHead:file.length() " + file.length());
        ByteUtils.ByteConverter.writeInt(headBuffer, headOffset, (int) file.length()); // size byte
        headOffset += 4;

        // 4 bytes left empty
        headOffset += 4;
        ByteUtils.ByteConverter.writeInt(headBuffer, headOffset, calculateCheckSumForFile(file)); // checksum byte int
        headOffset += 4;
        Log.i("MergeUtils", "calculateFileHead: file " + file.getName() + " " + ByteUtils.toHexStringRange(headBuffer, 32, headOffset - 32));
    }

    /**
     * Fills the first 32 header bytes. The count takes one byte, so 256 files would record 0, and
     * bytes 9-31 stay zero.
     */
    private static void writeSdHeader(byte[] headBuffer, List<String> files, int headOffset) {
        String header = "DATA";
        ByteUtils.ByteArrayHelper.writeChars(headBuffer, headOffset, header.toCharArray());
        String version = "1.00";
        headOffset+=4;
        ByteUtils.ByteArrayHelper.writeChars(headBuffer, headOffset, version.toCharArray());
        headOffset+=4;
        headBuffer[headOffset] = (byte) files.size();// number of File Entries
        Log.i("MergeUtils", "fillInSdHead() : " + ByteUtils.toHexString(headBuffer, 32));
    }

    private static byte[] buildHeaderWithNames(List<String> files, List<String> fileNames) {
        byte[] head = new byte[32 + files.size() * 32];
        int headOffset = 0;
        writeSdHeader(head, files, 0);
        headOffset = 32;
        writeFileEntriesWithNames(head, files, fileNames, headOffset);
        return head;
    }

    private static void writeFileEntriesWithNames(byte[] headBuffer, List<String> files, List<String> fileNames, int headOffset) {
        // The first file starts right after the header, e.g. at 96 for two files. Each next start
        // adds the previous length rounded up to 512, so 1000- and 300-byte files start at 96 and
        // 1120. The compound assignment truncates the double back to int.
        int startIndex = 32 + files.size() * 32;
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            String fileName = fileNames.get(i);
            writeFileEntryHeader(headBuffer, headOffset, file, fileName, startIndex);
            startIndex += Math.ceil(file.length()/512.0)*512;
            headOffset+=32;
        }
    }

    /**
     * Same layout as buildHeaderWithNames, but each entry takes its name from the file itself.
     */
    private static byte[] buildHeader(List<String> files) {
        byte[] head = new byte[32 + files.size() * 32];
        int headOffset = 0;
        writeSdHeader(head, files, headOffset);
        headOffset = 32;
        writeFileEntriesNoNames(head, files, headOffset);
        return head;
    }

    private static void writeFileEntriesNoNames(byte[] headBuffer, List<String> files, int headOffset) {
        int startIndex = 32 + files.size() * 32;
        for (String path : files) {
            File file = new File(path);
            writeFileEntry(headBuffer, headOffset, file, startIndex);
            // file data is padded to whole sectors in the merged file
            startIndex += Math.ceil(file.length()/512.0)*512;
            headOffset+=32;
        }
    }


}
