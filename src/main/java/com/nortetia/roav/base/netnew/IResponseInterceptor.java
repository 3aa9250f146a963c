package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.vo.BaseVo;

/**
 * Sees the result of a task before it is posted on the EventBus. Returning true claims the
 * result, so nothing is posted.
 */
public interface IResponseInterceptor<V extends BaseVo, T extends BaseResponse> {

    /**
     * @param response the converted answer; null for downloads and uploads
     */
    boolean onResponse(V vo, T response);

    /**
     * Returning true claims the failure, so it is not posted on the EventBus.
     */
    boolean onFail(int code, String msg);
}
