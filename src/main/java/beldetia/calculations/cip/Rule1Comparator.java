package beldetia.calculations.cip;

import java.util.Comparator;

/**
 * Rule 1a: higher atomic number first, duplicate atoms by the weight the digraph gave them; equal
 * atomic numbers are broken by the higher mass number.
 */
final class Rule1Comparator implements Comparator<CIPObject> {

    @Override
    public int compare(CIPObject first, CIPObject second) {
        int res = Double.compare(second.getWeight(), first.getWeight());
        return res != 0 ? res : Double.compare(second.getMassNo(), first.getMassNo());
    }
}
