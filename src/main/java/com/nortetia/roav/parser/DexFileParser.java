package com.nortetia.roav.parser;

import android.content.Context;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DexFileParser {

    /**
     * Writes the decoded stream into dstFile; returns false on any error, and always closes the
     * input stream.
     */
    static boolean decryptToFile(InputStream is, File dstFile,Context context) {
        File dir = dstFile.getParentFile();
        if (!dir.exists() && dir.isDirectory()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // Any earlier file is removed so no stale bytes remain past the new end.
            if (dstFile.exists()) {
                dstFile.delete();
            }
            fos = new FileOutputStream(dstFile);

            byte[] buf = new byte[1024];
            int numByte;
            while ((numByte = is.read(buf)) != -1) {
                // 逐块解密后写入文件
                byte[] enc =DataParser.decrypt(buf, numByte,context.getPackageName());
                // Only numByte bytes are written, matching what was read into buf.
                fos.write(enc, 0, numByte);
            }
            return true;
        } catch (Exception e) {
            Log.d("FileParser", "decryptDex faile " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.d("FileParser", "inCloseError faile " + e.getMessage());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.d("FileParser", "outCloseError faile " + e.getMessage());
                }
            }
        }
        return false;
    }

    private PathClassLoader classLoader;

    /**
     * Throws if any asset fails to process; every asset in the folder goes into one class loader.
     */
    ClassLoader loadDex(Context context, String dexFolder) throws IOException {
        // Output goes to the app-private "dex" directory.
        File dexOutputDir = context.getDir("dex", Context.MODE_PRIVATE);
        if (!dexOutputDir.exists()) {
            dexOutputDir.mkdirs();
        }
        String[] dexNames = context.getAssets().list(dexFolder);
        int dexLength = dexNames.length;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dexLength; i++) {
            String dexName = dexNames[i];
            Log.d("FileParser", "dexName:" + dexName);
            File outputFile = new File(dexOutputDir, dexName);
            // Asset names keep their order, so the path list follows the order returned by list().
            if(!decryptToFile(context.getAssets().open(dexFolder + "/" + dexName), outputFile,context)){
                throw new IllegalStateException("failed to DecryptFile");
            }
            builder.append(outputFile.getAbsolutePath());
            // Entries are joined with ':' and no trailing separator, e.g. "/a/x.dex:/a/y.dex".
            if (i != dexLength - 1) {
                builder.append(":");
            }
        }
        String toPath = builder.toString();
        Log.d("FileParser", "path is" + toPath);
        // The app's class loader is the parent, so app classes are resolved first.
        classLoader = new PathClassLoader(toPath, context.getClassLoader());
        return classLoader;
    }
}
