/*
 * Drives a device firmware update over a transport supplied by the caller. Outgoing packets are
 * built by OtaData.encodePacket and handed to OnSendOtaDataListener. Replies arrive through
 * onReceive, are split into a 16-byte header and a payload, and are dispatched by response code in
 * handleKeyAnswer. startUpdate sends a shake for the first part; a ready or resume reply to that
 * shake starts polling the device state. Each state reply then sends the next package, resends
 * one, shakes the next part or finishes, while a Handler repeats the state request every 2 seconds
 * until a reply arrives. The updating flag gates state handling, and the OtaSession built from the
 * Update supplies shake data, package data, part sizes and part order.
 */
package com.actions.ibluz.ota.updater;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.firmware.ByteUtils;
import app.firmware.OtaData;

import ota.firmware.OtaSession;
import ota.firmware.PartSource;

import java.util.List;

public class OTAUpdater implements OnReceiveOtaDataListener {

            /**
             * 升级错误定义
             */
            public static final int ERROR_FW_TOO_LARGE = 1;
            public static final int ERROR_FW_MISMATCH = 2;
            public static final int ERROR_VERSION_NAME_ILLEGAL = 3;
            public static final int ERROR_PART_CHEKSUM_FAIL = 4;
            public static final int ERROR_PART_VERIFY_FAIL = 5;
            public static final int ERROR_UNKNOWN = 0x99;

            public static final int PER_PACKAGE_SIZE = 512;
            private final Context context;
            /**
             * Command codes come from OtaData.mapUpdateCode. Requests sent by this class share
             * their second argument with the reply codes matched in handleKeyAnswer, for example
             * checkFwVersionCmd (3, 0x70) with keyAnsVersionCmd (5, 0x70).
             */
            private int checkFwVersionCmd = OtaData.mapUpdateCode(3, 0x70);
            private int keyAnsVersionCmd = OtaData.mapUpdateCode(5, 0x70);
            private int shakeCmd = OtaData.mapUpdateCode(4, 0x70);
            private int verifyCmd = OtaData.mapUpdateCode(4, 0x76);
            private int checkShakeCmd = OtaData.mapUpdateCode(3, 0x72);
            private int keyAnsShakeCmd = OtaData.mapUpdateCode(5, 0x72);
            private int sendDataCmd = OtaData.mapUpdateCode(4, 0x71);
            private int checkMachineStateCmd = OtaData.mapUpdateCode(3, 0x71);
            private int keyAnsStatusCmd = OtaData.mapUpdateCode(5, 0x71);
            private int finishCmd = OtaData.mapUpdateCode(4, 0x74);
            private int confirmRebootCmd = OtaData.mapUpdateCode(4, 0x72);
            private int resetMachineCmd = OtaData.mapUpdateCode(4, 0x73);
            private int updateVramCmd = OtaData.mapUpdateCode(4, 0x75);

            /**
             * This stays null until startUpdate. The shake and state branches of handleKeyAnswer
             * dereference it, and the resulting exception is caught in parseKeyPacket.
             */
            private OtaSession partManager;
            private short machinePid;
            private short machineVid;
            private char[] machineVersion;
            private char[] moduleNum;

            /**
             * Set to true when a shake reply with state 2 or 5 starts polling. State replies are
             * ignored while it is false.
             */
            private boolean updating;

            /**
             * Copied from the Update in startUpdate. sendVerify sends these bytes only when
             * verifyMagic is true and the data is non-null.
             */
            private byte[] verifyData;
            private boolean verifyMagic;

            private Handler handler;

            private OnUpdateListener updateListener;
            private OnCheckFirmwareListener checkFirmwareListener;
            private byte currentPartId;

            OnSendOtaDataListener sendListener;

            public OTAUpdater(Context context,
                    OnSendOtaDataListener dataSendListener) {
                Log.i("OTAUpdater", "ibluz version: 1.3.4");
                this.context = context;
                sendListener = dataSendListener;
                // new Handler() binds to the Looper of the constructing thread, so the 2-second
                // retries run on that thread and the constructor needs a thread with a Looper.
                handler = new Handler();
            }

            /**
             * Sends a request with no payload. The reply is handled in the keyAnsVersionCmd
             * branch, which reports to the listener set by getFirmWareVersion.
             */
            private void requestFwVersion() {
                Log.i("OTAUpdater", "checkFWVersion");
                sendListener.onSend(
                        OtaData.encodePacket(checkFwVersionCmd, 0, 0, null));
            }

            /**
             * Sends three packets back to back without waiting for replies: the part's shake data,
             * an optional verify packet, then the shake-status request whose reply decides the
             * next step.
             */
            private void shakeWithState(byte partId) {
                sendShake(partManager.getShakeData(partId));
                sendVerify(verifyData);
                requestShakeStatus();
            }

            private void handleKeyAnswer(int type, int para1, int para2, byte[] data) {
                if (type == keyAnsVersionCmd) {
                    Log.i("OTAUpdater", "keyAnsVersion length" + data.length);
                    Log.i("OTAUpdater",
                            "keyAnsVersion " + ByteUtils.toHexString(data, data.length));
                    // Version reply layout: PID at byte 0, VID at byte 2, and a 4-char version at
                    // byte 4. Bytes beyond 8, when present, are read as an 8-char module number.
                    machinePid = ByteUtils.ByteConverter.readShortAt(data, 0);
                    machineVid = ByteUtils.ByteConverter.readShortAt(data, 2);
                    machineVersion = ByteUtils.ByteArrayHelper.readChars(data, 4, 4);
                    if (data.length > 8) {
                        moduleNum = ByteUtils.ByteArrayHelper.readChars(data, 8, 8);
                    } else {
                        moduleNum = unknownModuleNum.toCharArray();
                    }
                    Log.i("OTAUpdater",
                            "keyAnsVersion machinePID :" + machinePid + "machineVID :" + machineVid
                                    + "machineVersion :" + String.valueOf(machineVersion).trim()
                                    + "moduleNum :" + String.valueOf(moduleNum)
                                    .trim());
                    // If getFirmWareVersion was never called, this listener is null and the call
                    // throws, which parseKeyPacket catches.
                    checkFirmwareListener.onCheckFWVersionSuccess(
                            String.valueOf(machineVersion).trim(),
                            String.valueOf(moduleNum).trim());
                } else if (type == keyAnsShakeCmd) {
                    Log.i("OTAUpdater", "keyAnsShake length " + data.length);
                    Log.i("OTAUpdater", "keyAnsShake " + ByteUtils.toHexString(data, data.length));
                    byte shakeState;
                    // Only data[0] drives the decision. Reading data[9] still requires at least 10
                    // payload bytes, and a shorter reply throws, which is then reported as
                    // ERROR_UNKNOWN.
                    byte shakeState0 = data[0];
                    short VID = ByteUtils.ByteConverter.readShortAt(data, 2);
                    int paraPackageState = ByteUtils.ByteConverter.readIntAt(data, 4);
                    byte data8 = data[8];
                    byte data9 = data[9];
                    Log.i("OTAUpdater", "keyAnsShake shakeStateData :" + shakeState0);
                    // Shake states: 0 and 1 shake again from the start part, 3, 4 and 6 map to
                    // update errors, 2 and 5 start polling, and any other value is ignored.
                    switch (shakeState0) {
                        case 0:
                        case 1:
                            // restart from the first part
                            shakeState = partManager.getStartPartId();
                            shakeWithState(shakeState);
                            break;
                        case 3:
                            updateListener.onUpdateError(ERROR_FW_TOO_LARGE);
                            break;
                        case 4:
                            updateListener.onUpdateError(ERROR_FW_MISMATCH);
                            break;
                        case 6:
                            Log.i("OTAUpdater", "keyAnsShake :SHAKE_STATE_VERIFY_FAILED");
                            updateListener.onUpdateError(ERROR_PART_VERIFY_FAIL);
                            break;
                        case 5:
                            Log.i("OTAUpdater", "keyAnsShake :SHAKE_STATE_RESUME_BROKEN");
                            // The guard ensures that a repeated ready or resume reply does not
                            // post a second polling chain alongside the first.
                            if (!updating) {
                                checkMachineState();
                                updating = true;
                            }
                            break;
                        case 2:
                            Log.i("OTAUpdater", "keyAnsShake :SHAKE_STATE_READY");
                            if (!updating) {
                                checkMachineState();
                                updating = true;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (type == keyAnsStatusCmd) {
                    // Any state reply cancels the pending retry first, even when the update is
                    // suspended.
                    handler.removeCallbacks(checkStateTask);
                    if (!updating) {
                        return;
                    }
                    Log.i("OTAUpdater", "keyAnsStatus length " + data.length);
                    Log.i("OTAUpdater", "keyAnsStatus " + ByteUtils.toHexString(data, data.length));
                    // State reply layout: PID at 0, VID at 2, version chars 4 to 7, package number
                    // (short) at 8, part id at 10 and package state at 11. The reply therefore
                    // needs at least 12 payload bytes.
                    short machinePID = ByteUtils.ByteConverter.readShortAt(data, 0);
                    short machineVID = ByteUtils.ByteConverter.readShortAt(data, 2);
                    char[] machineVersion = ByteUtils.ByteArrayHelper.readChars(data, 4, 4);
                    short dataPackageNum = ByteUtils.ByteConverter.readShortAt(data, 8);
                    byte partId = data[10];
                    byte dataPackageState = data[11];
                    Log.i("OTAUpdater",
                            "keyAnsStatus PID :" + machinePID + " VID :" + machineVID + " Version :"
                                    + String.valueOf(machineVersion) + " dataPackageNum :"
                                    + dataPackageNum + " of " + partManager.getPartSize(
                                    partId) + " partId: " + partId + " dataPackageState: "
                                    + dataPackageState);
                    // Package states: 1 means received correctly, 0 means resend, 3 means checksum
                    // error, and 2 means the update is complete and the device reboots.
                    switch (dataPackageState) {
                        case 1:
                            // package received correctly
                            updateListener.onUpdateProgress(dataPackageNum,
                                    partManager.getPartSize(partId), partId);

                            // Package numbers are zero-based. For a part of size 10, replies for
                            // packages 0 to 8 send the next package, and the reply for 9 ends the
                            // part.
                            if (dataPackageNum < partManager.getPartSize(partId) - 1) {
                                Log.i("OTAUpdater",
                                        "correct " + dataPackageNum + "send next");
                                sendData(
                                        partManager.getPartData(partId,
                                                (short) (dataPackageNum + 1)));
                                // Every package sent is followed by a state request, which also
                                // re-arms the 2-second retry.
                                checkMachineState();
                            } else {
                                if (partManager.isLastPart(partId)) {
                                    Log.i("OTAUpdater", "last part ,send finish ");
                                    // After the finish packet, polling continues until the device
                                    // reports state 2 or 3.
                                    finishUpdate();
                                    checkMachineState();
                                } else {
                                    // updating is cleared before the next shake so that its ready
                                    // or resume reply passes the guard and restarts polling for
                                    // the new part.
                                    updating = false;
                                    Log.i("OTAUpdater", "not last part,shake next part  ");
                                    byte nextPartId = partManager.getNextPartId(partId);
                                    currentPartId = nextPartId;
                                    shakeWithState(nextPartId);
                                }
                            }

                            break;
                        case 0:
                            // package received wrongly, send it again
                            Log.i("OTAUpdater", "wrong " + dataPackageNum + "resend");
                            // The same package number is sent again, and polling continues.
                            sendData(partManager.getPartData(partId, dataPackageNum));
                            checkMachineState();
                            break;
                        case 3:
                            Log.i("OTAUpdater", "PACKAGE_STATE_ERROR_AND_RESET ");
                            // No state request is sent here, and the retry was already removed
                            // above, so polling stops.
                            updating = false;
                            updateListener.onUpdateError(ERROR_PART_CHEKSUM_FAIL);
                            break;
                        case 2:
                            Log.i("OTAUpdater", "PACKAGE_STATE_COMPLETE_AND_REBOOT ");
                            updating = false;
                            // The session is released before the listener hears of completion.
                            partManager.release();
                            updateListener.onUpdateComplete();
                            break;

                    }
                }
            }

            private void setPartManagers(List<PartSource> partManagers) {
                // A new OtaSession is built on each startUpdate, replacing any earlier one.
                partManager = new OtaSession(partManagers);
            }

            /**
             * Used as the module number when a version reply carries 8 payload bytes or fewer.
             */
            private String unknownModuleNum = "UNKNOWN";

            /**
             * Header layout: a big-endian handshake code at 0, a short at 2 that is read and
             * ignored, a big-endian response code at 4, the total length at 6, and two parameters
             * at 8 and 12. Packets shorter than 16 bytes or carrying an unknown head are dropped
             * with only a log line.
             */
            private void parseKeyPacket(byte[] data) {
                // When there is no payload, handleKeyAnswer receives an empty array rather than
                // null.
                byte[] inData = new byte[]{};
                if (data == null || data.length < 16) {
                    Log.i("OTAUpdater", "packet too short");
                    return;
                }
                short head = ByteUtils.ByteArrayHelper.readShortBigEndian(data, 0);
                if (!OtaData.isHandshakeCode(head)) {
                    Log.i("OTAUpdater", "not ValidHead head" + head);
                    return;
                }
                ByteUtils.ByteArrayHelper.readShortBigEndian(data, 2);
                // command.
                short cmd = ByteUtils.ByteArrayHelper.readShortBigEndian(data, 4);
                if (!OtaData.isValidResponseCode(cmd)) {
                    Log.i("OTAUpdater", "not ValidKey key" + cmd);
                } else {
                    short packetLen = ByteUtils.ByteConverter.readShortAt(data, 6);
                    short param1 = ByteUtils.ByteConverter.readShortAt(data, 8);
                    short param2 = ByteUtils.ByteConverter.readShortAt(data, 12);
                    // payload follows the 16-byte header
                    short inputDataLen = (short) (packetLen - 16);
                    // A packet whose declared length exceeds the bytes actually received is
                    // dropped.
                    if (inputDataLen > data.length - 16) {
                        Log.i("OTAUpdater", "packet length " + packetLen + " exceeds received " + data.length);
                        return;
                    }
                    if (inputDataLen > 0) {
                        inData = new byte[inputDataLen];
                        for (int i = 0; i < inputDataLen; i++) {
                            inData[i] = data[16 + i];
                        }
                    }
                    // Any exception while handling an answer stops the update and is reported as
                    // ERROR_UNKNOWN when an updateListener has been set.
                    try {
                        handleKeyAnswer(cmd, param1, param2, inData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        updating = false;
                        if (updateListener != null) {
                            updateListener.onUpdateError(ERROR_UNKNOWN);
                        }
                    }
                }

            }

            /**
             * The reply is handled in the keyAnsShakeCmd branch of handleKeyAnswer.
             */
            private void requestShakeStatus() {
                Log.i("OTAUpdater", "checkShakeStatus");
                sendListener.onSend(
                        OtaData.encodePacket(checkShakeCmd, 0, 0, null));
            }

            private void sendData(byte[] data) {
                Log.i("OTAUpdater", "sendData " + ByteUtils.toHexString(data, data.length));
                sendListener.onSend(
                        OtaData.encodePacket(sendDataCmd, 0, 0, data));
            }

            private void checkMachineState() {
                Log.i("OTAUpdater", "checkMachineState");
                // The retry is posted before sending. If no state reply cancels it within 2000 ms,
                // checkStateTask calls this method again, which re-posts the retry, so polling
                // repeats until a state reply or release().
                handler.postDelayed(checkStateTask, 2000);
                sendListener.onSend(
                        OtaData.encodePacket(checkMachineStateCmd, 0, 0, null));
            }

            Runnable checkStateTask = new Runnable() {
                @Override
                public void run() {
                    checkMachineState();
                }
            };

            private void sendShake(byte[] data) {
                Log.i("OTAUpdater", "shake " + ByteUtils.toHexString(data, data.length));
                Log.i("OTAUpdater",
                        "shake all" + ByteUtils.toHexString(
                                OtaData.encodePacket(shakeCmd, 0, 0, data),
                                OtaData.encodePacket(shakeCmd, 0, 0, data).length));
                sendListener.onSend(
                        OtaData.encodePacket(shakeCmd, 0, 0, data));
            }

            private void finishUpdate() {
                Log.i("OTAUpdater", "finishUpdate");
                sendListener.onSend(
                        OtaData.encodePacket(finishCmd, 0, 0, null));
            }

            /**
             * When verification is off or there is no verify data, nothing is sent and the shake
             * proceeds without a verify packet.
             */
            private void sendVerify(byte[] data) {
                Log.i("OTAUpdater",
                        "isVerify: " + verifyMagic + " isVerify data null: " + (data == null ?
                                "true" : "false"));
                if (verifyMagic && data != null) {
                    Log.i("OTAUpdater", "verify " + ByteUtils.toHexString(data, data.length));
                    Log.i("OTAUpdater", "verify all" + ByteUtils.toHexString(
                            OtaData.encodePacket(verifyCmd, 0, 0, data),
                            OtaData.encodePacket(verifyCmd, 0, 0, data).length));
                    sendListener.onSend(
                            OtaData.encodePacket(verifyCmd, 0, 0, data));
                }
            }

            /**
             * Sent only when the caller invokes confirmUpdateAndReboot. The update flow in
             * handleKeyAnswer never sends it.
             */
            private void confirmReboot() {
                sendListener.onSend(
                        OtaData.encodePacket(confirmRebootCmd, 0, 0, null));
            }


            private void sendVram(byte[] data) {
                sendListener.onSend(
                        OtaData.encodePacket(updateVramCmd, 0, 0, data));
            }

            private void sendResetMachine() {
                sendListener.onSend(
                        OtaData.encodePacket(resetMachineCmd, 0, 0, null));
            }

            public void confirmUpdateAndReboot() {
                confirmReboot();
            }

            public void getFirmWareVersion(OnCheckFirmwareListener checkFirmwareListener) {
                this.checkFirmwareListener = checkFirmwareListener;
                requestFwVersion();
            }

            public boolean isUpdating() {
                return updating;
            }

            @Override
            public void onReceive(byte[] data) {
                parseKeyPacket(data);
            }

            /**
             * Only the pending state retry is cancelled. The updating flag and the session are
             * left as they are.
             */
            public void release() {
                handler.removeCallbacks(checkStateTask);
            }

            public void resetMachineData() {
                sendResetMachine();
            }

            /**
             * The session must exist before getStartPartId and shakeWithState use it, and the
             * listener and verify fields must be set before shakeWithState, because sendVerify and
             * the reply handlers read them.
             */
            public void startUpdate(Update update) {
                Log.d("OTAUpdater", "startUpdate() called with:  listener = [" + update.getListener() + "]");
                setPartManagers(update.getPartManagers());
                currentPartId = partManager.getStartPartId();
                updateListener = update.getListener();
                verifyMagic = update.isVerifyMagic();
                verifyData = update.getVerifyData();
                shakeWithState(currentPartId);
            }

            /**
             * Clearing updating does not cancel the retry. Polling stops once the next state reply
             * removes the pending retry and returns early, and no further package is sent.
             */
            public void suspendUpdate() {
                Log.d("OTAUpdater", "suspendUpdate() called with: ");
                updating = false;
            }

            /**
             * Sends the given bytes as the payload of the update-VRAM command without any local
             * checks.
             */
            public void updateVram(byte[] data) {
                sendVram(data);
            }
        }
