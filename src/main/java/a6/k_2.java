/*
 * Clamps numbers: b and c raise a value to a floor, d and e cap it at a ceiling, and f to i keep
 * it within both bounds, throwing when the upper bound is below the lower. j and k pass int bounds
 * on to c_2 and e_2.
 */
package a6;

abstract class k_2 extends j_2 {
    public static int b(int minValue, int value) {
        // Example: b(0, -3) returns 0 and b(0, 4) returns 4.
        return value < minValue ? minValue : value;
    }

    public static long c(long minValue, long value) {
        return value < minValue ? minValue : value;
    }

    public static int d(int maxValue, int value) {
        return value > maxValue ? maxValue : value;
    }

    public static long e(long maxValue, long value) {
        return value > maxValue ? maxValue : value;
    }

    public static double f(double value, double minimumValue, double maximumValue) {
        // Equal bounds are allowed and return that bound, so only max below min throws. Example:
        // f(7.5, 0, 5) returns 5.
        if (maximumValue < minimumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        // A NaN value fails both comparisons and comes back unchanged.
        return value < minimumValue ? minimumValue : (value > maximumValue ? maximumValue : value);
    }

    public static float g(float value, float minimumValue, float maximumValue) {
        if (maximumValue < minimumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        return value < minimumValue ? minimumValue : (value > maximumValue ? maximumValue : value);
    }

    public static int h(int value, int minimumValue, int maximumValue) {
        if (maximumValue < minimumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        // Example: h(-8, -5, 5) returns -5 and h(3, -5, 5) returns 3.
        return value < minimumValue ? minimumValue : (value > maximumValue ? maximumValue : value);
    }

    public static long i(long value, long minimumValue, long maximumValue) {
        if (maximumValue < minimumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        return value < minimumValue ? minimumValue : (value > maximumValue ? maximumValue : value);
    }

    public static c_2 j(int minValue, int maxValue) {
        // The bounds go to c_2.d.a with a third argument of -1.
        return c_2.d.a(minValue, maxValue, -1);
    }

    public static e_2 k(int minValue, int maxValue) {
        // maxValue - 1 would wrap around at Integer.MIN_VALUE, so that case takes e_2.e.a()
        // instead.
        if (maxValue <= Integer.MIN_VALUE) return e_2.e.a();
        // The upper bound is one below maxValue: k(0, 10) builds e_2(0, 9).
        return new e_2(minValue, maxValue - 1);
    }
}
