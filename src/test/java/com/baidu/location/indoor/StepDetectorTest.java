/*
 * Robolectric test of StepDetector, fed synthetic accelerometer and orientation events in real
 * time through the shadow SensorManager. feed() sends one event. swing() sends a vertical
 * acceleration every 15 ms for a set time, switching between two values every 250 ms of wall
 * clock, so detection that depends on timing sees real pacing. The test takes the detector through
 * start, a still phase, a walk and stop. It checks the step count, each step's length and heading
 * from the callback, and the motion state.
 */
package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StepDetectorTest {

    private static void feed(SensorManager manager, int type, float... values) {
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(manager.getDefaultSensor(type), values).build());
    }

    private static void swing(SensorManager manager, float up, float down, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The 250 ms slot of the current time picks the value: 1000 to 1249 ms gives slot 4,
            // even, so up.
            feed(manager, Sensor.TYPE_ACCELEROMETER, 0f, 0f, (System.currentTimeMillis() / 250) % 2 == 0 ? up : down);
            Thread.sleep(15);
        }
    }

    @Test
    public void swingsCountStepsWithHeadingAndStillnessIsTold() throws Exception {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered before start, so getDefaultSensor finds them for the
        // detector and for feed().
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        final List<double[]> steps = new CopyOnWriteArrayList<>();
        StepDetector detector = new StepDetector(RuntimeEnvironment.getApplication(), (length, heading) -> steps.add(new double[]{length, heading}));

        detector.start();
        assertTrue(shadowOf(manager).hasListener(detector.sensorListener));
        // After start, before any timed phase, the count reads -1.
        assertEquals(-1, detector.getStepCount());
        // 25 resting readings with a heading of 90 degrees come before the timed phases.
        for (int i = 0; i < 25; i++) {
            feed(manager, Sensor.TYPE_ORIENTATION, 90f, 0f, 0f);
            feed(manager, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        }
        // standing still for a whole sampling window: no step, and the detector tells stillness
        detector.resetMotionState();
        // A constant 9.8 for 1700 ms must produce no step and motion state 0.
        swing(manager, 9.8f, 9.8f, 1700);
        assertEquals(0, detector.getStepCount());
        assertEquals(0, detector.getMotionState());

        // walking: the magnitude swings between 13 and 7 every 250 ms
        swing(manager, 13f, 7f, 3000);
        assertTrue(detector.getStepCount() >= 3);
        assertEquals(detector.getStepCount(), steps.size());
        // Each step's heading comes from the orientation's first value, 90 here, within 0.5.
        assertEquals(90, steps.get(steps.size() - 1)[1], 0.5);
        assertTrue(steps.get(0)[0] >= 0.5 && steps.get(0)[0] <= 0.85);
        assertEquals(1, detector.getMotionState());

        detector.setRecorderHeading(true);
        // Turning the recorder heading on also sets the recording flag.
        assertTrue(detector.recording && detector.isRecorderHeading());
        detector.stop();
        assertFalse(shadowOf(manager).hasListener(detector.sensorListener));
    }
}
