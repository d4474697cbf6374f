// Stand-in for the toolkit class MoleculeGraph, written for this project. Rings, symmetry classes,
// aromaticity and Kekulé structures are handed on to CDK (Cycles.sssr, Canon.symmetry, Aromaticity,
// Kekulization) through CdkBridge.
package beldetia.struc;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.graph.invariant.Canon;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smiles.SmiFlavor;

/** A molecular graph: atoms, bonds and stereo records kept by atom and bond references. */
public class MoleculeGraph implements Cloneable {

    /** A stereo record: referenced atoms (null = implicit H or lone pair) and a winding/side flag. */
    private record Stereo(MolAtom[] refs, boolean sense) {
    }

    private static final int TETRA = 0;
    private static final int CIS_TRANS = 1;
    private static final int AXIAL = 2;
    private static final int ATROP = 3;

    List<MolAtom> atoms = new ArrayList<>();
    List<MolBond> bonds = new ArrayList<>();
    /** Records by kind: tetrahedral and axial keyed by centre atom, cis/trans and atrop by bond. */
    private List<Map<Object, Stereo>> stereo = newStereoMaps();
    private boolean valenceCheckEnabled = true;

    /** An empty graph. */
    public MoleculeGraph() {
    }

    private static List<Map<Object, Stereo>> newStereoMaps() {
        return List.of(new IdentityHashMap<>(), new IdentityHashMap<>(), new IdentityHashMap<>(),
                new IdentityHashMap<>());
    }

    /** Appends an atom. */
    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    /** Appends a bond, also to both atoms' bond lists. */
    public void add(MolBond bond) {
        bonds.add(bond);
        bond.getAtom1().bondList.add(bond);
        bond.getAtom2().bondList.add(bond);
    }

    /** The number of atoms. */
    public int getAtomCount() {
        return atoms.size();
    }

    /** The number of bonds. */
    public int getBondCount() {
        return bonds.size();
    }

    /** Atom i. */
    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    /** Bond i. */
    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /** The index of the atom (by identity), -1 when absent. */
    public int indexOf(MolAtom atom) {
        return identityIndex(atoms, atom);
    }

    /** The index of the bond (by identity), -1 when absent. */
    public int indexOf(MolBond bond) {
        return identityIndex(bonds, bond);
    }

    private static int identityIndex(List<?> list, Object o) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == o) {
                return i;
            }
        }
        return -1;
    }

    /** The atoms (read-only view). */
    public List<MolAtom> atoms() {
        return Collections.unmodifiableList(atoms);
    }

    /** The bonds (read-only view). */
    public List<MolBond> bonds() {
        return Collections.unmodifiableList(bonds);
    }

    /** Per atom, its neighbours' indexes in the atom's bond order. */
    public int[][] getCtab() {
        Map<MolAtom, Integer> index = new IdentityHashMap<>();
        for (int i = 0; i < atoms.size(); i++) {
            index.put(atoms.get(i), i);
        }
        int[][] ctab = new int[atoms.size()][];
        for (int i = 0; i < ctab.length; i++) {
            MolAtom a = atoms.get(i);
            ctab[i] = new int[a.getBondCount()];
            for (int j = 0; j < ctab[i].length; j++) {
                ctab[i][j] = index.get(a.getLigand(j));
            }
        }
        return ctab;
    }

    /** The SSSR from CDK, per ring its bond indexes in ring order. */
    private int[][] sssr() {
        IAtomContainer c = CdkBridge.toCdk(this);
        int[][] paths = Cycles.sssr(c).paths();
        int[][] rings = new int[paths.length][];
        for (int r = 0; r < paths.length; r++) {
            rings[r] = new int[paths[r].length - 1];
            for (int k = 0; k < rings[r].length; k++) {
                rings[r][k] = c.indexOf(c.getBond(c.getAtom(paths[r][k]), c.getAtom(paths[r][k + 1])));
            }
        }
        return rings;
    }

    /** Per SSSR ring, its bond indexes. */
    public int[][] getSSSRBonds() {
        return sssr();
    }

    /** The SSSR rings as bond index sets, in the order of {@link #getSSSRBonds()}. */
    public BitSet[] getSSSRBondsAsBitSet() {
        int[][] rings = sssr();
        BitSet[] sets = new BitSet[rings.length];
        for (int r = 0; r < rings.length; r++) {
            sets[r] = new BitSet(bonds.size());
            for (int b : rings[r]) {
                sets[r].set(b);
            }
        }
        return sets;
    }

    /** The union of the SSSR ring bonds. */
    public BitSet getSSSRBondSet() {
        BitSet all = new BitSet(bonds.size());
        for (BitSet ring : getSSSRBondsAsBitSet()) {
            all.or(ring);
        }
        return all;
    }

    /** Fills grinv with symmetry classes (CDK Canon.symmetry); flags are ignored. */
    public void getGrinv(int[] grinv, int flags) {
        IAtomContainer c = CdkBridge.toCdk(this);
        for (int i = 0; i < atoms.size(); i++) {
            if (atoms.get(i).getAtno() == 134) { // keeps R atoms of different R-groups apart
                c.getAtom(i).setMassNumber(1000 + atoms.get(i).getRgroup());
            }
        }
        long[] classes = Canon.symmetry(c, GraphUtil.toAdjList(c), SmiFlavor.AtomicMass);
        for (int i = 0; i < grinv.length; i++) {
            grinv[i] = (int) classes[i];
        }
    }

    /** Gives type 4 to the bonds CDK's Daylight model finds aromatic (all or relevant cycles). */
    public void aromatize() {
        CdkBridge.aromatize(this, Cycles.or(Cycles.all(), Cycles.relevant()));
    }

    /** Gives bonds of type 4 a Kekulé structure (CDK Kekulization); unchanged when none exists. */
    public void dearomatize() {
        if (bonds.stream().noneMatch(b -> b.getBondType() == BondType.AROMATIC)) {
            return;
        }
        IAtomContainer c = CdkBridge.toCdk(this, true);
        try {
            Kekulization.kekulize(c);
        } catch (CDKException e) {
            return;
        }
        for (int i = 0; i < bonds.size(); i++) {
            if (bonds.get(i).getBondType() == BondType.AROMATIC) {
                bonds.get(i).setType(c.getBond(i).getOrder().numeric());
            }
        }
    }

    /** Whether no atom exceeds its element's largest standard valence; true when disabled. */
    public boolean valenceCheck() {
        if (!valenceCheckEnabled) {
            return true;
        }
        for (MolAtom a : atoms) {
            int sum = a.getImplicitHcount();
            int aromatic = 0;
            for (MolBond b : a.bondList) {
                if (b.getBondType() == BondType.AROMATIC) {
                    aromatic++;
                } else {
                    sum += b.getType();
                }
            }
            if (sum + aromatic * 3 / 2 > maxValence(a.getAtno(), a.getCharge())) {
                return false;
            }
        }
        return true;
    }

    private static int maxValence(int atno, int charge) {
        return switch (atno) {
            case 1 -> 1 - Math.abs(charge);
            case 5 -> 3 - charge;
            case 6, 14 -> 4 - Math.abs(charge);
            case 7, 15 -> 5 + charge;
            case 8 -> 2 + charge;
            case 9 -> 1 + charge;
            case 16 -> 6 + charge;
            case 17, 35, 53 -> 7 + charge;
            default -> Integer.MAX_VALUE;
        };
    }

    /** Switches {@link #valenceCheck()} on or off. */
    public void setValenceCheckEnabled(boolean enabled) {
        valenceCheckEnabled = enabled;
    }

    /** A deep copy: new atoms and bonds in the same order, with the stereo records. */
    @Override
    public MoleculeGraph clone() {
        MoleculeGraph c;
        try {
            c = (MoleculeGraph) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        List<MolAtom> allAtoms = new ArrayList<>(atoms);
        List<MolBond> allBonds = new ArrayList<>(bonds);
        addHidden(allAtoms, allBonds);
        Map<Object, Object> map = new IdentityHashMap<>();
        for (MolAtom a : allAtoms) {
            map.put(a, a.copy());
        }
        for (MolBond b : allBonds) {
            MolAtom a1 = (MolAtom) map.get(b.getAtom1());
            map.put(b, new MolBond(a1, (MolAtom) map.get(b.getAtom2()), b.getType()));
        }
        for (MolAtom a : allAtoms) {
            for (MolBond b : a.bondList) {
                ((MolAtom) map.get(a)).bondList.add((MolBond) map.get(b));
            }
        }
        c.atoms = new ArrayList<>();
        atoms.forEach(a -> c.atoms.add((MolAtom) map.get(a)));
        c.bonds = new ArrayList<>();
        bonds.forEach(b -> c.bonds.add((MolBond) map.get(b)));
        mapStereo(c, map::get, (k, a) -> (MolAtom) map.get(a));
        c.copyState(map);
        return c;
    }

    /** Shares the other graph's stereo records, for a graph that takes over its atoms. */
    void shareStereo(MoleculeGraph other) {
        stereo = other.stereo;
    }

    /** Adds atoms and bonds a subclass keeps outside the graph, so clone() copies them too. */
    void addHidden(List<MolAtom> allAtoms, List<MolBond> allBonds) {
    }

    /** Called on a fresh clone to copy subclass state, given the old-to-new object map. */
    void copyState(Map<Object, Object> map) {
    }

    /** Rebuilds target's stereo records from this graph's, mapping keys and referenced atoms. */
    void mapStereo(MoleculeGraph target, Function<Object, Object> key,
            BiFunction<Object, MolAtom, MolAtom> ref) {
        List<Map<Object, Stereo>> result = newStereoMaps();
        for (int kind = 0; kind < result.size(); kind++) {
            Map<Object, Stereo> out = result.get(kind);
            stereo.get(kind).forEach((k, s) -> {
                MolAtom[] refs = s.refs().clone();
                for (int i = 0; i < refs.length; i++) {
                    refs[i] = ref.apply(k, refs[i]);
                }
                out.put(key.apply(k), new Stereo(refs, s.sense()));
            });
        }
        target.stereo = result;
    }

    /**
     * Sets tetrahedral stereo: ligands has 4 entries (null = implicit H or lone pair); clockwise
     * means that, looking from ligands[0] toward the centre, ligands[1..3] run clockwise.
     */
    public void setTetrahedralStereo(MolAtom centre, MolAtom[] ligands, boolean clockwise) {
        stereo.get(TETRA).put(centre, new Stereo(ligands.clone(), clockwise));
    }

    /**
     * 0 without a tetrahedral record, else 1 (ODD) or 2 (EVEN): ODD when, looking from the first
     * neighbour toward the centre, the others run clockwise; neighbours in ascending index, an
     * explicit H without mass number and an implicit H / lone pair last.
     */
    public int getLocalParity(int atom) {
        Stereo s = atom >= 0 && atom < atoms.size() ? stereo.get(TETRA).get(atoms.get(atom)) : null;
        if (s == null) {
            return 0;
        }
        MolAtom[] refs = s.refs();
        long[] keys = new long[refs.length];
        for (int i = 0; i < refs.length; i++) {
            int index = indexOf(refs[i]);
            if (refs[i] != null && index < 0) {
                return 0;
            }
            boolean plainH = refs[i] != null && refs[i].getAtno() == 1 && refs[i].getMassno() == 0;
            keys[i] = refs[i] == null ? Long.MAX_VALUE : (plainH ? 1L << 32 : 0) + index;
        }
        boolean odd = false;
        for (int i = 0; i < keys.length; i++) {
            for (int j = i + 1; j < keys.length; j++) {
                odd ^= keys[i] > keys[j];
            }
        }
        return s.sense() ^ odd ? 1 : 2;
    }

    /** Sets double bond stereo: ref1 a neighbour of atom1, ref2 of atom2; cis = same side. */
    public void setCisTransStereo(MolBond bond, MolAtom ref1, MolAtom ref2, boolean cis) {
        stereo.get(CIS_TRANS).put(bond, bondRecord(bond, ref1, ref2, cis));
    }

    /** 0 none, 1 CIS, 2 TRANS, relative to the highest-indexed neighbour at each end. */
    public int getCisTransStereo(int bondIndex) {
        return bondValue(CIS_TRANS, bondIndex);
    }

    /**
     * Sets allene stereo: centre the middle atom, ref1 and ref2 ligands of the two terminals;
     * clockwise means that, looking along the axis from ref1's end, the shorter turn from ref1 to
     * ref2 is clockwise.
     */
    public void setAxialStereo(MolAtom centre, MolAtom ref1, MolAtom ref2, boolean clockwise) {
        stereo.get(AXIAL).put(centre, new Stereo(new MolAtom[] {ref1, ref2}, clockwise));
    }

    /** 0 none, 1 ODD, 2 EVEN, relative to the highest-indexed ligand at each terminal. */
    public int getAxialStereo(int centreAtom) {
        if (centreAtom < 0 || centreAtom >= atoms.size()) {
            return 0;
        }
        MolAtom c = atoms.get(centreAtom);
        Stereo s = stereo.get(AXIAL).get(c);
        if (s == null) {
            return 0;
        }
        MolAtom t1 = terminal(c, s.refs()[0]);
        MolAtom t2 = terminal(c, s.refs()[1]);
        return t1 == null || t2 == null || t1 == t2 ? 0 : relative(t1, c, t2, c, s);
    }

    private static MolAtom terminal(MolAtom centre, MolAtom ref) {
        for (MolBond b : centre.bondList) {
            MolAtom t = b.getOtherAtom(centre);
            if (t != ref && t.getBondTo(ref) != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Sets atropisomer stereo on a single bond: ligand1 and ligand2 (atom indexes) are neighbours
     * of its two atoms; clockwise as for {@link #setAxialStereo}.
     */
    public void setAtropStereo(int bondIndex, int ligand1, int ligand2, boolean clockwise) {
        MolBond bond = bonds.get(bondIndex);
        stereo.get(ATROP).put(bond, bondRecord(bond, atoms.get(ligand1), atoms.get(ligand2), clockwise));
    }

    /** 0 none, 1 ODD, 2 EVEN, relative to the highest-indexed neighbour at each end. */
    public int getAtropStereo(int bondIndex) {
        return bondValue(ATROP, bondIndex);
    }

    /** A bond record with the ref of atom1's side first. */
    private static Stereo bondRecord(MolBond bond, MolAtom ref1, MolAtom ref2, boolean sense) {
        boolean swap = bond.getAtom1().getBondTo(ref1) == null;
        return new Stereo(swap ? new MolAtom[] {ref2, ref1} : new MolAtom[] {ref1, ref2}, sense);
    }

    private int bondValue(int kind, int bondIndex) {
        MolBond b = bondIndex >= 0 && bondIndex < bonds.size() ? bonds.get(bondIndex) : null;
        Stereo s = b == null ? null : stereo.get(kind).get(b);
        return s == null ? 0 : relative(b.getAtom1(), b.getAtom2(), b.getAtom2(), b.getAtom1(), s);
    }

    /**
     * 1 when the record's sense holds for the highest-indexed neighbours (skipping skip1 and
     * skip2) of end1 and end2, else 2; each end whose stored ref is not that neighbour flips it.
     */
    private int relative(MolAtom end1, MolAtom skip1, MolAtom end2, MolAtom skip2, Stereo s) {
        MolAtom h1 = highestNeighbour(end1, skip1);
        MolAtom h2 = highestNeighbour(end2, skip2);
        if (h1 == null || h2 == null) {
            return 0;
        }
        return s.sense() ^ (h1 != s.refs()[0]) ^ (h2 != s.refs()[1]) ? 1 : 2;
    }

    private MolAtom highestNeighbour(MolAtom end, MolAtom skip) {
        MolAtom best = null;
        for (MolBond b : end.bondList) {
            MolAtom o = b.getOtherAtom(end);
            if (o != skip && (best == null || indexOf(o) > indexOf(best))) {
                best = o;
            }
        }
        return best;
    }
}
