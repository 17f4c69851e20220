/*
 * Re-registers the device with the server, sending its push token and stored app token from an
 * IntentService worker thread. onHandleIntent starts refreshToken and then blocks on a latch.
 * refreshToken either gets a success or reschedules itself on a Timer with growing delays, and
 * after the last allowed attempt it saves a flag marking the update as still pending. Success
 * clears that flag, and either ending releases the latch so the service can stop.
 */
package ru.lorrolix.eyoilandgas.network;

import android.app.IntentService;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.utils.DeviceDataGetter;
import ru.lorrolix.eyoilandgas.utils.NetworkUtils;
import ru.lorrolix.eyoilandgas.utils.StateUtils;

public class UpdateTokenService extends IntentService{

    private static final int MAX_RETRY_COUNT = 5;

    /**
     * Counts calls to refreshToken, including the attempts skipped for lack of a connection.
     */
    private int retryCount;

    // Counted down once the update succeeds or is deferred. onHandleIntent waits for it, so the
    // service keeps running while the request and its retries are pending.
    private CountDownLatch finished;

    public UpdateTokenService() {
        super("UpdateTokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        finished = new CountDownLatch(1);
        refreshToken();
        try {
            finished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Retries with exponential backoff; after MAX_RETRY_COUNT attempts the update is deferred
    private void refreshToken() {
        retryCount++;
        // Calls 1 to 5 try the request, and call 6 falls through to the deferral branch.
        if (retryCount <= MAX_RETRY_COUNT) {
            if (NetworkUtils.hasConnection()) {
                RestClient restClient = new RestClient("token");
                ErnstYoungAPIService apiService = restClient.getApiService();
                // The overload with the extra argument adds the stored token as a form field;
                // GCMHelper.getRegistrationToken blocks on network I/O, which is acceptable here
                // because this runs on the worker or Timer thread.
                apiService.registerDevice(
                        DeviceDataGetter.getPlatform(),
                        DeviceDataGetter.getManufacturer(),
                        DeviceDataGetter.getModel(),
                        DeviceDataGetter.getFirmvareVersion(),
                        DeviceDataGetter.getAppVersion(EYApplication.getInstance()),
                        DeviceDataGetter.getLocale(),
                        GCMHelper.getRegistrationToken(EYApplication.getInstance()),
                        TokenManager.getInstance().getToken(),
                        new Callback<Object>() {
                            // Retrofit delivers this callback on the main thread, which stays free
                            // because onHandleIntent waits on its own worker thread.
                            @Override
                            public void success(Object o, Response response) {
                                StateUtils.removeNeedSendRequestUpdateToken(UpdateTokenService.this);
                                finished.countDown();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // The delay is 2^retryCount seconds, so the waits after failed
                                // attempts are 2, 4, 8 and 16 s, and the 32 s wait after attempt 5
                                // leads to call 6, which defers.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Ends the timer's thread once its only task has run.
                                        timer.cancel();
                                        refreshToken();
                                    }
                                }, (int) Math.pow(2, retryCount) * 1000);
                            }
                        });
            } else {
                // Without a connection it waits with the same backoff instead of sending anything.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        refreshToken();
                    }
                }, (int) Math.pow(2, retryCount) * 1000);
            }
        } else {
            // Saves the pending flag that a success would have removed, then releases the latch
            // that onHandleIntent is waiting on.
            StateUtils.saveNeedSendRequesUpdateToken(this, true);
            finished.countDown();
        }
    }
}
