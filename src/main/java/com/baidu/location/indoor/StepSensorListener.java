/*
 * Copies accelerometer, gyroscope and orientation readings into a shared StepDetector. Each
 * event's values are cloned. While the detector is recording, the values are also passed to a_2.
 * They then update the detector's motion flag, or its heading ring buffer and smoothed
 * orientation. The listener holds no state of its own: every counter and buffer it changes lives
 * on the detector, so other code reading those fields sees whatever the latest sensor callback
 * wrote.
 */
package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.location.indoor.mapversion.a_2;

class StepSensorListener implements SensorEventListener {
    final StepDetector detector;

    StepSensorListener(StepDetector detector) {
        this.detector = detector;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: {
                // The clones keep the stored acceleration, the recorded copy and the
                // gravity-removal input from sharing one array with the event.
                float[] values = event.values.clone();
                this.detector.acceleration = values.clone();
                if (this.detector.recording) {
                    if (a_2.b()) {
                        a_2.a(Sensor.TYPE_ACCELEROMETER, values, event.timestamp);
                    }
                }

                float[] linear = this.detector.removeGravity(values[0], values[1], values[2]);
                ++this.detector.accelerometerSamples;
                // The first 19 samples are only counted. From the 20th on, the squared magnitude
                // of the linear acceleration switches motion with hysteresis. For example, energy
                // 5.0 moves motion from 0 to 1, and only energy below 0.01 moves it back. Values
                // in between leave motion as it is.
                if (this.detector.accelerometerSamples >= 20) {
                    double energy = linear[0] * linear[0] + linear[1] * linear[1] + linear[2] * linear[2];

                    if (this.detector.motion == 0) {
                        if (energy > 4.0) {
                            this.detector.motion = 1;
                        }
                    } else if (energy < 0.01F) {
                        this.detector.motion = 0;
                    }
                }
                break;
            }
            case Sensor.TYPE_GYROSCOPE: {
                float[] values = event.values.clone();

                if (this.detector.recording && a_2.b()) {
                    a_2.a(Sensor.TYPE_GYROSCOPE, values, event.timestamp);
                }
                break;
            }
            case Sensor.TYPE_ORIENTATION: {
                float[] values = event.values.clone();
                if (this.detector.recording && a_2.b()) {
                    a_2.a(5, values, event.timestamp);
                }
                // The headings array is a ring buffer: the index wraps to 0 at headingWindowSize,
                // so the newest azimuth overwrites the oldest.
                this.detector.headings[this.detector.headingIndex] = values[0];
                ++this.detector.headingIndex;
                if (this.detector.headingIndex == this.detector.headingWindowSize) {
                    this.detector.headingIndex = 0;
                }

                ++this.detector.orientationSamples;
                // From the 20th orientation sample on, validity is checked on every event. If
                // hasHeadings is false, the orientation sensor is unregistered from the detector's
                // listener, but the current event still updates orientation.
                if (this.detector.orientationSamples >= 20) {
                    this.detector.orientationValid = this.detector.hasHeadings();
                    if (!this.detector.orientationValid) {
                        this.detector.sensorManager
                                .unregisterListener(this.detector.sensorListener,
                                        this.detector.orientationSensor);
                    }
                    // Only the azimuth is smoothed toward the new reading, with factor 0.7. Pitch
                    // and roll are copied as they are.
                    this.detector.orientation[0] =
                            this.detector.approachAngle(this.detector.orientation[0], values[0], 0.7);
                    this.detector.orientation[1] = values[1];
                    this.detector.orientation[2] = values[2];
                }

                break;
            }
            default:
                break;
        }
    }

}
