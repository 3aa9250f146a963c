package com.zenvaria.app.roav.fmplayer_f3.fragments;

import static com.zenvaria.app.roav.fmplayer_f3.fragments.FmFragmentTest.await;
import static com.zenvaria.app.roav.fmplayer_f3.fragments.FmFragmentTest.connectedHome;

import android.view.View;

import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** F3 settings: the auto-play switch turns auto play on at the charger, and off again. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void autoPlaySwitchTurnsItOnAndOffAgain() throws Exception {
        StandInChargers chargers = StandInChargers.install();
        F3MainActivity home = connectedHome(chargers);
        home.findViewById(R.id.tab_setting_rb).performClick();
        View autoPlay = home.findViewById(R.id.sb_play_music_mode);
        autoPlay.performClick();
        await("auto play on at the charger", () -> chargers.f3.describe().contains(" 17=[2]"));
        await("auto play on in the app", () -> PreferenceUtil.getIntance().isPlayMusicModeOn());
        autoPlay.performClick();
        await("auto play off at the charger", () -> chargers.f3.describe().contains(" 17=[1]"));

        chargers.goAway();
        await("disconnected", () -> !BluetoothTransferUtils.getInstance().isConnected());
    }
}
