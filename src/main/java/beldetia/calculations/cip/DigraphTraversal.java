package beldetia.calculations.cip;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * This class implements the comparison of child nodes in the digraph.
 */
final class DigraphTraversal implements Comparator<CIPObject>  {
    private final DigraphConstructor digc;
    private final CIPRules.CIPRulesCollection rulesCollection;
    private final Comparator<CIPObject> ruleComparator;
    private final CIPRules.Rule rule;
	private static final System.Logger LOGGER = System.getLogger(DigraphTraversal.class.getName());
	/**
	 * One of a node's hydrogens, which the digraph counts instead of holding them.
	 */
	private static final CIPObject HYDROGEN = new CIPObject(-1);

	static {
		HYDROGEN.setWeight(1);
	}
	
	/**
     * Construct a digraph walker to traverse the CIP digraph and supply comparisons of nodes.
     * @param digc digraph constructor
     * @param rulesCollection collection of the rules sharing the calculation count
     * @param rule the rule used for the comparison
     */    
	DigraphTraversal(final DigraphConstructor digc, final CIPRules.CIPRulesCollection rulesCollection, final CIPRules.Rule rule) {
        this.digc = digc;
		this.rule = rule;
        this.ruleComparator = CIPRules.createRuleComparator(rule, digc, rulesCollection);
        this.rulesCollection = rulesCollection;
	}

    /**
     * Traverse the CIP directed graph layers to supply the comparison of two CIP object child nodes A and B.
     */
    @Override
	public int compare(final CIPObject firstChild, final CIPObject secondChild) {
        //comparison result, childrens, hydrogen counts
        int res = 0,  difference = 0;
        int firstHydrogens = 0, secondHydrogens = 0; //hydrogen counts of the two current nodes
        CIPObject[] firstChildren = {firstChild}, secondChildren = {secondChild};
        Queue<CIPObject> firstQueue = new LinkedList<>();
        Queue<CIPObject> secondQueue = new LinkedList<>();
        CIPObject firstNode = null, secondNode = null;
        boolean stop = false;

		// Compares the two branches layer by layer in breadth-first order. Each round counts one
		// calculation. Hitting a limit ends the loop with 0, so the branches are treated as equal.
		while (!stop) {
            rulesCollection.incrementCalculationCount();
            if (rulesCollection.isLimitReached() || digc.routeStorage.isRouteSizeLimitReached()) {
                break;
            }
            final int minSize = Math.min(firstChildren.length, secondChildren.length);

            // we move about min of array at the same time on all the branches
            for (int i = 0; i < minSize; i++) {
                res = ruleComparator.compare(firstChildren[i], secondChildren[i]);
                if (res != 0) {
                    return res;
                }
            }

            //children past the other node's are set against its hydrogens first: an isotope of
            //hydrogen ties with them by atomic number
            for (int i = minSize; i < firstChildren.length && i - minSize < secondHydrogens; i++) {
                res = ruleComparator.compare(firstChildren[i], HYDROGEN);
                if (res != 0) {
                    return res;
                }
            }
            for (int i = minSize; i < secondChildren.length && i - minSize < firstHydrogens; i++) {
                res = ruleComparator.compare(HYDROGEN, secondChildren[i]);
                if (res != 0) {
                    return res;
                }
            }

            //the branch with more children and hydrogens ranks higher
            difference = (secondChildren.length + secondHydrogens) - (firstChildren.length + firstHydrogens);
            if (difference != 0) {
                return Integer.signum(difference);
            }

            //The result is still zero as all filters returned with 0 ..layers
            if (minSize > 1) {
                // Ties left by the single rule are reordered with this full traversal, so deeper
                // layers decide the order before the children are queued.
                sortChildren(firstNode, this);
                sortChildren(secondNode, this);
            }

            //Add children in the queue...
            for (int i = 0; i < minSize; i++) {
                firstQueue.offer(firstChildren[i]); //storing this children in the next comparison round...
                secondQueue.offer(secondChildren[i]); //storing this children in the next comparison round...
            }

            //...comparison has to continue on every branch
            firstNode = firstQueue.poll(); //new BFS method...
            secondNode = secondQueue.poll(); //comparison now focused on this children

            // an empty queue yields null
            if (firstNode != null && secondNode != null) {
                digc.next(firstNode);
                digc.next(secondNode);
    
                firstHydrogens = firstNode.getHydrogenCount();
                secondHydrogens = secondNode.getHydrogenCount();
                firstChildren = firstNode.getChildren();
                secondChildren = secondNode.getChildren();
    
                sortChildren(firstNode, ruleComparator); 
                sortChildren(secondNode, ruleComparator);
            } else if (firstNode == null && secondNode != null) {
                res = -1;
                stop = true;
            } else if (firstNode != null) {
                res = 1;
                stop = true;
            } else {
                // Both branches are exhausted with no difference, so the result is 0.
                stop = true;
            }
        }

		return res;
	}

    boolean sortChildren(CIPObject node, final Comparator<CIPObject> cmp) {
		if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
			LOGGER.log(System.Logger.Level.TRACE, String.format("sortChildren: %d, %s, \t\t\t%s", node.getIndex(), Arrays.asList(node.getChildren()).stream().map(CIPObject::getIndex).toList(), cmp.toString()));
		}
        return CIPSorting.sortChildren(node, cmp);
    }

    public CIPRules.Rule getRule() {
        return rule;
    }
}
