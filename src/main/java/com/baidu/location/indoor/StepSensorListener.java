package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.location.indoor.mapversion.a_2;

class StepSensorListener implements SensorEventListener {
    final StepDetector a;

    StepSensorListener(StepDetector detector) {
        this.a = detector;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: {
                float[] values = event.values.clone();
                this.a.q = values.clone();
                if (this.a.k) {
                    if (a_2.b()) {
                        a_2.a(Sensor.TYPE_ACCELEROMETER, values, event.timestamp);
                    }
                }

                float[] linear = StepDetector.access$5400(this.a, values[0], values[1], values[2]);
                this.a.v = ((this.a.v) + 1);
                if (this.a.v >= 20) {
                    double energy = ((linear[0] * linear[0]) + (linear[1] * linear[1])) + (linear[2] * linear[2]);

                    if (this.a.n == 0) {
                        if (energy > 4.0) {
                            this.a.n = 1;
                        }
                    } else if (energy < 0.009999999776482582) {
                        this.a.n = 0;
                    }
                }
                break;
            }
            case Sensor.TYPE_GYROSCOPE: {
                float[] values = event.values.clone();

                if ((this.a.k) && (a_2.b())) {
                    a_2.a(Sensor.TYPE_GYROSCOPE, values, event.timestamp);
                }
                break;
            }
            case Sensor.TYPE_ORIENTATION: {
                float[] values = event.values.clone();
                if ((this.a.k) && (a_2.b())) {
                    a_2.a(5, values, event.timestamp);
                }
                this.a.P[this.a.O] = values[0];
                ++this.a.O;
                if (this.a.O == this.a.N) {
                    this.a.O = 0;
                }

                this.a.w = (this.a.w + 1);
                if ((this.a.w >= 20)) {
                    this.a.Q = this.a.i();
                    if (!this.a.Q) {
                        this.a.d
                                .unregisterListener(this.a.b,
                                        this.a.h);
                    }
                    this.a.r[0] =
                            StepDetector.access$4000(this.a, this.a.r[0], values[0], 0.7);
                    this.a.r[1] = ((double) values[1]);
                    this.a.r[2] = ((double) values[2]);
                }

                break;
            }
            default:
                break;
        }
    }

}
