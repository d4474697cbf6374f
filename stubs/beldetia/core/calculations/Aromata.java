// Stand-in for the toolkit class Aromata, written for this project. Aromaticity perception is
// handed on to CDK (Daylight model over all cycles of at most 7 atoms).
package beldetia.core.calculations;

import beldetia.struc.CdkBridge;
import beldetia.struc.MoleculeGraph;
import org.openscience.cdk.graph.Cycles;

/** Aromaticity helpers. */
public final class Aromata {

    private Aromata() {
    }

    /** Gives type 4 to the bonds of the aromatic rings of at most 7 atoms (resonance aromatic form). */
    public static void createResonanceAromaticForm(MoleculeGraph mol) {
        CdkBridge.aromatize(mol, Cycles.all(7));
    }
}
