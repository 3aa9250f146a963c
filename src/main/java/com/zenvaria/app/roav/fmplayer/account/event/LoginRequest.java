package com.zenvaria.app.roav.fmplayer.account.event;

/**
 * JSON body for the email "sessions/" call, with field names matching the snake_case keys sent.
 */
public class LoginRequest {
    public String email;
    public String password;
    public String country_code;

    /**
     * Values are kept as given; nothing is checked.
     */
    public LoginRequest(String email, String password, String country_code) {
        this.email = email;
        this.password = password;
        this.country_code = country_code;
    }
}
