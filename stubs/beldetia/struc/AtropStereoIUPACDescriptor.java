// Stand-in for the toolkit class AtropStereoIUPACDescriptor, written for this project.
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue;

/** An atropisomer descriptor with a AtropStereoIUPACValue: one stereo-active part per end. */
public class AtropStereoIUPACDescriptor extends AbstractStereoDescriptor<AtropStereoIUPACValue> {

    /** A descriptor for the two ends. */
    public AtropStereoIUPACDescriptor(AtropStereoIUPACValue value,
            StereoActivePart part0, StereoActivePart part1) {
        super(CIPType.ATROP, value, part0, part1);
    }
}
