package com.evvenor.nukkadshops.services.gcm;

import android.content.Context;

import com.evvenor.nukkadshops.util.PrefsHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Obtains the push registration id, reusing the stored id when there is one, and reports it to the
 * listener.
 */
public class DeviceRegistrar {

    private Context context;
    private String registrationId = "";
    private com.google.android.gms.gcm.GoogleCloudMessaging gcmInstance;
    private ExecutorService executor;
    private GCMUpdates updates = null;
    private DeviceIdListener listener = null;
    private String senderId;
    private String deviceIdKey = "deviceId";

    /**
     * Constructor for registration
     */
    public DeviceRegistrar(Context context, String gcmSenderId, DeviceIdListener listener) {
        this.context = context;
        this.senderId = gcmSenderId;
        this.listener = listener;
        // A single thread runs registration requests one after another.
        executor = Executors.newFixedThreadPool(1);
        register();
    }

    private void saveDeviceId(String deviceId) {
        PrefsHelper.saveString(context, deviceIdKey, deviceId);
    }

    /**
     * Request the device to start GCM registration process
     */
    private void requestRegistration() {
        executor.submit(new RegistrationTask());
    }

    /**
     * Loads the stored Device ID
     *
     * @return Device ID or empty String if not yet registered.
     */
    private String loadDeviceId() {
        String deviceId = PrefsHelper.getString(context, deviceIdKey, "");
        return deviceId;
    }

    /**
     * A stored id is reported synchronously on the caller's thread. Otherwise the listener is
     * called later from the executor thread.
     */
    public void register() {
        this.registrationId = loadDeviceId();
        if (registrationId.length() == 0) {
            requestRegistration();
        } else {
            listener.onDeviceIdReceived(registrationId);
        }
    }

    private class RegistrationTask implements Runnable {
        @Override
        public void run() {
            // Once a registration has succeeded, later tasks do nothing and never call the
            // listener; a failed one is tried again by the next task. If the lookup returns null,
            // the listener is not called at all.
            if (gcmInstance == null) {
                try {
                    gcmInstance = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
                    if (gcmInstance != null) {
                        registrationId = gcmInstance.register(senderId);
                        saveDeviceId(registrationId);
                        listener.onDeviceIdReceived(registrationId);
                    }
                } catch (Exception e) {
                    gcmInstance = null;
                    listener.onDeviceIdReceived("");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the device ID, or an empty string when registration fails
     */
    public interface DeviceIdListener {
        void onDeviceIdReceived(String deviceId);
    }
}
