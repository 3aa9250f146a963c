/*
 * String helpers for file names, plus a 512-byte sector count and a stream-to-file copy.
 */
package app.firmware;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {


    /**
     * Builds an upper-case name: the base name is space-padded to 8 characters, or cut to its last
     * 8, and the extension follows without a dot. "boot.bin" gives "BOOT    BIN". A name without a
     * dot appears twice, e.g. "ABC" gives "ABC     ABC".
     */
    public static String buildFatFileName(String f) {
        String extension = FileUtils.getFileExtension(f).toUpperCase();
        String name = FileUtils.getFileNameWithoutExtension(f).toUpperCase();
        // padding
        name = String.format("%-8s", name);
        if (name.length() > 8) {
            name = name.substring(name.length() - 8, name.length());
        }
        return name + extension;
    }

    /**
     * Rounds up to whole 512-byte sectors, e.g. 513 bytes give 2. Counts above 32767 wrap in the
     * short cast.
     */
    public static short bytesToSectors(int bytesz) {
        return (short) Math.ceil(bytesz / 512.0);
    }


    /**
     * Copies in 8 KB chunks until read returns -1. Exceptions are printed and swallowed, so
     * callers get no failure signal.
     */
    public static void copyStreamToFile(InputStream inputStream, File outputFile) {
        try {
            OutputStream out = new FileOutputStream(outputFile);
            byte[] buf = new byte[8192];
            int len;
            // A null stream makes an empty output file. The input stream is not closed here.
            if(inputStream != null){
                while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close();
            }else{
                Log.d("FileUtils", "InputStream null");
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz". With no dot or a trailing
     * dot, the whole string comes back.
     */
    public static String getFileExtension(String f) {
        String ext=f;
        if(f!=null&&f.length()>0){
            int i = f.lastIndexOf('.');
            if(i>-1&&i<(f.length()-1)){
                ext = f.substring(i+1);
            }else{
                ext=f;
            }
        }
        return ext;
    }

    /**
     * "a.tar.gz" gives "a.tar" and ".rc" gives an empty name. With no dot, the whole string comes
     * back.
     */
    public static String getFileNameWithoutExtension(String f) {
        String name=f;
        if(f!=null&&f.length()>0){
            int i = f.lastIndexOf('.');
            if(i>-1&&i<f.length()){
                name = f.substring(0, i);
            }else{
                name = f;
            }
        }
        return name;
    }

    public static String getFileName(String f) {
        String name="";
        if(f!=null&&f.length()>0){
            name = f.substring(f.lastIndexOf("/")+1, f.length());
        }else{
            name = f;
        }
        return name;
    }
}
