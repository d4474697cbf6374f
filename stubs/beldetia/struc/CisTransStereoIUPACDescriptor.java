// Stand-in for the toolkit class CisTransStereoIUPACDescriptor, written for this project.
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;

/** A double-bond descriptor with a CisTransStereoIUPACValue: one stereo-active part per end. */
public class CisTransStereoIUPACDescriptor extends AbstractStereoDescriptor<CisTransStereoIUPACValue> {

    /** A descriptor for the two ends. */
    public CisTransStereoIUPACDescriptor(CisTransStereoIUPACValue value,
            StereoActivePart part0, StereoActivePart part1) {
        super(CIPType.CISTRANS, value, part0, part1);
    }
}
