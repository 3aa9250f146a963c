/*
 * Holds a server reply's result code and messages; isSuccess is true only when res_code equals
 * RES_OK.
 */
package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.Transaction;

public class BaseResponse extends Transaction {

	public static final int RES_FAIL = 0;
	public static final int RES_OK = 1;
	public int res_code;
	public String message;
	public String error_message;

	public boolean isSuccess() {
		return res_code == RES_OK ;
	}

	public String errMessage() {
	  // Falls back to message when no error_message was set.
	  if(error_message==null){
	    return  message;
    }
		return error_message;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() +
				": res_code=" + res_code + ", message=" + message;
	}
}
