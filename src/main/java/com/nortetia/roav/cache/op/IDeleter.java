package com.nortetia.roav.cache.op;

import com.nortetia.roav.cache.strategy.IDeleteStrategy;

/** Deletes a cache file as the strategy says. */
public interface IDeleter {
    /**
     * Returns false when nothing was deleted; BaseCache also returns false for a null path.
     */
    boolean delete(String path, IDeleteStrategy strategy);
}
