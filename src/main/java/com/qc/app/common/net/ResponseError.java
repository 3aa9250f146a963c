/*
 * Carries an HTTP status, an error category and a message, whether built locally or parsed from a
 * 4xx body.
 */
package com.qc.app.common.net;

public class ResponseError {

    /**
     * Category values for errors produced on the client side rather than sent by the server.
     */
    public static final String CODE_IO = "io";
    public static final String CODE_REQUEST = "request";
    public static final String CODE_PARSE = "parse";
    public static final String CODE_SERVER_ERROR = "server_error";

    public ResponseError(int code, String err, String error) {
        this.http_code = code;
        this.err_code = err;
        this.error = error;
    }

    public int http_code;
    public String err_code;
    public String error;
}
