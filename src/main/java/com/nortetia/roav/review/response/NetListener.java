/*
 * Callback for a check request: onResponse receives a response object, while onFailed receives
 * nothing.
 */
package com.nortetia.roav.review.response;

public interface NetListener {
    void onResponse(BaseCheckResponse response);
    void onFailed();
}
