/*
 * Public entry to the package's clamping helpers: each static method passes its arguments
 * unchanged to k_2, or to j_2 for a. Through i_2, code outside the package reaches k_2, which is
 * package-private.
 */
package a6;

public abstract class i_2 extends k_2 {
    public static a_2 a(Comparable start, Comparable onto) {
        return j_2.a(start, onto);
    }

    /**
     * Argument order follows k_2.b: the second parameter is the value and the first is its floor,
     * so b(0, -5) returns 0.
     */
    public static int b(int minValue, int maxValue) {
        return k_2.b(minValue, maxValue);
    }

    public static long c(long minValue, long maxValue) {
        return k_2.c(minValue, maxValue);
    }

    /**
     * Here the first parameter is the ceiling and the second the value: d(10, 42) returns 10.
     */
    public static int d(int maxValue, int minValue) {
        return k_2.d(maxValue, minValue);
    }

    public static long e(long maxValue, long minValue) {
        return k_2.e(maxValue, minValue);
    }

    /**
     * The first argument is the value, then the lower and upper bound: f(5.0, 0.0, 2.0) returns
     * 2.0.
     */
    public static double f(double minimumValue, double maximumValue, double range) {
        return k_2.f(minimumValue, maximumValue, range);
    }

    public static float g(float minimumValue, float maximumValue, float range) {
        return k_2.g(minimumValue, maximumValue, range);
    }

    public static int h(int minimumValue, int maximumValue, int range) {
        return k_2.h(minimumValue, maximumValue, range);
    }

    public static long i(long minimumValue, long maximumValue, long range) {
        return k_2.i(minimumValue, maximumValue, range);
    }

    public static c_2 j(int minValue, int maxValue) {
        return k_2.j(minValue, maxValue);
    }

    public static e_2 k(int minValue, int maxValue) {
        return k_2.k(minValue, maxValue);
    }
}
