/*
 * Single database access point for three stored entity types, opened once for the whole process.
 * The private constructor opens a writable SQLite database through DbOpenHelper, wraps it in
 * DaoMaster and keeps one DaoSession. Each public method fetches the matching DAO from that
 * session and runs one insert-or-replace, delete-all, update or query against it.
 */
package com.qc.app.bt.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qc.app.bt.dao.CampaignInfo;
import com.qc.app.bt.dao.CampaignInfoDao;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.dao.CommonBeanDao;
import com.qc.app.bt.dao.DaoMaster;
import com.qc.app.bt.dao.DaoSession;
import com.qc.app.bt.dao.DbOpenHelper;
import com.qc.app.bt.dao.DeviceProfile;
import com.qc.app.bt.dao.DeviceProfileDao;

import java.util.List;

/**
 * 公共数据
 */

public class CommonDataUtils {

    private static CommonDataUtils instance;
    private DaoSession daoSession;

    /**
     * Only the first call's Context is used to open the database. Later calls return the existing
     * instance and ignore their argument.
     */
    public static CommonDataUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CommonDataUtils(context);
        }
        return instance;
    }

    private CommonDataUtils(Context context) {
        // The database is opened in the constructor, so the first getInstance call does disk work
        // on the calling thread.
        DbOpenHelper openHelper = new DbOpenHelper(context, "roav-db", null);
        SQLiteDatabase database = openHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    /**
     * 获取DAO对象
     * @return CommonBeanDao对象
     */
    private CommonBeanDao getCommonBeanDao() {
        return daoSession.getCommonBeanDao();
    }

    /**
     * 获取DeviceProfileDao对象
     * @return DeviceProfileDao对象
     */
    private DeviceProfileDao getDeviceProfile() {
        return daoSession.getDeviceProfileDao();
    }

    /**
     * 获取CampaignInfoDao对象
     * @return CampaignInfoDao对象
     */
    private CampaignInfoDao getCampaignInfoDao() {
        return daoSession.getCampaignInfoDao();
    }


    /**
     * insertOrReplace writes a new row or overwrites the row with the same primary key, so
     * inserting an entity again does not duplicate it.
     */
    public void insertCampaignData(CampaignInfo campaignInfo) {
        getCampaignInfoDao().insertOrReplace(campaignInfo);
    }

    /**
     * Removes every campaign row but keeps the table itself.
     */
    public void deleteAllCampaignDate() {
        getCampaignInfoDao().deleteAll();
    }

    public List<CampaignInfo> queryAllCampaignDate() {
        return getCampaignInfoDao()
                .queryBuilder()
                .build()
                .list();
    }

    /**
     * 插入一条数据
     * @param commonBean 对象
     */
    public void insertData(CommonBean commonBean) {
        getCommonBeanDao().insertOrReplace(commonBean);
    }

    /**
     * 插入一条数据到DeviceProfile
     * @param deviceProfile 对象
     */
    public void insertDeviceData(DeviceProfile deviceProfile) {
        getDeviceProfile().insertOrReplace(deviceProfile);
    }


    //Delete
    public void deleteAllData(){
        getCommonBeanDao().deleteAll();
    }

    public void deleteAllDeviceData(){
        getDeviceProfile().deleteAll();
    }



    //Update
    public void updateData(CommonBean commonBean) {
        // update finds the existing row by the entity's primary key, so the entity must already
        // carry that key.
        getCommonBeanDao().update(commonBean);
    }

    public void updateDeviceData(DeviceProfile deviceProfile) {
        getDeviceProfile().update(deviceProfile);
    }


    //Query
    public List<CommonBean> queryAllData() {
        return getCommonBeanDao()
                .queryBuilder()
                .build()
                .list();
    }

    public List<DeviceProfile> queryAllDeviceData() {
        return getDeviceProfile()
                .queryBuilder()
                .build()
                .list();
    }

    /**
     * 根据条件查询所有数据
     * @param name 查询条件
     * @return 查询结果集
     */
    public List<CommonBean> queryData(String name) {
        // A null name returns null rather than an empty list, so callers must check for it.
        // Otherwise the method returns the rows whose Name equals the argument exactly, which may
        // be an empty list.
        return name == null ? null : getCommonBeanDao()
                .queryBuilder()
                .where(CommonBeanDao.Properties.Name.eq(name))
                .list();
    }

    /**
     * 根据条件查询所有数据
     * @param address 查询条件
     * @return 查询结果集
     */
    public List<DeviceProfile> queryDeviceData(String address) {
        // Same contract as queryData: a null address gives null, otherwise the result is an exact
        // match on Address.
        return address == null ? null : getDeviceProfile()
                .queryBuilder()
                .where(DeviceProfileDao.Properties.Address.eq(address))
                .list();
    }

}
