/*
 * Detects steps from acceleration magnitude and reports each one to a Listener with an estimated
 * step length and a heading in degrees. start registers sensorListener for the accelerometer and
 * orientation sensor and schedules a StepTimerTask every updatePeriod ms after 500 ms. update
 * works on copies of the latest acceleration and orientation. It fills a 31-value window for a
 * moving or still verdict and a 6-value ring for spotting step peaks. stop unregisters the
 * listener and cancels the timer, so start may run again. Until 20 accelerometer samples are
 * counted, update does nothing and the step and motion getters return fixed values.
 */
package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.baidu.location.indoor.mapversion.a_2;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class StepDetector {
    /**
     * Null before start and after stop. start makes a new Timer each time, since a cancelled Timer
     * cannot be scheduled again.
     */
    Timer timer;
    /**
     * Keeps start from registering twice and stop from acting when nothing was started.
     */
    private boolean started;
    /**
     * Package-private so classes in this package can update it. Below 20, update and the step and
     * motion getters ignore the data.
     */
    int accelerometerSamples;
    int orientationSamples;
    private final long updatePeriod;
    /**
     * Starts true and is cleared when a sensor registration throws. While it is false, update
     * never takes the a_2 heading.
     */
    boolean recording;
    private boolean recorderHeading;
    private boolean recorderStarted;
    /**
     * Volatile latest motion verdict, 1 for moving and 0 for still, read by update when each
     * window fills.
     */
    volatile int motion;
    /**
     * Accumulates verdicts by bitwise OR since the last resetMotionState, so it reads 1 if any
     * window since then was moving.
     */
    private int motionState;
    /**
     * Gravity estimate carried between calls of removeGravity.
     */
    private float[] gravity;
    float[] acceleration;
    double[] orientation;
    private int windowSize;
    /**
     * 31 magnitudes. Each time it fills, its variance sets the motion verdict, and writing starts
     * again at index 0.
     */
    private double[] window;
    private int windowIndex;
    /**
     * Ring of the last six magnitudes, checked by swingAbove for a step peak.
     */
    private double[] recentMagnitudes;
    private int recentIndex;
    private long lastStepTime;
    private int stepCount;
    /**
     * Samples since the last step, set to 1 at each step. At 40 or more, the step length falls
     * back to the minimum.
     */
    private int samplesSinceStep;
    /**
     * Magnitude range since the last step, whose spread sets the step length. The minimum starts
     * at 100 so the first lower sample replaces it.
     */
    private double maxMagnitude;
    private double minMagnitude;
    /**
     * Step length is kept between 0.5 and 0.85, scaled from the magnitude range by 0.42.
     */
    private double minStepLength;
    private double stepLength;
    private double maxStepLength;
    private double stepLengthFactor;
    private float headingOffset;
    int headingWindowSize;
    int headingIndex;
    double[] headings;
    boolean orientationValid;
    private double lastHeading;
    private String sensorMask;
    public SensorEventListener sensorListener;
    /**
     * A step needs a magnitude fall larger than swingThreshold, at least minStepInterval ms after
     * the last step.
     */
    private double swingThreshold;
    private int minStepInterval;
    SensorManager sensorManager;
    private int samplingRate;
    private Sensor accelerometer;
    Sensor orientationSensor;
    private Sensor gyroscope;
    private Listener listener;

    /**
     * Sets the tuning defaults, then looks up the sensors. Any exception during lookup is
     * swallowed and leaves the later fields null, so start registers nothing for a missing sensor.
     */
    private StepDetector(Context context, int samplingRate) {
        this.updatePeriod = 30L;
        this.recording = true;
        this.recorderHeading = false;
        this.recorderStarted = false;
        this.motion = 1;
        this.motionState = 1;
        this.gravity = new float[3];
        this.acceleration = new float[]{0.0F, 0.0F, 0.0F};
        this.orientation = new double[]{0.0, 0.0, 0.0};
        this.windowSize = 31;
        this.window = new double[this.windowSize];
        this.windowIndex = 0;
        this.recentMagnitudes = new double[6];
        this.recentIndex = 0;
        this.lastStepTime = 0L;
        this.stepCount = 0;
        this.samplesSinceStep = 0;
        this.maxMagnitude = 0.0;
        this.minMagnitude = 100.0;
        this.minStepLength = 0.5;
        this.stepLength = this.minStepLength;
        this.maxStepLength = 0.85;
        this.stepLengthFactor = 0.42;
        this.headingOffset = 0.0F;
        this.headingWindowSize = 20;
        this.headingIndex = 0;
        this.headings = new double[this.headingWindowSize];
        this.orientationValid = false;
        this.lastHeading = -1.0;
        this.sensorMask = null;
        this.sensorListener = new StepSensorListener(this);
        this.swingThreshold = 1.6;
        this.minStepInterval = 440;
        try {
            this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.samplingRate = samplingRate;
            this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.orientationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            // The gyroscope is looked up only when a_2.b() is true.
            if (a_2.b()) {
                this.gyroscope = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }

            this.buildSensorMask();
        } catch (Exception ex) {
        }
    }

    public StepDetector(Context context, Listener listener) {
        // SENSOR_DELAY_GAME becomes the sampling rate that start passes to registerListener.
        this(context, SensorManager.SENSOR_DELAY_GAME);
        this.listener = listener;
    }

    // Moves an angle towards a target by the given factor, taking the shorter way round the circle.
    double approachAngle(double from, double to, double factor) {
        // Example: from 350 to 10 with factor 0.5, delta is -340 and wraps to 20, so the result is
        // 360. The result is not wrapped back into 0..360.
        double delta = to - from;
        if (delta < -180.0)
            delta = delta + 360.0;
        else if (delta > 180.0)
            delta = delta - 360.0;
        return from + factor * delta;
    }

    // Sample variance.
    private double variance(double[] values) {
        int index = 0;
        double squares = 0.0;
        int length = values.length;
        double sum = 0;
        int sumIndex = 0;
        while (sumIndex < length) {
            sum += values[sumIndex];
            ++sumIndex;
        }
        double mean = sum / length;
        while (index < length) {
            squares += (values[index] - mean) * (values[index] - mean);
            ++index;
        }
        // Divides by length minus 1, which is 30 for the full 31-value window that update passes.
        return squares / (length - 1);
    }

    // Stores a magnitude in the ring of the last six values.
    private void addRecentMagnitude(double magnitude) {
        // The index stays in 0..5 and points one past the newest value. After six stores, the
        // oldest value is overwritten.
        this.recentMagnitudes[this.recentIndex % 6] = magnitude;
        this.recentIndex = this.recentIndex + 1;
        this.recentIndex = this.recentIndex % 6;
    }

    /**
     * Synchronized like the getters and resetMotionState, so the OR and the reads do not
     * interleave.
     */
    private synchronized void addMotionState(int flag) {
        this.motionState = (flag | this.motionState);
    }

    // Low-pass filter for gravity; returns the acceleration without it.
    float[] removeGravity(float ax, float ay, float az) {
        float[] linear = new float[3];
        // Each axis keeps 80% of the old estimate and adds 20% of the sample. Example: gravity 9.0
        // and a sample of 10.0 give 9.2, leaving 0.8 as linear acceleration.
        this.gravity[0] = this.gravity[0] * 0.8F + 0.19999999F * ax;
        this.gravity[1] = this.gravity[1] * 0.8F + 0.19999999F * ay;
        this.gravity[2] = 0.8F * this.gravity[2] + 0.19999999F * az;
        linear[0] = ax - this.gravity[0];
        linear[1] = ay - this.gravity[1];
        linear[2] = az - this.gravity[2];
        return linear;
    }

    // True if one of the five earlier magnitudes lies more than maxDiff above the latest one.
    private boolean swingAbove(double maxDiff) {
        int offset = 1;
        while (offset <= 5) {
            // The newest value is at recentIndex - 1, and adding 12 keeps the index non-negative
            // before the modulo. Example: with recentIndex 0 the newest value is slot 5, and the
            // five earlier ones are slots 4 down to 0. The test is true when one of them is more
            // than maxDiff above the newest.
            if ((this.recentMagnitudes[(this.recentIndex - 1 - offset + 6 + 6) % 6]
                    - this.recentMagnitudes[(this.recentIndex - 1 + 6) % 6]) > maxDiff) {
                return true;
            }

            ++offset;
        }

        return false;
    }

    /**
     * True once any entry exceeds 1e-07, so entries of zero or below count as empty.
     */
    final boolean hasHeadings() {
        int index;
        boolean found = false;
        index = 0;
        while (index < this.headingWindowSize) {
            if (this.headings[index] <= 1e-07) {
                ++index;
                continue;
            }

            found = true;
            break;
        }

        return found;
    }

    // Builds a string of '0'/'1' flags telling which of the listed sensor types the device has.
    private void buildSensorMask() {
        try {
            List<Sensor> sensors = this.sensorManager.getSensorList(Sensor.TYPE_ALL);
            HashMap<Integer, Integer> slots = new HashMap<>();
            slots.put(Sensor.TYPE_ACCELEROMETER, 0);
            slots.put(Sensor.TYPE_LINEAR_ACCELERATION, 1);
            slots.put(Sensor.TYPE_GRAVITY, 2);
            slots.put(Sensor.TYPE_GYROSCOPE, 3);
            slots.put(Sensor.TYPE_MAGNETIC_FIELD, 4);
            slots.put(Sensor.TYPE_ROTATION_VECTOR, 5);
            slots.put(Sensor.TYPE_PRESSURE, 6);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                slots.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 7);
                slots.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 8);
            }

            // Slots 7 and 8 exist only from API 18, so the mask has 7 or 9 characters. Example: a
            // phone with only accelerometer, gyroscope and magnetometer gives "100110000".
            char[] mask = new char[slots.size()];
            int index;
            for (index = 0; index < mask.length; ++index) {
                mask[index] = '0';
            }

            for (Sensor sensor : sensors) {
                // Sensor types missing from the table are skipped, and so is a slot past the end
                // of the mask.
                if (slots.get(sensor.getType()) == null || slots.get(sensor.getType()) >= mask.length) {
                    continue;
                }
                mask[slots.get(sensor.getType())] = '1';
            }
            this.sensorMask = new String(mask);
        } catch (Exception ex) {
            // On failure sensorMask stays null, and getSensorMask returns that null.
            ex.printStackTrace();
        }
    }

    private void startRecording() {
        this.recording = true;
    }

    final void update() {
        // Until 20 accelerometer samples exist, nothing is computed or reported.
        if (this.accelerometerSamples < 20) {
            return;
        }

        long now = System.currentTimeMillis();
        float[] accel = new float[3];
        boolean useRecorderHeading = false;
        // Works on copies of the shared arrays, so the rest of this pass uses one set of values.
        System.arraycopy(this.acceleration, 0, accel, 0, 3);
        double[] orientation = new double[3];
        System.arraycopy(this.orientation, 0, orientation, 0, 3);
        // Length of the acceleration vector, e.g. (3, 4, 0) gives 5.
        double magnitude = Math.sqrt(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]);
        this.window[this.windowIndex] = magnitude;
        this.addRecentMagnitude(magnitude);
        ++this.samplesSinceStep;
        // Because of the else-if, a sample that sets a new maximum does not also lower the
        // minimum.
        if (magnitude > this.maxMagnitude) {
            this.maxMagnitude = magnitude;
        } else if (magnitude < this.minMagnitude) {
            this.minMagnitude = magnitude;
        }

        ++this.windowIndex;
        // Once every 31 calls the window is full, and its variance sets the verdict.
        if (this.windowIndex == this.windowSize) {
            this.windowIndex = 0;
            double variance = this.variance(this.window);
            // The still verdict needs the previous verdict to be still and a variance below 0.3;
            // anything else records moving.
            if (this.motion == 0 && variance < 0.3) {
                this.addMotionState(0);
                this.motion = 0;
            } else {
                this.addMotionState(1);
                this.motion = 1;
            }
        }

        // A step needs more than 440 ms since the last one and a fall of more than 1.6 from one of
        // the five previous magnitudes to this one.
        if ((now - this.lastStepTime) > this.minStepInterval && this.swingAbove(this.swingThreshold)) {
            ++this.stepCount;
            this.lastStepTime = now;
            // The first orientation value is the default heading. The a_2.c() value replaces it
            // only while recording, recorderHeading and a_2.b() all hold, and the default comes
            // back if that value is NaN or negative.
            double heading = orientation[0];
            if (this.recording && this.recorderHeading && a_2.b()) {
                heading = a_2.c()[0];
                if (Double.isNaN(heading) || heading < 0.0) {
                    heading = orientation[0];
                }

                useRecorderHeading = true;
            }

            // Within 40 samples, the length is the fourth root of the magnitude range times 0.42,
            // clamped to 0.5..0.85. Example: a range of 4 gives sqrt(2) * 0.42, about 0.59. Slower
            // strides get 0.5.
            if (this.samplesSinceStep < 40) {
                if (this.samplesSinceStep > 0) {
                    this.stepLength = (Math.sqrt(Math.sqrt(this.maxMagnitude - this.minMagnitude)) * this.stepLengthFactor);
                    if (this.stepLength > this.maxStepLength) {
                        this.stepLength = this.maxStepLength;
                    } else if (this.stepLength < this.minStepLength) {
                        this.stepLength = this.minStepLength;
                    }
                } else {
                    this.stepLength = this.minStepLength;
                }
            } else {
                this.stepLength = this.minStepLength;
            }

            // Wraps by one turn each way: 370 becomes 10 and -20 becomes 340, while exactly 360 is
            // kept.
            double adjusted = heading + this.headingOffset;
            if (adjusted > 360.0) {
                adjusted -= 360.0;
            }

            if (adjusted < 0.0) {
                adjusted += 360.0;
            }

            // The next stride is measured from this sample, so this magnitude seeds both extremes.
            this.samplesSinceStep = 1;
            this.maxMagnitude = magnitude;
            this.minMagnitude = magnitude;
            this.lastHeading = adjusted;
            // The step is counted and its heading stored either way. The listener hears of it only
            // when orientation is valid or the a_2 heading was used.
            if (this.orientationValid || useRecorderHeading) {
                this.listener.onStep(this.stepLength, adjusted);
            }
        }
    }

    /**
     * Does nothing if already started. Without an accelerometer no timer is scheduled. A failed
     * registration only clears recording, and started is still set.
     */
    public void start() {
        if (!this.started) {
            if (this.accelerometer != null) {
                try {
                    this.sensorManager.registerListener(this.sensorListener, this.accelerometer, this.samplingRate);
                } catch (Exception ex) {
                    this.recording = false;
                }

                // The timer thread is not a daemon, so it keeps running until stop cancels it.
                this.timer = new Timer("UpdateData", false);
                this.timer.schedule(new StepTimerTask(this), 500L, this.updatePeriod);
                this.started = true;
            }

            if (this.orientationSensor != null) {
                try {
                    // The same listener object is registered a second time, for the orientation
                    // sensor.
                    this.sensorManager.registerListener(this.sensorListener, this.orientationSensor, this.samplingRate);
                } catch (Exception ex) {
                    this.recording = false;
                }
                this.started = true;
            }
        }
    }

    /**
     * startRecording runs at most once per start and stop cycle: recorderStarted blocks repeats
     * until stop clears it. Turning the flag off leaves recording unchanged.
     */
    public void setRecorderHeading(boolean enabled) {
        this.recorderHeading = enabled;
        if (enabled && !this.recorderStarted) {
            this.startRecording();
            this.recorderStarted = true;
        }
    }

    /**
     * Reverses start: it removes the listener from all sensors, calls a_2.a() when a_2.b() holds,
     * and cancels and purges the timer. Clearing started and recorderStarted lets start and
     * setRecorderHeading act again.
     */
    public void stop() {
        if (this.started) {
            try {
                this.sensorManager.unregisterListener(this.sensorListener);
            } catch (Exception ex) {
            }
            if (a_2.b()) {
                a_2.a();
            }

            if (this.timer != null) {
                this.timer.cancel();
                this.timer.purge();
            }
            this.timer = null;
            this.started = false;
            this.recorderStarted = false;
        }
    }

    /**
     * Returns 1 (moving) before 20 samples. After that it returns the value accumulated since the
     * last resetMotionState.
     */
    public synchronized int getMotionState() {
        if (this.accelerometerSamples < 20) {
            return 1;
        }

        return this.motionState;
    }

    /**
     * -1 means too few samples so far, which keeps it apart from a real count of 0.
     */
    public synchronized int getStepCount() {
        if (this.accelerometerSamples < 20) {
            return -1;
        }

        return this.stepCount;
    }

    /**
     * -1 until the first step, then the last step's heading in 0..360.
     */
    public double getHeading() {
        return this.lastHeading;
    }

    /**
     * After this, the next verdicts alone set the accumulated state.
     */
    public synchronized void resetMotionState() {
        this.motionState = 0;
    }

    public boolean isRecorderHeading() {
        return this.recorderHeading;
    }

    /**
     * Null if buildSensorMask failed or the constructor threw before reaching it.
     */
    protected String getSensorMask() {
        return this.sensorMask;
    }

    /**
     * Called from update, on whatever thread runs update.
     */
    public interface Listener {
        void onStep(double stepLength, double heading);
    }

}
