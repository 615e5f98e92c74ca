package com.ralvonix.apiclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvonix.apiclient.api.exceptions.InvalidSignature;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signed request sent through JanaApiClient to a server on 127.0.0.1 that checks the signature. */
@RunWith(RobolectricTestRunner.class)
public class JanaApiClientTest {

    static class EchoResponse extends ApiResponse2 {
        EchoResponse(Response response) { super(response); }
    }

    static class EchoRequest extends SignedRequest<EchoResponse> {
        EchoRequest(String phone) { putParam("phone", phone); }
        @Override protected String getEndpoint() { return "echo"; }
        @Override protected EchoResponse parseResponse(Response response) { return new EchoResponse(response); }
    }

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/echo", exchange -> {
            try {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String signature = (String) body.remove("signature");
                List<String> keys = new ArrayList<>();
                body.keys().forEachRemaining(keys::add);
                Collections.sort(keys);
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                for (String key : keys) {
                    digest.update(key.getBytes(StandardCharsets.UTF_8));
                    digest.update(String.valueOf(body.get(key)).getBytes(StandardCharsets.UTF_8));
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest()) hex.append(String.format("%02x", b));
                JSONObject answer = hex.toString().equals(signature)
                        ? new JSONObject().put("echo", body.getString("phone") + "/" + exchange.getRequestHeaders().getFirst("User-Agent"))
                        : new JSONObject().put("error", new JSONObject().put("name", "InvalidSignatureException"));
                byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private JanaApiClient client() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        return JanaApiClient.create(base, "device-1", "test_app", 7, false, RuntimeEnvironment.getApplication());
    }

    @Test
    public void signedRequestIsAcceptedAndItsAnswerParsed() {
        EchoResponse response = client().execute(new EchoRequest("+15550100")).getResponse();
        assertTrue(response.isSuccess());
        assertEquals("+15550100/test_app/7", response.getValue(String.class, "echo"));
    }

    @Test
    public void badSignatureIsParsedIntoItsError() {
        EchoRequest request = new EchoRequest("+15550100") {
            @Override public RequestBody createRequestBody() {
                super.createRequestBody();
                putParam("phone", "+15550199");
                return RequestBody.create(MediaType.parse("application/json"), toJson().toString());
            }
        };
        EchoResponse response = client().execute(request).getResponse();
        assertTrue(response.getError() instanceof InvalidSignature);
    }
}
