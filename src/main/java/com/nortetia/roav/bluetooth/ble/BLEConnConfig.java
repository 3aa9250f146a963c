/*
 * Groups the heartbeat, handshake and disconnect command configs of a connection, built through a
 * Builder.
 */
package com.nortetia.roav.bluetooth.ble;

public class BLEConnConfig {

    private BLECommandConfig hearBeatCommand;

    private BLECommandConfig handShakeCommand;

    private BLECommandConfig disConnectCommand;

    /**
     * Copies the builder's references without checks, so any command the builder never set is null
     * and callers must allow for that.
     */
    private BLEConnConfig(Builder builder) {
        hearBeatCommand = builder.hearBeatCommand;
        handShakeCommand = builder.handShakeCommand;
        disConnectCommand = builder.disConnectCommand;
    }

    public BLECommandConfig getHearBeatCommand() {
        return hearBeatCommand;
    }

    public BLECommandConfig getHandShakeCommand() {
        return handShakeCommand;
    }

    public BLECommandConfig getDisConnectCommand() {
        return disConnectCommand;
    }

    public static final class Builder {
        private BLECommandConfig hearBeatCommand;
        private BLECommandConfig handShakeCommand;
        private BLECommandConfig disConnectCommand;

        public Builder() {
        }

        public Builder hearBeatCommand(BLECommandConfig val) {
            hearBeatCommand = val;
            return this;
        }

        public Builder handShakeCommand(BLECommandConfig val) {
            handShakeCommand = val;
            return this;
        }

        public Builder disConnectCommand(BLECommandConfig val) {
            disConnectCommand = val;
            return this;
        }

        /**
         * Each call returns a new config holding the same command config objects as the builder.
         */
        public BLEConnConfig build() {
            return new BLEConnConfig(this);
        }
    }
}
