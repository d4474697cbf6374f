// Stand-in helper written for this project (no toolkit counterpart): copies a MoleculeGraph into a
// CDK IAtomContainer with the same atom and bond indexes and runs CDK's aromaticity perception.
package beldetia.struc;

import java.util.IdentityHashMap;
import java.util.Map;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.CycleFinder;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.PseudoAtom;

/** Bridge to CDK: atom i and bond j of a copy are atom i and bond j of the graph. */
public final class CdkBridge {

    private CdkBridge() {
    }

    /** A CDK copy of the graph; aromatic bonds become single bonds flagged aromatic. */
    public static IAtomContainer toCdk(MoleculeGraph mol) {
        return toCdk(mol, false);
    }

    /** A CDK copy; with aromaticUnset, aromatic bonds get order UNSET (input for Kekulization). */
    static IAtomContainer toCdk(MoleculeGraph mol, boolean aromaticUnset) {
        IAtomContainer c = new AtomContainer();
        Map<MolAtom, IAtom> map = new IdentityHashMap<>();
        for (MolAtom a : mol.atoms) {
            IAtom x = a.getAtno() == 0 || a.getAtno() == 134
                    ? new PseudoAtom(a.getAtno() == 134 ? "R" + a.getRgroup() : "*") : new Atom(a.getAtno());
            x.setImplicitHydrogenCount(a.getImplicitHcount());
            x.setFormalCharge(a.getCharge());
            if (a.getMassno() > 0) {
                x.setMassNumber(a.getMassno());
            }
            c.addAtom(x);
            map.put(a, c.getAtom(c.getAtomCount() - 1));
        }
        for (MolBond b : mol.bonds) {
            IBond.Order order = switch (b.getBondType()) {
                case DOUBLE -> IBond.Order.DOUBLE;
                case TRIPLE -> IBond.Order.TRIPLE;
                case AROMATIC -> aromaticUnset ? IBond.Order.UNSET : IBond.Order.SINGLE;
                default -> IBond.Order.SINGLE;
            };
            IBond y = c.newBond(map.get(b.getAtom1()), map.get(b.getAtom2()), order);
            if (b.getBondType() == BondType.AROMATIC) {
                y.setIsAromatic(true);
                y.getBegin().setIsAromatic(true);
                y.getEnd().setIsAromatic(true);
            }
        }
        return c;
    }

    /**
     * Gives type 4 to every bond that CDK's Daylight model finds aromatic in the cycles of the
     * finder; existing aromatic bonds are first given a Kekulé structure.
     */
    @SuppressWarnings("deprecation") // ElectronDonation.daylight() is the Daylight model asked for
    public static void aromatize(MoleculeGraph mol, CycleFinder cycles) {
        mol.dearomatize();
        IAtomContainer c = toCdk(mol, false);
        try {
            for (IBond b : new Aromaticity(ElectronDonation.daylight(), cycles).findBonds(c)) {
                mol.bonds.get(c.indexOf(b)).setType(BondType.AROMATIC.ordinal());
            }
        } catch (CDKException e) {
            throw new IllegalStateException("aromaticity perception failed", e);
        }
    }
}
