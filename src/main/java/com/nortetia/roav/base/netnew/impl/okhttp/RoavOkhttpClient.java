/*
 * Hands out two shared OkHttp clients: one for tasks asking for a single thread and one for every
 * other thread count. A slot's client is rebuilt whenever the incoming task's settings differ from
 * the previous task's on that slot. Each rebuild starts from the old client's newBuilder, so state
 * such as the connection pool carries over, while timeouts, dispatcher, socket factory and network
 * interceptors come from the new settings. clearTasks closes the response caches of both clients.
 */
package com.nortetia.roav.base.netnew.impl.okhttp;

import android.text.TextUtils;

import com.dortevex.base.infra.log.Log;
import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.base.netnew.thread.ThreadManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RoavOkhttpClient {
    private static final String TAG = "RoavOkhttpClient";

    private static OkHttpClient singleThreadClient;
    private static OkHttpClient multipleThreadClient;

    private static RoavOkhttpClientParam singleThreadParam;
    private static RoavOkhttpClientParam multipleThreadParam;

    /**
     * The new task's settings replace the slot's stored settings before the comparison. Example:
     * two tasks with threadCount 3 and timeout 10 share one client; a third with timeout 20
     * rebuilds it.
     */
    public synchronized static OkHttpClient getClient(NetworkTask task) {
        Log.d(TAG, "getClient: threadCount=" + task.threadCount);
        if (task.threadCount == NetworkTask.DEFAULT_THREAD_SINGLE) {
            RoavOkhttpClientParam prevParam = singleThreadParam;
            singleThreadParam = RoavOkhttpClientParam.networkTask2clientParam(task);
            singleThreadClient = getOkhttpClient(singleThreadClient, prevParam, singleThreadParam);
            return singleThreadClient;
        }else {
            RoavOkhttpClientParam prevParam = multipleThreadParam;
            multipleThreadParam = RoavOkhttpClientParam.networkTask2clientParam(task);
            multipleThreadClient = getOkhttpClient(multipleThreadClient, prevParam, multipleThreadParam);
            return multipleThreadClient;
        }
    }

    private static OkHttpClient getOkhttpClient(OkHttpClient client, final RoavOkhttpClientParam prevParam, final RoavOkhttpClientParam currParam){
        // RoavOkhttpClientParam.equals decides reuse. On the first call prevParam is null, so a
        // client is always built.
        if (prevParam != null && currParam.equals(prevParam)){
            Log.d(TAG, "get old OkHttpClient, prevParam="+prevParam+", currParam="+currParam);
            return client;
        }
        Log.d(TAG, "get new OkHttpClient, prevParam="+prevParam+", currParam="+currParam);
        if (client == null) {
            client = new OkHttpClient();
        }

        OkHttpClient.Builder builder = client.newBuilder();
        builder.writeTimeout(currParam.timeOutSec, TimeUnit.SECONDS)
                .readTimeout(currParam.timeOutSec, TimeUnit.SECONDS)
                .connectTimeout(currParam.timeOutSec, TimeUnit.SECONDS);

        // A first build counts the previous threads as 0, so it always gets a new pool unless
        // threadCount is 0. Later builds keep the old dispatcher until the count changes, for
        // example from 3 to 5 on the multi slot.
        int threadNum = prevParam == null ? 0 : prevParam.threadCount;
        if (threadNum != currParam.threadCount) {
            ExecutorService service = ThreadManager.getThreadPoll(currParam.threadCount);
            Dispatcher dispatcher = new Dispatcher(service);
            builder.dispatcher(dispatcher);
        }

        if (currParam.socketFactory != null){
            builder.socketFactory(currParam.socketFactory);
        }

        // This clears the network interceptors the builder copied from the previous client.
        List<Interceptor> interceptors = builder.networkInterceptors();
        if (interceptors != null) {
            if (interceptors.size() > 0) {
                interceptors.clear();
            }
        }

        // Network interceptors are added to a builder whose earlier progress interceptors were
        // cleared above.
        if (currParam.type == NetworkTask.NetType.Upload) {
            if (currParam.progressListener != null) {
                builder.networkInterceptors().add(new RoavUploadProgressInterceptor(currParam.progressListener));
            }
        } else if (currParam.type == NetworkTask.NetType.Download) {
            // The wrapping interceptor is added only when localPath is null or empty. With a path
            // set, no download progress interceptor is installed here.
            if (TextUtils.isEmpty(currParam.localPath)) {
                builder.networkInterceptors().add(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response rawResp = chain.proceed(chain.request());
                        return rawResp.newBuilder()
                                .body(new RoavOkhttpProgressResponseBody(rawResp.body(), currParam.progressListener))
                                .build();
                    }
                });
            }
        }

        return builder.build();
    }

    /**
     * 关闭单线程和多线程客户端的缓存。
     */
    public synchronized static void clearTasks() {
        Log.d(TAG, "clear tasks");
        Cache cacheSingle;
        if (singleThreadClient == null){
            cacheSingle = null;
        }else {
            cacheSingle = singleThreadClient.cache();
        }
        if (null != cacheSingle) {
            try {
                cacheSingle.close();
            } catch (IOException e) {
                Log.e(TAG, "close single thread client exception!", e);
            }
        }
        Cache cacheMultiple;
        if (multipleThreadClient == null){
            cacheMultiple = null;
        }else {
            cacheMultiple = multipleThreadClient.cache();
        }
        if (null != cacheMultiple) {
            try {
                cacheMultiple.close();
            } catch (IOException e) {
                Log.e(TAG, "close multiple thread client exception!", e);
            }
        }
    }

}
