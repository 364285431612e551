/*
 * Long version of the int progression in d_2: b() returns start, start + step and so on, and stops
 * after it returns end, so end must be reached exactly.
 */
package a6;

import java.util.NoSuchElementException;

import k5.g0_2;

public final class g_2 extends g0_2 {
    private final long step;
    private final long end;
    private boolean hasNextValue;
    private long next;

    public g_2(long start, long end, long step) {
        this.step = step;
        this.end = end;
        boolean hasNext = true;
        // A step of zero or less counts down, so the run is empty when start is below end; a
        // positive step empties it when start is above end.
        if (step <= 0) {
            if (start < end) {
                hasNext = false;
            }
        } else {
            if (start > end) {
                hasNext = false;
            }
        }

        this.hasNextValue = hasNext;
        this.next = this.hasNextValue ? start : end;
    }

    @Override
    public long b() {
        long value = next;
        if (value == end) {
            if (!hasNextValue) {
                throw new NoSuchElementException();
            }
            hasNextValue = false;
        } else {
            // Example: start 10, end 4, step -3 gives 10, 7, 4, then a further b() throws.
            next = value + step;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasNextValue;
    }
}
