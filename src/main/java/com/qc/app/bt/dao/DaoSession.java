/*
 * Builds this session's greenDAO data-access objects for three entity types from a shared
 * configuration map, and registers each one so that lookups by entity class resolve to it. Each
 * DAO gets its own clone of its template config, so the identity scope (the cache of loaded
 * entities) belongs to this session only, and clear() empties those caches.
 */
package com.qc.app.bt.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig campaignInfoDaoConfig;
    private final DaoConfig commonBeanDaoConfig;
    private final DaoConfig deviceProfileDaoConfig;

    private final CampaignInfoDao campaignInfoDao;
    private final CommonBeanDao commonBeanDao;
    private final DeviceProfileDao deviceProfileDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the template in the map untouched, so other sessions can still be built
        // from it. If the map has no entry for the DAO class, get returns null and this line
        // throws.
        campaignInfoDaoConfig = daoConfigMap.get(CampaignInfoDao.class).clone();
        campaignInfoDaoConfig.initIdentityScope(type);

        commonBeanDaoConfig = daoConfigMap.get(CommonBeanDao.class).clone();
        commonBeanDaoConfig.initIdentityScope(type);

        deviceProfileDaoConfig = daoConfigMap.get(DeviceProfileDao.class).clone();
        deviceProfileDaoConfig.initIdentityScope(type);

        // The configs must be cloned and initialised before this point, because each DAO is built
        // over its config and this session.
        campaignInfoDao = new CampaignInfoDao(campaignInfoDaoConfig, this);
        commonBeanDao = new CommonBeanDao(commonBeanDaoConfig, this);
        deviceProfileDao = new DeviceProfileDao(deviceProfileDaoConfig, this);

        registerDao(CampaignInfo.class, campaignInfoDao);
        registerDao(CommonBean.class, commonBeanDao);
        registerDao(DeviceProfile.class, deviceProfileDao);
    }
    
    public void clear() {
        campaignInfoDaoConfig.clearIdentityScope();
        commonBeanDaoConfig.clearIdentityScope();
        deviceProfileDaoConfig.clearIdentityScope();
    }

    public CampaignInfoDao getCampaignInfoDao() {
        return campaignInfoDao;
    }

    public CommonBeanDao getCommonBeanDao() {
        return commonBeanDao;
    }

    public DeviceProfileDao getDeviceProfileDao() {
        return deviceProfileDao;
    }

}
