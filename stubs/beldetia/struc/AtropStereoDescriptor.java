// Stand-in for the toolkit class AtropStereoDescriptor, written for this project.
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AtropStereoValue;

/** An atropisomer descriptor with a AtropStereoValue: one stereo-active part per end. */
public class AtropStereoDescriptor extends AbstractStereoDescriptor<AtropStereoValue> {

    /** A descriptor for the two ends. */
    public AtropStereoDescriptor(AtropStereoValue value, StereoActivePart part0, StereoActivePart part1) {
        super(CIPType.ATROP, value, part0, part1);
    }
}
