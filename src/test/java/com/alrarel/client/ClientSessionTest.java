package com.alrarel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarel.client.api.common.StartSessionResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.InvalidPhoneNumber;
import com.alrarel.client.api.member.Register;
import com.alrarel.client.api.member.RegisterResponse;
import com.alrarel.stubserver.StubServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The client as the app joins it, against the stand-in of backend A on 127.0.0.1:18080. */
@RunWith(RobolectricTestRunner.class)
public class ClientSessionTest {

    private final AtomicReference<StartSessionResponse> session = new AtomicReference<>();
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private Client client;

    @Before
    public void startSession() throws Exception {
        StubServer.start();
        ClientFactory.setInstance(null);
        client = ClientFactory.getAndroidClient(RuntimeEnvironment.getApplication(), "http://127.0.0.1", 18080,
                null, null, null, null, null, null,
                new Client.ReadyCallback() {
                    @Override public void onReady(StartSessionResponse response) { session.set(response); }
                    @Override public void onFailure(AlraRelError error) { }
                },
                null, error -> { }, null, null, () -> { }, null);
        await(session);
        assertEquals(session.get().getSessionId(), client.getSessionId());
    }

    @After
    public void stop() {
        ClientFactory.setInstance(null);
        StubServer.stop();
    }

    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ref.get() == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("no answer within 10 s", ref.get());
    }

    private AlraRelRequest<?> register(String phone) throws Exception {
        AlraRelRequest<?> request = new AlraRelRequest<>(
                new Register(client.getSessionId(), phone, "secret1", "IN", "en", client.getDeviceInfo(), null, new HashMap<String, Object>()),
                response -> answer.set(response.getApiResponse()),
                answer::set);
        client.handle(request);
        await(answer);
        return request;
    }

    @Test
    public void registerGoesOutSignedAndGzippedAndItsAnswerIsParsed() throws Exception {
        AlraRelRequest<?> request = register("98765 43210");

        Map<String, String> sent = request.getReferenceToVolleyRequest().getHeaders();
        assertEquals("base64-gzip", sent.get("Request-encoding"));
        assertTrue(sent.get("alraRel-ts").matches("\\d+\\.\\d+"));
        assertTrue("answer: " + answer.get(), answer.get() instanceof RegisterResponse);
        RegisterResponse response = (RegisterResponse) answer.get();
        assertNull(response.getError());
        assertEquals("+919876543210", response.getPhoneNumber());
        assertTrue(response.getMemberId().matches("m\\d+"));
        assertNotNull(response.getConfirmationToken());
    }

    @Test
    public void tooShortNumberComesBackAsInvalidPhoneNumber() throws Exception {
        register("123");

        assertTrue("answer: " + answer.get(), answer.get() instanceof InvalidPhoneNumber);
        assertEquals("InvalidPhoneNumber", ((InvalidPhoneNumber) answer.get()).getErrorType());
        assertEquals("123", ((InvalidPhoneNumber) answer.get()).getPhoneNumber());
    }
}
