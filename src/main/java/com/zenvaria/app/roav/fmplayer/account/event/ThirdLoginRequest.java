/*
 * JSON body for a third-party login. It carries the platform name, that platform's access token
 * and the country code, and LoginPresenter sends it.
 */
package com.zenvaria.app.roav.fmplayer.account.event;

public class ThirdLoginRequest {
    public String third_party;
    public String access_token;
    public String country_code;

    public ThirdLoginRequest(String third_party, String access_token, String country_code) {
        this.third_party = third_party;
        this.access_token = access_token;
        this.country_code = country_code;
    }
}
