/*
 * Carries the six logging settings that LogImpl reads once, during init. Instances come from the
 * nested Builder, which starts from the defaults held in Log and lets callers override any of them
 * by chaining setters before build. The fields stay public and writable, but LogImpl keeps no
 * reference to the config, so changes made after init have no effect.
 */
package com.dortevex.base.infra.log;

public class LogConfig {
    public int level;
    public String commonTag;
    public StoragePolicy storagePolicy;
    public String storagePath;
    public String storageName;
    public long storageSize;

    /**
     * Chooses the file name generator in LogImpl.makeFilePrinter: ChangelessFile uses storageName,
     * while DateFile and LevelFile ignore it.
     */
    public enum StoragePolicy {
        ChangelessFile,
        DateFile,
        LevelFile
    }

    /**
     * Package-private, so code outside this package has to go through Builder.
     */
    LogConfig() {

    }

    @Override
    public String toString() {
        return "LogConfig{" +
                "level=" + level +
                ", commonTag='" + commonTag + '\'' +
                ", storagePolicy=" + storagePolicy +
                ", storageSize=" + storageSize +
                ", storagePath='" + storagePath + '\'' +
                ", storageName='" + storageName + '\'' +
                '}';
    }

    public static class Builder {
        private String commonTag;
        private int level;
        private StoragePolicy storagePolicy;
        private long storageSize;
        private String storagePath;
        private String storageName;

        /**
         * Reading Log.DEFAULT_LOG_POLICY loads Log if needed, and its static block assigns the
         * policy before this read.
         */
        public Builder() {
            // User Log default config
            commonTag = Log.DEFAULT_LOG_TAG;
            level = Log.DEFAULT_LOG_LEVEL;
            storagePolicy = Log.DEFAULT_LOG_POLICY;
            storageSize = Log.DEFAULT_LOG_SIZE;
            storagePath = Log.DEFAULT_LOG_PATH;
            storageName = Log.DEFAULT_LOG_NAME;
        }

        public Builder commonTag(String val) {
            commonTag = val;
            return this;
        }

        public Builder level(int val) {
            level = val;
            return this;
        }

        public Builder storagePolicy(StoragePolicy val) {
            storagePolicy = val;
            return this;
        }

        public Builder storageSize(long val) {
            storageSize = val;
            return this;
        }

        public Builder storagePath(String val) {
            storagePath = val;
            return this;
        }

        public Builder storageName(String val) {
            storageName = val;
            return this;
        }

        /**
         * Each call returns a new LogConfig holding the current values, so one Builder can produce
         * several configs, and later setter calls leave configs that were already built unchanged.
         */
        public LogConfig build() {
            LogConfig cfg = new LogConfig();
            cfg.commonTag = commonTag;
            cfg.level = level;
            cfg.storagePolicy = storagePolicy;
            cfg.storageSize = storageSize;
            cfg.storagePath = storagePath;
            cfg.storageName = storageName;
            return cfg;
        }
    }
}
