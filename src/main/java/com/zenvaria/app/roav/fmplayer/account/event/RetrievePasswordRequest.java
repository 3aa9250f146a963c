/*
 * Carries the email address for a password retrieval request, set once by the constructor.
 */
package com.zenvaria.app.roav.fmplayer.account.event;

public class RetrievePasswordRequest {
    public String email;

    public RetrievePasswordRequest(String email) {
        this.email = email;
    }
}
