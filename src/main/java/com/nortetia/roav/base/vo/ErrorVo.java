/*
 * Describes a failed request: its transaction id, the expected value-object class name, an error
 * code with a message, and optionally the server's response.
 */
package com.nortetia.roav.base.vo;

import com.nortetia.roav.base.netnew.BaseResponse;

public class ErrorVo<T> {
  public static final int RESP_ERROR_CODE_SESSION_TIMEOUT = 401;
  public static final int CODE_WHATEVER_ERROR = 0;
  public static final int CODE_NETWORK_ERROR = 10000;
  public static final int CODE_SERVER_ERROR = 10001;

  public String transaction;
  public String vo_class;
  public int code;
  public String message;
  public BaseResponse response;

  public ErrorVo(String transaction, String vo_class, int code, String message) {
    this.transaction = transaction;
    this.vo_class = vo_class;
    this.code = code;
    this.message = message;
  }

  /**
   * The server's answer is kept when the request reached it but was refused.
   */
  public ErrorVo(String transaction, String vo_class, int code, String message, BaseResponse response) {
    this(transaction, vo_class, code, message);
    this.response = response;
  }

  /**
   * Only code 401 counts as an expired session. The network (10000) and server (10001) codes do
   * not.
   */
  public boolean isSessionExpired() {
    return this.code == RESP_ERROR_CODE_SESSION_TIMEOUT;
  }
}
