// Stand-in for the toolkit class SelectionMolecule, written for this project.
package beldetia.struc;

/** A selection of atoms of another structure. */
public class SelectionMolecule extends MoleculeGraph {

    /** An empty selection. */
    public SelectionMolecule() {
    }

    /** A deep copy. */
    @Override
    public SelectionMolecule clone() {
        return (SelectionMolecule) super.clone();
    }
}
