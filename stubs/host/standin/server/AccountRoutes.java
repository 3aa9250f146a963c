/*
 * Stand-in for the account server (part of StandInServer). Own code, written from the app's
 * account request/response classes (LoginRequest, SignUpRequest, ThirdLoginRequest,
 * RetrievePasswordRequest, LoginResponse, SignUpResponse, ResponseError) and AccountRequestBuilder's
 * headers. Keeps users and session tokens in memory.
 */
package standin.server;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.Failure;
import standin.server.StandInServer.Reply;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountRoutes {

    /** How long a session token is valid (setting roav.token.lifetime, in seconds). */
    static final Duration TOKEN_LIFETIME = Duration.ofSeconds(Long.getLong("roav.token.lifetime", Duration.ofDays(30).getSeconds()));

    private final String appName;
    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private int lastUserId;

    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Provider stand-in: access tokens handed out for a third-party sign-in, by "party token". */
    private final Map<String, String> thirdPartyEmails = new HashMap<>();
    /** Google provider stand-in: server auth codes not yet traded for an access token, by code. */
    private final Map<String, String> googleAuthCodes = new HashMap<>();

    private static final class User {
        final String id;
        final String email;
        /** Null for an account made by a third-party sign-in. */
        final String password;

        User(String id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    private static final class Session {
        final User user;
        final Instant expiresAt;

        Session(User user, Instant expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    /** Bodies as the app sends them. */
    static final class Credentials {
        String email;
        String password;
    }

    static final class ThirdPartyLogin {
        String third_party;
        String access_token;
    }

    /** Body of a successful sign-in or sign-up, under "data". */
    static final class SessionData {
        String user_id;
        String email;
        String auth_token;
        String token_expires_at;
        String nick_name;
    }

    AccountRoutes(StandInServer server, String appName, String appKey) {
        this.appName = appName;
        this.appKey = appKey;
        server.route("POST", "sessions/", this::login);
        server.route("POST", "third_party_sessions/", this::thirdPartyLogin);
        server.route("POST", "registrations/", this::register);
        server.route("POST", "users/forget_password", this::forgetPassword);
        server.route("POST", "registrations/destroy_user", this::destroyUser);
        server.route("POST", "oauth2/v4/token", this::googleToken);
    }

    /**
     * The provider side of a Facebook/Google sign-in: returns an access token that
     * third_party_sessions/ accepts for this party ("facebook" or "google") as the given e-mail.
     */
    public synchronized String issueThirdPartyToken(String thirdParty, String email) {
        String token = newToken();
        thirdPartyEmails.put(thirdParty + " " + token, email);
        return token;
    }

    /** The Google sign-in side: a one-time server auth code for the given e-mail. */
    public synchronized String issueGoogleAuthCode(String email) {
        String code = newToken();
        googleAuthCodes.put(code, email);
        return code;
    }

    /**
     * Google's token endpoint (AppConfig.GOOGLE_TOKEN_URL): trades a server auth code, sent as a
     * form with grant_type=authorization_code, for an access token that third_party_sessions/
     * accepts for "google". A code is good once.
     */
    private synchronized Reply googleToken(Call call) throws Failure {
        Map<String, String> form = new HashMap<>();
        for (String pair : call.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // Only the authorization_code grant is accepted here. Google's token endpoint also takes
        // other grants, such as refresh_token.
        if (!"authorization_code".equals(form.get("grant_type"))) {
            throw new Failure(400, "unsupported_grant_type", "Only authorization_code is supported.");
        }
        // Only the code is checked here; client_id, client_secret and redirect_uri are never read.
        // Google's endpoint rejects a code exchange that lacks valid client credentials.
        String email = form.get("code") == null ? null : googleAuthCodes.remove(form.get("code"));
        if (email == null) {
            // The error goes out in Failure's form, as err_code plus error. Google's endpoint
            // sends the OAuth pair error and error_description instead.
            throw new Failure(400, "invalid_grant", "The auth code is unknown or was used.");
        }
        Map<String, Object> token = new HashMap<>();
        token.put("access_token", issueThirdPartyToken("google", email));
        token.put("token_type", "Bearer");
        token.put("expires_in", 3600);
        return Reply.json(200, token);
    }

    private void checkApplication(Call call) throws Failure {
        if (!appName.equals(call.header("X-Application-Name")) || !appKey.equals(call.header("X-Application-Key"))) {
            throw new Failure(401, "invalid_application", "Unknown application.");
        }
    }

    private static String required(String value, String name) throws Failure {
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(422, "invalid_params", "The " + name + " is missing.");
        }
        return value;
    }

    private synchronized Reply register(Call call) throws Failure {
        checkApplication(call);
        Credentials body = call.json(Credentials.class);
        String email = required(body.email, "e-mail");
        String password = required(body.password, "password");
        if (usersByEmail.containsKey(email)) {
            throw new Failure(422, "email_taken", "This e-mail is already registered.");
        }
        User user = new User(String.valueOf(++lastUserId), email, password);
        usersByEmail.put(email, user);
        return Reply.data(201, openSession(user));
    }

    private synchronized Reply login(Call call) throws Failure {
        checkApplication(call);
        Credentials body = call.json(Credentials.class);
        String email = required(body.email, "e-mail");
        String password = required(body.password, "password");
        User user = usersByEmail.get(email);
        if (user == null) {
            throw new Failure(404, "user_not_found", "No account is registered with this e-mail.");
        }
        if (!password.equals(user.password)) {
            throw new Failure(401, "wrong_password", "The password is wrong.");
        }
        return Reply.data(200, openSession(user));
    }

    private synchronized Reply thirdPartyLogin(Call call) throws Failure {
        checkApplication(call);
        ThirdPartyLogin body = call.json(ThirdPartyLogin.class);
        String party = required(body.third_party, "third_party");
        String token = required(body.access_token, "access_token");
        String email = thirdPartyEmails.get(party + " " + token);
        if (email == null) {
            throw new Failure(401, "invalid_third_party_token", "The " + party + " sign-in could not be verified.");
        }
        User user = usersByEmail.get(email);
        if (user == null) {
            user = new User(String.valueOf(++lastUserId), email, null);
            usersByEmail.put(email, user);
        }
        return Reply.data(200, openSession(user));
    }

    private synchronized Reply forgetPassword(Call call) throws Failure {
        checkApplication(call);
        Credentials body = call.json(Credentials.class);
        String email = required(body.email, "e-mail");
        if (!usersByEmail.containsKey(email)) {
            throw new Failure(404, "user_not_found", "No account is registered with this e-mail.");
        }
        Map<String, String> data = new HashMap<>();
        data.put("result", "A password reset e-mail has been sent to " + email + ".");
        return Reply.data(200, data);
    }

    private synchronized Reply destroyUser(Call call) throws Failure {
        checkApplication(call);
        String token = call.header("X-Application-Token");
        Session session = token == null ? null : sessions.get(token);
        if (session == null || !Instant.now().isBefore(session.expiresAt)) {
            throw new Failure(401, "invalid_token", "Please sign in again.");
        }
        User user = session.user;
        usersByEmail.remove(user.email);
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().user == user) {
                it.remove();
            }
        }
        return Reply.data(200, new HashMap<String, String>());
    }

    private SessionData openSession(User user) {
        String token = newToken();
        Instant expiresAt = Instant.now().plus(TOKEN_LIFETIME);
        sessions.put(token, new Session(user, expiresAt));
        SessionData data = new SessionData();
        data.user_id = user.id;
        data.email = user.email;
        data.auth_token = token;
        data.token_expires_at = String.valueOf(expiresAt.toEpochMilli()); // as the app reads it: ms since 1970
        int at = user.email.indexOf('@');
        data.nick_name = at > 0 ? user.email.substring(0, at) : user.email;
        return data;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
