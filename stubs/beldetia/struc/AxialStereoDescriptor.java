// Stand-in for the toolkit class AxialStereoDescriptor, written for this project.
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AxialStereoValue;

/** An axial descriptor with a AxialStereoValue. */
public class AxialStereoDescriptor extends AbstractAxialStereoDescriptor<AxialStereoValue> {

    /** A descriptor for the central atom and the two terminal parts. */
    public AxialStereoDescriptor(AxialStereoValue value, int centralAtomIndex,
            StereoActivePart part0, StereoActivePart part1) {
        super(value, centralAtomIndex, part0, part1);
    }
}
