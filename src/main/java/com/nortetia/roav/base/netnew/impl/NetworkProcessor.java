/*
 * Maps each transaction id to the live call object of a concrete HTTP layer, so a task can be
 * cancelled later by its id. startTask asks the subclass for a call, stores it and then runs it.
 * cancelTask and cancelAllTasks remove entries and pass them to cancelNetworkCall.
 */
package com.nortetia.roav.base.netnew.impl;

import com.dortevex.base.infra.log.Log;
import com.nortetia.roav.base.netnew.BaseResponse;
import com.nortetia.roav.base.netnew.INetworkProcessor;
import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.base.vo.BaseVo;

import java.util.concurrent.ConcurrentHashMap;

public abstract class NetworkProcessor<M> implements INetworkProcessor {
    private static final String TAG = "NetworkProcessor";
    /**
     * A second task with the same transaction replaces the earlier entry, and the earlier call can
     * then no longer be cancelled through this map.
     */
    protected ConcurrentHashMap<String, M> mCallCache = new ConcurrentHashMap<String, M>(4);

    public abstract <V extends BaseVo, X extends BaseResponse> M createNetworkCall(NetworkTask<V, X> task);

    public abstract <V extends BaseVo, X extends BaseResponse> void doNetworkCall(M call, NetworkTask<V, X> task);

    @Override
    public synchronized <V extends BaseVo, X extends BaseResponse> void startTask(NetworkTask<V, X> task) {
        M call = createNetworkCall(task);
        Log.d(TAG, "start task, transaction="+task.transaction+", call="+call);
        // A null call from the subclass means nothing is cached and nothing runs.
        if (call == null){
            return;
        }

        mCallCache.put(task.transaction, call);
        doNetworkCall(call, task);
    }


    @Override
    public synchronized <V extends BaseVo, X extends BaseResponse> void cancelTask(NetworkTask<V, X> task) {
        M call = removeTask(task.transaction);
        if (call == null){
            return;
        }

        cancelNetworkCall(call);
    }

    protected M removeTask(String transaction) {
        return mCallCache.remove(transaction);
    }

    public abstract void cancelNetworkCall(M call);

    /**
     * Cancels every cached call through cancelNetworkCall and forgets it.
     */
    @Override
    public void cancelAllTasks() {
        // This method is not synchronized. The ConcurrentHashMap key view allows removal during
        // iteration, and the null check covers an entry that another thread has already removed.
        for (String transaction : mCallCache.keySet()) {
            M call = removeTask(transaction);
            if (call != null) {
                cancelNetworkCall(call);
            }
        }
    }


}
