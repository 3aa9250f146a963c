package com.zenvaria.app.roav.fmplayer.host;

import android.app.Application;

import com.qc.app.common.config.AppConfig;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import java.io.IOException;
import java.net.URI;

import standin.ble.BleChargerStandIn;
import standin.server.StandInServer;

/**
 * Starts the stand-ins from stubs/ that the app needs on this machine, for the start command:
 * the server at the address AppConfig's setting names (accounts, reviews, firmware), the F2 and
 * F3 chargers (the F2 in range) and a Spectrum charger.
 */
public class StandIns {
    public static StandInServer server;
    public static StandInChargers chargers;
    public static BleChargerStandIn spectrum;

    public static void start(Application app) throws IOException {
        server = StandInServer.start(URI.create(AppConfig.DOMAIN_ROAV).getPort(), AppConfig.DOMAIN_ACCOUNT_ID, AppConfig.DOMAIN_ACCOUNT_KEY);
        chargers = StandInChargers.install();
        chargers.comeIntoRange(chargers.f2);
        spectrum = BleChargerStandIn.install(app, "C9:3B:03:5A:10:F1", BleChargerStandIn.SPECTRUM);
    }
}
