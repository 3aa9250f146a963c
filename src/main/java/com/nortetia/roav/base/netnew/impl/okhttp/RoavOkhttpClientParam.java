/*
 * A snapshot of the task fields that shape an OkHttp client, filled by networkTask2clientParam and
 * compared by RoavOkhttpClient to decide whether a client can be reused.
 */
package com.nortetia.roav.base.netnew.impl.okhttp;

import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.base.netnew.ProgressListener;

import javax.net.SocketFactory;

/**
 * Settings that decide whether a shared client can be reused. equals covers type, threadCount,
 * timeOutSec, progressListener, localPath and socketFactory; hashCode covers the first four.
 */
public class RoavOkhttpClientParam {
    public NetworkTask.NetType type;
    public int threadCount;
    public int timeOutSec;
    public ProgressListener progressListener;
    public String localPath;
    public SocketFactory socketFactory;

    /**
     * Takes a raw NetworkTask and copies the six fields as they are, with no defaults or checks.
     */
    public static RoavOkhttpClientParam networkTask2clientParam(NetworkTask task){
        RoavOkhttpClientParam param = new RoavOkhttpClientParam();
        param.type = task.type;
        param.threadCount = task.threadCount;
        param.timeOutSec = task.timeOutSecs;
        param.progressListener = task.progressListener;
        param.localPath = task.localPath;
        param.socketFactory = task.socketFactory;
        return param;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (obj == null || getClass() != obj.getClass()){
            return false;
        }

        RoavOkhttpClientParam that = (RoavOkhttpClientParam) obj;
        // The listener and the socket factory are compared with their own equals, which is
        // identity unless overridden. A new listener object for each task therefore forces a
        // rebuild every time.
        return this.threadCount == that.threadCount
                && this.timeOutSec == that.timeOutSec
                && this.type == that.type
                && (progressListener != null ? progressListener.equals(that.progressListener) : that.progressListener == null)
                && (localPath != null ? localPath.equals(that.localPath) : that.localPath == null)
                && (socketFactory != null ? socketFactory.equals(that.socketFactory) : that.socketFactory == null);

    }

    @Override
    public int hashCode() {
        // type must be non-null here, although equals accepts null types. Equal params agree on
        // all four fields hashed here, so hashCode stays consistent with equals.
        int result = type.hashCode();
        result = 31 * result + threadCount;
        result = 31 * result + timeOutSec;
        result = 31 * result + (progressListener != null ? progressListener.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Omits the listener, path and factory, so two params that differ only in those print the
        // same text in the reuse logs.
        return "RoavOkhttpClientParam{" +
                "type=" + type +
                ", threadCount=" + threadCount +
                ", timeOutSec=" + timeOutSec +
                '}';
    }
}
