package com.qc.app.bt.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CAMPAIGN_INFO": cached campaign entries. Values always go through bound statement parameters.
 */
public class CampaignInfoDao extends AbstractDao<CampaignInfo, Long> {

    public static final String TABLENAME = "CAMPAIGN_INFO";

    /**
     * Properties of entity CampaignInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Campaign_name = new Property(1, String.class, "campaign_name", false, "CAMPAIGN_NAME");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Is_read = new Property(4, String.class, "is_read", false, "IS_READ");
        public final static Property Pic_url = new Property(5, String.class, "pic_url", false, "PIC_URL");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property Url_ex = new Property(7, String.class, "url_ex", false, "URL_EX");
        public final static Property Device_type = new Property(8, String.class, "device_type", false, "DEVICE_TYPE");
    }

    public CampaignInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CAMPAIGN_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"CAMPAIGN_NAME\" TEXT," + //
                "\"TITLE\" TEXT," + //
                "\"DESCRIPTION\" TEXT," + //
                "\"IS_READ\" TEXT," + //
                "\"PIC_URL\" TEXT," + //
                "\"URL\" TEXT," + //
                "\"URL_EX\" TEXT," + //
                "\"DEVICE_TYPE\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CampaignInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String vCampaignName = entity.getCampaign_name();
        if (vCampaignName != null) {
            stmt.bindString(2, vCampaignName);
        }
        String vTitle = entity.getTitle();
        if (vTitle != null) {
            stmt.bindString(3, vTitle);
        }
        String vDescription = entity.getDescription();
        if (vDescription != null) {
            stmt.bindString(4, vDescription);
        }
        String vIsRead = entity.getIs_read();
        if (vIsRead != null) {
            stmt.bindString(5, vIsRead);
        }
        String vPicUrl = entity.getPic_url();
        if (vPicUrl != null) {
            stmt.bindString(6, vPicUrl);
        }
        String vUrl = entity.getUrl();
        if (vUrl != null) {
            stmt.bindString(7, vUrl);
        }
        String vUrlEx = entity.getUrl_ex();
        if (vUrlEx != null) {
            stmt.bindString(8, vUrlEx);
        }
        String vDeviceType = entity.getDevice_type();
        if (vDeviceType != null) {
            stmt.bindString(9, vDeviceType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CampaignInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String vCampaignName = entity.getCampaign_name();
        if (vCampaignName != null) {
            stmt.bindString(2, vCampaignName);
        }
        String vTitle = entity.getTitle();
        if (vTitle != null) {
            stmt.bindString(3, vTitle);
        }
        String vDescription = entity.getDescription();
        if (vDescription != null) {
            stmt.bindString(4, vDescription);
        }
        String vIsRead = entity.getIs_read();
        if (vIsRead != null) {
            stmt.bindString(5, vIsRead);
        }
        String vPicUrl = entity.getPic_url();
        if (vPicUrl != null) {
            stmt.bindString(6, vPicUrl);
        }
        String vUrl = entity.getUrl();
        if (vUrl != null) {
            stmt.bindString(7, vUrl);
        }
        String vUrlEx = entity.getUrl_ex();
        if (vUrlEx != null) {
            stmt.bindString(8, vUrlEx);
        }
        String vDeviceType = entity.getDevice_type();
        if (vDeviceType != null) {
            stmt.bindString(9, vDeviceType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CampaignInfo readEntity(Cursor cursor, int offset) {
        return new CampaignInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)
        );
    }

    @Override
    public void readEntity(Cursor cursor, CampaignInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCampaign_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIs_read(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPic_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl_ex(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDevice_type(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(CampaignInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CampaignInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CampaignInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
