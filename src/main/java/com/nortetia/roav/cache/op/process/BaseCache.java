package com.nortetia.roav.cache.op.process;

import com.nortetia.roav.cache.op.IDeleter;
import com.nortetia.roav.cache.op.IReader;
import com.nortetia.roav.cache.op.IWriter;
import com.nortetia.roav.cache.strategy.IDeleteStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes cache files; subclasses decide how an object is turned into bytes.
 */
public abstract class BaseCache implements IReader, IWriter, IDeleter {

    protected abstract byte[] encode(Object value, Type type) throws IOException;

    protected abstract <T> T decode(byte[] data, Type type) throws IOException;

    @Override
    public <T> T readObject(String path, Type type) {
        // A missing or unreadable file gives null without calling decode.
        byte[] data = readBytes(path);
        if (data == null) return null;
        try {
            return decode(data, type);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String readString(String path) {
        byte[] data = readBytes(path);
        // UTF-8, the same charset writeString uses.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] readBytes(String path) {
        InputStream in = openInputStream(path);
        if (in == null) return null;
        // Both streams close even when reading fails.
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean writeBytes(String path, byte[] data) {
        // append false truncates, so the file holds exactly the new bytes. Missing folders are
        // created by create.
        OutputStream out = openOutputStream(path, false);
        if (out == null) return false;
        try (OutputStream output = out) {
            // data must not be null: the NullPointerException is not caught here.
            output.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean writeString(String path, String string) {
        // string must not be null.
        return writeBytes(path, string.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean writeObject(String path, Object value, Type type) {
        try {
            // If encode fails, writeBytes is never reached and the existing file stays as it was.
            return writeBytes(path, encode(value, type));
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean delete(String path, IDeleteStrategy strategy) {
        // strategy must not be null whenever path is not null.
        return path != null && strategy.delete(new File(path));
    }

    /** The file at path if it exists as a file, else null. */
    public static File getValidFile(String path) {
        if (path == null) return null;
        File file = new File(path);
        // A directory at path counts as missing.
        return file.isFile() ? file : null;
    }

    /** Creates the file (and its folders) if missing; null when that is not possible. */
    public static File create(String path) {
        if (path == null) return null;
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            // The result of mkdirs is not checked; a missing folder makes createNewFile throw,
            // which gives null.
            if (parent != null && !parent.exists()) parent.mkdirs();
            if (!file.exists()) file.createNewFile();
            // Null when a directory sits at path.
            return file.isFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static OutputStream openOutputStream(String path, boolean append) {
        File file = create(path);
        if (file == null) return null;
        try {
            // A file that cannot be opened throws FileNotFoundException, which is an IOException.
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            return null;
        }
    }

    public static InputStream openInputStream(String path) {
        File file = getValidFile(path);
        if (file == null) return null;
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    /** Size of a cache file. */
    public static class FileCalc {
        public static final int UNIT_B = 1;
        public static final int UNIT_KB = 2;
        public static final int UNIT_MB = 3;

        /** Size in bytes, KB or MB (unit 1, 2 or 3); 0 for a missing file. */
        public static double getSize(String path, int unit) {
            File file = getValidFile(path);
            // Double division keeps the fraction: 1536 bytes is 1.5 KB.
            double size = file == null ? 0 : file.length();
            switch (unit) {
                case UNIT_KB:
                    return size / 1024;
                case UNIT_MB:
                    // 1024 * 1024 = 1048576, which fits in an int. Any unknown unit falls through
                    // to bytes.
                    return size / (1024 * 1024);
                default:
                    return size;
            }
        }
    }
}
