package com.nortetia.roav.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a location request asks MultiLocationService for; travels to the service as a parcelable
 * intent extra. strategy: 0 fused + GPS + network, where an accurate fix stops the others;
 * 1 GPS only (no Play services); 2 every source keeps running; 3 no network source.
 * timeout is how long without a fix counts as stalled (the request is restarted when
 * retryAfterTimeOut is set).
 */
public class LocationRequestConfig implements Parcelable {
    private long interval;
    private long timeout;
    private int minDistance;
    private int strategy;
    private boolean retryAfterTimeOut;

    /**
     * Builder values are copied without checks.
     */
    private LocationRequestConfig(Builder builder) {
        interval = builder.interval;
        timeout = builder.timeout;
        minDistance = builder.minDistance;
        strategy = builder.strategy;
        retryAfterTimeOut = builder.retryAfterTimeOut;
    }

    /**
     * Reads must follow writeToParcel's order exactly: interval, timeout, minDistance, strategy,
     * flag.
     */
    protected LocationRequestConfig(Parcel in) {
        interval = in.readLong();
        timeout = in.readLong();
        minDistance = in.readInt();
        strategy = in.readInt();
        // The flag travels as a byte: 1 true, 0 false.
        retryAfterTimeOut = in.readByte() != 0;
    }

    public long getInterval() {
        return interval;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public int getStrategy() {
        return strategy;
    }

    /**
     * Strategy is the only field that can change after build.
     */
    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public boolean isRetryAfterTimeOut() {
        return retryAfterTimeOut;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order or a field's type requires the same change in the Parcel
        // constructor.
        dest.writeLong(interval);
        dest.writeLong(timeout);
        dest.writeInt(minDistance);
        dest.writeInt(strategy);
        dest.writeByte((byte) (retryAfterTimeOut ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors in the parcel.
        return 0;
    }

    public static final Creator<LocationRequestConfig> CREATOR = new Creator<LocationRequestConfig>() {
        @Override
        public LocationRequestConfig createFromParcel(Parcel in) {
            return new LocationRequestConfig(in);
        }

        @Override
        public LocationRequestConfig[] newArray(int size) {
            return new LocationRequestConfig[size];
        }
    };

    public static class Builder {
        /**
         * Only interval has a default; timeout, minDistance and strategy stay 0 unless set.
         */
        private long interval = LocationManagerWrapper.DEFAULT_INTERVAL;
        private long timeout;
        private int minDistance;
        private int strategy;
        private boolean retryAfterTimeOut;

        public Builder interval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder minDistance(int minDistance) {
            this.minDistance = minDistance;
            return this;
        }

        public Builder strategy(int strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder retryAfterTimeOut(boolean retryAfterTimeOut) {
            this.retryAfterTimeOut = retryAfterTimeOut;
            return this;
        }

        public LocationRequestConfig build() {
            return new LocationRequestConfig(this);
        }
    }
}
