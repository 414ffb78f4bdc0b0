// Stand-in for the location SDK's indoor-map sensor recorder, which is off here: b() answers false,
// so the step detector never records to it or reads its heading.
package com.baidu.location.indoor.mapversion;

public class a_2 {
    public static boolean b() {
        return false;
    }

    public static void a() {
    }

    public static void a(int sensorType, float[] values, long timestamp) {
    }

    public static double[] c() {
        return new double[]{Double.NaN};
    }
}
