/*
 * Holds the access token read from the Google token exchange reply.
 */
package com.zenvaria.app.roav.fmplayer.account.event;

public class GoogleAccessToken {
    public String access_token;
}
