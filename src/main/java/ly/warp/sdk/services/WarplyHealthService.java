/*
 * Runs as a foreground service with a low-importance notification, listens to the device step
 * counter and, on every sensor event, sends the steps counted since its first event through
 * WarplyManager.setPacingDetails. The count lives only in this service instance, so a restart
 * begins again from zero. onCreate does all setup and onDestroy removes the listener it
 * registered.
 */
package ly.warp.sdk.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.request.PacingCalculateRequest;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;

/**
 * Foreground service that counts the user's steps with the step counter sensor and saves the steps
 * counted since it started.
 */
public class WarplyHealthService extends Service implements SensorEventListener {

    private static final String CHANNEL_ID = "warply_health_channel";
    /**
     * Must be non-zero for startForeground; reused on every start of this service.
     */
    private static final int NOTIFICATION_ID = 2002;

    private SensorManager mSensorManager;
    // The counter's value at the first event after the start; the sensor counts from boot.
    private float mStepsAtStart = -1;

    @Override
    public void onCreate() {
        super.onCreate();

        Notification.Builder builder;
        // Android 8 and later require a channel before posting, so the builder is tied to it;
        // older releases use the channel-less builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Steps", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(android.R.drawable.ic_menu_directions)
                .setContentTitle("Steps")
                .setContentText("Counting your steps")
                .build();
        // Android 14 and later expect the foreground service type at start; here it is the health
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor stepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // Devices without a step counter get no listener, so the service stays in the foreground
        // but never sends steps.
        if (stepCounter != null) {
            mSensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky start lets the system recreate the service after killing it; onCreate then runs
        // again and the baseline resets.
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mStepsAtStart < 0) {
            mStepsAtStart = event.values[0];
        }
        // Example: the first event reads 10500, so the baseline is 10500 and 0 is sent; a later
        // reading of 10620 sends 120.
        int steps = (int) (event.values[0] - mStepsAtStart);
        // One request per sensor event, with no batching or throttling here; the callbacks only
        // log the outcome.
        WarplyManager.setPacingDetails(new PacingCalculateRequest().setSteps(steps), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                WarpUtils.log("[WARP Trace] Steps saved: " + steps);
            }

            @Override
            public void onFailure(int errorCode) {
                WarpUtils.log("[WARP Trace] Steps not saved, error " + errorCode);
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in onCreate so events stop once the service ends.
        mSensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
