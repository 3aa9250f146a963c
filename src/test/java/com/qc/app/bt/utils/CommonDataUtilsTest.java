package com.qc.app.bt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.qc.app.bt.dao.CampaignInfo;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.dao.DeviceProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDataUtilsTest {

    /**
     * The connected-device store as BluetoothStateService and MainPresenter use it: insert, find by
     * name/address, update under the found id (no second row), and the null-key answers.
     */
    @Test
    public void storesDevicesAndCampaignsInRoavDb() {
        // All parts share one database, so the queries below also see rows from earlier steps.
        CommonDataUtils db = CommonDataUtils.getInstance(RuntimeEnvironment.getApplication());

        CommonBean bean = new CommonBean();
        bean.setName("Roav F2");
        bean.setMac("00:11:22:33:44:55");
        db.insertData(bean);
        List<CommonBean> found = db.queryData("Roav F2");
        assertEquals(1, found.size());
        Long id = found.get(0).getId();
        assertNotNull(id);

        CommonBean again = new CommonBean();
        again.setName("Roav F2");
        again.setMac("66:77:88:99:AA:BB");
        // Setting the found id makes updateData replace that row. The row count stays 1.
        again.setId(id);
        db.updateData(again);
        assertEquals(1, db.queryAllData().size());
        assertEquals("66:77:88:99:AA:BB", db.queryData("Roav F2").get(0).getMac());
        // Quote characters in the name must give an empty list, not a query error.
        assertTrue(db.queryData("O'Brien\" F3").isEmpty());
        // A null name answers null, not an empty list. queryDeviceData does the same.
        assertNull(db.queryData(null));

        DeviceProfile profile = new DeviceProfile(null, "Roav F3", "AA:BB:CC:DD:EE:FF");
        db.insertDeviceData(profile);
        assertEquals("Roav F3", db.queryDeviceData("AA:BB:CC:DD:EE:FF").get(0).getName());
        assertNull(db.queryDeviceData(null));

        db.insertCampaignData(new CampaignInfo(null, "spring", "Title", "Text", "false",
                "http://127.0.0.1/p.png", "http://127.0.0.1/c", null, "F3"));
        List<CampaignInfo> campaigns = db.queryAllCampaignDate();
        assertEquals(1, campaigns.size());
        assertEquals("F3", campaigns.get(0).getDevice_type());
        // A null url_ex is stored and read back as null.
        assertNull(campaigns.get(0).getUrl_ex());
        db.deleteAllCampaignDate();
        assertTrue(db.queryAllCampaignDate().isEmpty());

        db.deleteAllData();
        assertTrue(db.queryAllData().isEmpty());
    }
}
