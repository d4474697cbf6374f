package beldetia.calculations.cip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * J5: ranking by the stereo units inside the branches (Rules 3 to 5, auxiliary descriptors). Each
 * rule test fails when that rule is left out. Expected values worked out by hand.
 */
class StereoRankingTest {

    @Test
    void pentanetriolMiddleCarbonIsPseudoasymmetricOnlyInMesoForms() {
        assertEquals("R 1; S 5; r 3", Descriptors.of("C[C@@H](O)[C@H](O)[C@@H](O)C"));
        assertEquals("R 1; S 5; s 3", Descriptors.of("C[C@@H](O)[C@@H](O)[C@@H](O)C"));
        assertEquals("R 1; R 5; UNKNOWN 3", Descriptors.of("C[C@@H](O)[C@@H](O)[C@H](O)C"));
        assertEquals("R 7; S 3; s 5", Descriptors.of("OC(=O)[C@@H](O)[C@H](O)[C@@H](O)C(=O)O"));
    }

    @Test
    void paraSubstitutedCyclohexaneCentresAreROrS() {
        // cis-4-methylcyclohexan-1-ol is (1s,4s), trans is (1r,4r)
        assertEquals("s 1; s 4", Descriptors.of("C[C@H]1CC[C@@H](O)CC1"));
        assertEquals("r 1; r 4", Descriptors.of("C[C@H]1CC[C@H](O)CC1"));
    }

    @Test
    void rule3RanksZBeforeE() {
        assertEquals("E 5,6; R 1; Z 2,3", Descriptors.of("O[C@@H](/C=C\\C)/C=C/C"));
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
    }

    @Test
    void rule4cRanksRBeforeS() {
        assertEquals("R 15; R 7; S 1; S 12; S 4; r 2; s 10",
                Descriptors.of("F[C@H]([C@@](O)([C@H](C)O)[C@@H](C)O)[C@](O)([C@H](C)O)[C@@H](C)O"));
    }

    @Test
    void rule5RanksRBeforeSAndMakesTheCentrePseudoasymmetric() {
        assertEquals("R 5; S 2; r 1", Descriptors.of("F[C@H]([C@H](C)O)[C@@H](C)O"));
    }
}
