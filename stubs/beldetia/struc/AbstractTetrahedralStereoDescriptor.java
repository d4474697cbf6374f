// Stand-in for the toolkit class AbstractTetrahedralStereoDescriptor, written for this project.
package beldetia.struc;

/** A tetrahedral descriptor with one stereo-active part. */
public abstract class AbstractTetrahedralStereoDescriptor<V extends CIPStereoDescriptorIface.CIPValue>
        extends AbstractStereoDescriptor<V> {

    final int explicitHydrogenIndex;

    /** A descriptor without explicit hydrogen. */
    public AbstractTetrahedralStereoDescriptor(V value, StereoActivePart part) {
        this(value, part, -1);
    }

    AbstractTetrahedralStereoDescriptor(V value, StereoActivePart part, int explicitHydrogenIndex) {
        super(CIPType.TETRAHEDRAL, value, part);
        this.explicitHydrogenIndex = explicitHydrogenIndex;
    }
}
