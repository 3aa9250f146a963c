package com.zenvaria.app.roav.fmplayer.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.qc.app.common.config.AppConfig;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import org.json.JSONException;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.firmware.ByteUtils;
import app.firmware.CheckSumUtils;

import standin.ble.BleChargerStandIn;
import standin.maps.MapsStandIn;
import standin.server.StandInServer;

/**
 * Starts the stand-ins from stubs/ that the app needs on this machine, for the start command:
 * the server at the address AppConfig's setting names (accounts, reviews, firmware), the F2 and
 * F3 chargers (the F2 in range) and a Spectrum charger. The server has one firmware newer than
 * each charger's published, so that the update checks find it. {@link #tick} plays the radio around the
 * phone, which Robolectric's Bluetooth shadows don't: an inquiry the app starts finds the F2 or
 * F3 in range and the Spectrum, and ends after {@link #INQUIRY_MS} as a phone's does.
 */
public class StandIns {
    static final long INQUIRY_MS = 12000;
    public static StandInServer server;
    public static StandInChargers chargers;
    public static BleChargerStandIn spectrum;
    private static long inquiryStarted = -1;

    public static void start(Application app) throws IOException {
        // a phone has an ANDROID_ID from its first boot; the review server tells users apart by it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f0c2a9e81d34b67");
        server = StandInServer.start(URI.create(AppConfig.DOMAIN_ROAV).getPort(), AppConfig.DOMAIN_ACCOUNT_ID, AppConfig.DOMAIN_ACCOUNT_KEY);
        chargers = StandInChargers.install();
        chargers.comeIntoRange(chargers.f2);
        spectrum = BleChargerStandIn.install(app, "C9:3B:03:5A:10:F1", BleChargerStandIn.SPECTRUM);
        // The phone's location is on, by GPS and network, as on a phone in use.
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // INTERNET, a normal permission, is granted as the app is installed
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        // The Facebook app is installed (not signed by Facebook: the SDK signs in on its login page).
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        Shadows.shadowOf(app.getPackageManager()).installPackage(facebook);
        // F2 1.2.5 and F3 1.2.9 (version codes as CheckOtaUpdate makes them: "1.2.6" -> 10206);
        // Spectrum hardware "A1" with 1.0.3 (VersionUtils: major * 1000000 + minor * 1000 + patch).
        server.firmware().publish(AppConfig.getDeviceType(), 10206, "1.2.6", "Steadier FM signal", false, otaImage(1, 2, 6));
        server.firmware().publish(AppConfig.getF3DeviceType(), 10300, "1.3.0", "Steadier FM signal", false, otaImage(1, 3, 0));
        server.firmware().publish("A1", 1000004, "1.0.4", "Steadier charging", false, zip("firmware.bin", otaImage(1, 0, 4)));
    }

    /**
     * A firmware image in the chip vendor's OTA layout (as OTAUpdater reads it): a 512-byte header
     * ("OTA1", part count at 16, one part table entry at 32: id 2, length, offset, checksum), then
     * one part whose first three bytes are the version the charger runs after flashing.
     */
    public static byte[] otaImage(int major, int minor, int patch) {
        byte[] part = new byte[2048];
        for (int i = 0; i < part.length; i++) part[i] = (byte) (i * 13);
        part[0] = (byte) major;
        part[1] = (byte) minor;
        part[2] = (byte) patch;
        byte[] f = new byte[512 + part.length];
        System.arraycopy("OTA1".getBytes(), 0, f, 0, 4);
        f[16] = 1;
        ByteUtils.ByteConverter.writeInt(f, 32, 2);
        ByteUtils.ByteConverter.writeInt(f, 36, part.length);
        ByteUtils.ByteConverter.writeInt(f, 40, 512);
        ByteUtils.ByteConverter.writeShort(f, 44, CheckSumUtils.calcCheckSumShortDefault(part, 0, part.length));
        System.arraycopy(part, 0, f, 512, part.length);
        return f;
    }

    /** A zip package with one file, as the Spectrum update downloads it. */
    static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** Called on the main thread as the host's clock runs: answers the app's inquiry and LE scans. */
    public static void tick(Application app) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        long now = SystemClock.uptimeMillis();
        if (adapter.isDiscovering() && inquiryStarted < 0) {
            inquiryStarted = now;
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            for (BluetoothDevice device : new BluetoothDevice[] {chargers.deviceInRange(), spectrum.isInRange() ? spectrum.getDevice() : null}) {
                if (device != null) {
                    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                            .putExtra(BluetoothDevice.EXTRA_NAME, device.getName())
                            .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
                }
            }
        } else if (inquiryStarted >= 0 && (!adapter.isDiscovering() || now - inquiryStarted >= INQUIRY_MS)) {
            adapter.cancelDiscovery();
            inquiryStarted = -1;
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        spectrum.advertise();
        facebookLoginPage();
    }

    /** The host's {@code campaign <title>} action: the stand-in server publishes a campaign. */
    public static void campaign(String title) {
        String name = title.toLowerCase().replaceAll("[^a-z0-9]+", "_");
        server.review().addCampaign(name, title, title + ": see the offer.", server.baseUrl() + "campaign/" + name + ".html", null, null);
    }

    /** The host's {@code bluetooth on|off} action: the phone's Bluetooth is switched on or off. */
    public static void bluetooth(Application app, boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int from = adapter.getState();
        if (on) adapter.enable();
        else adapter.disable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, from)
                .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
    }

    /**
     * The phone's camera: a 640x480 picture saved as JPEG to {@code output}; false if it can't be
     * written (a content URI needs the JVM flag --add-opens java.base/java.io=ALL-UNNAMED).
     */
    public static boolean takePicture(Application app, Uri output) {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(90, 110, 130));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 60, 40));
        canvas.drawRect(200, 220, 440, 360, paint);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            System.out.println("(camera: cannot write " + output + ": " + e + ")");
            return false;
        }
    }

    /** The Google account on the stand-in phone. */
    static final String GOOGLE_ACCOUNT = "driver@example.com";

    /**
     * The provider side of Google sign-in: when the app starts Play services' sign-in hub, the
     * person picks the phone's Google account and the hub answers with it and a server auth code
     * that the stand-in server's token endpoint trades. True when the intent was answered here.
     */
    public static boolean signIn(Intent intent, Activity requester) {
        if (requester == null || intent.getComponent() == null
                || !intent.getComponent().getClassName().endsWith(".SignInHubActivity")) return false;
        String code = server.account().issueGoogleAuthCode(GOOGLE_ACCOUNT);
        try {
            // the library's own JSON form of a signed-in account
            GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"" + GOOGLE_ACCOUNT
                    + "\",\"serverAuthCode\":\"" + code + "\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"1\",\"grantedScopes\":[\"email\"]}");
            System.out.println("(Google sign-in: " + GOOGLE_ACCOUNT + ")");
            Shadows.shadowOf(requester).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The phone's account at Facebook (the e-mail of its Google account) and its Facebook user id. */
    static final String FACEBOOK_ACCOUNT = GOOGLE_ACCOUNT, FACEBOOK_USER_ID = "1";
    /** The host's {@code facebook cancel} action: the person cancels the next Facebook sign-in. */
    public static boolean cancelFacebookSignIn;

    /**
     * Facebook's login page, which the Facebook SDK opens in a web view (it hands no sign-in to a
     * Facebook app that Facebook didn't sign): the person signs in with the phone's account, and
     * the page sends the SDK to the redirect address with its OAuth answer: an access token that
     * the stand-in server issued, its lifetime, the granted scopes and a signed request naming
     * the user (the SDK reads the part after the dot only: the signature part is plain). After
     * {@code facebook cancel} it answers as for a person who cancels (access_denied).
     */
    static void facebookLoginPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog == null || !dialog.isShowing() ? null : webView(dialog.getWindow().getDecorView());
        String address = page == null ? null : Shadows.shadowOf(page).getLastLoadedUrl();
        if (address == null || !address.matches("https://m\\.facebook\\.com/[^?]*dialog/oauth\\?.*")) return;
        Uri asked = Uri.parse(address);
        Uri.Builder answer = new Uri.Builder();
        if (cancelFacebookSignIn) {
            cancelFacebookSignIn = false;
            answer.appendQueryParameter("error", "access_denied").appendQueryParameter("error_reason", "user_denied");
            System.out.println("(Facebook sign-in cancelled)");
        } else {
            Base64.Encoder base64url = Base64.getUrlEncoder().withoutPadding();
            String payload = base64url.encodeToString(("{\"user_id\":\"" + FACEBOOK_USER_ID + "\"}").getBytes(StandardCharsets.UTF_8));
            answer.appendQueryParameter("signed_request", "unsigned." + payload)
                    .appendQueryParameter("access_token", server.account().issueThirdPartyToken("facebook", FACEBOOK_ACCOUNT))
                    .appendQueryParameter("expires_in", "5184000")
                    .appendQueryParameter("granted_scopes", asked.getQueryParameter("scope"))
                    .appendQueryParameter("graph_domain", "facebook");
            System.out.println("(Facebook sign-in: " + FACEBOOK_ACCOUNT + ")");
        }
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, asked.getQueryParameter("redirect_uri") + "#" + answer.build().getEncodedQuery());
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The host's {@code state} action: what the F2 or F3 stand-in charger holds now. */
    public static String state(String charger) {
        return ("f3".equals(charger) ? chargers.f3 : chargers.f2).describe();
    }

    /** The host's {@code firmware} action: the F2, F3 or Spectrum stand-in runs firmware {@code a.b.c} from its next link. */
    public static void firmware(String charger, String version) {
        String[] v = version.split("\\.");
        if ("spectrum".equals(charger)) spectrum.setFirmware(version);
        else ("f3".equals(charger) ? chargers.f3 : chargers.f2).setVersion(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
    }

    /** The host's {@code corrupt spectrum} action: the server's next Spectrum firmware file doesn't match its MD5. */
    public static void corrupt() {
        server.firmware().corruptNext("A1");
    }

    /** The host's {@code voltage} action: the F2, F3 or Spectrum stand-in measures the car's battery at {@code volts} from then on. */
    public static void voltage(String charger, String volts) {
        float v = Float.parseFloat(volts);
        if ("spectrum".equals(charger)) spectrum.setBatteryVoltage(v);
        else ("f3".equals(charger) ? chargers.f3 : chargers.f2).setVoltage(Math.round(v * 10));
    }

    /** The host's {@code usb} action: a USB stick goes into ({@code in}) or out of the F2 or F3 stand-in. */
    public static void usb(String charger, boolean in) {
        ("f3".equals(charger) ? chargers.f3 : chargers.f2).setUsbStick(in);
    }

    /** The host's {@code range} and {@code away} actions: a charger comes into range or goes. */
    public static void range(String charger, boolean in) {
        if ("spectrum".equals(charger)) spectrum.setInRange(in);
        else if (!in) chargers.goAway();
        else chargers.comeIntoRange("f3".equals(charger) ? chargers.f3 : chargers.f2);
    }

    /** The line printed for a map's view (its type, camera, settings and markers), or null for any other view. */
    public static String map(View v) {
        return MapsStandIn.describe(v);
    }

    /** The host's {@code drag <lat> <lng>} action: a finger drags the map on the screen until that point is under its centre. */
    public static void drag(View root, String lat, String lng) {
        if (!MapsStandIn.drag(root, Double.parseDouble(lat), Double.parseDouble(lng))) System.out.println("(no map on the screen)");
    }
}
