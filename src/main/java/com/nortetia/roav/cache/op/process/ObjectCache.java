package com.nortetia.roav.cache.op.process;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;

/** Stores Serializable objects with Java object streams. */
public class ObjectCache extends BaseCache {

    @Override
    protected byte[] encode(Object value, Type type) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        // Read only after the try block closes the object stream, so its buffered bytes are
        // flushed into the array.
        return bytes.toByteArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T> T decode(byte[] data, Type type) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // The Type is not used here; the stream records the class itself.
            return (T) in.readObject();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found on reading surfaces as the IOException the cache
            // methods declare.
            throw new IOException(e);
        }
    }
}
