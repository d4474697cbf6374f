/*
 * Every check passes a SMILES with stereo marks to Descriptors.of and compares the result with a
 * string of values and atom indices. The entries are sorted as text, so "R 15" comes before "R 7"
 * and "S 12" before "S 4". Lower-case r, s, m and p mark pseudoasymmetric units, and UNKNOWN marks
 * a marked centre that the ranking leaves undecided.
 */
package beldetia.calculations.cip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Ranking by the stereo units inside the branches (Rules 3 to 5, auxiliary descriptors). Each
 * rule test fails when that rule is left out. Expected values worked out by hand.
 */
class StereoRankingTest {

    @Test
    void pentanetriolMiddleCarbonIsPseudoasymmetricOnlyInMesoForms() {
        // The centres are atoms 1, 3 and 5, with O at 2, 4 and 6; C1 and C5 have opposite
        // descriptors, so C3 sees an R branch and an S branch and is r.
        assertEquals("R 1; S 5; r 3", Descriptors.of("C[C@@H](O)[C@H](O)[C@@H](O)C"));
        // Flipping only C3's own mark turns it to s.
        assertEquals("R 1; S 5; s 3", Descriptors.of("C[C@@H](O)[C@@H](O)[C@@H](O)C"));
        // With C1 and C5 both R, the two branches of C3 are equal, so C3 gets UNKNOWN.
        assertEquals("R 1; R 5; UNKNOWN 3", Descriptors.of("C[C@@H](O)[C@@H](O)[C@H](O)C"));
        // The same meso pattern with carboxyl ends: the centres are atoms 3, 5 and 7, and the
        // middle one is s.
        assertEquals("R 7; S 3; s 5", Descriptors.of("OC(=O)[C@@H](O)[C@H](O)[C@@H](O)C(=O)O"));
    }

    @Test
    void paraSubstitutedCyclohexaneCentresAreROrS() {
        // cis-4-methylcyclohexan-1-ol is (1s,4s), trans is (1r,4r)
        assertEquals("s 1; s 4", Descriptors.of("C[C@H]1CC[C@@H](O)CC1"));
        // Changing C4's mark gives the trans isomer, r at both centres.
        assertEquals("r 1; r 4", Descriptors.of("C[C@H]1CC[C@H](O)CC1"));
        // a second para ligand, or a stereo unit in the para ligand, ranks the ring branches too
        assertEquals("s 1; s 4", Descriptors.of("O[C@H]1CC[C@@](C)(CC)CC1"));
        assertEquals("R 6; S 1; s 4", Descriptors.of("O[C@H]1CC[C@@H](C[C@@H](C)O)CC1"));
        // every ring atom a centre: their auxiliary rankings reach the methoxy's methyl
        assertEquals("R 3; S 7; r 2; r 5", Descriptors.of("CO[C@H]1[C@H](O)[C@H](O)[C@@H]1O"));
        // the aryls at C4 differ only beyond their ring-to-ring bonds
        assertEquals("s 1; s 4", Descriptors.of("O[C@H]1CC[C@@](c2ccc(cc2)-c2ccccc2)(c2ccc(cc2)-c2ccc(C)cc2)CC1"));
    }

    @Test
    void rule3RanksZBeforeE() {
        // O is atom 0 and the centre atom 1, with the Z bond at 2,3 and the E bond at 5,6; the Z
        // branch outranks the E branch, which gives R.
        assertEquals("E 5,6; R 1; Z 2,3", Descriptors.of("O[C@@H](/C=C\\C)/C=C/C"));
        // seen from C5, the exocyclic double bond is Z along one ring branch and E along the other
        assertEquals("S 5; seqTrans 1,2", Descriptors.of("C/C=C1\\CC[C@@H](C)CC1"));
    }

    @Test
    void rule4aRanksPseudoasymmetricBeforeNonStereogenic() {
        // C2 is r (its branches S and R); C10 carries two S branches and is not stereogenic
        assertEquals("R 7; S 1; S 12; S 15; S 4; r 2",
                Descriptors.of("F[C@H]([C@@](O)([C@H](C)O)[C@@H](C)O)C(O)([C@H](C)O)[C@H](C)O"));
    }

    @Test
    void rule4bRanksLikeBeforeUnlike() {
        // the S,S branch (like) before the R,S branch (unlike), against Rule 5's R before S
        assertEquals("R 7; S 1; S 2; S 4; S 9", Descriptors.of("F[C@H]([C@@H](O)[C@@H](O)C)[C@H](O)[C@@H](O)C"));
        // ranking the far ends' R and S ligands for each double bond's and allene's auxiliary
        // descriptor meets that unit again as the reference; both branches of C1 carry the same
        // seqCis bond
        assertEquals("R 15; R 7; S 12; S 4; UNKNOWN 1; seqCis 10,11; seqCis 2,3",
                Descriptors.of("F[C@H](/C=C(/[C@H](C)O)[C@@H](C)O)/C=C(/[C@H](C)O)[C@@H](C)O"));
        // m before p (Rule 4c)
        assertEquals("R 17; R 8; S 1; S 14; S 5; m 2,4; p 11,13",
                Descriptors.of("F[C@H](C=[C@]=C([C@H](C)O)[C@@H](C)O)C=[C@@]=C([C@H](C)O)[C@@H](C)O"));
    }

    @Test
    void rule4cRanksRBeforeS() {
        // Unlike the Rule 4a case, C10 now has an S branch (12) and an R branch (15) and is s, so
        // the branches of C1 differ only as r against s.
        assertEquals("R 15; R 7; S 1; S 12; S 4; r 2; s 10",
                Descriptors.of("F[C@H]([C@@](O)([C@H](C)O)[C@@H](C)O)[C@](O)([C@H](C)O)[C@@H](C)O"));
    }

    @Test
    void rule5RanksRBeforeSAndMakesTheCentrePseudoasymmetric() {
        // F is atom 0 and the centre atom 1; the branch centres 2 (S) and 5 (R) are built alike
        // and differ only in configuration, so R ranks before S and C1 is r.
        assertEquals("R 5; S 2; r 1", Descriptors.of("F[C@H]([C@H](C)O)[C@@H](C)O"));
        // C2 and C12 rank tert-pentyl before isopropenyl by its CH3 against the duplicate atom,
        // also in the digraph re-rooted for their auxiliary descriptors
        assertEquals("R 12; S 2; r 1", Descriptors.of("F[C@H]([C@](O)(C(C)=C)C(C)(C)CC)[C@@](O)(C(C)=C)C(C)(C)CC"));
        // two pairs of mirror-image ligands ordered by Rule 5 leave the spiro atom chiral
        assertEquals("R 8; S 1; S 4", Descriptors.of("C[C@H]1CC[C@]2(C1)CC[C@@H](C)C2"));
        // the oxime carbon's R and S ring neighbours, each ranked with the carbon's N and duplicate
        assertEquals("R 3; S 8; seqTrans 1,2", Descriptors.of("O/N=C1/[C@H](C)CCC[C@@H]1C"));
    }
}
