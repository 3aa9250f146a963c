/*
 * Turns a NetworkTask into an OkHttp Call and runs it, reporting the result through the task's
 * interceptor or else an EventBus post. createNetworkCall sets the URL and headers, and for POST
 * adds either a Gson JSON body or a multipart form built around the file at localPath.
 * doNetworkCall then either streams a download on a background pool or enqueues the call with
 * NetworkCallback for Upload and Rest. Each completion path calls removeTask with the transaction
 * before reporting. The interceptor is asked first, and wherever an EventBus post follows, a true
 * return from it skips that post.
 */
package com.nortetia.roav.base.netnew.impl.okhttp;

import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.Gson;
import com.dortevex.base.infra.log.Log;
import com.nortetia.roav.base.netnew.BaseResponse;
import com.nortetia.roav.base.netnew.IResponseInterceptor;
import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.base.netnew.ProgressListener;
import com.nortetia.roav.base.netnew.converter.DataConverterFactory;
import com.nortetia.roav.base.netnew.impl.NetworkProcessor;
import com.nortetia.roav.base.netnew.thread.ThreadManager;
import com.nortetia.roav.base.util.FileUtil;
import com.nortetia.roav.base.vo.BaseVo;
import com.nortetia.roav.base.vo.ErrorVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络请求执行逻辑
 */
public class RoavOkhttpProcessor extends NetworkProcessor<Call> {
    static final String TAG = "RoavOkhttpProcessor";

    /**
     * Error messages sent with failures: SERVER_ERROR for bad HTTP status, unparsable bodies and
     * failed downloads, NETWORK_ERROR for transport failures.
     */
    static final String SERVER_ERROR="Server Error";
    static final String NETWORK_ERROR="Network Error";
    /**
     * JSON is the media type of non-form POST bodies; MULTIPART_FORM is the media type of the
     * uploaded file part.
     */
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    static final MediaType MULTIPART_FORM = MediaType.parse("multipart/form-data");

    /**
     * Bytes read per loop pass while downloading; cancellation and progress are checked once per
     * chunk.
     */
    static final int DOWNLOAD_CHUNK_SIZE = 2048;


    @Override
    public <V extends BaseVo, X extends BaseResponse> Call createNetworkCall(NetworkTask<V, X> task) {
        Request.Builder reqBuilder = new Request.Builder();

        reqBuilder.url(task.url);
        // A null headers map adds no headers.
        Set<Map.Entry<String, String >> headers = task.headers == null ? null : task.headers.entrySet();

        if(headers != null ) {
            // The try wraps the whole loop, so an IllegalArgumentException from addHeader stops
            // the remaining headers from being added, but the request is still built with the
            // earlier ones.
            try {
                for(Map.Entry<String, String > entry : headers) {
                    // Entries with a null key or value are skipped silently.
                    if(entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    reqBuilder.addHeader( entry.getKey(), entry.getValue() );
                }
            }catch (IllegalArgumentException e) {
                Log.e(TAG, "add header error, " + e.getMessage());
            }
        }

        // Only POST gets a body; other methods keep OkHttp's default GET.
        if(task.method == NetworkTask.Method.Post) {
            if(task.postType == NetworkTask.PostType.FORM) {
                Log.d(TAG, "Network Request, url:" + task.url + ", formHeader=" + task.formHeaders);
                reqBuilder.post( buildRequestBodyForForm(task)) ;
            }else {
                String json = new Gson().toJson(task.request);
                Log.d(TAG, "Network Request, url:" + task.url + ", json=" + json);
                reqBuilder.post(RequestBody.create(JSON, json));
            }
        }

        // The client instance is chosen per task by RoavOkhttpClient.getClient.
        return RoavOkhttpClient.getClient(task).newCall(reqBuilder.build() );
    }

    /**
     * Each formHeaders entry becomes a form field, except the key "file", whose value is used as
     * the filename of the part carrying the file bytes. For example, {"token":"a","file":"x.jpg"}
     * gives a field token=a and a part named file with filename x.jpg. Without a "file" entry the
     * file is appended as an unnamed part.
     */
    private RequestBody buildRequestBodyForForm(NetworkTask task) {
        File file = new File(task.localPath);
        RequestBody fileBody = RequestBody.create(MULTIPART_FORM, file);
        RequestBody body = null;

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        Set<Map.Entry<String, String >> headers = task.formHeaders == null ? null : task.formHeaders.entrySet();

        // Records whether the file went in under "file", so the fallback below does not attach it
        // a second time.
        boolean fileAdded = false;
        if(headers != null) {
            // As with headers, an exception ends the loop early and drops the remaining fields;
            // the file fallback still applies if "file" was not reached.
            try {
                for(Map.Entry<String, String> entry : headers) {
                    if(entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    if(entry.getKey().equals("file")) {
                        fileAdded = true;
                        builder.addPart(MultipartBody.Part.createFormData(entry.getKey(), entry.getValue(), fileBody));
                    }else {
                        builder.addPart(MultipartBody.Part.createFormData(entry.getKey(), entry.getValue()));
                    }
                }
            }catch (IllegalArgumentException e) {
                Log.e(TAG, "add form header error, " + e.getMessage());
            }
        }

        if(!fileAdded) {
            builder.addPart(fileBody);
        }

        body = builder.build();

        return body;
    }

    @Override
    public <V extends BaseVo, X extends BaseResponse> void doNetworkCall( Call call, NetworkTask<V, X> task) {
        Log.d(TAG, "do NetworkCall, type=" + task.type + ", threadCount=" + task.threadCount
        + ", url="+task.url);
        // Download runs execute() synchronously on a pool thread, while Upload and Rest share the
        // asynchronous enqueue path.
        switch (task.type) {
            case Download:
                downloadFile(task, call);
                break;
            case Upload:
            case Rest:
                // task.call is passed as the response class that the converter parses the body
                // into.
                call.enqueue(new NetworkCallback(task.transaction, task.type, task.respDataType, task.vo, task.call, task.interceptor ) );
                break;
        }
    }

    @Override
    public void cancelNetworkCall( Call call) {
        call.cancel();
    }


    private void downloadFile( final NetworkTask task, final Call downloadCall) {
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                // Passes the task's fields individually, so doDownloadFile needs no NetworkTask.
                doDownloadFile(task.transaction, task.localPath, task.vo, task.interceptor, task.progressListener, downloadCall);
            }
        }, ThreadManager.getThreadPoll(task.threadCount) );
    }

     /**
      * Reads the response into localFile chunk by chunk and reports progress as a whole
      * percentage. Whatever happens, it deletes the file when the download did not complete,
      * removes the task, and then reports either an error or the vo.
      */
     void doDownloadFile(final String transaction, final String localFile, final BaseVo vo,  IResponseInterceptor interceptor, final ProgressListener progressListener, final Call downloadCall ) {
        boolean success = true;

        String voClsName = vo == null ? "" : vo.getClass().getName();
        int lastProgress = -1;
        long bytesRead = 0;
        try {
            // execute() blocks this pool thread; a non-2xx status closes the body and throws, so
            // it ends up in the catch as a failure.
            Response response = downloadCall.execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("HTTP " + response.code());
            }
            long contentLength = response.body().contentLength();
            byte[] buff = new byte[DOWNLOAD_CHUNK_SIZE];
            FileOutputStream outputStream = new FileOutputStream(localFile);
            InputStream inputStream = response.body().byteStream();

            while (true) {
                int read = inputStream.read(buff);

                if (read == -1) {
                    break;
                }

                // Cancellation is checked after each read and before writing, so a chunk read
                // after cancel is discarded.
                if(downloadCall.isCanceled()) {
                    success = false;
                    break;
                }

                outputStream.write(buff, 0, read);
                bytesRead += read;

                // Multiplies in long before dividing, and the result truncates. For example,
                // contentLength 10000 after three chunks gives bytesRead 6144, so 6144*100/10000 =
                // 61.
                int progress = (int) (bytesRead * 100 / contentLength);
                // The listener fires only when the integer percentage changes, not on every chunk.
                if(progressListener != null && lastProgress != progress) {
                    lastProgress = progress;
                    progressListener.onProgress(progress);
                }
            }

            outputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "download File(" + localFile + ") failed! isCancel=" + downloadCall.isCanceled(), e );
            success = false;
        }

        // Read after the try, so a cancel that arrives during or after the loop is still seen.
        boolean isCancelled = downloadCall.isCanceled();

        Log.d(TAG, "download File(" + localFile + ") , success=" + success + ", cancel=" + isCancelled + ", bytesRead=" + bytesRead + ", intercepter=" + interceptor );
        // A failed, cancelled or empty download deletes the file; a zero-byte success still goes
        // on to be reported as success below.
        if(!success || isCancelled || bytesRead == 0) {
            FileUtil.deleteFile(localFile);
        }
        // The task is removed before any callback or post, so listeners see it gone.
        removeTask( transaction);

        if(!success ||  isCancelled ) {
            // Cancel maps to 10010 and any other failure to 10001. The interceptor gets an empty
            // message, while the EventBus post carries SERVER_ERROR.
            final int error = isCancelled ? 10010 : 10001;
            if(interceptor != null  && interceptor.onFail(error, "") ) {
                return;
            }

            EventBus.getDefault().post(new ErrorVo<BaseVo>(transaction, voClsName,  error, SERVER_ERROR, null));
            return;
        }

        // On success the interceptor gets a null response, since the body went to the file.
        if(interceptor != null && interceptor.onResponse(vo, null)) {
            return;
        }

        // Without a vo nothing is posted on success.
        if(vo != null) {
            EventBus.getDefault().post(vo);
        }

    }


    @Override
    public void cancelAllTasks() {
        // Base-class cancellation runs first, then RoavOkhttpClient.clearTasks.
        super.cancelAllTasks();

        RoavOkhttpClient.clearTasks();
    }

    /**
     * Holds the task values captured when the call is enqueued; voClsName is "" when there is no
     * vo, and it labels every ErrorVo.
     */
    class NetworkCallback<V extends BaseVo, T extends BaseResponse>  implements Callback {
        private IResponseInterceptor<V, T > handler;
        private NetworkTask.RespType respDataType;
        private Class<T> cls;
        private String transaction;
        private NetworkTask.NetType type;
        private V vo;
        private String voClsName;
        public NetworkCallback(String transaction, NetworkTask.NetType type, NetworkTask.RespType dataType, V vo, Class<T> resp, IResponseInterceptor<V, T> handler) {
            this.transaction = transaction;
            this.type = type;
            this.respDataType = dataType;
            this.vo = vo;
            voClsName = vo == null ? "" : vo.getClass().getName();
            this.cls = resp;
            this.handler = handler;
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Removed first, before the handler or EventBus sees the result.
            removeTask(transaction);

            Log.d(TAG, "onResponse, response=" + response + ", isSuccess=" + response.isSuccessful());
            if( !response.isSuccessful() ) {

                // A non-2xx status is reported as 10001 SERVER_ERROR without reading the body.
                if(handler != null && handler.onFail(10001,  SERVER_ERROR ) ) {
                    return;
                }

                EventBus.getDefault().post(new ErrorVo<V>(transaction, voClsName, 10001, SERVER_ERROR, null));
                return;
            }

            // Upload (and Download if it reaches here) skips body parsing; the handler gets a null
            // response, and nothing goes to EventBus.
            if( type == NetworkTask.NetType.Download || type == NetworkTask.NetType.Upload  ) {
                if(handler != null) {
                    handler.onResponse(vo, null);
                }
                return;
            }

            String resultText = null;
            try {
                // An IOException leaves resultText null, and null is still passed to the
                // converter.
                resultText = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The converter is picked by respDataType and parses into cls; a null result is
            // treated as a server error below.
            T resp = DataConverterFactory.getDataConverter(respDataType).convert(resultText, cls);

            Log.d(TAG, "onResponse, type=" + type + ", resultText=" + resultText + ", resp=" + resp );

            if(resp == null) {
                if(handler != null && handler.onFail(10001,  SERVER_ERROR ) ) {
                    return;
                }
                EventBus.getDefault().post(new ErrorVo(transaction, voClsName, 10001, SERVER_ERROR, null));
                return;
            }
            // Stamped here so that BaseVo.transaction() can fall back to the response's id.
            resp.transaction = transaction;

            if(resp.isSuccess() ) {

                if (handler != null && handler.onResponse(vo, resp)) {
                    return;
                }

                if(vo != null) {
                    // vo.response is set only when the handler did not consume the success.
                    vo.response =resp;
                    EventBus.getDefault().post(vo);
                }
            }else {
                // A failure reported by the server passes its own res_code and message, and the
                // ErrorVo also carries the parsed resp.
                if(handler != null && handler.onFail(resp.res_code, resp.message) ) {
                    return;
                }
                EventBus.getDefault().post(new ErrorVo(transaction, voClsName, resp.res_code, resp.message, resp));
            }

        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.d(TAG, "onFailure, type=" + type + ", ioException=" + e);
            removeTask(transaction);

            // Transport failures use code 10000 with NETWORK_ERROR.
            if(handler != null && handler.onFail(10000,  NETWORK_ERROR) ) {
                return;
            }

            EventBus.getDefault().post(new ErrorVo<V>(transaction, voClsName, 10000, NETWORK_ERROR, null));
        }
    }
}
