/*
 * Turns a list of files into one generated part file and reports either its path or an integer
 * error code to a FilePartGenerateListener. FilePartGenerateTask does the generation and writes
 * into the app's private files directory. The config-based variant first checks the part id, the
 * summed size, each file name and the file count against an UpdatePartConfig, stopping at the
 * first failed check. The stream variant copies each stream to a file named by the matching list
 * entry, then hands those files to the config-based variant. Every task failure is reported as
 * ERROR_UNKNOWN and the task's message is dropped.
 */
package com.actions.ibluz.ota.updater;

import android.content.Context;

import app.firmware.FilePartGenerateTask;
import app.firmware.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FilePartGenerator {

    /**
     * 文件生成错误定义
     */
    public static final int ERROR_UNKNOWN = 0x99;
    /**
     * generateFilePartWithConfig reports codes 0 to 3, one for each validation step. ERROR_UNKNOWN
     * (0x99) is used for task failures and for null entries in the stream variant.
     */
    public static final int ERROR_PART_ID_NOT_VALID = 0;
    public static final int ERROR_FILES_SIZE_NOT_VALID = 1;
    public static final int ERROR_FILES_NUM_NOT_MATCH = 2;// 输入文件个数与固件配置文件当前分区文件个数不匹配，生成文件失败。
    public static final int ERROR_FILE_TYPE_NOT_COMPATIBLE_WITH_PARTID = 3;

    /**
     * Every member is static, so the class is never instantiated.
     */
    private FilePartGenerator() {}

    public static void generateFilePart(List<String> filePathList,
            final Context context,
            final FilePartGenerateListener filePartGenerateListener) {

        // Output goes to getFilesDir(), and the whole path list is passed to execute as the task's
        // argument.
        new FilePartGenerateTask(context, context.getFilesDir().getAbsolutePath(), new FilePartGenerateTask.ResultListener() {
            @Override
            public void onSuccess(String filePath) {
                filePartGenerateListener.onGenerateSuccess(filePath);
            }

            @Override
            public void onError(String message) {
                // The error message is discarded, so callers cannot tell one task failure from
                // another.
                filePartGenerateListener.onGenerateFail(ERROR_UNKNOWN);
            }
        }).execute(filePathList);
    }

    /**
     * 指定文件类型byte 为分区数据，再合并
     */
    public static void generateFilePartWithConfig(final int filePartId,
            UpdatePartConfig config,
            List<String> filePathList,
            final Context context,
            final FilePartGenerateListener filePartGenerateListener) {
        //ID 合法性检测
        if (!config.isValidFilePartId(filePartId)) {
            // The id is checked first because the later size, name and file-list lookups are all
            // keyed by this id.
            filePartGenerateListener.onGenerateFail(ERROR_PART_ID_NOT_VALID);
            return;
        }

        //所有文件上传一个分区的总大小 合法性检测
        int partSize = 0;
        for (String filePath : filePathList) {
            // File.length() returns 0 for a path that does not exist, so such a path adds nothing.
            // Example: files of 3000 and 5000 bytes give partSize 8000, which is then checked
            // against the part's limit.
            partSize += new File(filePath).length();
        }
        if (!config.isValidFilePartSize(filePartId, partSize)) {
            filePartGenerateListener.onGenerateFail(ERROR_FILES_SIZE_NOT_VALID);
            return;
        }

        //单独文件类型检测
        for (String filePath : filePathList) {
            // Only the file name, as extracted by FileUtils.getFileName, is checked against the
            // part. The first name that fails ends the call.
            if (!config.isValidFilePartFileName(filePartId, FileUtils.getFileName(filePath))) {
                filePartGenerateListener.onGenerateFail(ERROR_FILE_TYPE_NOT_COMPATIBLE_WITH_PARTID);
                return;
            }
        }

        List<String> fileNames = config.getPartFileNames(filePartId);
        // The count check runs after the name checks. Two files whose names are allowed still fail
        // here if the part lists three names.
        if(fileNames.size() != filePathList.size()) {
            filePartGenerateListener.onGenerateFail(ERROR_FILES_NUM_NOT_MATCH);
            return;
        }

        // Unlike the plain variant, the task also receives the part's configured file names along
        // with the paths.
        new FilePartGenerateTask(context, context.getFilesDir().getAbsolutePath(), fileNames, new FilePartGenerateTask.ResultListener() {
            @Override
            public void onSuccess(String filePath) {
                filePartGenerateListener.onGenerateSuccess(filePath);
            }

            @Override
            public void onError(String message) {
                filePartGenerateListener.onGenerateFail(ERROR_UNKNOWN);
            }
        }).execute(filePathList);
    }

    /**
     * 指定文件类型（Byte int） 为分区数据
     *
     * @param config 分区对应的文件
     */
    public static void generateFilePartWithConfigInputStream(int filePartId,
            UpdatePartConfig config,
            List<InputStream> fileinputStreamList,
            List<String>  filePathList,
            Context context,
            FilePartGenerateListener filePartGenerateListener) {
        //inputStream to file
        List<String> fileList = new ArrayList<>();
        // Streams and names are paired by index, so a size mismatch is rejected before anything is
        // written to disk.
        if(fileinputStreamList.size() != filePathList.size()) {
            filePartGenerateListener.onGenerateFail(ERROR_FILES_NUM_NOT_MATCH);
            return;
        }
        for (int i = 0; i < fileinputStreamList.size(); i++) {
            // Entries here are bare file names. For example, "alarm1.mp3" becomes
            // <filesDir>/alarm1.mp3 on the next line.
            String fileName = filePathList.get(i);
            if (fileName == null) {
                filePartGenerateListener.onGenerateFail(ERROR_UNKNOWN);
                return;
            }
            String filePath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
            File file = new File(filePath);
            // A previous copy with the same name is removed so the stream's bytes replace it.
            if (file.exists()) {
                file.delete();
            }
            InputStream firmwareInputStream = fileinputStreamList.get(i);
            // A null stream aborts the call, but files already copied for earlier indices stay in
            // the files directory.
            if (firmwareInputStream == null) {
                filePartGenerateListener.onGenerateFail(ERROR_UNKNOWN);
                return;
            }
            FileUtils.copyStreamToFile(firmwareInputStream, file);
            fileList.add(filePath);
        }

        // The copied files then go through the full validation, so the given names must match the
        // part's allowed file names.
        generateFilePartWithConfig(filePartId, config, fileList, context, filePartGenerateListener);
    }

    /**
     * On the validation paths, each failure calls onGenerateFail once and returns without starting
     * a task.
     */
    public interface FilePartGenerateListener {

        void onGenerateSuccess(String filePath);

        /**
         * 失败原因
         * @param errorCode {@see ERROR_PART_ID_NOT_VALID} {@see ERROR_FILES_SIZE_NOT_VALID} {@see ERROR_FILES_NUM_NOT_MATCH}
         */
        void onGenerateFail(int errorCode);
    }

}
