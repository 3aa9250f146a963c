/*
 * A contract for starting one network task, cancelling one, or cancelling all of them, which
 * NetworkCenter calls through a single shared implementation.
 */
package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.vo.BaseVo;

public interface INetworkProcessor {

    <V extends BaseVo, X extends BaseResponse> void startTask(NetworkTask<V, X> task);

    <V extends BaseVo, X extends BaseResponse> void cancelTask(NetworkTask<V, X> task);

    void cancelAllTasks();

}
