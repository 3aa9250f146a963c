/*
 * Merges several files into one image off the main thread and reports the merged path through
 * ResultListener on the main thread. The file paths arrive as the first list passed to execute.
 * Entry names come from the constructor's list when one is given, otherwise from each file's own
 * name. The output is then handed to the media scanner. Any exception during the merge or the scan
 * yields a null result, which becomes onError.
 */
package app.firmware;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * Merges the given files into one image file in the output directory
 * and reports the resulting path to the listener.
 */
public class FilePartGenerateTask extends AsyncTask<List<String>, Integer, String> {

    private final String outputDir;
    private final ResultListener callback;
    private final Context context;
    /**
     * Null when built with the shorter constructor; MergeUtils.mergeFiles then names entries from
     * the files themselves.
     */
    private List<String> fileNames;

    public FilePartGenerateTask(Context context, String outputDir, ResultListener callback) {
        this.context = context;
        this.outputDir = outputDir;
        this.callback = callback;
    }

    public FilePartGenerateTask(Context context, String outputDir, List<String> fileNames, ResultListener callback) {
        this.context = context;
        this.outputDir = outputDir;
        this.fileNames = fileNames;
        this.callback = callback;
    }


    /**
     * Only params[0] is read. Calling execute with no list throws inside the try and ends in
     * onError.
     */
    @SafeVarargs
    @Override
    protected final String doInBackground(List<String>... params) {
        Log.d("FilePartGenerateTask", "doInBackground() called with: params = [" + params + "]");
        try {
            String merged;
            if(fileNames!= null){
                merged = MergeUtils.mergeFilesWithNames(outputDir, params[0], fileNames);
            }else{
                merged = MergeUtils.mergeFiles(outputDir, params[0]);
            }
            // A failure here also returns null, even though the merged file is already written.
            scanMedia(new File(merged));
            return merged;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The scan runs asynchronously, and its callback only logs; nothing waits for it.
     */
    public void scanMedia(File file) {
        Log.i("FilePartGenerateTask", "mediaScan: size" + file.length());
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v("MediaScanWork", "file " + path + " was scanned seccessfully: " + uri);
                    }
                });
    }

    @Override
    protected void onPostExecute(String mergedFilePath) {
        super.onPostExecute(mergedFilePath);
        Log.d("FilePartGenerateTask", "onPostExecute() called with: path = [" + mergedFilePath + "]");
        // Each completed run calls exactly one listener method.
        if (mergedFilePath != null) {
            callback.onSuccess(mergedFilePath);
        } else {
            callback.onError("Generate file part fail");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("FilePartGenerateTask", "onPreExecute() called with: ");

    }


    public interface ResultListener {

        void onSuccess(String mergedFilePath);

        void onError(String msg);
    }
}
