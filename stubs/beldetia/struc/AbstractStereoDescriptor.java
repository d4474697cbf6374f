// Stand-in base written for this project: the common state of the toolkit's descriptor classes.
package beldetia.struc;

import java.util.Arrays;

/** Type, value and stereo-active parts of a descriptor. */
abstract class AbstractStereoDescriptor<V extends CIPStereoDescriptorIface.CIPValue>
        implements CIPStereoDescriptorIface {

    private final CIPType type;
    private final V value;
    private final StereoActivePart[] parts;

    AbstractStereoDescriptor(CIPType type, V value, StereoActivePart... parts) {
        this.type = type;
        this.value = value;
        this.parts = parts;
    }

    @Override
    public CIPType getType() {
        return type;
    }

    @Override
    public StereoActivePart[] getStereoActiveParts() {
        return parts;
    }

    @Override
    public V getStereoValue() {
        return value;
    }

    @Override
    public String toString() {
        return type + " " + value + " " + Arrays.toString(parts);
    }
}
