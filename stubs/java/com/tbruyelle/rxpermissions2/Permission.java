/*
 * Stand-in for the rxpermissions2 library's Permission (that library is not served by any package
 * registry). Own code, written from its callers: one result of RxPermissions.requestEach.
 */
package com.tbruyelle.rxpermissions2;

/**
 * Lacks the library's equals; compares by identity.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    /**
     * True when the user denied the permission but did not tick "don't ask again"; false after a
     * permanent denial (and for a grant).
     */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
