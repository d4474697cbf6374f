// Stand-in for the toolkit class Molecule, written for this project. SMILES parsing and stereo
// perception are handed on to CDK's SmilesParser; abbreviation groups are kept here.
package beldetia.struc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.stereo.ExtendedTetrahedral;

/** A molecule: a graph that may hold abbreviation groups (Sgroups). */
public class Molecule extends MoleculeGraph {

    /** An abbreviation group with its superatom. */
    public static final class Sgroup {
        private final String name;
        private final MolAtom superAtom;
        private final MolAtom attachment;
        private final MolBond crossing;
        private final int crossingPos;
        private final List<MolAtom> atoms;
        private final List<MolBond> bonds;
        private boolean contracted = true;

        private Sgroup(String name, MolAtom superAtom, MolAtom attachment, MolBond crossing, int crossingPos,
                List<MolAtom> atoms, List<MolBond> bonds) {
            this.name = name;
            this.superAtom = superAtom;
            this.attachment = attachment;
            this.crossing = crossing;
            this.crossingPos = crossingPos;
            this.atoms = atoms;
            this.bonds = bonds;
        }

        /** The superatom (atomic number 0). */
        public MolAtom getSuperAtom() {
            return superAtom;
        }

        /** The group's atoms (read-only view). */
        public List<MolAtom> getAtoms() {
            return Collections.unmodifiableList(atoms);
        }

        /** Whether the group is contracted to its superatom. */
        public boolean isContracted() {
            return contracted;
        }
    }

    List<Sgroup> sgroups = new ArrayList<>();

    /**
     * Parses SMILES with CDK: atoms in SMILES order, Kekulé bond orders, stereo elements; [*:n] is
     * an R atom of R-group n.
     */
    public static Molecule fromSmiles(String smiles) {
        IAtomContainer c;
        try {
            c = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles);
        } catch (InvalidSmilesException e) {
            throw new IllegalArgumentException("Cannot parse SMILES: " + smiles, e);
        }
        Molecule m = new Molecule();
        for (IAtom x : c.atoms()) {
            MolAtom a = new MolAtom(x.getAtomicNumber() == null ? 0 : x.getAtomicNumber());
            Integer rgroup = x.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            if (a.getAtno() == 0 && rgroup != null) { // [*:n] is an R atom of R-group n
                a = new MolAtom(134);
                a.setRgroup(rgroup);
            }
            a.setMassno(x.getMassNumber() == null ? 0 : x.getMassNumber());
            a.setCharge(x.getFormalCharge() == null ? 0 : x.getFormalCharge());
            a.setImplicitHcount(x.getImplicitHydrogenCount() == null ? 0 : x.getImplicitHydrogenCount());
            m.add(a);
        }
        for (IBond y : c.bonds()) {
            int type = switch (y.getOrder()) {
                case SINGLE -> BondType.SINGLE.ordinal();
                case DOUBLE -> BondType.DOUBLE.ordinal();
                case TRIPLE -> BondType.TRIPLE.ordinal();
                default -> BondType.AROMATIC.ordinal(); // left unkekulized by CDK
            };
            m.add(new MolBond(m.getAtom(c.indexOf(y.getBegin())), m.getAtom(c.indexOf(y.getEnd())), type));
        }
        for (IStereoElement<?, ?> se : c.stereoElements()) {
            if (se instanceof ITetrahedralChirality tc) {
                MolAtom[] ligands = new MolAtom[4];
                for (int i = 0; i < 4; i++) {
                    IAtom l = tc.getLigands()[i];
                    ligands[i] = l.equals(tc.getChiralAtom()) ? null : m.getAtom(c.indexOf(l));
                }
                m.setTetrahedralStereo(m.getAtom(c.indexOf(tc.getChiralAtom())), ligands,
                        tc.getStereo() == ITetrahedralChirality.Stereo.CLOCKWISE);
            } else if (se instanceof IDoubleBondStereochemistry db) {
                IBond bond = db.getStereoBond();
                IAtom[] refs = new IAtom[2];
                for (IBond rb : db.getBonds()) {
                    IAtom shared = rb.contains(bond.getBegin()) ? bond.getBegin() : bond.getEnd();
                    refs[shared.equals(bond.getBegin()) ? 0 : 1] = rb.getOther(shared);
                }
                // atom1 of our bond is CDK's begin atom, so refs[0] belongs to atom1
                boolean cis = db.getStereo() == IDoubleBondStereochemistry.Conformation.TOGETHER;
                m.setCisTransStereo(m.getBond(c.indexOf(bond)), m.getAtom(c.indexOf(refs[0])),
                        m.getAtom(c.indexOf(refs[1])), cis);
            } else if (se instanceof ExtendedTetrahedral et) {
                addAllene(m, c, et);
            }
        }
        return m;
    }

    /** Allene stereo from CDK's extended tetrahedral element (p0,p1 on one terminal, p2,p3 on the other). */
    private static void addAllene(Molecule m, IAtomContainer c, ExtendedTetrahedral et) {
        IAtom[] p = et.peripherals();
        IAtom[] t = et.findTerminalAtoms(c);
        if (c.getBond(t[0], et.focus()) == null || c.getBond(t[1], et.focus()) == null) {
            return; // longer cumulenes are not handled
        }
        if (!p[0].equals(t[0]) && c.getBond(p[0], t[0]) == null) {
            t = new IAtom[] {t[1], t[0]};
        }
        // For peripherals (a1, a2, b1, b2), CLOCKWISE means the turn a1 -> b1 is anticlockwise.
        boolean clockwise = et.winding() != ITetrahedralChirality.Stereo.CLOCKWISE;
        IAtom ref1 = p[0];
        IAtom ref2 = p[2];
        if (ref1.equals(t[0])) { // implicit H: take the other ligand on this end
            ref1 = p[1];
            clockwise = !clockwise;
        }
        if (ref2.equals(t[1])) {
            ref2 = p[3];
            clockwise = !clockwise;
        }
        m.setAxialStereo(m.getAtom(c.indexOf(et.focus())), m.getAtom(c.indexOf(ref1)),
                m.getAtom(c.indexOf(ref2)), clockwise);
    }

    /** The abbreviation groups (read-only view). */
    public List<Sgroup> getSgroups() {
        return Collections.unmodifiableList(sgroups);
    }

    /**
     * Contracts the atoms, joined to the rest by exactly one bond, to a new superatom appended to
     * the graph; returns its index. The name is kept with the group.
     */
    public int contractSgroup(int[] atomIndexes, String name) {
        Set<MolAtom> group = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i : atomIndexes) {
            group.add(getAtom(i));
        }
        MolBond crossing = null;
        List<MolBond> inner = new ArrayList<>();
        for (MolBond b : bonds) {
            boolean in1 = group.contains(b.getAtom1());
            boolean in2 = group.contains(b.getAtom2());
            if (in1 && in2) {
                inner.add(b);
            } else if (in1 || in2) {
                if (crossing != null) {
                    throw new IllegalArgumentException("The group has more than one crossing bond.");
                }
                crossing = b;
            }
        }
        if (crossing == null) {
            throw new IllegalArgumentException("The group has no crossing bond.");
        }
        MolAtom attach = group.contains(crossing.getAtom1()) ? crossing.getAtom1() : crossing.getAtom2();
        List<MolAtom> groupAtoms = new ArrayList<>();
        atoms.stream().filter(group::contains).forEach(groupAtoms::add);
        atoms.removeIf(group::contains);
        bonds.removeIf(b -> group.contains(b.getAtom1()) && group.contains(b.getAtom2()));
        MolAtom superAtom = new MolAtom(0);
        add(superAtom);
        int pos = attach.bondList.indexOf(crossing);
        attach.bondList.remove(pos);
        crossing.replaceAtom(attach, superAtom);
        superAtom.bondList.add(crossing);
        mapStereo(this, k -> k, (k, a) -> a == attach && !inside(k, group) ? superAtom : a);
        sgroups.add(new Sgroup(name, superAtom, attach, crossing, pos, groupAtoms, inner));
        return atoms.size() - 1;
    }

    private static boolean inside(Object key, Set<MolAtom> group) {
        return key instanceof MolBond b ? group.contains(b.getAtom1()) && group.contains(b.getAtom2())
                : group.contains(key);
    }

    /** Whether some group is contracted. */
    public boolean hasContractedSgroup() {
        return sgroups.stream().anyMatch(Sgroup::isContracted);
    }

    /**
     * Expands every contracted group: its atoms, then bonds, are appended; the superatom stays at
     * its index without bonds, so earlier atom indexes keep their atoms.
     */
    public void expandSgroups() {
        for (Sgroup g : sgroups) {
            if (!g.contracted) {
                continue;
            }
            atoms.addAll(g.atoms);
            bonds.addAll(g.bonds);
            g.crossing.replaceAtom(g.superAtom, g.attachment);
            g.superAtom.bondList.clear();
            g.attachment.bondList.add(g.crossingPos, g.crossing);
            mapStereo(this, k -> k, (k, a) -> a == g.superAtom ? g.attachment : a);
            g.contracted = false;
        }
    }

    @Override
    void addHidden(List<MolAtom> allAtoms, List<MolBond> allBonds) {
        for (Sgroup g : sgroups) {
            if (g.contracted) {
                allAtoms.addAll(g.atoms);
                allBonds.addAll(g.bonds);
            }
        }
    }

    @Override
    void copyState(Map<Object, Object> map) {
        List<Sgroup> copies = new ArrayList<>();
        for (Sgroup g : sgroups) {
            List<MolAtom> groupAtoms = new ArrayList<>();
            g.atoms.forEach(a -> groupAtoms.add((MolAtom) map.get(a)));
            List<MolBond> groupBonds = new ArrayList<>();
            g.bonds.forEach(b -> groupBonds.add((MolBond) map.get(b)));
            Sgroup copy = new Sgroup(g.name, (MolAtom) map.get(g.superAtom), (MolAtom) map.get(g.attachment),
                    (MolBond) map.get(g.crossing), g.crossingPos, groupAtoms, groupBonds);
            copy.contracted = g.contracted;
            copies.add(copy);
        }
        sgroups = copies;
    }

    /** A deep copy, including the groups. */
    @Override
    public Molecule clone() {
        return (Molecule) super.clone();
    }
}
