/*
 * Common result holder for the check responses: isSuccess is true only when res_code is 1, so 0 or
 * any other value counts as failure.
 */
package com.nortetia.roav.review.response;

import java.io.Serializable;

public class BaseCheckResponse implements Serializable {
    private static final int RES_OK = 1;
    private static final int RES_FAIL = 0;

    /** 1-操作成功 0-操作失败 */
    public int res_code;

    /** 附加信息 */
    public String message;

    public boolean isSuccess() {
        return res_code == RES_OK;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() +": res_code=" + res_code + ", message=" + message;
    }
}
