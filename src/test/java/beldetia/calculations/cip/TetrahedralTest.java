/*
 * Most checks pass a SMILES to Descriptors.of and compare the result with a value and an atom
 * index. The last two build CIPObject trees by hand to test Rule1bComparator and
 * CIPSorting.sortChildren directly, without a molecule.
 */
package beldetia.calculations.cip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * R and S for tetrahedral centres, and the rules they rest on. Expected values worked out by
 * hand from IUPAC 2013 P-92.
 */
class TetrahedralTest {

    @Test
    void alanineIsS() {
        // N is atom 0, so the centre is atom 1.
        assertEquals("S 1", Descriptors.of("N[C@@H](C)C(=O)O"));
    }

    @Test
    void rule1aUsesDuplicateAtoms() {
        // CHO (O,O,H) over CH2OH (O,H,H)
        assertEquals("R 1", Descriptors.of("O[C@@H](C=O)CO"));
        // vinyl over isopropyl: (C,H,H) of =CH2 beats (H,H,H) of a methyl
        assertEquals("R 1", Descriptors.of("C[C@@H](C=C)C(C)C"));
        // phenyl over tert-butyl through the averaged ring duplicates
        assertEquals("S 1", Descriptors.of("C[C@H](c1ccccc1)C(C)(C)C"));
        // cyano (N,N,N) over isopropyl
        assertEquals("R 1", Descriptors.of("O[C@@H](C#N)C(C)C"));
    }

    @Test
    void ringCentresAndSulfoxide() {
        // Two adjacent ring centres: atom 1 bears the O and atom 6 the methyl.
        assertEquals("S 1; S 6", Descriptors.of("O[C@H]1CCCC[C@@H]1C"));
        // The sulfur is atom 1 and has only three atom neighbours.
        assertEquals("R 1", Descriptors.of("O=[S@](C)CC"));
    }

    @Test
    void hydrogenIsotopesAndExplicitHydrogen() {
        assertEquals("R 1", Descriptors.of("[2H][C@@H](O)C"));
        // With the hydrogen written as atom 0, the carbon is still atom 1; this SMILES and the
        // next give opposite configurations, S and R.
        assertEquals("S 1", Descriptors.of("[H][C@](F)(Cl)Br"));
        assertEquals("R 1", Descriptors.of("F[C@H](Cl)Br"));
        // 13C over 12C at equal atomic number
        assertEquals("R 1", Descriptors.of("O[C@@H]([13CH3])C"));
        // but only once atomic numbers tie throughout: ethyl before 13C-methyl
        assertEquals("S 1", Descriptors.of("[13CH3][C@H](O)CC"));
        // a deuterium ties with a hydrogen the digraph only counts: propyl before CD2-CH3
        assertEquals("S 4", Descriptors.of("[2H]C([2H])(C)[C@H](O)CCC"));
    }

    @Test
    void twoEqualLigandsGiveUnknown() {
        // Two methyls tie at once.
        assertEquals("UNKNOWN 1", Descriptors.of("F[C@H](C)C"));
        // Two ethyls tie all the way down their branches.
        assertEquals("UNKNOWN 1", Descriptors.of("O[C@H](CC)CC"));
    }

    @Test
    void rule1bRanksTheDuplicateNearerTheRootFirst() {
        // The root has index 0; each chain below hangs three new nodes under it.
        CIPObject root = new CIPObject(0);
        // The duplicate under near copies atom 0, the root itself; the one under far copies atom
        // 3, one bond from the root. Both sit three levels down.
        CIPObject near = chain(root, 1, 2, 0);
        CIPObject far = chain(root, 3, 4, 3);
        // A negative result means near ranks first, because its duplicate's atom is nearer the
        // root.
        assertTrue(new Rule1bComparator().compare(near, far) < 0);
        // The parents, nodes 2 and 4, are not duplicates and tie under this rule.
        assertEquals(0, new Rule1bComparator().compare(near.getParent(), far.getParent()));
    }

    /** root -> a -> b -> a phantom duplicate of atom dup. */
    private static CIPObject chain(CIPObject root, int a, int b, int dup) {
        CIPObject first = new CIPObject(a);
        CIPObject second = new CIPObject(b);
        CIPObject duplicate = new CIPObject(dup);
        // Marks the node as the duplicate.
        duplicate.setPhantom(true);
        root.addChild(first);
        first.addChild(second);
        second.addChild(duplicate);
        // Returns the leaf, so getParent gives the b node.
        return duplicate;
    }

    @Test
    void sortingKeepsTieGroupsAndReportsBrokenTies() {
        CIPObject node = new CIPObject(0);
        // Weights for children 1 to 4: child 2 has the highest, 8, and children 1 and 3 tie at 6.
        double[] weights = {6, 8, 6, 1};
        for (int i = 0; i < weights.length; i++) {
            CIPObject child = new CIPObject(i + 1);
            child.setWeight(weights[i]);
            node.addChild(child);
        }
        // false means this call separated children by the rule.
        assertFalse(CIPSorting.sortChildren(node, new Rule1Comparator()));
        // Child 2, with weight 8, comes first after sorting.
        assertEquals(2, node.getChildren()[0].getIndex());
        // The expected clusters keep the two weight-6 children as one tie group.
        assertEquals("[1, 2, 0, 1]", java.util.Arrays.toString(node.getCluster()));
        // nothing left that this rule can break
        assertTrue(CIPSorting.sortChildren(node, new Rule1Comparator()));
    }
}
