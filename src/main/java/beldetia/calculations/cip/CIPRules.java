/*
 * Ranks the children of a CIP digraph root by running seven rule comparators in a fixed order,
 * from rule 1a to rule 5, each re-sorting the root's children. All comparators of one run share
 * one CIPRulesCollection, whose calculation count caps the total work. Once that count or the
 * digraph's route storage passes its limit, the remaining rules are skipped and the result is
 * marked as timed out. The result holds the children's atom indices in their final order, whether
 * any children are still tied, and whether a limit stopped the work.
 */
package beldetia.calculations.cip;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CIPRules {

    /**
     * The check uses a strict greater-than, so a count of 40,000 is still allowed and 40,001 is
     * the first count over the limit.
     */
    public static final int CIP_CALCULATION_LIMIT = 40_000;

    record CIPOrderResult(int[] order, boolean equality, boolean hasTimeout) {
    }

    /**
     * Set only when sorting under rule 5 reports unsorted children, and never cleared, so it stays
     * true for any later call on the same instance.
     */
    boolean pseudoAsymmetric;
    private static final Logger LOGGER = Logger.getLogger(CIPRules.class.getName());

    /**
     * Adapter method for ordering the CIP directed graph nodes.
     * @param co root node of the digraph
     * @param digc existing graph-digraph matcher
     * @return the order of the branches, whether equal branches remain and whether the calculation limit was reached
     */
    CIPOrderResult calculateOrders(final CIPObject co, final DigraphConstructor digc) {
        final CIPRulesCollection rulesCollection = new CIPRulesCollection(digc, CIP_CALCULATION_LIMIT);
        boolean hasTimeout = false;
        for (final DigraphTraversal cmp : rulesCollection.getComparators()) {
            // Checked before each rule, so a limit hit while one rule runs skips every rule after
            // it.
            if (rulesCollection.isLimitReached() || digc.routeStorage.isRouteSizeLimitReached()) {
                hasTimeout = true;
                break;
            }
            boolean sorted = cmp.sortChildren(co, cmp);
            if (!sorted && cmp.getRule() == Rule.RULE5) {
                pseudoAsymmetric = true;
            }
        }
        // A limit hit during the last rule leaves its ties as well.
        hasTimeout |= rulesCollection.isLimitReached() || digc.routeStorage.isRouteSizeLimitReached();

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("Comparison count: " + rulesCollection.calculationCount);
        }
        // Hands the final count back to the digraph constructor, so it can be read after this call
        // returns.
        digc.setCalculationCount(rulesCollection.calculationCount);

        List<CIPObject> nodes = Arrays.asList(co.getChildren());
        boolean equality = false;
        // A cluster entry above 1 marks a group of children that are still tied; an unsorted node
        // with three children has the initial cluster {3, 0, 0}, which gives equality true.
        for (int i = 0; i < co.getCluster().length; i++) {
            if (co.getCluster()[i] > 1) {
                equality = true;
                break;
            }
        }
        // The indices follow the children array, which the sorting reorders in place.
        int[] orders = new int[nodes.size()];
        for (int i = 0; i < orders.length; i++) {
            orders[i] = nodes.get(i).getIndex();
        }
        return new CIPOrderResult(orders, equality, hasTimeout);
    }

    boolean isPseudoAsymmetric() {
        return pseudoAsymmetric;
    }

    enum Rule {
        RULE1A, RULE1B, RULE3, RULE4A, RULE4B, RULE4C, RULE5
    }

    static class CIPRulesCollection {

        private final List<DigraphTraversal> rules;
        private final int calculationLimit;
        private int calculationCount = 0;

        CIPRulesCollection(final DigraphConstructor digc, final int calculationLimit) {
            // The list order sets rule precedence, and every traversal receives this collection,
            // so all of them increment one shared count.
            this.rules = List.of(
                    new DigraphTraversal(digc, this, Rule.RULE1A),
                    new DigraphTraversal(digc, this, Rule.RULE1B),
                    new DigraphTraversal(digc, this, Rule.RULE3),
                    new DigraphTraversal(digc, this, Rule.RULE4A),
                    new DigraphTraversal(digc, this, Rule.RULE4B),
                    new DigraphTraversal(digc, this, Rule.RULE4C),
                    new DigraphTraversal(digc, this, Rule.RULE5)
            );

            this.calculationLimit = calculationLimit;
        }

        public int getCalculationCount() {
            return calculationCount;
        }

        public void setCalculationCount(int calculationCount) {
            this.calculationCount = calculationCount;
        }

        public List<DigraphTraversal> getComparators() {
            return rules;
        }

        void incrementCalculationCount() {
            calculationCount++;
        }

        boolean isLimitReached() {
            return calculationCount > calculationLimit;
        }
    }

    static Comparator<CIPObject> createRuleComparator(final Rule rule, final DigraphConstructor digc, final CIPRulesCollection rulesCollection) {
        switch (rule) {
            case RULE1A -> {
                return new Rule1Comparator();
            }
            case RULE1B -> {
                return new Rule1bComparator();
            }
            case RULE3 -> {
                return new Rule3Comparator(rulesCollection, digc);
            }
            case RULE4A -> {
                return new Rule4aComparator(rulesCollection, digc);
            }
            case RULE4B -> {
                return new Rule4bComparator(rulesCollection, digc);
            }
            case RULE4C -> {
                return new Rule4cComparator(rulesCollection, digc);
            }
            case RULE5 -> {
                return new Rule5Comparator(rulesCollection, digc);
            }
        }
        return null;
    }
}
