/*
 * Carries the settings of one request from the caller to a network processor: url, method,
 * headers, timeouts, thread mode, priority, retries, progress and response handlers. Callers set
 * values on a Builder through chained setters and then call build, which copies every field into a
 * new task, settles the transaction id and resolves the result object. NetworkProcessor uses the
 * transaction id as the key for cancelling, so each live task needs its own id.
 * createCommonHeaders gathers device, locale and carrier details for addCommonHeader.
 */
package com.nortetia.roav.base.netnew;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.collection.ArrayMap;

import com.nortetia.roav.base.ui.BaseApplication;
import com.nortetia.roav.base.util.DeviceUtil;
import com.nortetia.roav.base.vo.BaseVo;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.SocketFactory;

/**
 * 该类记录网络访问请求参数
 */
public class NetworkTask<V extends BaseVo, X extends BaseResponse> {

    public static final int PRIORITY_HIGHT = -100;
    public static final int PRIORITY_NORMAL = 0;
    public static final int PRIORITY_LOW = 100;
    /**
     * RoavOkhttpClient treats exactly 1 as the single-thread client; 3, and any other value
     * including 0, goes to the multi-thread client.
     */
    public static final int DEFAULT_THREAD_SINGLE = 1;
    public static final int DEFAULT_THREAD_MULTIPLE = 3;

    /**
     * 网络操作的类型
     */
    public enum NetType {
        Rest, Download, Upload
    }

    /**
     * 请求数据方式
     */
    public enum Method {
        Get, Post
    }

    /**
     * 返回的数据类型
     */
    public enum RespType {
        Json, Xml
    }

    /**
     * Post的数据类型
     */
    public enum PostType {
        Json, FORM
    }

    /**
     * 本地的download的文件存放路径
     */
    public String localPath;

    /**
     * 网络操作的类型。
     * 该参数决定底层可以走那些路径。
     * 例如：rest走rest接口
     *      download只走download。
     */
    public NetType type;


    /**
     * 请求数据方式: Get, Post
     */
    public Method method;
    /**
     * 请求超时时间配置
     */
    public int timeOutSecs;
    /**
     * 线程管理配置
     * 如果传入1，则使用单线程管理
     */
    public int threadCount;
    /**
     * 指定每种网络操作的优先级。
     * 该参数由上层传入，默认为0.（-100为最高）
     */
    public int priority;
    /**
     * 进度回掉处理类。
     */
    public ProgressListener progressListener;
    /**
     * 基础属性
     * 由上层传递，如果为null，则使用Builder中的默认值和逻辑进行设置
     */
    public String transaction;
    /**
     * 服务器返回的数据格式
     */
    public RespType respDataType;
    /**
     * 服务器post的数据类型，一般设置为json
     */
    public PostType postType;
    /**
     * 失败重试次数
     */
    public int retryCount;

    /**
     * Caller data that build copies through unchanged; nothing in this class reads it.
     */
    public Object extra;

    /**
     * 基础地址
     */
    public String url;

    /**
     * headers中的所有信息内容
     */
    public Map<String, String> headers;

    /**
     * Set only through Builder.formHeaders, which replaces the map instead of merging it as
     * headers does.
     */
    public Map<String, String> formHeaders;

    /**
     * When the builder has no transaction, build takes the request's transaction from here.
     */
    public BaseRequest request;
    /**
     * Either the vo given to the builder or a new instance of voClass; it is null when neither is
     * set or when creating the instance fails.
     */
    public V vo;
    public Class<X> call;
    public IResponseInterceptor<V, X> interceptor;
    /**
     * Passed to the OkHttp client builder and compared by RoavOkhttpClientParam, so a different
     * factory forces a new client.
     */
    public SocketFactory socketFactory;

    /**
     * Package-private, so code outside this package gets tasks only from Builder.build.
     */
    NetworkTask() {
    }

    /**
     * Holds the values for a task until build. Defaults are Rest, Get, the multi-thread count,
     * Json response, Json post and normal priority. timeOutSecs and retryCount start at 0.
     */
    public static class Builder<V extends BaseVo, X extends BaseResponse> {
        protected String url;
        protected NetType type = NetType.Rest;
        protected Method method = Method.Get;
        /**
         * RoavOkhttpClient passes this to OkHttp's connect, read and write timeouts, where 0 means
         * no timeout.
         */
        protected int timeOutSecs;
        protected int threadCount = DEFAULT_THREAD_MULTIPLE;
        protected String localPath;
        protected V vo;
        protected Class<V> voClass;
        protected String transaction;
        protected RespType respDataType = RespType.Json;
        protected PostType postType = PostType.Json;
        protected IResponseInterceptor<V, X> interceptor;
        protected int priority = PRIORITY_NORMAL;
        protected int retryCount;
        protected Map<String, String> headers;
        protected Map<String, String> formHeaders;
        protected BaseRequest request;
        protected ProgressListener progressListener;
        protected Class<X> call;
        protected Object extra;
        protected SocketFactory socketFactory;

        public static final String ANDROID = "android";
        /**
         * createCommonHeaders sends this as the chid header value.
         */
        public static final String CHANNEL_GOOGLE_PLAY = "10";

        // [start] common headers
        public static final String HEADER_APP_VER = "app_version";
        /**
         * Header names that createCommonHeaders fills in.
         */
        public static final String HEADER_OS_TYPE = "os_type";
        public static final String HEADER_OS_VERSION = "os_version";
        public static final String HEADER_PHONE_MODEL = "phone_model";
        public static final String HEADER_COUNTRY = "country";
        public static final String HEADER_LANGUAGE = "language";
        public static final String HEADER_TIMEZONE = "timezone";
        public static final String HEADER_OPENUDID = "openudid";
        public static final String HEADER_UID = "uid";
        public static final String HEADER_NET_TYPE = "net_type";
        public static final String HEADER_CHID = "chid";
        public static final String HEADER_MNC = "mnc";
        public static final String HEADER_MCC = "mcc";

        public Builder<V, X> type(NetType type) {
            this.type = type;
            return this;
        }

        public Builder<V, X> method(Method method) {
            this.method = method;
            return this;
        }

        public Builder<V, X> respType(RespType dataType) {
            this.respDataType = dataType;
            return this;
        }

        public Builder<V, X> postType(PostType dataType) {
            this.postType = dataType;
            return this;
        }

        public Builder<V, X> priority(int level) {
            this.priority = level;
            return this;
        }

        public Builder<V, X> threadCount(int count) {
            this.threadCount = count;
            return this;
        }

        public Builder<V, X> retries(int count) {
            this.retryCount = count;
            return this;
        }

        public Builder<V, X> timeOut(int ts) {
            this.timeOutSecs = ts;
            return this;
        }

        public Builder<V, X> url(String url) {
            this.url = url;
            return this;
        }

        /**
         * 设置要下载到的地方的地址。
         */
        public Builder<V, X> localPath(String targetPath) {
            this.localPath = targetPath;
            return this;
        }

        /**
         * 将这些header集合存入后，将在发送请求时设置进去
         */
        public Builder<V, X> addCommonHeader() {
            // When headers already exist, the common values are merged in and overwrite any caller
            // keys with the same name. When this runs first, the ArrayMap becomes the map that
            // later headers calls add to.
            Map<String, String> other = createCommonHeaders();
            if (this.headers == null) {
                this.headers = other;
            } else {
                headers.putAll(other);
            }
            return this;
        }

        /**
         * 将这些header集合存入后，将在发送请求时设置进去
         */
        public Builder<V, X> headers(Map<String, String> headers) {
            // The first map passed in is stored by reference. Later calls putAll into that same
            // caller-owned map, so the map must be mutable.
            if (this.headers == null) {
                this.headers = headers;
            } else {
                this.headers.putAll(headers);
            }
            return this;
        }

        public Builder<V, X> formHeaders(Map<String, String> headers) {
            this.formHeaders = headers;
            return this;
        }

        public Builder<V, X> transaction(String trans) {
            this.transaction = trans;
            return this;
        }

        /**
         * 真正的请求参数。
         */
        public Builder<V, X> request(BaseRequest request) {
            this.request = request;
            return this;
        }

        /**
         * 真正的返回数据。
         * 如果未设定，则由voClass创建。
         */
        public Builder<V, X> vo(V vo) {
            this.vo = vo;
            return this;
        }

        public Builder<V, X> voClass(Class<V> vo) {
            this.voClass = vo;
            return this;
        }

        /**
         * 设置进度回掉处理类。
         */
        public Builder<V, X> progressListener(ProgressListener call) {
            this.progressListener = call;
            return this;
        }

        /**
         * 设置对返回内容的拦截处理类。
         */
        public Builder<V, X> interceptor(IResponseInterceptor<V, X> call) {
            this.interceptor = call;
            return this;
        }

        public Builder<V, X> respClass(Class<X> clz) {
            this.call = clz;
            return this;
        }

        public Builder<V, X> extra(Object obj) {
            this.extra = obj;
            return this;
        }

        public Builder<V, X> socketFactory(SocketFactory factory) {
            this.socketFactory = factory;
            return this;
        }

        public NetworkTask build() {
            // The result is a raw NetworkTask, so callers assign it to a typed variable without a
            // generic check.
            NetworkTask<V, X> task = new NetworkTask();
            task.type = type;
            task.method = method;
            task.timeOutSecs = timeOutSecs;
            task.threadCount = threadCount;
            task.respDataType = respDataType;
            task.postType = postType;
            task.priority = priority;
            task.retryCount = retryCount;
            task.url = url;
            task.localPath = localPath;
            task.transaction = transaction;
            task.headers = headers;
            task.formHeaders = formHeaders;
            task.request = request;
            task.progressListener = progressListener;
            task.call = call;
            task.interceptor = interceptor;
            task.extra = extra;
            task.socketFactory = socketFactory;

            // transaction优先取builder的，其次取request的，都没有则用当前时间
            if (null != request) {
                task.transaction =
                        null == transaction
                        ? request.transaction
                        : transaction;
            }
            if (null == task.transaction) {
                // If both ids are null, the time in milliseconds becomes the id, so two such tasks
                // built in the same millisecond get the same cache key.
                task.transaction = String.valueOf(System.currentTimeMillis());
            }
            // getVo stamps a newly created vo with the builder's own transaction field, not the
            // resolved task.transaction, so that value can be null even when the task has an id.
            task.vo = getVo();

            return task;
        }

        /**
         * A given vo wins. Otherwise voClass is created through its no-arg constructor, and any
         * exception is printed and null is returned.
         */
        protected V getVo() {
            if (vo != null) {
                return vo;
            }
            if (voClass == null) {
                return null;
            }

            V v = null;
            try {
                v = voClass.newInstance();
                v.transaction = transaction;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

        /**
         * Returns null here, so the uid header carries a null value unless a subclass overrides
         * this.
         */
        protected String getUid() {
            return null;
        }

        /**
         * The capacity of 12 is only a size hint; the thirteen puts below grow the map.
         */
        protected Map<String, String> createCommonHeaders() {
            Context context = BaseApplication.getContext();
            String operatorStr =
                    ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            // The network operator string is the MCC followed by the MNC, and it can be empty when
            // no operator is known.
            int strLength = operatorStr == null ? 0 : operatorStr.length();
            ArrayMap<String, String> headers = new ArrayMap<>(12);
            headers.put(HEADER_APP_VER, DeviceUtil.getVersionName(context));
            headers.put(HEADER_OS_TYPE, ANDROID);
            headers.put(HEADER_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
            headers.put(HEADER_PHONE_MODEL, Build.MODEL);
            headers.put(HEADER_COUNTRY, Locale.getDefault().getCountry());
            headers.put(HEADER_LANGUAGE, Locale.getDefault().getLanguage());
            // The short standard-time name, which stays the same during daylight saving.
            headers.put(HEADER_TIMEZONE, TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            headers.put(HEADER_OPENUDID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            headers.put(HEADER_UID, getUid());
            headers.put(HEADER_NET_TYPE, DeviceUtil.getNetworkType(context));
            headers.put(HEADER_CHID, CHANNEL_GOOGLE_PLAY);
            // Example: "123456" gives mnc "456" and mcc "123". A string under 3 characters gives
            // null for both, and exactly 3 characters gives mnc "".
            headers.put(HEADER_MNC, strLength < 3 ? null : operatorStr.substring(3));
            headers.put(HEADER_MCC, strLength < 3 ? null : operatorStr.substring(0, 3));
            return headers;
        }
    }
}
