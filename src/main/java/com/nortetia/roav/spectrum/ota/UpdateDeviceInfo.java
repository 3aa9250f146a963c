/*
 * Value object for a device update check: whether an update applies, the current and latest
 * version numbers, and the update file's MD5, name, path and size. Instances are created only
 * through the nested Builder, whose chained setters fill its own fields until build() passes it to
 * the private constructor, which copies every value across. Any field never set on the builder
 * keeps the Java default of false, 0 or null. Only getters are public, but the fields are
 * package-private and not final, so code in this package can still assign them.
 */
package com.nortetia.roav.spectrum.ota;

public class UpdateDeviceInfo {
    boolean withUpdate;
    boolean needUpdate;
    int currentVersion;
    int latestVersion;
    String fileMD5;
    String fileName;
    String filePath;
    int fileSize;

    public boolean isWithUpdate() {
        return withUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * Private, so Builder.build() is the only way to create an instance. Values are copied when it
     * runs, so changing the same builder later does not alter an object already built.
     */
    private UpdateDeviceInfo(Builder builder) {
        withUpdate = builder.withUpdate;
        needUpdate = builder.needUpdate;
        currentVersion = builder.currentVersion;
        latestVersion = builder.latestVersion;
        fileMD5 = builder.fileMD5;
        fileName = builder.fileName;
        filePath = builder.filePath;
        fileSize = builder.fileSize;
    }

    /**
     * Each setter returns this so calls chain, e.g. new
     * Builder().needUpdate(true).latestVersion(3).build(). One builder can build several
     * instances.
     */
    public static final class Builder {
        private boolean withUpdate;
        private boolean needUpdate;
        private int currentVersion;
        private int latestVersion;
        private String fileMD5;
        private String fileName;
        private String filePath;
        private int fileSize;

        public Builder() {
        }

        public Builder withUpdate(boolean val) {
            withUpdate = val;
            return this;
        }

        public Builder needUpdate(boolean val) {
            needUpdate = val;
            return this;
        }

        public Builder currentVersion(int val) {
            currentVersion = val;
            return this;
        }

        public Builder latestVersion(int val) {
            latestVersion = val;
            return this;
        }

        public Builder fileMD5(String val) {
            fileMD5 = val;
            return this;
        }

        public Builder fileName(String val) {
            fileName = val;
            return this;
        }

        public Builder filePath(String val) {
            filePath = val;
            return this;
        }

        public Builder fileSize(int val) {
            fileSize = val;
            return this;
        }

        public UpdateDeviceInfo build() {
            return new UpdateDeviceInfo(this);
        }
    }
}
