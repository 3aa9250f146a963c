/*
 * Wraps a successful status and body string, parsing the body on demand either whole or just its
 * data member.
 */
package com.qc.app.common.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AccountResponse {
    private Gson gson;
    private int code;
    private String body;

    public AccountResponse(Gson gson, int code, String body) {
        this.gson = gson;
        this.code = code;
        this.body = body;
    }

    /**
     * Returns null when the body fails to parse, is not a JSON object or lacks data; for
     * {"data":{"id":1}} it maps {"id":1} into dataClass.
     */
    public <T> T getIgnoreOutside(Class<T> dataClass) {
        JsonParser parser = new JsonParser();
        try {
            JsonElement element = parser.parse(body);
            if (element != null && element.getAsJsonObject() != null) {
                JsonObject jsonObject = element.getAsJsonObject();
                JsonElement dataElement = jsonObject.get("data");
                if (dataElement == null)
                    return null;
                return gson.fromJson(dataElement.toString(), dataClass);
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    public <T> T getOrigin(Class<T> dataClass) {
        // Unlike getIgnoreOutside, parse errors here propagate to the caller.
        return gson.fromJson(body, dataClass);
    }

    public int code() {
        return code;
    }

    @Override
    public String toString() {
        return "body: " + body;
    }
}
