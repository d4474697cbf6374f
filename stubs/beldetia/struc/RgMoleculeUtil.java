// Stand-in for the toolkit class RgMoleculeUtil, written for this project.
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/** Helpers for R-group queries. */
public final class RgMoleculeUtil {

    private RgMoleculeUtil() {
    }

    /** The root (the RgMolecule itself), then each R-group's members, R-groups ascending. */
    public static List<MoleculeGraph> getRgroupParts(RgMolecule rg) {
        List<MoleculeGraph> parts = new ArrayList<>();
        parts.add(rg);
        rg.members.values().forEach(parts::addAll);
        return parts;
    }
}
