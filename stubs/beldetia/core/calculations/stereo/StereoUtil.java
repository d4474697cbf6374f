// Stand-in for the toolkit class StereoUtil, written for this project.
package beldetia.core.calculations.stereo;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/** Stereo preparation helpers. */
public final class StereoUtil {

    private StereoUtil() {
    }

    /**
     * Turns every P=O and P=S double bond whose O or S has no other bond into the charge-separated
     * single bond P(+)-O(-); implicit H counts are unchanged.
     */
    public static void replaceDoublePhosphateBond(MoleculeGraph mol) {
        for (MolBond b : mol.bonds()) {
            MolAtom p = b.getAtom1().getAtno() == 15 ? b.getAtom1() : b.getAtom2();
            MolAtom x = b.getOtherAtom(p);
            if (b.getBondType() == BondType.DOUBLE && p.getAtno() == 15 && (x.getAtno() == 8 || x.getAtno() == 16)
                    && x.getBondCount() == 1) {
                b.setType(BondType.SINGLE.ordinal());
                p.setCharge(p.getCharge() + 1);
                x.setCharge(x.getCharge() - 1);
            }
        }
    }
}
