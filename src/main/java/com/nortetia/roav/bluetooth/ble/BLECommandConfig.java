/*
 * Holds the settings for one BLE command: service and characteristic UUID strings for sending and
 * for receiving, the command bytes, and a judge that recognises the reply. Instances are made only
 * through Builder, whose build copies each field once, so later builder calls do not change an
 * already built config.
 */
package com.nortetia.roav.bluetooth.ble;

public class BLECommandConfig {

    /**
     * service uuid
     */
    private String sendService;

    /**
     * character uuid
     */
    private String sendCharacter;

    /**
     * service uuid
     */
    private String receiveService;

    /**
     * character uuid
     */
    private String receiveCharacter;

    /**
     * Stored as the same array the builder was given, so later changes to that array show through
     * here; it is the value meant for a judge's sendCommand argument.
     */
    private byte[] sendCommand;

    /**
     * Decides whether incoming data answers sendCommand; it is null unless the builder set one.
     */
    private AnswerCommandJudge answerCommandCharge;

    public String getSendService() {
        return sendService;
    }

    public String getSendCharacter() {
        return sendCharacter;
    }

    public String getReceiveService() {
        return receiveService;
    }

    public String getReceiveCharacter() {
        return receiveCharacter;
    }

    public byte[] getSendCommand() {
        return sendCommand;
    }

    public AnswerCommandJudge getAnswerCommandCharge() {
        return answerCommandCharge;
    }

    /**
     * Plain field copy with no validation; any value the builder never set stays null.
     */
    private BLECommandConfig(Builder builder) {
        sendService = builder.sendService;
        sendCharacter = builder.sendCharacter;
        receiveService = builder.receiveService;
        receiveCharacter = builder.receiveCharacter;
        sendCommand = builder.sendCommand;
        answerCommandCharge = builder.answerCommandCharge;
    }


    public static final class Builder {
        private String sendService;
        private String sendCharacter;
        private String receiveService;
        private String receiveCharacter;
        private byte[] sendCommand;
        private AnswerCommandJudge answerCommandCharge;

        public Builder() {
        }

        public Builder sendService(String val) {
            sendService = val;
            return this;
        }

        public Builder sendCharacter(String val) {
            sendCharacter = val;
            return this;
        }

        public Builder receiveService(String val) {
            receiveService = val;
            return this;
        }

        public Builder receiveCharacter(String val) {
            receiveCharacter = val;
            return this;
        }

        public Builder sendCommand(byte[] val) {
            sendCommand = val;
            return this;
        }

        public Builder answerCommandCharge(AnswerCommandJudge val) {
            answerCommandCharge = val;
            return this;
        }

        /**
         * Each call returns a new config, so one builder can produce several configs that share
         * the same command array.
         */
        public BLECommandConfig build() {
            return new BLECommandConfig(this);
        }
    }
}
