package beldetia.calculations.cip;

import java.util.Comparator;

/**
 * Rule 1b: a duplicate atom whose original node is nearer the root ranks higher.
 */
final class Rule1bComparator implements Comparator<CIPObject> {

    @Override
    public int compare(CIPObject first, CIPObject second) {
        return Integer.compare(rootDistance(first), rootDistance(second));
    }

    /**
     * The depth of the path node that a ring-closing duplicate repeats; other nodes have none.
     */
    private static int rootDistance(CIPObject object) {
        if (!object.isPhantom()) {
            return Integer.MAX_VALUE;
        }
        CIPObject original = object.getParent();
        while (original != null && original.getIndex() != object.getIndex()) {
            original = original.getParent();
        }
        if (original == null) {
            return Integer.MAX_VALUE;
        }
        int depth = 0;
        for (CIPObject parent = original.getParent(); parent != null; parent = parent.getParent()) {
            depth++;
        }
        return depth;
    }
}
