package com.alrarel.client;

import android.content.Context;
import android.os.Bundle;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.impl.VolleyAlraRelRequestHandler;

/**
 * Keeps one Client for the whole process.
 */
public class ClientFactory {

    private static Client instance;

    /**
     * Replaces the shared instance. getAndroidClient returns a client set here as it is, without
     * calling configure.
     */
    public static void setInstance(Client client){
        instance = client;
    }

    /**
     * @param context       The application context
     * @param domain        The api host
     * @param port          The api port
     * @param apiVersion    The name of the api version; the latest one is used if it is unknown
     * @param authToken     The auth token
     * @param sessionId     The session identifier
     * @param deviceHash    The previously stored hash of the device info
     * @param pcid          The pcid determined by the host application
     * @param gcmRegistrationId The known GCM registration id, if any
     * @param readyCallback The callback that runs once the library is ready to serve requests
     * @param preProcess    The pre-process callback
     * @param defaultAlraRelErrorHandler
     * @param authFailedCallback        The callback that runs on unauthorized status code encounter
     * @param updateRequiredCallback    The callback that runs when an update is required
     * @param missingAuthHandler        Called when an authorized request is made without an auth token
     * @param apiParams     Extra parameters sent when starting the session
     * @return an instance     of the alraRel client
     */
    public static Client getAndroidClient(final Context context, final String domain,
                                          final Integer port, final String apiVersion,
                                          final String authToken, final String sessionId,
                                          final Integer deviceHash, final String pcid,
                                          final String gcmRegistrationId,
                                          final Client.ReadyCallback readyCallback,
                                          final Client.ProcessCallback preProcess,
                                          final Client.DefaultAlraRelErrorHandler defaultAlraRelErrorHandler,
                                          final AlraRelResponse.UnauthorizedCallback authFailedCallback,
                                          final AlraRelResponse.UpdateRequiredCallback updateRequiredCallback,
                                          final Client.MissingAuthHandler missingAuthHandler,
                                          final Bundle apiParams) {
        // Once an instance exists every argument is ignored, so later calls cannot change the
        // host, tokens or callbacks.
        Client client = instance;

        if (client == null) {
            ApiRequest.APIVersion version = ApiRequest.APIVersion.latest();
            // A null or unknown name makes valueOf throw, which leaves the latest version in
            // place.
            try {
                version = ApiRequest.APIVersion.valueOf(apiVersion);
            } catch (Exception e) {
            }

            AlraRelRequestHandler handler = new VolleyAlraRelRequestHandler(domain, port, version,
                    defaultAlraRelErrorHandler);
            client = new Client(handler);
            // configure returns before the session starts, so the instance is stored and returned
            // while its requests are still being queued.
            client.configure(context, authToken, sessionId, deviceHash, pcid,
                    gcmRegistrationId, readyCallback, preProcess,
                    authFailedCallback, updateRequiredCallback,
                    missingAuthHandler, apiParams);

            // NOTE: register client with the ClientFactory, so we can grab it later.
            ClientFactory.setInstance(client);
        }

        return client;
    }

}
