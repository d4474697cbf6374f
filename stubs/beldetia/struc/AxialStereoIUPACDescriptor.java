// Stand-in for the toolkit class AxialStereoIUPACDescriptor, written for this project.
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue;

/** An axial descriptor with a AxialStereoIUPACValue. */
public class AxialStereoIUPACDescriptor extends AbstractAxialStereoDescriptor<AxialStereoIUPACValue> {

    /** A descriptor for the central atom and the two terminal parts. */
    public AxialStereoIUPACDescriptor(AxialStereoIUPACValue value, int centralAtomIndex,
            StereoActivePart part0, StereoActivePart part1) {
        super(value, centralAtomIndex, part0, part1);
    }
}
