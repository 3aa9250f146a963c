package com.actions.ibluz.ota.updater;

/**
 * Reports progress and the outcome of OTAUpdater.startUpdate. Callbacks run on whatever thread
 * delivers onReceive data, or on the Handler thread for timeouts.
 */
public interface OnUpdateListener {

            /**
             * 进度通知
             * @param packageMunber 已确认的数据包序号
             * @param packageCount 升级包总块数
             * @param partID {@code 升级的模块分区id  }
             */
            void onUpdateProgress(int packageMunber,
                    int packageCount,
                    int partID);
            /**
             * 升级完成回调
             */
            void onUpdateComplete();

            /**
             * 升级时错误
             * @param type 错误码
             */
            void onUpdateError(int type);


        }
