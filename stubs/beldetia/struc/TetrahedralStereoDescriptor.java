// Stand-in for the toolkit class TetrahedralStereoDescriptor, written for this project.
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue;

/** A tetrahedral descriptor with a TetrahedralStereoValue. */
public class TetrahedralStereoDescriptor extends AbstractTetrahedralStereoDescriptor<TetrahedralStereoValue> {

    /** A descriptor without explicit hydrogen. */
    public TetrahedralStereoDescriptor(TetrahedralStereoValue value, StereoActivePart part) {
        super(value, part);
    }

    /** A descriptor whose ligand at explicitHydrogenIndex is an explicit hydrogen (-1 = none). */
    public TetrahedralStereoDescriptor(TetrahedralStereoValue value,
            StereoActivePart part, int explicitHydrogenIndex) {
        super(value, part, explicitHydrogenIndex);
    }

    /** The index of the explicit hydrogen ligand, -1 when none. */
    public int getExplicitHydrogenIndex() {
        return explicitHydrogenIndex;
    }
}
