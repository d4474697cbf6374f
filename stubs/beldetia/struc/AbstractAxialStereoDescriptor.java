// Stand-in for the toolkit class AbstractAxialStereoDescriptor, written for this project.
package beldetia.struc;

import beldetia.calculations.cip.CloneStateMapper;

/** An axial (allene) descriptor: the central atom and one stereo-active part per terminal. */
public abstract class AbstractAxialStereoDescriptor<V extends CIPStereoDescriptorIface.CIPValue>
        extends AbstractStereoDescriptor<V> {

    private int centralAtomIndex;
    private MolAtom centralAtomRef;

    /** A descriptor for the central atom and the two terminal parts. */
    public AbstractAxialStereoDescriptor(V value, int centralAtomIndex, StereoActivePart part0,
            StereoActivePart part1) {
        super(CIPType.AXIAL, value, part0, part1);
        this.centralAtomIndex = centralAtomIndex;
    }

    /** The central atom's index. */
    public int getCentralAtomIndex() {
        return centralAtomIndex;
    }

    /** Replaces the central atom's index, as for an atom hidden in a contracted group. */
    public void setCentralAtomIndex(int centralAtomIndex) {
        this.centralAtomIndex = centralAtomIndex;
    }

    /** Stores the input atom that the central atom stands for. */
    public void setCentralAtomRef(CloneStateMapper mapper) {
        centralAtomRef = mapper.getInputAtom(centralAtomIndex);
    }

    /** The input atom of the central atom; null before setCentralAtomRef. */
    public MolAtom getCentralAtomRef() {
        return centralAtomRef;
    }
}
