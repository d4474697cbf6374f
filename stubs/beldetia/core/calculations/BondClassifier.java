// Stand-in for the toolkit class BondClassifier, written for this project. Ring membership is
// handed on to CDK's RingSearch.
package beldetia.core.calculations;

import beldetia.struc.CdkBridge;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import org.openscience.cdk.ringsearch.RingSearch;

/** Classifies the bonds of a graph as ring or chain bonds. */
public class BondClassifier {

    private final MoleculeGraph mol;
    private final RingSearch ringSearch;

    /** A classifier for the graph as it is now. */
    public BondClassifier(MoleculeGraph mol) {
        this.mol = mol;
        this.ringSearch = new RingSearch(CdkBridge.toCdk(mol));
    }

    /** Whether a bond joins the two atoms and lies in a ring. */
    public boolean isRingBond(int atom1, int atom2) {
        MolAtom a1 = mol.getAtom(atom1);
        return a1.getBondTo(mol.getAtom(atom2)) != null && ringSearch.cyclic(atom1, atom2);
    }
}
