package com.nortetia.roav.base.netnew.converter;

import com.dortevex.base.infra.log.Log;
import com.google.gson.Gson;
import com.nortetia.roav.base.netnew.NetworkTask;

import org.simpleframework.xml.core.Persister;

/**
 * Picks the converter for the answer format of a task: Gson for Json, simple-xml for Xml.
 */
public class DataConverterFactory {
    private static final String TAG = "DataConverterFactory";

    private static final DataConverter JSON = new DataConverter() {
        @Override
        public <T> T convert(String text, Class<T> cls) {
            if (text == null || cls == null) {
                return null;
            }
            try {
                // Uses a new Gson on each call. Parse errors are logged and give null rather than
                // throwing.
                return new Gson().fromJson(text, cls);
            } catch (Exception e) {
                Log.e(TAG, "json convert failed", e);
                return null;
            }
        }
    };

    private static final DataConverter XML = new DataConverter() {
        @Override
        public <T> T convert(String text, Class<T> cls) {
            if (text == null || cls == null) {
                return null;
            }
            try {
                // With strict set to false, the XML may carry elements and attributes the class
                // does not map.
                return new Persister().read(cls, text, false);
            } catch (Exception e) {
                Log.e(TAG, "xml convert failed", e);
                return null;
            }
        }
    };

    public static DataConverter getDataConverter(NetworkTask.RespType type) {
        // Any type other than Xml, including null, gets the JSON converter.
        return type == NetworkTask.RespType.Xml ? XML : JSON;
    }
}
