// Stand-in for the toolkit class of the same name, written for this project.
package beldetia.common.util;

/** Small helpers for int arrays. */
public final class ArrayTools {

    private ArrayTools() {
    }

    /** The largest value, or Integer.MIN_VALUE for an empty array. */
    public static int max(int[] a) {
        int max = Integer.MIN_VALUE;
        for (int v : a) {
            max = Math.max(max, v);
        }
        return max;
    }

    /** Whether the array holds the value. */
    public static boolean contains(int[] a, int v) {
        for (int x : a) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }

    /** A new array: a with v appended. */
    public static int[] add(int[] a, int v) {
        int[] r = java.util.Arrays.copyOf(a, a.length + 1);
        r[a.length] = v;
        return r;
    }
}
