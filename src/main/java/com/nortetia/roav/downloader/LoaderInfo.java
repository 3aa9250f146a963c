package com.nortetia.roav.downloader;

import java.io.File;

/** What to download and where: the URL, the target folder and file name, and into how many
 * ranges the file is split when the server supports ranges. */
public class LoaderInfo {

    final String url;
    final String dir;
    final String name;
    final int splitter;

    private LoaderInfo(Builder builder) {
        url = builder.url;
        dir = builder.dir;
        name = builder.name;
        // Values below 1 become 1, a single stream.
        splitter = Math.max(1, builder.splitter);
    }

    File targetFile() {
        // dir and name are used as given; a null dir leaves name as a relative path.
        return new File(dir, name);
    }

    public static final class Builder {
        private String url;
        private String dir;
        private String name;
        /**
         * One stream unless set.
         */
        private int splitter = 1;

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder dir(String val) {
            dir = val;
            return this;
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder splitter(int val) {
            splitter = val;
            return this;
        }

        public LoaderInfo build() {
            return new LoaderInfo(this);
        }
    }
}
