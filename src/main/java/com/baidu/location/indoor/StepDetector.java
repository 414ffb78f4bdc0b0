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
    Timer a;
    private boolean e;
    int v;
    int w;
    private final long j;
    boolean k;
    private boolean l;
    private boolean m;
    volatile int n;
    private int o;
    private float[] p;
    float[] q;
    double[] r;
    private int s;
    private double[] t;
    private int u;
    private double[] x;
    private int y;
    private long B;
    private int C;
    private int D;
    private double E;
    private double F;
    private double G;
    private double H;
    private double I;
    private double J;
    private double K;
    private int L;
    private float M;
    int N;
    int O;
    double[] P;
    boolean Q;
    private double R;
    private String S;
    public SensorEventListener b;
    private double z;
    private int A;
    SensorManager d;
    private int f;
    private Sensor g;
    Sensor h;
    private Sensor i;
    private a c;

    private StepDetector(Context context, int samplingRate) {
        this.j = 30L;
        this.k = true;
        this.l = false;
        this.m = false;
        this.n = 1;
        this.o = 1;
        this.p = new float[3];
        this.q = new float[]{0.0F, 0.0F, 0.0F};
        this.r = new double[]{0.0, 0.0, 0.0};
        this.s = 31;
        this.t = new double[this.s];
        this.u = 0;
        this.x = new double[6];
        this.y = 0;
        this.B = 0L;
        this.C = 0;
        this.D = 0;
        this.E = 0.0;
        this.F = 0.0;
        this.G = 100.0;
        this.H = 0.5;
        this.I = this.H;
        this.J = 0.85;
        this.K = 0.42;
        this.L = -1;
        this.M = 0.0F;
        this.N = 20;
        this.O = 0;
        this.P = new double[this.N];
        this.Q = false;
        this.R = -1.0;
        this.S = null;
        this.b = new StepSensorListener(this);
        this.z = 1.6;
        this.A = 440;
        try {
            this.d = (SensorManager) context.getSystemService("sensor");
            this.f = samplingRate;
            this.g = this.d.getDefaultSensor(1);
            this.h = this.d.getDefaultSensor(3);
            if (a_2.b()) {
                this.i = this.d.getDefaultSensor(4);
            }

            this.j();
        } catch (Exception ex) {
        }
    }

    public StepDetector(Context context, a listener) {
        this(context, 1);
        this.c = listener;
    }

    // Moves an angle towards a target by the given factor, taking the shorter way round the circle.
    private double a(double from, double to, double factor) {
        double delta = to - from;
        if (delta < -180.0)
            delta = delta + 360.0;
        else if (delta > 180.0)
            delta = delta - 360.0;
        return from + factor * delta;
    }

    static double access$4000(StepDetector detector, double from, double to, double factor) {
        return detector.a(from, to, factor);
    }

    // Sample variance.
    private double a(double[] values) {
        int index = 0;
        double squares = 0.0;
        int length = values.length;
        double sum = 0;
        int sumIndex = 0;
        while (sumIndex < length) {
            sum += values[sumIndex];
            ++sumIndex;
        }
        double mean = sum / ((double) length);
        while (index < length) {
            squares += (values[index] - mean) * (values[index] - mean);
            ++index;
        }
        return squares / (((double) length) - 1);
    }

    // Stores a magnitude in the ring of the last six values.
    private void a(double magnitude) {
        this.x[this.y % 6] = magnitude;
        this.y = this.y + 1;
        this.y = this.y % 6;
    }

    private synchronized void a(int flag) {
        this.o = (flag | this.o);
    }

    // Low-pass filter for gravity; returns the acceleration without it.
    private float[] a(float ax, float ay, float az) {
        float[] linear = new float[3];
        this.p[0] = this.p[0] * 0.8F + 0.19999999F * ax;
        this.p[1] = this.p[1] * 0.8F + 0.19999999F * ay;
        this.p[2] = 0.8F * this.p[2] + 0.19999999F * az;
        linear[0] = ax - this.p[0];
        linear[1] = ay - this.p[1];
        linear[2] = az - this.p[2];
        return linear;
    }

    static float[] access$5400(StepDetector detector, float ax, float ay, float az) {
        return detector.a(ax, ay, az);
    }

    // True if one of the five earlier magnitudes lies more than maxDiff above the latest one.
    private boolean b(double maxDiff) {
        int offset = 1;
        boolean swing;
        while (offset <= 5) {
            if ((this.x[(this.y - 1 - offset + 6 + 6) % 6]
                    - this.x[(this.y - 1 + 6) % 6]) > maxDiff) {
                swing = true;
                return swing;
            }

            ++offset;
        }

        swing = false;
        return swing;
    }

    final boolean i() {
        int index;
        boolean found = false;
        index = 0;
        while (index < this.N) {
            if (this.P[index] <= 1e-07) {
                ++index;
                continue;
            }

            found = true;
            break;
        }

        return found;
    }

    // Builds a string of '0'/'1' flags telling which of the listed sensor types the device has.
    private void j() {
        try {
            List<Sensor> sensors = this.d.getSensorList(-1);
            HashMap<Integer, Integer> slots = new HashMap<>();
            slots.put(Integer.valueOf(1), Integer.valueOf(0));
            slots.put(Integer.valueOf(10), Integer.valueOf(1));
            slots.put(Integer.valueOf(9), Integer.valueOf(2));
            slots.put(Integer.valueOf(4), Integer.valueOf(3));
            slots.put(Integer.valueOf(2), Integer.valueOf(4));
            slots.put(Integer.valueOf(11), Integer.valueOf(5));
            slots.put(Integer.valueOf(6), Integer.valueOf(6));
            if (Build.VERSION.SDK_INT >= 18) {
                slots.put(Integer.valueOf(14), Integer.valueOf(7));
                slots.put(Integer.valueOf(16), Integer.valueOf(8));
            }

            char[] mask = new char[slots.size()];
            int index;
            for (index = 0; index < mask.length; ++index) {
                mask[index] = 48;
            }

            for (Sensor sensor : sensors) {
                if (slots.get(Integer.valueOf(sensor.getType())) == null || slots.get(Integer.valueOf(sensor.getType())) >= mask.length) {
                    continue;
                }
                mask[slots.get(Integer.valueOf(sensor.getType()))] = 49;
            }
            this.S = new String(mask);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void k() {
        this.k = true;
    }

    final void l() {
        if (this.v < 20) {
            return;
        }

        long now = System.currentTimeMillis();
        float[] accel = new float[3];
        boolean useRecorderHeading = false;
        System.arraycopy(this.q, 0, accel, 0, 3);
        double[] orientation = new double[3];
        System.arraycopy(this.r, 0, orientation, 0, 3);
        double magnitude = Math.sqrt(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]);
        this.t[this.u] = magnitude;
        this.a(magnitude);
        ++this.D;
        if (magnitude > this.F) {
            this.F = magnitude;
        } else if (magnitude < this.G) {
            this.G = magnitude;
        }

        ++this.u;
        if (this.u == this.s) {
            this.u = 0;
            double variance = this.a(this.t);
            if (this.n == 0 && variance < 0.3) {
                this.a(0);
                this.n = 0;
            } else {
                this.a(1);
                this.n = 1;
            }
        }

        if ((now - this.B) > this.A && this.b(this.z)) {
            ++this.C;
            this.B = now;
            double heading = orientation[0];
            double rawHeading = orientation[0];
            if (this.k && this.l && a_2.b()) {
                heading = a_2.c()[0];
                if (Double.isNaN(heading) || heading < 0.0) {
                    heading = orientation[0];
                }

                useRecorderHeading = true;
            }

            if (this.D < 40) {
                if (this.D > 0) {
                    this.I = (Math.sqrt(Math.sqrt(this.F - this.G)) * this.K);
                    if (this.I > this.J) {
                        this.I = this.J;
                    } else if (this.I < this.H) {
                        this.I = this.H;
                    }
                } else {
                    this.I = this.H;
                }
            } else {
                this.I = this.H;
            }

            double adjusted = heading + this.M;
            if (adjusted > 360.0) {
                adjusted -= 360.0;
            }

            if (adjusted < 0.0) {
                adjusted += 360.0;
            }

            this.D = 1;
            this.F = magnitude;
            this.G = magnitude;
            this.R = adjusted;
            if (this.Q || useRecorderHeading) {
                this.c.a(this.I, adjusted);
            }
        }
    }

    public void a() {
        if (!this.e) {
            if (this.g != null) {
                try {
                    this.d.registerListener(this.b, this.g, this.f);
                } catch (Exception ex) {
                    this.k = false;
                }

                this.a = new Timer("UpdateData", false);
                this.a.schedule(new StepTimerTask(this), 500L, 30L);
                this.e = true;
            }

            if (this.h != null) {
                try {
                    this.d.registerListener(this.b, this.h, this.f);
                } catch (Exception ex) {
                    this.k = false;
                }
                this.e = true;
            }
        }
    }

    public void a(boolean enabled) {
        this.l = enabled;
        if ((enabled) && (!this.m)) {
            this.k();
            this.m = true;
        }
    }

    public void b() {
        if (this.e) {
            try {
                this.d.unregisterListener(this.b);
            } catch (Exception ex) {
            }
            if (a_2.b()) {
                a_2.a();
            }

            if (this.a != null) {
                this.a.cancel();
                this.a.purge();
            }
            this.a = null;
            this.e = false;
            this.m = false;
        }
    }

    public synchronized int c() {
        if (this.v < 20) {
            return 1;
        }

        return this.o;
    }

    public synchronized int d() {
        if (this.v < 20) {
            return -1;
        }

        return this.C;
    }

    public double e() {
        return this.R;
    }

    public synchronized void f() {
        this.o = 0;
    }

    public boolean g() {
        return this.l;
    }

    protected String h() {
        return this.S;
    }

    public interface a {
        void a(double stepLength, double heading);
    }

}
