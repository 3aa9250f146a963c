/*
 * Sends review and campaign requests to a server as JSON POST bodies and hands the parsed replies
 * to a listener on the main thread. Each public method picks an endpoint path and a response
 * class, then passes them to doNetTaskAsync, which starts a new thread that runs doNetTask.
 * doNetTask builds the URL from ReviewConfig.DOMAIN_ROAV plus the path, and initUrlConn sets the
 * device headers. It then writes the Gson-serialized request, reads and parses the body, and posts
 * onResponse or onFailed through a Handler bound to the main Looper. The account preferences held
 * in mSPHelper supply the uid header.
 */
package com.nortetia.roav.review;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.nortetia.roav.review.request.AppReviewCheckRequest;
import com.nortetia.roav.review.request.AppReviewRecordRequest;
import com.nortetia.roav.review.request.BaseReviewRequest;
import com.nortetia.roav.review.request.CampaignCheckRequest;
import com.nortetia.roav.review.request.CampaignGetListRequest;
import com.nortetia.roav.review.request.CampaignRecordRequest;
import com.nortetia.roav.review.response.AppReviewCheckResponse;
import com.nortetia.roav.review.response.BaseCheckResponse;
import com.nortetia.roav.review.response.CampaignCheckResponse;
import com.nortetia.roav.review.response.CampaignGetListResponse;
import com.nortetia.roav.review.response.NetListener;
import com.nortetia.roav.utils.storage.SPHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

public class ReviewNetCenter {
    private final static String TAG = "ReviewNetCenter";
    /**
     * Header names that initUrlConn sets on every request; the values come from the device, the
     * default locale, stored account data and fixed constants.
     */
    public static final String HEADER_APP_VER = "app_version";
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
    public static final String ANDROID = "android";
    /**
     * Sent as the chid header on every request; this class sets no other channel value.
     */
    public static final String CHANNEL_GOOGLE_PLAY = "10";

    /**
     * Key that getUid reads from the account preferences file to fill the uid header.
     */
    public static final String USER_ID = "user_id";
    public static final String ACCOUNT_SP_FILE = "account";
    private SPHelper mSPHelper;
    /**
     * Bound to the main Looper so listener callbacks run on the main thread, even though each
     * request runs on a worker thread.
     */
    private final Handler handler;

    public ReviewNetCenter(Context context) {
        // The constructor's context is used only to open the account preferences; initUrlConn
        // takes its header values from the ReviewManager context instead.
        mSPHelper = SPHelper.get(context, ACCOUNT_SP_FILE);
        handler = new Handler(Looper.getMainLooper());
    }

    /*v1/roav/review/app_push_check*/
    public void checkAppReview(AppReviewCheckRequest checkRequest, NetListener netListener) {

        // The path is appended to ReviewConfig.DOMAIN_ROAV in doNetTask, and the response class
        // decides which BaseCheckResponse type the listener receives; the record endpoints parse
        // into plain BaseCheckResponse.
        doNetTaskAsync(checkRequest, AppReviewCheckResponse.class, "v1/roav/review/app_push_check", netListener);
    }

    /*v1/roav/review/app_push_record*/
    public void recordAppReview(AppReviewRecordRequest recordRequest, NetListener netListener) {
        doNetTaskAsync(recordRequest, BaseCheckResponse.class, "v1/roav/review/app_push_record", netListener);
    }

    /*v1/roav/review/campaign_push_check_request
     * */
    public void checkCampaign(CampaignCheckRequest checkRequest, NetListener netListener) {
        doNetTaskAsync(checkRequest, CampaignCheckResponse.class, "v1/roav/review/campaign_push_check_request", netListener);
    }

    /*v1/roav/review/campaign_push_record*/
    public void recordCampaign(CampaignRecordRequest recordRequest, NetListener netListener) {
        doNetTaskAsync(recordRequest, BaseCheckResponse.class, "v1/roav/review/campaign_push_record", netListener);
    }

    /*v1/roav/review/get_campaign_activity_list*/
    public void getCampaignList(CampaignGetListRequest getListRequest, NetListener netListener) {
        doNetTaskAsync(getListRequest, CampaignGetListResponse.class, "v1/roav/review/get_campaign_activity_list", netListener);
    }

    /**
     * Starts a fresh thread for each call and returns at once, so concurrent calls run in parallel
     * with no queue, ordering or cancellation between them.
     */
    private void doNetTaskAsync(final BaseReviewRequest request, final Class<?> clazz, final String url, final NetListener netListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doNetTask(request, clazz, url, netListener);
            }
        }).start();
    }

    /**
     * On HTTP 200 the body is parsed into clazz and passed to onResponse; any other status calls
     * onFailed. If an exception is thrown, it is logged and onFailed is called.
     */
    private void doNetTask(final BaseReviewRequest request, final Class<?> clazz, final String url, final NetListener netListener) {
        // Plain concatenation, and the paths have no leading slash, so the domain must end with a
        // slash to form a valid URL.
        String urlToCall = ReviewConfig.DOMAIN_ROAV + url;
        HttpURLConnection httpURLConnection = null;
        OutputStream os = null;
        InputStream is = null;

        try {
            URL server = new URL(urlToCall);
            httpURLConnection = (HttpURLConnection) server
                    .openConnection();
            // Headers and the method must be set before getOutputStream, because that call opens
            // the connection and later header changes throw.
            initUrlConn(httpURLConnection);
            os = httpURLConnection.getOutputStream();
            // Gson uses each request field's own name as the JSON key, so the snake_case field
            // names in the request classes are what the server receives.
            byte[] json = new Gson().toJson(request).getBytes();
            os.write(json);
            os.flush();
            // getResponseCode sends the request and blocks until the status line arrives; a
            // network error throws here and ends in the catch block.
            int statusCode = httpURLConnection.getResponseCode();
            // Only a status of exactly 200 counts as success; other 2xx codes such as 201 or 204
            // go to onFailed.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                is = httpURLConnection.getInputStream();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(is));

                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine strips line breaks and they are not added back, so the body is rebuilt
                // as one unbroken string before parsing.
                while ((line = in.readLine()) != null) {
                    String str = new String(line.getBytes("UTF-8"));
                    buffer.append(str);
                }
                String strResponse = buffer.toString();

                Log.d(TAG, "responseStr :" + strResponse);
                // The cast requires every clazz passed in to extend BaseCheckResponse; otherwise a
                // ClassCastException is caught here and onFailed fires.
                final BaseCheckResponse response = (BaseCheckResponse) new Gson().fromJson(strResponse, clazz);
                // An empty body makes Gson return null, which is posted to onResponse unchanged;
                // malformed JSON throws instead and ends in onFailed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked at delivery time, so with a null listener the
                        // request is still sent but its result is dropped.
                        if (netListener != null) {
                            netListener.onResponse(response);
                        }
                    }
                });
            } else {
                // In this branch the response body is never read; only the status code is logged.
                Log.e("Campaign--responseCode:", statusCode + "");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (netListener != null) {
                            netListener.onFailed();
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Catches every exception, including parse and cast errors after a 200, and posts a
            // single failure callback in their place.
            e.printStackTrace();
            Log.e(TAG, "failed to doNetTask");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (netListener != null) {
                        netListener.onFailed();
                    }
                }
            });
        } finally {
            // Streams are closed before disconnect, and closeSafe only logs close errors, so
            // disconnect still runs.
            closeSafe(is);
            closeSafe(os);
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Closes a stream that may be null, and logs any close error instead of rethrowing it.
     */
    private void closeSafe(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                Log.e(TAG, "failed to close");
            }
        }
    }

    /**
     * Sets the connection up as a POST with a body and fills in the device headers; it has to run
     * before the connection opens.
     */
    private void initUrlConn(HttpURLConnection urlConnection) throws Exception {
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);

        // The context comes from the ReviewManager singleton, so it must be set before any request
        // runs; if it is null, getSystemService throws and the call ends in onFailed.
        Context context = ReviewManager.getInstance().getContext();
        String netOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        // The operator string holds the MCC followed by the MNC. For example, '310260' gives mcc
        // '310' and mnc '260'; a missing value or one shorter than three characters sets both
        // headers to null.
        int operatorLen = netOperator == null ? 0 : netOperator.length();
        urlConnection.setRequestProperty(HEADER_APP_VER, CheckUtils.getVersionName(context));
        urlConnection.setRequestProperty(HEADER_OS_TYPE, ANDROID);
        urlConnection.setRequestProperty(HEADER_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        urlConnection.setRequestProperty(HEADER_PHONE_MODEL, Build.MODEL);
        urlConnection.setRequestProperty(HEADER_COUNTRY, Locale.getDefault().getCountry());
        urlConnection.setRequestProperty(HEADER_LANGUAGE, Locale.getDefault().getLanguage());
        urlConnection.setRequestProperty(HEADER_TIMEZONE, TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        // ANDROID_ID from secure settings serves as the device identifier header.
        urlConnection.setRequestProperty(HEADER_OPENUDID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        urlConnection.setRequestProperty(HEADER_UID, getUid());
        urlConnection.setRequestProperty(HEADER_NET_TYPE, CheckUtils.getNetworkType(context));
        urlConnection.setRequestProperty(HEADER_CHID, CHANNEL_GOOGLE_PLAY);
        urlConnection.setRequestProperty(HEADER_MNC, operatorLen < 3 ? null : netOperator.substring(3));
        urlConnection.setRequestProperty(HEADER_MCC, operatorLen < 3 ? null : netOperator.substring(0, 3));

        // Set last, but still before any stream is opened, which is the point where the connection
        // becomes fixed.
        urlConnection.setRequestMethod("POST");
    }

    /**
     * Returns the stored user id, or an empty string when nothing is stored, so the uid header
     * value is never null.
     */
    private String getUid() {
        String uid = mSPHelper.getString(USER_ID);
        if (uid == null || uid.isEmpty()) {
            return "";
        }
        return uid;
    }
}
