// Stand-in for the toolkit class of the same name, written for this project.
package beldetia.struc;

/** A bond between two atoms with an int type (1 single, 2 double, 3 triple, 4 aromatic). */
public class MolBond {

    private MolAtom atom1;
    private MolAtom atom2;
    private int type;

    /** A bond; add it to a graph with {@link MoleculeGraph#add(MolBond)}. */
    public MolBond(MolAtom a1, MolAtom a2, int type) {
        this.atom1 = a1;
        this.atom2 = a2;
        this.type = type;
    }

    /** The int bond type. */
    public int getType() {
        return type;
    }

    /** Sets the int bond type. */
    public void setType(int type) {
        this.type = type;
    }

    /** The bond type as an enum. */
    public BondType getBondType() {
        return BondType.convertToBondType(type);
    }

    /** The first atom. */
    public MolAtom getAtom1() {
        return atom1;
    }

    /** The second atom. */
    public MolAtom getAtom2() {
        return atom2;
    }

    /** The atom at the other end from a. */
    public MolAtom getOtherAtom(MolAtom a) {
        return a == atom1 ? atom2 : atom1;
    }

    /** Re-points the end at from to to (bond lists are the caller's business). */
    void replaceAtom(MolAtom from, MolAtom to) {
        if (atom1 == from) {
            atom1 = to;
        } else if (atom2 == from) {
            atom2 = to;
        }
    }
}
