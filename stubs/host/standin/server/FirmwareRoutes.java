/*
 * Stand-in for the firmware update server (part of StandInServer). Own code, written from the
 * update check callers: the request bodies (fmplayer_f2/f3 bean.Ota, spectrum ota.JsonDataRequest)
 * and the answers they read (UpdateJSONHandler's keys, spectrum ota.UpdateDataResponse). Firmware
 * releases are published through publish (by the start command or a test); their files are served
 * for download, with byte ranges for split downloads (once after corruptNext, with a byte changed).
 */
package standin.server;

import com.google.gson.JsonObject;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.Failure;
import standin.server.StandInServer.Reply;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FirmwareRoutes {

    /** Path of the update check (HttpUrls.UPGRADE_URL = baseUrl() + CHECK_PATH). */
    public static final String CHECK_PATH = "firmware/check";
    private static final String FILES = "firmware/files/";

    private final StandInServer server;
    /** Latest release by device type. */
    private final Map<String, Release> releases = new HashMap<>();
    /** Release files by file name. */
    private final Map<String, Release> files = new HashMap<>();
    /** Device types whose next file download goes out with its first byte changed. */
    private final Set<String> corrupt = new HashSet<>();

    private static final class Release {
        String deviceType;
        int versionCode;
        String versionName;
        String introduction;
        boolean force;
        byte[] data;
        String fileName;
        String md5;
    }

    /** The keys the route reads from both request forms. */
    static final class CheckBody {
        String transaction;
        String app_name;
        int app_version;
        String current_version_name;
        String device_type;
    }

    FirmwareRoutes(StandInServer server) {
        this.server = server;
        server.route("POST", CHECK_PATH, this::check);
        server.routePrefix("GET", FILES, this::download);
        server.routePrefix("HEAD", FILES, this::size);
    }

    /** Makes this the latest firmware for the device type. */
    public synchronized void publish(String deviceType, int versionCode, String versionName, String introduction,
                                     boolean force, byte[] data) {
        Release r = new Release();
        r.deviceType = deviceType;
        r.versionCode = versionCode;
        r.versionName = versionName;
        r.introduction = introduction;
        r.force = force;
        r.data = data.clone();
        r.fileName = deviceType + "_" + versionName + ".bin";
        r.md5 = md5(r.data);
        releases.put(deviceType, r);
        files.put(r.fileName, r);
    }

    /** The next download of the device type's latest file no longer matches its MD5 (as if damaged on the way). */
    public synchronized void corruptNext(String deviceType) {
        corrupt.add(deviceType);
    }

    private synchronized Reply check(Call call) throws Failure {
        CheckBody req = call.json(CheckBody.class);
        JsonObject body = new JsonObject();
        if (req.transaction != null) {
            body.addProperty("transaction", req.transaction);
        }
        if (req.device_type == null || req.device_type.isEmpty()) {
            body.addProperty("res_code", 0);
            body.addProperty("message", "device_type is required.");
            return Reply.json(200, body);
        }
        String currentName = req.current_version_name == null ? "" : req.current_version_name;
        Release latest = releases.get(req.device_type);
        boolean update = latest != null && latest.versionCode > req.app_version;
        body.addProperty("res_code", 1);
        body.addProperty("message", "ok");
        body.addProperty("app_name", req.app_name == null ? "" : req.app_name);
        body.addProperty("device_type", req.device_type);
        body.addProperty("current_version", req.app_version);
        body.addProperty("current_version_name", currentName);
        body.addProperty("upgrade_flag", update ? 1 : 0);
        body.addProperty("app_version", update ? latest.versionCode : req.app_version);
        body.addProperty("app_version_name", update ? latest.versionName : currentName);
        body.addProperty("introduction", update ? latest.introduction : "");
        body.addProperty("force_upgrade", update && latest.force);
        if (update) {
            JsonObject file = new JsonObject();
            file.addProperty("file_name", latest.fileName);
            file.addProperty("file_path", server.baseUrl() + FILES + latest.fileName);
            file.addProperty("file_size", latest.data.length);
            file.addProperty("file_md5", latest.md5);
            body.add("full_package", file);
        }
        return Reply.json(200, body);
    }

    /** HEAD of a file: its length and byte-range support, as a downloader asks before splitting. */
    private synchronized Reply size(Call call) throws Failure {
        Release r = files.get(call.path.substring(FILES.length()));
        if (r == null) {
            throw new Failure(404, "not_found", "No such firmware file.");
        }
        return new Reply(200, "application/octet-stream", new byte[0])
                .header("Accept-Ranges", "bytes")
                .header("Content-Length", String.valueOf(r.data.length));
    }

    private synchronized Reply download(Call call) throws Failure {
        Release r = files.get(call.path.substring(FILES.length()));
        if (r == null) {
            throw new Failure(404, "not_found", "No such firmware file.");
        }
        int length = r.data.length;
        String range = call.header("Range");
        if (range == null) {
            return new Reply(200, "application/octet-stream", part(r, 0, length - 1)).header("Accept-Ranges", "bytes");
        }
        // "bytes=start-end" or "bytes=start-": one range, as split downloaders send.
        int start;
        int end;
        try {
            // A suffix range such as "bytes=-500" leaves parts[0] empty, fails to parse and gets
            // 416 here. HTTP defines it as the last 500 bytes of the file.
            String[] parts = range.replace("bytes=", "").trim().split("-", -1);
            start = Integer.parseInt(parts[0].trim());
            end = parts[1].trim().isEmpty() ? length - 1 : Math.min(Integer.parseInt(parts[1].trim()), length - 1);
        } catch (RuntimeException e) {
            start = -1;
            end = -1;
        }
        if (start < 0 || start >= length || end < start) {
            return new Reply(416, "application/octet-stream", new byte[0]).header("Content-Range", "bytes */" + length);
        }
        return new Reply(206, "application/octet-stream", part(r, start, end))
                .header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + start + "-" + end + "/" + length);
    }

    /** Bytes start..end of the file; the part holding its first byte is damaged once after corruptNext. */
    private byte[] part(Release r, int start, int end) {
        byte[] b = Arrays.copyOfRange(r.data, start, end + 1);
        if (start == 0 && corrupt.remove(r.deviceType)) b[0] ^= 0x01;
        return b;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
