/*
 * Runs the identity-token handshake for the messaging client. A challenge nonce is sent to the
 * app's server, and the token it returns is handed to the manager to answer the challenge. The SDK
 * then reports success, error or deauthentication through the other callbacks, and each stage
 * records a count under the messaging authentication keys. A successful login also updates the
 * manager and posts an authenticated event on the application bus.
 */
package com.alrarel.app.utilities.messenger;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.messenger.layer_messenger.AuthenticateLayerMessenger;
import com.alrarel.client.api.messenger.layer_messenger.AuthenticateLayerMessengerResponse;

/**
 * Answers Layer authentication challenges with an identity token from the alraRel server and counts
 * each stage. Every outcome except the challenge itself clears the manager's authenticating flag.
 */
public class LayerMessengerAuthenticationListener implements LayerAuthenticationListener {


    private AlraRelApplication alraRelApplication;
    /**
     * The shared manager whose authenticating flag these callbacks clear.
     */
    private LayerMessengerManager layerMessengerManager;

    public LayerMessengerAuthenticationListener(AlraRelApplication application, LayerMessengerManager manager) {
        this.alraRelApplication = application;
        this.layerMessengerManager = manager;
    }

    @Override
    public void onAuthenticationChallenge(LayerClient client, String nonce) {
        // The nonce from the SDK goes to the server, which returns the identity token for it.
        AlraRelRequest authenticationRequest = new AlraRelRequest(new AuthenticateLayerMessenger(nonce), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                // The response is cast straight to the authentication response type.
                AuthenticateLayerMessengerResponse authenticateResponse = (AuthenticateLayerMessengerResponse)response.getApiResponse();
                String identityToken = authenticateResponse.getIdentityToken();
                // The flag stays set here because the SDK still has to accept the token and report
                // the outcome through a later callback.
                layerMessengerManager.answerAuthenticationChallenge(identityToken);
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getResources().getString(R.string.k2_messaging),
                        alraRelApplication.getResources().getString(R.string.k3_authentication),
                        alraRelApplication.getResources().getString(R.string.k4_authentication_challenge),
                        alraRelApplication.getResources().getString(R.string.k5_success));
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                // A failed server call ends this attempt: the manager is told, and the flag is
                // cleared before the failure is counted.
                layerMessengerManager.onFailedAuthentication();
                layerMessengerManager.setIsAuthenticating(false);
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getResources().getString(R.string.k2_messaging),
                        alraRelApplication.getResources().getString(R.string.k3_authentication),
                        alraRelApplication.getResources().getString(R.string.k4_authentication_challenge),
                        alraRelApplication.getResources().getString(R.string.k5_fail));
            }
        });
        // The server-call count is recorded as soon as the request is handed off, separately from
        // the success or fail count recorded in its callbacks.
        alraRelApplication.logAndHandleAPIRequest(authenticationRequest);
        alraRelApplication.getAlraRelClient().count(alraRelApplication.getResources().getString(R.string.k2_messaging),
                alraRelApplication.getResources().getString(R.string.k3_authentication),
                alraRelApplication.getResources().getString(R.string.k4_authentication_challenge),
                alraRelApplication.getResources().getString(R.string.k5_server_call));
    }

    @Override
    public void onAuthenticated(LayerClient client, String userID) {
        // The manager is updated and the bus event posted before the flag is cleared; the count
        // carries the authenticated user id.
        layerMessengerManager.onAuthenticated();
        notifyMessagingAuthenticationListeners();
        layerMessengerManager.setIsAuthenticating(false);
        alraRelApplication.getAlraRelClient().count(alraRelApplication.getResources().getString(R.string.k2_messaging),
                alraRelApplication.getResources().getString(R.string.k3_authentication),
                alraRelApplication.getResources().getString(R.string.k4_success), userID);
    }

    @Override
    public void onAuthenticationError(LayerClient layerClient, LayerException e) {
        // The exception's string form becomes the count label.
        layerMessengerManager.setIsAuthenticating(false);
        alraRelApplication.getAlraRelClient().count(alraRelApplication.getResources().getString(R.string.k2_messaging),
                alraRelApplication.getResources().getString(R.string.k3_authentication),
                alraRelApplication.getResources().getString(R.string.k4_error),
                e.toString());
    }

    @Override
    public void onDeauthenticated(LayerClient client) {
        layerMessengerManager.setIsAuthenticating(false);
        alraRelApplication.getAlraRelClient().count(alraRelApplication.getResources().getString(R.string.k2_messaging),
                alraRelApplication.getResources().getString(R.string.k3_authentication),
                alraRelApplication.getResources().getString(R.string.k4_deauthenticated));;
    }

    /**
     * Posts a LayerClientAuthenticated event on the application's event bus for any subscribers.
     */
    public void notifyMessagingAuthenticationListeners(){
        this.alraRelApplication.getBus().post(new OttoEvents.LayerClientAuthenticated());
    }
}
