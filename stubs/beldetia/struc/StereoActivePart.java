// Stand-in for the toolkit class StereoActivePart, written for this project.
package beldetia.struc;

import beldetia.calculations.cip.CloneStateMapper;

/** A stereo-active atom with its ordered ligands (atom indexes), optionally mapped to input atoms. */
public class StereoActivePart {

    private final int stereoActiveAtom;
    private final int[] ligands;
    private MolAtom stereoActiveAtomRef;
    private MolAtom[] ligandRefs;

    /** A part for the atom and its ligands (the array is kept). */
    public StereoActivePart(int stereoActiveAtom, int[] ligands) {
        this.stereoActiveAtom = stereoActiveAtom;
        this.ligands = ligands;
    }

    /** The stereo-active atom's index. */
    public int getStereoActiveAtom() {
        return stereoActiveAtom;
    }

    /** The ligand indexes. */
    public int[] getLigands() {
        return ligands;
    }

    /** Stores the input atoms that the active atom and the ligands stand for. */
    public void setAtomRefs(CloneStateMapper mapper) {
        stereoActiveAtomRef = mapper.getInputAtom(stereoActiveAtom);
        ligandRefs = new MolAtom[ligands.length];
        for (int i = 0; i < ligands.length; i++) {
            ligandRefs[i] = mapper.getInputAtom(ligands[i]);
        }
    }

    /** The input atom of the active atom; null before setAtomRefs. */
    public MolAtom getStereoActiveAtomRef() {
        return stereoActiveAtomRef;
    }

    /** The input atoms of the ligands; null before setAtomRefs. */
    public MolAtom[] getLigandRefs() {
        return ligandRefs;
    }

    @Override
    public String toString() {
        return stereoActiveAtom + java.util.Arrays.toString(ligands);
    }
}
