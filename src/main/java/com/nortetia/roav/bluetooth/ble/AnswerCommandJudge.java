/*
 * Decides whether bytes received from a device are the answer to a command that was sent.
 */
package com.nortetia.roav.bluetooth.ble;

public interface AnswerCommandJudge {

    boolean isAnswerCommand(byte[] sendCommand, byte[] receivedData);

    class AnswerCommandDefaultJudge implements AnswerCommandJudge {
        @Override
        public boolean isAnswerCommand(byte[] sendCommand, byte[] receivedData) {
            // Null or empty arrays never match; otherwise only the first byte is compared, so a
            // reply starting 0x21 answers any command starting 0x21.
            return !(sendCommand == null || sendCommand.length == 0
                    || receivedData == null || receivedData.length == 0)
                    && sendCommand[0] == receivedData[0];
        }
    }

}
