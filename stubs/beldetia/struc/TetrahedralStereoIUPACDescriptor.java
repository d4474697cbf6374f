// Stand-in for the toolkit class TetrahedralStereoIUPACDescriptor, written for this project.
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;

/** A tetrahedral descriptor with a TetrahedralStereoIUPACValue. */
public class TetrahedralStereoIUPACDescriptor
        extends AbstractTetrahedralStereoDescriptor<TetrahedralStereoIUPACValue> {

    /** A descriptor without explicit hydrogen. */
    public TetrahedralStereoIUPACDescriptor(TetrahedralStereoIUPACValue value, StereoActivePart part) {
        super(value, part);
    }

    /** A descriptor whose ligand at explicitHydrogenIndex is an explicit hydrogen (-1 = none). */
    public TetrahedralStereoIUPACDescriptor(TetrahedralStereoIUPACValue value,
            StereoActivePart part, int explicitHydrogenIndex) {
        super(value, part, explicitHydrogenIndex);
    }
}
