package com.nortetia.roav.keepalive.optimize;

/**
 * A vendor-specific step that keeps the app from being killed in the background; the keep-alive
 * guide page is shown when one applies (see OptimizeApi).
 */
public interface ICompatOptimizer {
}
