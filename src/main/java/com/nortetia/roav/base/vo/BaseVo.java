/*
 * Base for result objects. The network layer fills response on success and posts the object, and
 * transaction() resolves the id from either field.
 */
package com.nortetia.roav.base.vo;

import com.nortetia.roav.base.netnew.BaseResponse;

import java.io.Serializable;

public class BaseVo implements Serializable {
    public BaseResponse response;

    public String transaction;

    /**
     * 获取事务标识，优先使用自身的，其次使用响应中的，都没有时返回空字符串
     */
    public String transaction() {

        if(transaction != null) {
            return transaction;
        }

        // If response exists but its transaction is null, null is returned instead of "".
        if(response != null) {
            return response.transaction;
        }
        return "";
    }
}
