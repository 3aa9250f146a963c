package com.nortetia.roav.cache.op.memory;

import com.nortetia.roav.cache.op.IDeleter;
import com.nortetia.roav.cache.strategy.IDeleteStrategy;

/** Deletes the file and its memory copy. */
public class MemoryDeleter implements IDeleter {

    private final IDeleter file;

    public MemoryDeleter(IDeleter file) {
        this.file = file;
    }

    @Override
    public boolean delete(String path, IDeleteStrategy strategy) {
        // LruCache rejects null keys, hence the check. The memory copy is dropped even if the file
        // delete fails, so later reads see the file.
        if (path != null) MemoryStore.OBJECTS.remove(path);
        return file.delete(path, strategy);
    }
}
