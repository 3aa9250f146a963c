/*
 * Holds what an OTAUpdater run needs: the progress listener and an ordered list of PartSource
 * objects. Instances are created only through Builder. Builder collects a whole firmware file,
 * single-part files keyed by part id, and custom PartSource objects. build() checks the
 * single-part files against an UpdatePartConfig, falling back to a built-in four-part default when
 * none was given, then orders the sources as firmware, file parts, then custom parts. The version,
 * module number and verify accessors read the first FirmwarePartSource in that list and fall back
 * to NORMAL_PART, null or false when there is none.
 */
package com.actions.ibluz.ota.updater;

import android.content.Context;
import android.util.Log;

import app.firmware.ByteUtils;
import app.firmware.FileUtils;

import com.actions.ibluz.ota.data.xml.XmlPartConfig;
import com.actions.ibluz.ota.data.xml.XmlPartParam;
import com.actions.ibluz.ota.data.xml.XmlPartSub;

import ota.firmware.FilePartSource;
import ota.firmware.FirmwarePartSource;
import ota.firmware.PartSource;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 升级信息类
 * 配置可以更新的文件
 * 监听升级过程
 */
public final class Update {

            /**
             * Returned by getFileVersion and getModuleNum when the list holds no
             * FirmwarePartSource.
             */
            public static final String NORMAL_PART = "普通分区";

            private final OnUpdateListener listener;
            private final List<PartSource> partManagers;

            /**
             * Reached only from Builder.build(), which passes in its own copy of the source list.
             */
            private Update(OnUpdateListener listener, List<PartSource> partManagers) {
                this.listener = listener;
                this.partManagers = partManagers;
            }

            /**
             * The first FirmwarePartSource found wins. When build() added one from a firmware
             * path, it comes before any custom sources.
             */
            public String getFileVersion() {
                for (PartSource partManager : partManagers) {
                    if (partManager instanceof FirmwarePartSource) {
                        return ((FirmwarePartSource) partManager).getCaseVersion();
                    }
                }
                return NORMAL_PART;
            }

            /**
             * Protected access includes package access, which is how OTAUpdater, in the same
             * package, reads the listener and the sources.
             */
            protected OnUpdateListener getListener() {
                return listener;
            }

            public String getModuleNum() {
                for (PartSource partManager : partManagers) {
                    if (partManager instanceof FirmwarePartSource) {
                        return ((FirmwarePartSource) partManager).getModuleNum();
                    }
                }
                return NORMAL_PART;
            }

            protected List<PartSource> getPartManagers() {
                return partManagers;
            }

            /**
             * Returns null when there is no FirmwarePartSource, and OTAUpdater then skips the
             * verify packet.
             */
            public byte[] getVerifyData() {
                for (PartSource partManager : partManagers) {
                    if (partManager instanceof FirmwarePartSource) {
                        return ((FirmwarePartSource) partManager).getSecurityData();
                    }
                }
                return null;
            }

            public boolean isVerifyMagic() {
                for (PartSource partManager : partManagers) {
                    if (partManager instanceof FirmwarePartSource) {
                        return ((FirmwarePartSource) partManager).isSecurityValid();
                    }
                }
                return false;
            }

            public static class Builder {

                /**
                 * Only one firmware is kept, and the last addFirmware call wins.
                 */
                private String firmwarePath;

                private OnUpdateListener listener;

                private UpdatePartConfig partConfig;

                /**
                 * Keyed by part id, so adding a second file for the same id replaces the first
                 * path.
                 */
                private HashMap<Byte, String> filePaths = new HashMap<>();

                private List<PartSource> updateParts = new ArrayList<>();

                /**
                 * Custom sources are appended after the firmware and file sources in build().
                 */
                private List<PartSource> partManagers = new ArrayList<>();

                /**
                 * 添加单分区文件
                 *
                 * @param partId 需要升级的分区的分区id
                 * @param filePath 文件路径
                 */
                public Builder addFile(byte partId,
                        String filePath) {
                    ByteUtils.checkNotNull(filePath, "filePath == null");
                    // The file must exist at the time it is added. Its size is only checked later,
                    // in build().
                    if (!new File(filePath).exists()) {
                        throw new IllegalArgumentException("file not exists");
                    }
                    filePaths.put(ByteUtils.checkNotNull(partId, "partId == null"), filePath);
                    return this;
                }

                /**
                 * 添加整包格式的固件
                 *
                 * @param firmwareInputStream the {@link InputStream} to read from.
                 */
                public Builder addFirmware(InputStream firmwareInputStream,
                        Context context) {
                    //inputStream to file
                    ByteUtils.checkNotNull(firmwareInputStream, "firmwareInputStream == null");
                    ByteUtils.checkNotNull(context, "context == null");
                    // Every stream is copied to the same fixed name, so each call overwrites the
                    // previous copy.
                    String path = context.getFilesDir().getAbsolutePath() + "/firmware.OTA";
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    FileUtils.copyStreamToFile(firmwareInputStream, file);

                    // This confirms that the copy actually produced a file before the path is
                    // stored.
                    if (!file.exists()) {
                        throw new IllegalArgumentException("firmware not exists");
                    }
                    this.firmwarePath = path;
                    return this;
                }

                /**
                 * 添加整包格式的固件
                 *
                 * @param firmwarePath 文件路径
                 */
                public Builder addFirmware(String firmwarePath) {
                    ByteUtils.checkNotNull(firmwarePath, "firmwarePath ==null");
                    if (!new File(firmwarePath).exists()) {
                        throw new IllegalArgumentException("firmware not exists");
                    }
                    this.firmwarePath = firmwarePath;
                    return this;
                }

                /**
                 * 添加自定义实现{@link PartSource}对象（可以直接实现{@link FilePartSource} 或 {@link FirmwarePartSource}两种实现）
                 */
                public Builder addPartManager(PartSource partManager) {
                    partManagers.add(ByteUtils.checkNotNull(partManager, "partManager == null"));
                    return this;
                }

                /**
                 * 创建一个Update对象
                 *
                 * @return 返回 {@link Update} 对象
                 * @throws IllegalArgumentException
                 * @see List<PartSource> 升级信息类{@link Update}
                 */
                public Update build() {
                    if (firmwarePath == null && filePaths == null) {
                        Objects.requireNonNull(updateParts, "Nothing to update.");
                    }
                    // Default layout: part 1 up to 0x10000 bytes (65536, 64 KB), part 2 up to
                    // 0x200000 (2 MB), and parts 16 and 17 up to 0x100000 (1 MB) each, holding the
                    // single files alarm1.mp3 and alarm2.mp3 respectively.
                    if (null == partConfig) {
                        List<XmlPartConfig> configs = new ArrayList<>();
                        XmlPartParam xmlPartParam = new XmlPartParam(1, "0x10000");
                        XmlPartConfig configBrec = new XmlPartConfig(
                                "brec是第一分区，允许最大大小64KB", 1, xmlPartParam, null);
                        XmlPartParam xmlPartParam2 = new XmlPartParam(1, "0x200000");
                        XmlPartConfig configLfi = new XmlPartConfig(
                                "lfi是第二个分区，允许最大大小2M", 2, xmlPartParam2, null);
                        XmlPartParam xmlPartParam3 = new XmlPartParam(1, "0x100000");
                        XmlPartSub xmlPartSub = new XmlPartSub("alarm1.mp3");
                        List<XmlPartSub> xmlPartSubs = new ArrayList<>();
                        xmlPartSubs.add(xmlPartSub);
                        XmlPartConfig configAlarm1Mp3 = new XmlPartConfig(
                                "第一个数据分区，允许最大大小1M", 16, xmlPartParam3, xmlPartSubs);
                        XmlPartParam xmlPartParam4 = new XmlPartParam(1, "0x100000");
                        XmlPartSub xmlPartSub2 = new XmlPartSub("alarm2.mp3");
                        List<XmlPartSub> xmlPartSubs2 = new ArrayList<>();
                        xmlPartSubs2.add(xmlPartSub2);
                        XmlPartConfig configAlarm2Mp3 = new XmlPartConfig(
                                "第二个数据分区，允许最大大小1M", 17, xmlPartParam4, xmlPartSubs2);
                        configs.add(configBrec);
                        configs.add(configLfi);
                        configs.add(configAlarm1Mp3);
                        configs.add(configAlarm2Mp3);
                        // If the constructor throws, the error is only printed and partConfig
                        // remains null.
                        try {
                            partConfig = new UpdatePartConfig(configs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //初步文件合法性检测
                    if (filePaths != null) {
                        // Each added file is checked for a known part id and then for size. The
                        // first failure throws IllegalArgumentException. For example, a 70000-byte
                        // file for part 1 exceeds the default 65536-byte limit.
                        for (Map.Entry<Byte, String> entry : filePaths.entrySet()) {
                            File file = new File(entry.getValue());

                            if (!partConfig.isValidFilePartId(entry.getKey())) {
                                throw new IllegalArgumentException(
                                        "file part id " + entry.getKey() + " not valid");
                            }

                            if (!partConfig.isValidFilePartSize(entry.getKey(),
                                    (int) file.length())) {
                                throw new IllegalArgumentException("file part with id "
                                        + entry.getKey()
                                        + " has a max size limit "
                                        + partConfig.getPartMaxSize(entry.getKey())
                                        + " , your file is too large");
                            }

                        }
                    }

                    if (null != firmwarePath) {

                        try {
                            // Any exception while loading the firmware becomes an
                            // IllegalArgumentException, and the original cause is not attached.
                            FirmwarePartSource firmware = new FirmwarePartSource(firmwarePath,
                                    partConfig);
                            updateParts.add(firmware);
                        } catch (Exception e) {

                            throw new IllegalArgumentException(
                                    "Init firmware fail, invalid firmware file.");
                        }

                    }

                    if (filePaths != null && filePaths.size() > 0) {
                        // One FilePartSource covers all single-part files together, using the same
                        // config that validated them.
                        FilePartSource file = new FilePartSource(filePaths, partConfig);
                        updateParts.add(file);
                    }

                    if (partManagers != null && partManagers.size() > 0) {
                        updateParts.addAll(partManagers);
                    }

                    // Update receives a new list, so later changes to the builder's list do not
                    // reach it.
                    List<PartSource> updateParts_ = new ArrayList<>(updateParts);
                    Log.d("Update", "build: "+updateParts_.size());
                    return new Update(listener, updateParts_);
                }

                /**
                 * 配置固件升级过程的参数
                 */
                public Builder listener(OnUpdateListener listener) {
                    // The listener is passed to Update as is. OTAUpdater calls it for progress,
                    // errors and completion.
                    this.listener = listener;
                    return this;
                }

                /**
                 * Must be called before build() to replace the built-in default layout.
                 */
                public Builder partConfig(UpdatePartConfig updatePartConfig) {
                    ByteUtils.checkNotNull(updatePartConfig, "updatePartConfig == null");
                    this.partConfig = updatePartConfig;
                    return this;
                }
            }
        }
