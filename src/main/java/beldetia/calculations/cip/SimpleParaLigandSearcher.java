package beldetia.calculations.cip;

import beldetia.core.calculations.BondClassifier;
import beldetia.struc.BondType;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
This class is used for the searching of simple para ligands
 */
public class SimpleParaLigandSearcher {

    /**
     * The search follows at most four ring-bond steps from the start atom, so meeting atoms of
     * even rings up to eight members are found.
     */
    public static final int MAX_PARA_LIGAND_DISTANCE = 4;
    private final BondClassifier bondClassifier;
    private final MoleculeGraph molecule;

    public SimpleParaLigandSearcher(BondClassifier bondClassifier, MoleculeGraph molecule) {
        this.bondClassifier = bondClassifier;
        this.molecule = molecule;
    }

    /*
    The methods searches for the paraligands
    */
    public HashSet<Integer> findSimpleParaLigands(final int actualTetrAtom) {
        // we assume it starts from a simple atom inside a ring..
        HashSet<Integer> paraLigands = new HashSet<>();
        // visited maps each atom to its breadth-first level. parents maps it to the atom it was
        // first reached from, with -1 marking the start. getPath relies on that -1 to stop.
        Map<Integer, Integer> visited = new HashMap<>();
        visited.put(actualTetrAtom, 0);
        Map<Integer, Integer> parents = new HashMap<>();
        parents.put(actualTetrAtom, -1);
        final int[][] ctab = molecule.getCtab();
        List<Integer> front = new ArrayList<>();
        front.add(actualTetrAtom);
        int level = 1;
        while (!front.isEmpty() && level <= MAX_PARA_LIGAND_DISTANCE) {
            // we move by level by level
            List<Integer> nextFront = new ArrayList<>();
            for (final int atomIndex : front) {
                for (int neighbor : ctab[atomIndex]) {
                    if (bondClassifier.isRingBond(atomIndex, neighbor)) {
                        // Reaching an atom already placed on the level being built means two paths
                        // meet there. In a six-membered ring the para atom is reached at level 3
                        // from both level-2 atoms. Odd rings never meet this way.
                        if (!visited.containsKey(neighbor)) {
                            visited.put(neighbor, level);
                            parents.put(neighbor, atomIndex);
                            nextFront.add(neighbor);
                        } else {
                            // the atom was visited already
                            if (visited.get(neighbor) == level) {
                                // we find some ligands, check for paraligands
                                paraLigands.addAll(checkLigandsOfAtom(atomIndex, neighbor, ctab, parents));
                            }
                        }
                    }
                }
                // we continue with the next level
            }
            front = nextFront;
            level++;
        }
        return paraLigands;
    }

    /*
    We check every ligand of a border atom
     */
    private Set<Integer> checkLigandsOfAtom(final int previousAtom, final int atom, final int[][] ctab, final Map<Integer, Integer> parents) {
        HashSet<Integer> paraLigands = new HashSet<>();

        for (int paraNeighbor : ctab[atom]) {
            // we search for single bonds
            boolean isSingleBond = molecule.getAtom(atom).getBondTo(molecule.getAtom(paraNeighbor)).getBondType() == BondType.SINGLE;
            if (isSingleBond) {
                // Only ligands attached by an acyclic single bond qualify.
                if (!bondClassifier.isRingBond(paraNeighbor, atom)) {
                    // it is not in a ring
                    // we have to check if the two paths are independent
                    List<Integer> currentPath = getPath(parents, previousAtom);
                    List<Integer> otherPath = getPath(parents, parents.get(atom));
                    if (areIndependentPathsFromSource(currentPath, otherPath)) {
                        // Every atom on both paths, the start included, may have at most two ring
                        // bonds, so fused or bridged ring atoms reject the ligand. The meeting
                        // atom itself is not checked.
                        if (hasNoFusedRingAtom(currentPath, ctab) && hasNoFusedRingAtom(otherPath, ctab)) {
                            paraLigands.add(paraNeighbor);
                        }
                    }
                }
            }
        }
        return paraLigands;
    }

    private boolean hasNoFusedRingAtom(List<Integer> path, final int[][] ctab) {
        for (final int atomIndex : path) {
            int ringBondCount = 0;
            for (int neighbor : ctab[atomIndex]) {
                if (bondClassifier.isRingBond(atomIndex, neighbor)) {
                    ringBondCount++;
                }
            }
            if (ringBondCount > 2) {
                return false;
            }
        }
        return true;
    }


    /*
    We check if the two paths are disjunct. They must have only the starting and endpoint of the list in common.
     */
    private boolean areIndependentPathsFromSource(List<Integer> path1, List<Integer> path2) {
        // The paths may share only their last element, the start atom: the union is then one
        // smaller than the summed lengths.
        if (path1.get(path1.size() - 1).equals(path2.get(path2.size() - 1))) {
            Set<Integer> union = new HashSet<>(path1);
            union.addAll(path2);
            return (union.size() == path1.size() + path2.size() - 1);
        }
        return false;
    }

    /**
     * Returns the atoms from atomIndex back to the start, inclusive. Every atom reached by the
     * search has an entry, so the lookup never unboxes null.
     */
    private List<Integer> getPath(final Map<Integer, Integer> parent, final int atomIndex) {
        List<Integer> path = new ArrayList<>();
        int currentAtom = atomIndex;
        while (currentAtom != -1) {
            path.add(currentAtom);
            currentAtom = parent.get(currentAtom);
        }
        return path;
    }

}
