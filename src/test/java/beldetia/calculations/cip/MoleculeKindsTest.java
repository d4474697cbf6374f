/*
 * Checks how the CIP calculator handles its inputs and options, not single ranking rules. It calls
 * CIPStereoCalculator directly or through Descriptors.of. The values helper turns each descriptor
 * into a "type value" string and sorts the list, so the assertions hold in any result order. The
 * timeout test builds its molecule atom by atom with the atom and grid helpers instead of SMILES.
 * The R-group and contracted-group checks trace each descriptor's atom back into the input
 * structure, by part and by index.
 */
package beldetia.calculations.cip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.core.calculations.BondClassifier;
import beldetia.struc.AbstractAxialStereoDescriptor;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeUtil;
import beldetia.struc.SelectionMolecule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Chosen types, the non-IUPAC mode, timeouts, R-group queries, contracted groups,
 * selections and para ligands.
 */
class MoleculeKindsTest {

    /**
     * Ten-membered ring with five alternating double bonds, each given a cis or trans mark.
     */
    private static final String ANNULENE = "C1=C\\C=C/C=C\\C=C/C=C/1";

    /**
     * Runs the three-argument calculation, limited to the given types and in IUPAC or non-IUPAC
     * mode as iupac says.
     */
    private static List<String> values(MoleculeGraph mol, EnumSet<CIPType> types, boolean iupac) {
        List<String> values = new ArrayList<>();
        for (CIPStereoDescriptorIface d : CIPStereoCalculator.calculateCIPStereoDescriptors(mol, types, iupac)) {
            values.add(d.getType() + " " + d.getStereoValue());
        }
        // Natural string order; equal strings stay separate entries, so four Z bonds show as four
        // items.
        values.sort(null);
        return values;
    }

    @Test
    void onlyTheChosenTypesAreCalculated() {
        // One centre (atom 1) and one double bond, so each single-type request must return exactly
        // one descriptor of that type.
        String smiles = "C[C@@H](O)/C=C/C";
        assertEquals(List.of("CISTRANS E"), values(Molecule.fromSmiles(smiles), EnumSet.of(CIPType.CISTRANS), true));
        assertEquals(List.of("TETRAHEDRAL R"), values(Molecule.fromSmiles(smiles), EnumSet.of(CIPType.TETRAHEDRAL), true));
        // double bonds left out of the result still rank the centre's branches: Z-propenyl > E-propenyl
        assertEquals(List.of("TETRAHEDRAL R"), values(Molecule.fromSmiles("O[C@@H](/C=C\\C)/C=C/C"), EnumSet.of(CIPType.TETRAHEDRAL), true));
    }

    @Test
    void nonIupacModeTurnsAromatizedDoubleBondsIntoTetrahedralUnits() {
        // plain aromatization takes the ten-ring; the resonance form keeps its double bonds
        List<String> iupac = values(Molecule.fromSmiles(ANNULENE), EnumSet.allOf(CIPType.class), true);
        // Five bond descriptors, one per ring double bond: one E and four Z.
        assertEquals(List.of("CISTRANS E", "CISTRANS Z", "CISTRANS Z", "CISTRANS Z", "CISTRANS Z"), iupac);
        List<String> plain = values(Molecule.fromSmiles(ANNULENE), EnumSet.allOf(CIPType.class), false);
        // Ten entries, one per ring atom, in place of the five bond descriptors.
        assertEquals(10, plain.size());
        // Set.copyOf collapses the ten equal strings, so together with the size check every entry
        // must be TETRAHEDRAL UNKNOWN.
        assertEquals(Set.of("TETRAHEDRAL UNKNOWN"), Set.copyOf(plain));
    }

    @Test
    void hasTimeoutOnlyWhenALimitLeavesTheTie() {
        EnumSet<CIPType> types = EnumSet.of(CIPType.TETRAHEDRAL);
        // two 4x4 carbon grids on one centre: their digraphs outgrow the comparison limit
        Molecule grids = new Molecule();
        // Atom 0 is the centre and atom 1 the fluorine; each grid adds its corner atom as the
        // centre's third and fourth ligand.
        MolAtom centre = atom(grids, 6);
        MolAtom fluorine = atom(grids, 9);
        MolAtom first = grid(grids, 4);
        MolAtom second = grid(grids, 4);
        for (MolAtom ligand : new MolAtom[]{fluorine, first, second}) {
            grids.add(new MolBond(centre, ligand, 1));
        }
        // The array gives the centre's neighbours for its parity, with null in the slot that holds
        // no atom; both grids are built the same way, so no rule can tell them apart.
        grids.setTetrahedralStereo(centre, new MolAtom[]{fluorine, null, first, second}, true);
        // Only the first result is read, as the one for the centre.
        CIPStereoCalculator.CIPStereoCalculatorResult result = CIPStereoCalculator.calculate(grids, types, true).iterator().next();
        assertEquals("UNKNOWN", result.descriptor().getStereoValue().toString());
        // The limit leaves the tie standing, so UNKNOWN comes with hasTimeout true, unlike the two
        // calls below.
        assertEquals(true, result.hasTimeout());
        // a tie that the rules settle within the limits
        assertEquals(false, CIPStereoCalculator.calculate(Molecule.fromSmiles("F[C@H](CC)CC"), types, true).iterator().next().hasTimeout());
        // A centre ranked outright gives no timeout flag.
        assertEquals(false, CIPStereoCalculator.calculate(Molecule.fromSmiles("F[C@H](Cl)C"), types, true).iterator().next().hasTimeout());
        // the comparison limit is passed within Rule 5, the last rule: arms of 2650 carbons, R against S
        String arm = "C".repeat(2650);
        // Each arm ends in a centre of its own, written with opposite chirality marks, so the arms
        // stay tied until those ends are compared.
        Molecule chains = Molecule.fromSmiles("F[C@H](" + arm + "[C@H](C)O)" + arm + "[C@@H](C)O");
        // The arm-end centres give results too; the filter keeps the one whose stereo-active atom
        // is atom 1, the centre carrying F.
        CIPStereoCalculator.CIPStereoCalculatorResult late = CIPStereoCalculator.calculate(chains, types, true).stream()
                .filter(r -> r.descriptor().getStereoActiveParts()[0].getStereoActiveAtom() == 1).findFirst().orElseThrow();
        assertEquals("UNKNOWN", late.descriptor().getStereoValue().toString());
        assertEquals(true, late.hasTimeout());
    }

    /**
     * Adds a new atom of the given atomic number to mol and returns it.
     */
    private static MolAtom atom(Molecule mol, int atno) {
        MolAtom atom = new MolAtom(atno);
        mol.add(atom);
        return atom;
    }

    /**
     * Builds an n by n grid of carbons in mol and bonds each atom to the one above it and the one
     * to its left; for n = 4 that makes 16 atoms and 2*4*3 = 24 bonds. Returns the corner atom
     * grid[0][0], which has only two grid bonds.
     */
    private static MolAtom grid(Molecule mol, int n) {
        MolAtom[][] grid = new MolAtom[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                grid[i][j] = atom(mol, 6);
                // The first row has no atom above, and the first column none to the left.
                if (i > 0) {
                    mol.add(new MolBond(grid[i - 1][j], grid[i][j], 1));
                }
                if (j > 0) {
                    mol.add(new MolBond(grid[i][j - 1], grid[i][j], 1));
                }
            }
        }
        return grid[0][0];
    }

    @Test
    void rgroupRootAndMembersAreCalculatedAsTheirOwnParts() {
        // The root's [*:1] is the attachment point of R-group 1; both molecules added below are
        // members of that group.
        RgMolecule rg = new RgMolecule(Molecule.fromSmiles("O[C@@H]([*:1])CC"));
        rg.addRgroupMember(1, Molecule.fromSmiles("N[C@@H](C)C(=O)O"));
        rg.addRgroupMember(1, Molecule.fromSmiles("F[C@H](Cl)Br"));
        // As the expected values show, part 0 is the root and parts 1 and 2 are the members in the
        // order they were added.
        List<MoleculeGraph> parts = RgMoleculeUtil.getRgroupParts(rg);
        List<String> found = new ArrayList<>();
        for (CIPStereoDescriptorIface d : CIPStereoCalculator.calculateCIPStereoDescriptors(rg)) {
            // The reference is the input atom, so it can be found in the part graphs by identity.
            MolAtom atom = d.getStereoActiveParts()[0].getStereoActiveAtomRef();
            for (int part = 0; part < parts.size(); part++) {
                // Each descriptor's atom is looked up in every part and recorded as "part:index
                // value".
                if (parts.get(part).indexOf(atom) >= 0) {
                    found.add(part + ":" + parts.get(part).indexOf(atom) + " " + d.getStereoValue());
                }
            }
        }
        // Sorted so the result order does not matter; member 1 comes out S like alanine, and
        // member 2 R like the same SMILES in TetrahedralTest.
        found.sort(null);
        // root: R (134) > O > ethyl > H
        assertEquals(List.of("0:1 S", "1:1 S", "2:1 R"), found);
        // a group contracted in the root is expanded as well: N > CF3 > CH2 > H
        Molecule root = Molecule.fromSmiles("N[C@@H](C(F)(F)F)CC[*:1]");
        // Atoms 2 to 5 are the CF3 carbon and its three fluorines, folded into one group named
        // CF3.
        root.contractSgroup(new int[]{2, 3, 4, 5}, "CF3");
        // An R-group molecule holding only the contracted root still yields R at atom 1.
        assertEquals("R 1", Descriptors.of(new RgMolecule(root)));
    }

    @Test
    void contractedGroupsAreExpandedForTheCalculationAndReportedAsTheirSuperatom() {
        Molecule acid = Molecule.fromSmiles("N[C@@H](C)C(=O)O");
        // Atoms 3 to 5 are the carboxyl carbon and both oxygens; the call returns 3, the index the
        // group then has.
        assertEquals(3, acid.contractSgroup(new int[]{3, 4, 5}, "COOH"));
        // The same S as uncontracted alanine in TetrahedralTest: the group is expanded for the
        // ranking.
        assertEquals("S 1", Descriptors.of(acid));
        Molecule ester = Molecule.fromSmiles("C[C@@H](O)C(=O)O[C@@H](C)CC");
        assertEquals("R 1; S 6", Descriptors.of(ester));
        // Atoms 3 to 9 are the ester carbon, both oxygens and the whole sec-butyl, including the
        // centre at atom 6.
        assertEquals(3, ester.contractSgroup(new int[]{3, 4, 5, 6, 7, 8, 9}, "OR"));
        // The centre reported at 6 before now lies inside the group and is reported at the group's
        // index 3, still S.
        assertEquals("R 1; S 3", Descriptors.of(ester));
        // The calculation leaves the contraction in place.
        assertEquals(true, ester.hasContractedSgroup());
        Molecule allene = Molecule.fromSmiles("OC(=O)CC=[C@]=CCl");
        // Atoms 4 to 7 hold the allene's three carbons and the chlorine, so the central atom 5 is
        // hidden in the group.
        assertEquals(4, allene.contractSgroup(new int[]{4, 5, 6, 7}, "X"));
        AbstractAxialStereoDescriptor<?> axial = (AbstractAxialStereoDescriptor<?>)
                CIPStereoCalculator.calculateCIPStereoDescriptors(allene).iterator().next();
        // The central atom's input reference resolves to the group's index 4, not 5.
        assertEquals(4, allene.indexOf(axial.getCentralAtomRef()));
    }

    @Test
    void selectionIsRefused() {
        // A SelectionMolecule is refused with IllegalArgumentException before any result is built.
        assertThrows(IllegalArgumentException.class,
                () -> CIPStereoCalculator.calculateCIPStereoDescriptors(new SelectionMolecule()));
    }

    @Test
    void paraLigandsAreTheAcyclicSingleBondedLigandsOppositeInTheRing() {
        // Methyl is atom 0 and the ring is atoms 1, 2, 3, 4, 6, 7, with O at 5 on atom 4; atoms 1
        // and 4 lie three bonds apart both ways round.
        Molecule methylcyclohexanol = Molecule.fromSmiles("CC1CCC(O)CC1");
        SimpleParaLigandSearcher searcher = new SimpleParaLigandSearcher(new BondClassifier(methylcyclohexanol), methylcyclohexanol);
        // From atom 4 the one acyclic ligand on the para atom 1 is the methyl, atom 0.
        assertEquals(Set.of(0), searcher.findSimpleParaLigands(4));
        // From atom 1 it is the hydroxyl oxygen, atom 5.
        assertEquals(Set.of(5), searcher.findSimpleParaLigands(1));
        // the path to the para atom runs through the fused atoms
        Molecule decalinol = Molecule.fromSmiles("OC1C2CCCCC2C(C)CC1");
        // In the ring of atom 1 (atoms 1, 2, 7, 8, 10, 11) the para atom is 8, which carries
        // methyl 9, yet the result is empty.
        assertEquals(Set.of(), new SimpleParaLigandSearcher(new BondClassifier(decalinol), decalinol).findSimpleParaLigands(1));
        // a double bond to the para substituent does not count
        Molecule methylene = Molecule.fromSmiles("C=C1CCC(O)CC1");
        assertEquals(Set.of(), new SimpleParaLigandSearcher(new BondClassifier(methylene), methylene).findSimpleParaLigands(4));
    }
}
