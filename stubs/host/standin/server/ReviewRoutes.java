/*
 * Stand-in for the review and campaign server (part of StandInServer). Own code, written from
 * com.nortetia.roav.review: ReviewNetCenter's paths and headers, the request classes' JSON keys
 * and the response classes (BaseCheckResponse, AppReviewCheckResponse, CampaignCheckResponse,
 * CampaignGetListResponse). Users are told apart by the "openudid" header (the phone's ANDROID_ID).
 * Campaigns are published through addCampaign (by the start command or a test).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ReviewRoutes {

    /** After a review prompt was recorded, the same user is not prompted again for this long. */
    static final Duration PUSH_INTERVAL = Duration.ofDays(7);

    private static final String PREFIX = "v1/roav/review/";

    private final Map<String, Instant> lastReviewPush = new HashMap<>();
    private final Map<String, JsonObject> campaigns = new LinkedHashMap<>();
    /** Campaign names each user has been shown, by openudid. */
    private final Map<String, Set<String>> seenCampaigns = new HashMap<>();

    /** Request body keys the routes read (see CampaignRecordRequest). */
    static final class RecordBody {
        String campaign_name;
    }

    ReviewRoutes(StandInServer server) {
        server.route("POST", PREFIX + "app_push_check", this::appPushCheck);
        server.route("POST", PREFIX + "app_push_record", this::appPushRecord);
        server.route("POST", PREFIX + "campaign_push_check_request", this::campaignCheck);
        server.route("POST", PREFIX + "campaign_push_record", this::campaignRecord);
        server.route("POST", PREFIX + "get_campaign_activity_list", this::campaignList);
    }

    /** Publishes a campaign; picUrl and urlEx may be null. */
    public synchronized void addCampaign(String name, String title, String description, String url, String picUrl, String urlEx) {
        JsonObject c = new JsonObject();
        c.addProperty("campaign_name", name);
        c.addProperty("title", title);
        c.addProperty("description", description);
        c.addProperty("url", url);
        c.addProperty("pic_url", picUrl);
        c.addProperty("url_ex", urlEx);
        campaigns.put(name, c);
    }

    private static JsonObject result(boolean ok, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("res_code", ok ? 1 : 0);
        body.addProperty("message", message);
        return body;
    }

    private static String user(Call call) {
        String id = call.header("openudid");
        return id == null || id.isEmpty() ? null : id;
    }

    private static Reply noUser() {
        return Reply.json(200, result(false, "The openudid header is missing."));
    }

    private synchronized Reply appPushCheck(Call call) {
        String user = user(call);
        if (user == null) {
            return noUser();
        }
        Instant last = lastReviewPush.get(user);
        JsonObject body = result(true, "ok");
        body.addProperty("is_pushable", last == null || !Instant.now().isBefore(last.plus(PUSH_INTERVAL)));
        return Reply.json(200, body);
    }

    private synchronized Reply appPushRecord(Call call) {
        String user = user(call);
        if (user == null) {
            return noUser();
        }
        lastReviewPush.put(user, Instant.now());
        return Reply.json(200, result(true, "ok"));
    }

    private synchronized Reply campaignCheck(Call call) {
        String user = user(call);
        if (user == null) {
            return noUser();
        }
        Set<String> seen = seenCampaigns.getOrDefault(user, new HashSet<>());
        JsonArray list = new JsonArray();
        for (JsonObject c : campaigns.values()) {
            if (!seen.contains(c.get("campaign_name").getAsString())) {
                list.add(c);
            }
        }
        JsonObject body = result(true, "ok");
        body.add("list", list);
        return Reply.json(200, body);
    }

    private synchronized Reply campaignRecord(Call call) throws StandInServer.Failure {
        String user = user(call);
        if (user == null) {
            return noUser();
        }
        String name = call.json(RecordBody.class).campaign_name;
        if (name == null || !campaigns.containsKey(name)) {
            return Reply.json(200, result(false, "Unknown campaign: " + name));
        }
        seenCampaigns.computeIfAbsent(user, k -> new HashSet<>()).add(name);
        return Reply.json(200, result(true, "ok"));
    }

    private synchronized Reply campaignList(Call call) {
        String user = user(call);
        if (user == null) {
            return noUser();
        }
        Set<String> seen = seenCampaigns.getOrDefault(user, new HashSet<>());
        JsonArray list = new JsonArray();
        for (JsonObject c : campaigns.values()) {
            JsonObject item = c.deepCopy();
            item.addProperty("is_read", seen.contains(c.get("campaign_name").getAsString()) ? "true" : "false");
            list.add(item);
        }
        JsonObject body = result(true, "ok");
        body.add("list", list);
        return Reply.json(200, body);
    }
}
