/*
 * Checks that the health service registers for the step-counter sensor when created, and that it
 * turns each cumulative counter reading into a save_pacing post to /api/context carrying the steps
 * since its first reading. It also checks that the service drops its listener when destroyed.
 * Readings are pushed through the shadow sensor manager, and the posts are read back from the mock
 * server in the order they were sent.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import ly.warp.sdk.services.WarplyHealthService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class StepsServiceTest extends WarplyTestBase {

    @Test
    public void sendsTheStepsCountedSinceItStartedAndStopsListeningWhenDestroyed() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // The counter is added before the service is created, so the service can find it and
        // register at creation.
        sensors.addSensor(counter);
        ServiceController<WarplyHealthService> controller = Robolectric.buildService(WarplyHealthService.class).create();
        assertTrue(sensors.hasListener(controller.get(), counter));

        // The counter reports a running total, so the first reading, 1000, is the baseline and
        // posts 0; the second posts 1042 - 1000 = 42.
        for (float total : new float[]{1000, 1042}) {
            // Each reading leads to one post, so one reply is queued ahead of it.
            reply("{\"status\":1}");
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(counter).setValues(new float[]{total}).setTimestamp(1).build());
        }
        assertEquals("{\"action\":\"save_pacing\",\"steps\":0}", sent("/api/context").toString());
        assertEquals("{\"action\":\"save_pacing\",\"steps\":42}", sent("/api/context").toString());

        controller.destroy();
        // This form of hasListener checks for a registration on any sensor, not just the counter.
        assertFalse(sensors.hasListener(controller.get()));
    }
}
