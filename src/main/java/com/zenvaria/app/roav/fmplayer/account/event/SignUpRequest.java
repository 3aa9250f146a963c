package com.zenvaria.app.roav.fmplayer.account.event;

/**
 * JSON body for the "registrations/" call, with field names matching the snake_case keys sent;
 * token is sent as given (the sign-up screen passes null).
 */
public class SignUpRequest {
    public String email;
    public String password;
    public String token;
    public String country_code;

    /**
     * The argument order is email, password, token, country code; all four are Strings, so a swap
     * still compiles.
     */
    public SignUpRequest(String email, String password, String token, String country_code) {
        this.email = email;
        this.password = password;
        this.token = token;
        this.country_code = country_code;
    }
}
