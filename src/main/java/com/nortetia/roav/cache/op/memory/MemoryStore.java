package com.nortetia.roav.cache.op.memory;

import android.util.LruCache;

/** Objects read or written recently, by cache path, shared by the memory reader/writer/deleter. */
final class MemoryStore {
    /**
     * At most 64 entries: by default LruCache counts each entry as size one.
     */
    static final LruCache<String, Object> OBJECTS = new LruCache<>(64);

    private MemoryStore() {
    }
}
