/*
 * Client is an Android API client that opens a server session, holds ordinary requests until that
 * session has started, and sends small tracking calls in batches. configure collects device data,
 * stores its hash, reads the app version, starts an Advertising ID and GCM lookup in the
 * background, and sends the start-session request with retries. When the session starts,
 * clientReady sets mReady, wakes waitForReady callers, sends every queued request in order, and
 * starts a 10-second flush of mBatchedRequests. handle sends a request or queues it depending on
 * mReady. handleAsync only adds to the batch queue. handleAlrarelRequest adds the auth token,
 * pcid, version and session id just before each send.
 */
package com.alrarel.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.Request;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.AuthorizedApiRequest;
import com.alrarel.client.api.BatchableApiRequest;
import com.alrarel.client.api.common.BatchedPredictorTracking;
import com.alrarel.client.api.common.BatchedRequest;
import com.alrarel.client.api.common.Count;
import com.alrarel.client.api.common.StartSession;
import com.alrarel.client.api.common.StartSessionResponse;
import com.alrarel.client.api.common.TrackExperimentVariant;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.Logout;
import com.alrarel.client.api.member.SaveDeviceInfo;
import com.alrarel.client.model.DeviceInfo;
import com.alrarel.client.utils.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Client {

    private static final String TAG = "Client";
    private Context mContext;
    private DeviceInfo mDeviceInfo;
    private String mAuthToken;
    private String mConfToken;
    private String mGcmRegistrationId;
    private String mKrakenVersion;
    private String mSessionId;
    /**
     * Hash of the device info that was last reported. updateDeviceData compares against it to
     * decide whether SaveDeviceInfo must be sent again.
     */
    private Integer mDeviceHash;
    private String mPcid;
    private Bundle mApiParams;
    private AlraRelRequestHandler mHandler;
    private AlraRelResponse.UnauthorizedCallback mAuthFailedCallback;
    private AlraRelResponse.UpdateRequiredCallback mUpdateReqiredCallback;
    /**
     * False until the start-session response arrives. handle reads it to choose between sending a
     * request and queuing it.
     */
    private boolean mReady;
    /**
     * Requests made before the session started. clientReady sends them in insertion order and then
     * empties the list. Each failed start attempt can call their error callbacks.
     */
    private List<AlraRelRequest> mRequestsBeforeReady = new ArrayList<AlraRelRequest>();
    /**
     * A concurrent queue, so handleAsync can add items while the scheduler thread drains it in
     * flushBatchedCalls.
     */
    private ConcurrentLinkedQueue<BatchableApiRequest> mBatchedRequests = new ConcurrentLinkedQueue<BatchableApiRequest>();
    /**
     * A single scheduler thread, so batch flushes never overlap.
     */
    private ScheduledThreadPoolExecutor mScheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
    /**
     * Lock and wait/notify object shared by notifyReady and waitForReady.
     */
    private ClientMonitor clientMonitor = new ClientMonitor();

    private String originalCountry;

    public static class ClientMonitor{}

    /**
     * onReady runs once, when the session starts. onFailure runs on every failed start attempt,
     * while retries go on.
     */
    public interface ReadyCallback {
        void onReady(StartSessionResponse startSessionResponse);

        void onFailure(AlraRelError alraRelError);
    }

    public Client(AlraRelRequestHandler handler) {
        this.mHandler = handler;
    }

    /**
     * Gap in seconds between the end of one batch flush and the start of the next.
     */
    private static final long BATCH_DELAY_SECS = 10L;
    /**
     * Wait in milliseconds before the first retry of a failed start-session call.
     */
    private static final long INITIAL_DELAY = 1000L;
    /**
     * Retry waits grow up to this cap of 600000 ms and then stay there.
     */
    private static final long RETRY_MAXIMUM_DELAY = TimeUnit.MINUTES.toMillis(10);

    private MissingAuthHandler missingAuthHandler;
    /**
     * Called instead of sending an authorized request when no auth token is set. That request is
     * then dropped.
     */
    public interface MissingAuthHandler {
        void handle();
    }


    /**
     * Runs on an AsyncTask background thread and writes the results into the shared mDeviceInfo.
     * configure calls startSession right after this returns, without waiting, so these fields are
     * set whenever the lookup finishes.
     */
    private void getGooglePlayServicesInfo(final Context context, final String gcmRegistrationId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mGcmRegistrationId = gcmRegistrationId;

                GoogleCloudMessaging gcm = null;
                // If the GCM instance cannot be obtained, gcm stays null. Registration is skipped,
                // but the advertising ID is still read.
                try {
                    gcm = GoogleCloudMessaging.getInstance(context);
                } catch (RuntimeException ignore) {
                }

                // All the listed exceptions end this block together. A failed advertising ID
                // lookup therefore also skips GCM registration.
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                    if (adInfo != null) {
                        mDeviceInfo.setAdvertisingId(adInfo.getId());
                        mDeviceInfo.setLimitedAdtrackingEnabled(adInfo.isLimitAdTrackingEnabled());
                    }

                    // Registers only when the caller passed no known registration ID. The project
                    // number comes from app resources.
                    if (gcm != null && Strings.isBlank(mGcmRegistrationId)) {
                        mGcmRegistrationId = gcm.register(context.getResources().getString(R.string.gcm_project_number));
                    }

                    if (!Strings.isBlank(mGcmRegistrationId)) {
                        mDeviceInfo.setGcmRegistrationId(mGcmRegistrationId);
                    }
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException |
                        SecurityException ignore) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }

        }.execute();
    }

    /**
     * Decides whether the server must learn about changed device data. For example, on first run
     * the stored hash is null, so equals is false: the new hash is kept and SaveDeviceInfo is
     * queued. If a stored 12345 matches the computed hash, nothing is sent.
     */
    private void updateDeviceData(String pcid) {
        mPcid = pcid;
        Integer calculatedDeviceHash = mDeviceInfo.hashCode();
        boolean equal = calculatedDeviceHash.equals(mDeviceHash);
        String oldPcid = null;

        if (!equal) {
            mDeviceHash = calculatedDeviceHash;
            oldPcid = mPcid;
        }

        // The hash and pcid are written into the device info whether or not anything changed.
        mDeviceInfo.setHashCode(mDeviceHash);
        mDeviceInfo.setPcid(mPcid);

        if (!equal) {
            // Called from configure before the session starts, so handle queues this request until
            // clientReady.
            AlraRelRequest deviceUpdate = new AlraRelRequest<>(
                    new SaveDeviceInfo(mSessionId, mPcid, oldPcid, mDeviceInfo),
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse alraRelResponse) {
                            Log.d(TAG, "Device info successfully updated");
                        }
                    },
                    new AlraRelResponse.ErrorResponseCallback() {
                        @Override
                        public void onErrorResponse(AlraRelError alraRelError) {
                            Log.d(TAG, "Device info updated failed updated");
                        }
                    });

            // Goes into the batch queue, which is only drained after the session starts.
            trackMajorDeviceFieldsOnUpdate();
            handle(deviceUpdate);
        }
    }

    /**
     * Turns null into the text "null", so the count keys built from device fields are never null.
     */
    public String nullToString(Object arg) {
        return arg == null ? "null" : arg.toString();
    }

    /**
     * Uses the count overload that takes session ID, first key and increment. The four device
     * identifiers follow as extra keys.
     */
    private void trackMajorDeviceFieldsOnUpdate() {
        count(getSessionId(), "client_device_update", 1,
                nullToString(mDeviceInfo.getAndroidId()),
                nullToString(mDeviceInfo.getAdvertisingId()),
                nullToString(mDeviceInfo.getDeviceId()),
                nullToString(mDeviceInfo.getSerial()));
    }

    /**
     * Builds the start-session request from the current session ID, API params and device info. On
     * success it takes the server's session ID and country, then calls clientReady. The process
     * hooks are called only when processCallback is not null.
     */
    private void startSession(final ReadyCallback readyCallback, final ProcessCallback processCallback) {
        AlraRelRequest startSession = new AlraRelRequest<>(new StartSession(mSessionId, mApiParams, mDeviceInfo),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse alraRelResponse) {
                        StartSessionResponse response = (StartSessionResponse) alraRelResponse.getApiResponse();

                        mSessionId = response.getSessionId();
                        originalCountry = response.getOriginalCountry();

                        clientReady(readyCallback, response);
                    }
                });

        startSession.setPreprocessors(new AlraRelRequest.RequestPreprocess() {
            @Override
            public void preprocess(AlraRelRequest alraRelRequest) {
                if (processCallback != null) {
                    processCallback.requestPreprocess(alraRelRequest);
                }
            }
        }, new AlraRelResponse.ResponsePreprocess() {
            @Override
            public void preprocess(AlraRelRequest alraRelRequest, AlraRelResponse alraRelResponse) {
                    if (processCallback != null) {
                        processCallback.responsePreprocess(alraRelRequest, alraRelResponse);
                    }
            }
        });

        startSession.setPostProcessors(new AlraRelResponse.ResponsePostProcess() {
            @Override
            public void postProcess(AlraRelRequest alraRelRequest, AlraRelResponse alraRelResponse) {
                if (processCallback != null) {
                    processCallback.responsePostprocess(alraRelRequest, alraRelResponse);
                }
            }
        });

        startSession.setTrack(true);
        // Goes through the retry path, which sends directly and so skips the mReady queue.
        // Otherwise this request would wait for itself.
        makeRetryRequestCall(startSession, readyCallback, INITIAL_DELAY, RETRY_MAXIMUM_DELAY);
    }

    /**
     * Uses the default first delay of 1000 ms and cap of 600000 ms.
     */
    public void makeRetryRequestCall(final AlraRelRequest alraRelRequest, ReadyCallback alraRelReadyCallback) {
        makeRetryRequestCall(alraRelRequest, alraRelReadyCallback, INITIAL_DELAY, RETRY_MAXIMUM_DELAY);
    }

    /**
     * Replaces the request's error callback with one that retries without a count limit. With the
     * defaults, the waits after each failure run 1000, 5000, 25000, 125000, then 600000 ms. The
     * next step would be 625000, so the cap holds from there on.
     */
    public void makeRetryRequestCall(
            final AlraRelRequest alraRelRequest,
            final ReadyCallback readyCallback,
            final long retryInterval,
            final long retryMaximumDelay) {
        final AlraRelResponse.ErrorResponseCallback errorResponseCallback =
                new AlraRelResponse.ErrorResponseCallback() {
                    @Override
                    public void onErrorResponse(AlraRelError error) {
                        Log.d(TAG,"startSession call failed. Retrying in " + retryInterval +
                                "ms ... ");
                        // Queued requests stay in the list after this call. A request that opted
                        // in can get one error callback per failed attempt and still be sent once
                        // the session starts.
                        if (mRequestsBeforeReady != null && !mRequestsBeforeReady.isEmpty()) {
                            for (AlraRelRequest req : mRequestsBeforeReady) {
                                if(req.isCallErrorCallbackOnStartSessionFail()){
                                    req.getErrorCallback().onErrorResponse(new AlraRelError());
                                }
                            }
                        }
                        // A new Timer is made for each retry. Its task cancels the timer, so each
                        // timer's thread ends after one run.
                        final Timer retryTimer = new Timer();
                        retryTimer.schedule(
                                new TimerTask() {
                                    @Override public void run() {
                                        retryTimer.cancel();
                                        long newRetryInterval = retryInterval * 5;
                                        if (newRetryInterval > retryMaximumDelay) {
                                            newRetryInterval = retryMaximumDelay;
                                        }
                                        makeRetryRequestCall(
                                                alraRelRequest, readyCallback, newRetryInterval, retryMaximumDelay);
                                    }
                                },
                                retryInterval);
                        // onFailure runs after the retry is scheduled, so it does not stop the
                        // retry.
                        if (readyCallback != null) {
                            readyCallback.onFailure(error);
                        }
                    }
                };
        // Any error callback set on the request beforehand is overwritten.
        alraRelRequest.setErrorCallback(errorResponseCallback);
        handleAlrarelRequest(alraRelRequest);
    }

    /**
     * notifyReady must run before the loop. handle then sends each request instead of adding it
     * back to the list being iterated. The ready callback runs before queued requests go out.
     */
    private void clientReady(ReadyCallback readyCallback, StartSessionResponse response) {
        notifyReady();
        if (readyCallback != null) {
            readyCallback.onReady(response);
        }
        //Sending unprocessed AlrarelRequests to backend
        for (AlraRelRequest req : mRequestsBeforeReady) {
            handle(req);
        }
        mRequestsBeforeReady.clear();
        // Flushing starts only here, so batched calls wait until the session exists.
        startBatchedRequestSender();
    }

    /**
     * The first flush runs at once, then 10 seconds after each flush ends. Under
     * ScheduledExecutorService rules, an exception thrown from the task stops later runs.
     */
    private void startBatchedRequestSender() {
        mScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                flushBatchedCalls();
            }
        }, 0, BATCH_DELAY_SECS, TimeUnit.SECONDS);
    }

    /**
     * Hooks that startSession wraps around the start-session request.
     */
    public interface ProcessCallback {
        public void responsePreprocess(AlraRelRequest alraRelRequest, AlraRelResponse alraRelResponse);

        public void requestPreprocess(AlraRelRequest alraRelRequest);

        public void responsePostprocess(AlraRelRequest alraRelRequest, AlraRelResponse alraRelResponse);
    }

    /**
     * Drains everything queued, including items added during the drain, into one batched request.
     * An empty queue sends nothing. The session ID is read before the drain.
     */
    private void flushBatchedCalls() {
        BatchedRequest batchedRequest = new BatchedRequest(getSessionId());
        if (mBatchedRequests.isEmpty()) {
            return;
        }

        BatchableApiRequest nextRequest;

        while ((nextRequest = mBatchedRequests.poll()) != null) {
            batchedRequest.addToBatch(nextRequest);
        }

        // Goes through handle at low priority. Its callbacks only write to the log.
        AlraRelRequest request = new AlraRelRequest<>(batchedRequest,
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse alraRelResponse) {
                        Log.d(TAG, "Batched Request Successful");
                    }
                }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError alraRelError) {
                Log.d(TAG, "Batched Request Failed");
            }
        });

        request.setPriority(Request.Priority.LOW);
        request.setCallbackInBackground(false);
        handle(request);
    }

    /**
     * Configures the client and starts a session.
     *
     * @param context         Application context
     * @param authToken       The auth token
     * @param sessionId       This could be the authToken, or an sessionId. It shall be used in
     *                        most API calls
     * @param deviceHash      The previously stored hash of the device info
     * @param pcid            The precalculated pcid.
     * @param gcmRegistrationId The known GCM registration id, if any
     * @param readyCallback   Called once the session has started or when starting it fails
     */
    public void configure(final Context context, String authToken, String sessionId,
                          Integer deviceHash, final String pcid, final String gcmRegistrationId,
                          final ReadyCallback readyCallback, final ProcessCallback processCallback,
                          final AlraRelResponse.UnauthorizedCallback authFailedCallback,
                          final AlraRelResponse.UpdateRequiredCallback updateRequiredCallback,
                          final MissingAuthHandler missingAuthHandler,
                          final Bundle apiParams) {
        // These system services feed the DeviceInfo constructor.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // mSessionId and mDeviceInfo must be set before updateDeviceData, which builds
        // SaveDeviceInfo from them.
        this.mSessionId = sessionId;
        this.mDeviceHash = deviceHash;
        this.mContext = context;
        this.mAuthFailedCallback = authFailedCallback;
        this.mUpdateReqiredCallback = updateRequiredCallback;
        this.mDeviceInfo = new DeviceInfo(telephonyManager, wifiManager, context.getContentResolver());
        updateDeviceData(pcid);

        // Setting the token after updateDeviceData is fine, because handleAlrarelRequest reads
        // mAuthToken only when a request is sent.
        this.mAuthToken = authToken;
        this.missingAuthHandler = missingAuthHandler;

        this.mApiParams = apiParams;

        // Must come before startSession, because handleAlrarelRequest puts mKrakenVersion on every
        // request it sends.
        setKrakenVersion(context);
        getGooglePlayServicesInfo(context, gcmRegistrationId);

        startSession(readyCallback, processCallback);
    }

    /**
     * Builds "versionName_versionCode", for example "2.3_45". If the package cannot be found, it
     * keeps the empty string.
     */
    private void setKrakenVersion(Context context) {
        String version = "";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName + "_" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // version is not changed upon exception
        }

        mKrakenVersion = version;
    }

    /**
     * Final step before the handler for every request. It sets the update callback, checks and
     * adds auth for AuthorizedApiRequest types, then puts the shared fields on the request.
     */
    private void handleAlrarelRequest(AlraRelRequest alraRelRequest){
        ApiRequest requestObj = alraRelRequest.getRequest();
        alraRelRequest.setUpddateRequiredCallback(this.mUpdateReqiredCallback);
        if (AuthorizedApiRequest.class.isAssignableFrom(requestObj.getClass())) {
            // Logout may go out without a token. Any other authorized request with a blank token
            // goes to missingAuthHandler and is never sent, so none of its callbacks run.
            if (Strings.isBlank(this.mAuthToken) && !(alraRelRequest.getRequest() instanceof Logout)) {
                missingAuthHandler.handle();
                return;
            }

            ((AuthorizedApiRequest) requestObj).setAuthToken(this.mAuthToken);
            alraRelRequest.setUnauthorizedCallback(this.mAuthFailedCallback);
        }

        requestObj.setAndroidVersion(Build.VERSION.RELEASE);
        requestObj.setPcid(mPcid);
        requestObj.setSessionType("kraken");
        requestObj.setKrakenVersion(mKrakenVersion);
        // The session ID is read at send time, so a request queued earlier carries the ID set by
        // the start-session response or by setAuthToken.
        requestObj.setSessionId(getSessionId());
        mHandler.processRequest(this.mContext, alraRelRequest);
    }

    /**
     * Before the session starts, requests are kept in order. clientReady sends them later.
     */
    public void handle(AlraRelRequest alraRelRequest){
        if(mReady){
            handleAlrarelRequest(alraRelRequest);
        } else {
            mRequestsBeforeReady.add(alraRelRequest);
        }
    }

    /**
     * The request waits for the next scheduled flush. Before the session starts, nothing is
     * flushed.
     */
    public void handleAsync(BatchableApiRequest request) {
        mBatchedRequests.add(request);
    }

    /**
     * A null request is ignored.
     */
    public void cancelRequest(AlraRelRequest To_Cancel_Request){
        if (To_Cancel_Request != null) {
            mHandler.cancelRequest(this.mContext, To_Cancel_Request);
        }
    }

    /**
     * Every count overload builds a Count and puts it in the batch queue, so none is sent at once.
     */
    public void count(String... keys) {
        count(new Count(keys));
    }

    public void count(Integer incrementIntegerBy, String... keys) {
        count(new Count(incrementIntegerBy, keys));
    }

    public void count(String aSessionId, Integer incrementIntegerBy, String... keys) {
        count(new Count(aSessionId, incrementIntegerBy, keys));
    }

    public void count(String aSessionId, String key1, Integer incrementIntegerBy, String... keys) {
        count(new Count(aSessionId, key1, incrementIntegerBy, keys));
    }

    public void count(Count countRequest) {
        handleAsync(countRequest);
    }

    public void trackExperimentVariant(String experimentCode, int variantCode) {
        handleAsync(new TrackExperimentVariant(experimentCode, variantCode));
    }

    public void trackPredictor(String predictor) {
        handleAsync(new BatchedPredictorTracking(predictor));
    }

    /**
     * Also replaces the session ID that later requests carry.
     */
    public void setAuthToken(String authToken) {
        this.mAuthToken = authToken;
        this.mSessionId = authToken;
    }

    //Remove the auth token.
    public void clearAuthToken() {
        // The session ID is left as it was. Authorized requests now go to missingAuthHandler,
        // except Logout.
        this.mAuthToken = null;
    }

    public void setConfToken(String confToken) {
        this.mConfToken = confToken;
        // Like setAuthToken, this replaces the session ID that later requests carry.
        this.mSessionId = confToken;
    }

    /**
     * Wakes every thread blocked in waitForReady.
     */
    public void notifyReady() {
        synchronized (clientMonitor){
            this.mReady = true;
            clientMonitor.notifyAll();
        }
    }

    /**
     * Blocks until the session has started. The loop re-checks after each wakeup. An interrupt is
     * printed, and the wait goes on, so the method returns only once mReady is true.
     */
    public void waitForReady() {
        synchronized(clientMonitor){
            while (!this.mReady) {
                try {
                    clientMonitor.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * Callers can store this and pass it back to configure as deviceHash. SaveDeviceInfo is then
     * skipped when nothing changed.
     */
    public Integer getDeviceHash() {
        return mDeviceHash;
    }

    public String getPcid() {
        return mPcid;
    }

    public String getGcmRegistrationId() {
        return mGcmRegistrationId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public AlraRelRequestHandler getHandler() {
        return mHandler;
    }

    public String getKrakenVersion() {
        return mKrakenVersion;
    }

    /**
     * Null until the start-session response arrives.
     */
    public String getOriginalCountry() {
        return originalCountry;
    }

    public interface DefaultAlraRelErrorHandler {
        void onError(AlraRelError alrarelError);
    }
}
