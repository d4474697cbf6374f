// Stand-in for the toolkit class CisTransStereoDescriptor, written for this project.
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoValue;

/** A double-bond descriptor with a CisTransStereoValue: one stereo-active part per end. */
public class CisTransStereoDescriptor extends AbstractStereoDescriptor<CisTransStereoValue> {

    /** A descriptor for the two ends. */
    public CisTransStereoDescriptor(CisTransStereoValue value,
            StereoActivePart part0, StereoActivePart part1) {
        super(CIPType.CISTRANS, value, part0, part1);
    }
}
