/*
 * Describes the app and device; its values are set once through the nested Builder and passed into
 * each review and campaign request.
 */
package com.nortetia.roav.review;

public class ReviewCheckInfo {

    /**
     * These fields are package-private and keep snake_case names, so code in this package can read
     * them directly as well as through the getters.
     */
    String app_type;
    String device_type;
    String rom_version;
    String sn;
    String statistics_client_id;

    private ReviewCheckInfo(Builder builder) {
        app_type = builder.app_type;
        device_type = builder.device_type;
        rom_version = builder.rom_version;
        sn = builder.sn;
        statistics_client_id = builder.statistics_client_id;
    }

    public String getAppType() {
        return app_type;
    }

    public String getDeviceType() {
        return device_type;
    }

    public String getRomVersion() {
        return rom_version;
    }

    public String getSn() {
        return sn;
    }

    public String getStatisticsClientId() {
        return statistics_client_id;
    }

    /**
     * Each setter stores one value and returns the builder, so calls can be chained in any order.
     */
    public static final class Builder {
        private String app_type;
        private String device_type;
        private String rom_version;
        private String sn;
        private String statistics_client_id;

        public Builder appType(String val) {
            app_type = val;
            return this;
        }

        public Builder deviceType(String val) {
            device_type = val;
            return this;
        }

        public Builder romVersion(String val) {
            rom_version = val;
            return this;
        }

        public Builder sn(String val) {
            sn = val;
            return this;
        }

        public Builder statisticsClientId(String val) {
            statistics_client_id = val;
            return this;
        }

        /**
         * Each call builds a new object from the builder's current values; values never set stay
         * null.
         */
        public ReviewCheckInfo build() {
            return new ReviewCheckInfo(this);
        }
    }
}
