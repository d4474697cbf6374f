// Stand-in for the toolkit class of the same name, written for this project.
package beldetia.common.util;

import java.util.Arrays;

/** A growable list of ints. */
public class IntVector {

    private int[] values;
    private int size;

    /** An empty vector with room for initialCapacity values. */
    public IntVector(int initialCapacity) {
        values = new int[Math.max(initialCapacity, 1)];
    }

    /** Appends a value. */
    public void add(int v) {
        if (size == values.length) {
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = v;
    }

    /** A copy of the values added, in order. */
    public int[] toArray() {
        return Arrays.copyOf(values, size);
    }
}
