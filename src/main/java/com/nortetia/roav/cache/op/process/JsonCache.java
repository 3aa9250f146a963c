package com.nortetia.roav.cache.op.process;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/** Stores objects as Gson JSON. */
public class JsonCache extends BaseCache {

    /**
     * One shared Gson serves every entry; passing the Type lets generic values such as lists
     * round-trip.
     */
    private static final Gson GSON = new Gson();

    @Override
    protected byte[] encode(Object value, Type type) {
        // UTF-8 on both sides, so decode reads back exactly the JSON text written here.
        return GSON.toJson(value, type).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected <T> T decode(byte[] data, Type type) {
        return GSON.fromJson(new String(data, StandardCharsets.UTF_8), type);
    }
}
