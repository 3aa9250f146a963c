/*
 * Holds the single result string returned by a password retrieval request.
 */
package com.zenvaria.app.roav.fmplayer.account.event;

public class RetrievePasswordResponse {
    public String result;
}
