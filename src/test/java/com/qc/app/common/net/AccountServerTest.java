package com.qc.app.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.nortetia.roav.network.OkHttpRequestService;
import com.nortetia.roav.network.RequestCallback;
import com.qc.app.common.event.EmptyRequest;
import com.qc.app.common.event.LoginResponse;
import com.zenvaria.app.roav.fmplayer.account.event.RetrievePasswordRequest;
import com.zenvaria.app.roav.fmplayer.account.event.SignUpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.StandInServer;

/**
 * The account server's rules, reached through the app's account client (AccountHttpEngine,
 * OkHttpRequestService) and read with its AccountResponse / ResponseError.
 */
public class AccountServerTest {

    private static final Gson GSON = new Gson();
    private StandInServer server;
    private final OkHttpRequestService service = new OkHttpRequestService(AccountHttpEngine.getInstance());

    @Before
    public void startServer() throws IOException {
        server = StandInServer.start(0, "test-app", "test-key");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Map<String, String> credentials(String email, String password) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        body.put("country_code", "us");
        return body;
    }

    /** Sends like AccountRequestBuilder: identity headers, token if given, JSON body. */
    private AccountResponse post(String path, Object body, String token) throws Exception {
        Request.Builder builder = new Request.Builder()
                .url(server.baseUrl() + path)
                .addHeader("X-Application-Name", "test-app")
                .addHeader("X-Application-Key", "test-key")
                .post(RequestBody.create(MediaType.parse("application/json"), GSON.toJson(body)));
        if (token != null) {
            builder.addHeader("X-Application-Token", token);
        }
        CompletableFuture<AccountResponse> result = new CompletableFuture<>();
        service.sendRequest(builder.build(), new RequestCallback() {
            @Override
            public void onSuccess(Response response) {
                try (Response r = response) {
                    result.complete(new AccountResponse(GSON, r.code(), r.body().string()));
                } catch (IOException e) {
                    result.completeExceptionally(e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                result.completeExceptionally(throwable);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    private static ResponseError error(AccountResponse response, int code) {
        assertEquals(code, response.code());
        return response.getOrigin(ResponseError.class);
    }

    @Test
    public void registerLoginDeleteThenLoginFails() throws Exception {
        SignUpResponse signUp = post("registrations/", credentials("ann@example.com", "secret123"), null)
                .getIgnoreOutside(SignUpResponse.class);
        assertTrue(signUp.isValid());

        LoginResponse login = post("sessions/", credentials("ann@example.com", "secret123"), null)
                .getIgnoreOutside(LoginResponse.class);
        assertTrue(login.isValid());
        assertEquals(signUp.user_id, login.user_id);
        assertNotEquals(signUp.auth_token, login.auth_token);

        assertEquals("wrong_password",
                error(post("sessions/", credentials("ann@example.com", "wrong-pass"), null), 401).err_code);
        assertEquals("invalid_token",
                error(post("registrations/destroy_user", new EmptyRequest(), "not-a-token"), 401).err_code);

        assertEquals(200, post("registrations/destroy_user", new EmptyRequest(), login.auth_token).code());

        ResponseError gone = error(post("sessions/", credentials("ann@example.com", "secret123"), null), 404);
        assertEquals("user_not_found", gone.err_code);
        assertEquals(404, gone.http_code);
    }

    @Test
    public void forgetPasswordOnlyForKnownEmail() throws Exception {
        post("registrations/", credentials("bob@example.com", "secret123"), null);

        assertEquals(200, post("users/forget_password", new RetrievePasswordRequest("bob@example.com"), null).code());
        assertEquals("user_not_found",
                error(post("users/forget_password", new RetrievePasswordRequest("eve@example.com"), null), 404).err_code);
    }
}
