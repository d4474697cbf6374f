// Stand-in for the toolkit class of the same name, written for this project.
package beldetia.struc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An atom: element, isotope, charge, implicit H count, R-group number and its bonds. */
public class MolAtom {

    private final int atno;
    private int massno;
    private int charge;
    private int implicitHcount;
    private int rgroup;
    final List<MolBond> bondList = new ArrayList<>();

    /** An atom of atomic number atno (134 is an R-group atom, 0 a pseudo atom). */
    public MolAtom(int atno) {
        this.atno = atno;
    }

    /** A copy of the atom's own properties, without bonds. */
    MolAtom copy() {
        MolAtom a = new MolAtom(atno);
        a.massno = massno;
        a.charge = charge;
        a.implicitHcount = implicitHcount;
        a.rgroup = rgroup;
        return a;
    }

    /** The atomic number. */
    public int getAtno() {
        return atno;
    }

    /** The mass number, 0 when not set. */
    public int getMassno() {
        return massno;
    }

    /** Sets the mass number (0 = not set). */
    public void setMassno(int massno) {
        this.massno = massno;
    }

    /** The formal charge. */
    public int getCharge() {
        return charge;
    }

    /** Sets the formal charge. */
    public void setCharge(int charge) {
        this.charge = charge;
    }

    /** The implicit hydrogen count. */
    public int getImplicitHcount() {
        return implicitHcount;
    }

    /** Sets the implicit hydrogen count. */
    public void setImplicitHcount(int implicitHcount) {
        this.implicitHcount = implicitHcount;
    }

    /** The R-group number of an R atom. */
    public int getRgroup() {
        return rgroup;
    }

    /** Sets the R-group number. */
    public void setRgroup(int rgroup) {
        this.rgroup = rgroup;
    }

    /** The atom's bonds in the order they were added (read-only view). */
    public List<MolBond> bonds() {
        return Collections.unmodifiableList(bondList);
    }

    /** Bond i of this atom. */
    public MolBond getBond(int i) {
        return bondList.get(i);
    }

    /** The number of bonds. */
    public int getBondCount() {
        return bondList.size();
    }

    /** The other atom of bond i. */
    public MolAtom getLigand(int i) {
        return bondList.get(i).getOtherAtom(this);
    }

    /** The bond to other, or null when none. */
    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bondList) {
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }
}
