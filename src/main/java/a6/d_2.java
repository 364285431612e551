/*
 * Yields the ints from start to end by step, one per call to b(), and stops after returning the
 * value equal to end, so end must lie a whole number of steps from start.
 */
package a6;

import java.util.NoSuchElementException;

import k5.f0_2;

public final class d_2 extends f0_2 {
    private final int step;
    private final int end;
    private boolean hasNextValue;
    private int next;

    public d_2(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean hasNext = true;
        if (step <= 0 ? start < end : start > end) {
            hasNext = false;
        }

        this.hasNextValue = hasNext;
        // An empty run parks next at end, so that b() throws at once.
        this.next = this.hasNextValue ? start : end;
    }

    @Override
    public int b() {
        int value = next;
        // Example: start 1, end 7, step 3 gives 1, 4, 7, then hasNext() is false.
        if (value == end) {
            if (!hasNextValue) {
                throw new NoSuchElementException();
            }
            hasNextValue = false;
        } else {
            next = value + step;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasNextValue;
    }
}
