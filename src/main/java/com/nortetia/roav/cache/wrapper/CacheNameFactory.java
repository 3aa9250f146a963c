package com.nortetia.roav.cache.wrapper;

/**
 * File name of a cache entry. Entries kept forever and entries that expire live in different
 * files, so changing the validity of a name does not read a file written under the other rule.
 */
public class CacheNameFactory {

    public String get(String name, long validTime) {
        String base = name == null ? "default" : name;
        // Example: "user" with -2 gives user.forever; any other value, -1 included, gives
        // user.cache. A null name becomes default.
        return validTime == -2 ? base + ".forever" : base + ".cache";
    }
}
