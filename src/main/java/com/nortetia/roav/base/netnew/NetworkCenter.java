/*
 * A static front door that forwards every start and cancel call to one OkHttp-backed processor
 * created when the class loads, so all callers share that processor and its map of live calls.
 */
package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.netnew.impl.okhttp.RoavOkhttpProcessor;
import com.nortetia.roav.base.vo.BaseVo;

public class NetworkCenter {
    private static final INetworkProcessor processor = new RoavOkhttpProcessor();

    public static <V extends BaseVo, X extends BaseResponse> void startTask(NetworkTask<V, X> task) {
        processor.startTask(task);
    }

    public static <V extends BaseVo, X extends BaseResponse> void cancelTask(NetworkTask<V, X> task) {
        processor.cancelTask(task);
    }

    public static void cancelAllTasks() {
        processor.cancelAllTasks();
    }

}
