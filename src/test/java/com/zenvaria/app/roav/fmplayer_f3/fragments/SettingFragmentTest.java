package com.zenvaria.app.roav.fmplayer_f3.fragments;

import static com.zenvaria.app.roav.fmplayer_f3.fragments.FmFragmentTest.await;
import static com.zenvaria.app.roav.fmplayer_f3.fragments.FmFragmentTest.connectedHome;

import android.view.View;
import android.widget.ListView;

import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** F3 settings: the auto-play switch turns auto play on at the charger, and off again; the answer-mode row sets it there. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void autoPlaySwitchTurnsItOnAndOffAgain() throws Exception {
        StandInChargers chargers = StandInChargers.install();
        F3MainActivity home = connectedHome(chargers);
        home.findViewById(R.id.tab_setting_rb).performClick();
        View autoPlay = home.findViewById(R.id.sb_play_music_mode);
        autoPlay.performClick();
        // The leading space stops a longer key that ends in 17 from matching. Setting 17 reads 2
        // when on and 1 when off.
        await("auto play on at the charger", () -> chargers.f3.describe().contains(" 17=[2]"));
        // The app's own preference is awaited on its own, since it can follow the charger's answer
        // later.
        await("auto play on in the app", () -> PreferenceUtil.getIntance().isPlayMusicModeOn());
        autoPlay.performClick();
        await("auto play off at the charger", () -> chargers.f3.describe().contains(" 17=[1]"));

        chargers.goAway();
        await("disconnected", () -> !BluetoothTransferUtils.getInstance().isConnected());
    }

    @Test
    public void answerModeRowSetsItAtTheCharger() throws Exception {
        StandInChargers chargers = StandInChargers.install();
        F3MainActivity home = connectedHome(chargers);
        home.findViewById(R.id.tab_setting_rb).performClick();
        ((View) home.findViewById(R.id.tv_answer_mode).getParent()).performClick();
        ListView modes = com.zenvaria.app.roav.fmplayer_f2.fragments.SettingFragmentTest.list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 2 is used as both the child index and the id.
        modes.performItemClick(modes.getChildAt(2), 2, 2); // "Phone"
        // Setting 16 at 2 is the Phone mode chosen above.
        await("answer mode Phone at the charger", () -> chargers.f3.describe().contains(" 16=[2]"));

        // Disconnecting leaves no link for the next test's singletons.
        chargers.goAway();
        await("disconnected", () -> !BluetoothTransferUtils.getInstance().isConnected());
    }
}
