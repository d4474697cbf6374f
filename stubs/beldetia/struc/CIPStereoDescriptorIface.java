// Stand-in for the toolkit interface CIPStereoDescriptorIface, written for this project.
package beldetia.struc;

/** A CIP stereo descriptor: its kind, its stereo-active parts and its value. */
public interface CIPStereoDescriptorIface {

    /** Descriptor kinds. */
    enum CIPType { TETRAHEDRAL, CISTRANS, AXIAL, ATROP }

    /** Descriptor values. */
    interface CIPValue {
        /** Tetrahedral parity. */
        enum TetrahedralStereoValue implements CIPValue { UNKNOWN, ODD, EVEN, WIGGLY }

        /** Tetrahedral IUPAC label. */
        enum TetrahedralStereoIUPACValue implements CIPValue { UNKNOWN, R, S, r, s, WIGGLY }

        /** Double bond parity. */
        enum CisTransStereoValue implements CIPValue { UNKNOWN, CIS, TRANS, WIGGLY }

        /** Double bond IUPAC label. */
        enum CisTransStereoIUPACValue implements CIPValue { UNKNOWN, E, Z, seqCis, seqTrans, WIGGLY }

        /** Axial parity. */
        enum AxialStereoValue implements CIPValue { UNKNOWN, ODD, EVEN, WIGGLY }

        /** Axial IUPAC label. */
        enum AxialStereoIUPACValue implements CIPValue { UNKNOWN, M, P, m, p, WIGGLY }

        /** Atropisomer parity. */
        enum AtropStereoValue implements CIPValue { UNKNOWN, ODD, EVEN, WIGGLY }

        /** Atropisomer IUPAC label. */
        enum AtropStereoIUPACValue implements CIPValue { UNKNOWN, M, P, m, p, WIGGLY }
    }

    /** The descriptor kind. */
    CIPType getType();

    /** The stereo-active parts (the internal array). */
    StereoActivePart[] getStereoActiveParts();

    /** The value. */
    CIPValue getStereoValue();
}
