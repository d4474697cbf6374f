package beldetia.calculations.cip;

import beldetia.struc.AxialStereoDescriptor;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CisTransStereoDescriptor;
import beldetia.struc.CisTransStereoIUPACDescriptor;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.TetrahedralStereoDescriptor;
import beldetia.struc.TetrahedralStereoIUPACDescriptor;

import java.util.Arrays;

/**
 * Internal working datastructure for CIP perception.<p>
 * It represents a node in the hierarchical digraph of a CIP stereo centre.
 *
 */
final class CIPObject {

    /**
     * Corresponding atom index in the molecule graph.
     */
    private final int index;
    /**
     * Atomic weight of the atom or sum of atomic weights of the atoms in a phantom group.
     */
    private double weight;
    /**
     * Mass number of the atom
     */
    private double massNo;
    /**
     * Reference to the parent node in the digraph.
     */
    private CIPObject parent;
    /**
     * Array of child nodes.
     */
    private CIPObject[] children = new CIPObject[0];
    /**
     * Boolean flag to signal that the CIPObject represents a phantom atom.
     */
    private boolean isPhantom = false;
    private CIPStereoDescriptorIface descriptor;
    /**
     * Flag to mark chiral sulfoxides
     */
    private boolean chiralSulfoxide;
    /**
     * Boolean flag to mark atoms in symmetric rings in multicenter
     */
    private boolean isSymmetricRingObject = false;
    //Extra stereo descriptor information for multicenter
    private CIPStereoDescriptorIface thDescriptor;
    private CIPStereoDescriptorIface ctDescriptor;
    private CIPStereoDescriptorIface axDescriptor;
    private CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue auxTH;
    private CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue auxCT;
    private CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue auxAX;
    /**
     * Implicit H count of the atom
     */
    private int hydrogenCount;
    /**
     * Nested array of the topological comparisons
     */
    private int[] cluster;
    /**
     * Flag to mark the stereogenic object as having a unique ligand in a para position.
     */
    private boolean paraRingSingleLigand = false;

    // Copy Constructor
    CIPObject(CIPObject other) {
        // Copies only the identity, weight, mass number, hydrogen count, phantom flag, descriptor
        // and the two multicenter flags. The copy starts with no parent, no children, no cluster
        // and empty descriptor caches.
        index = other.index;
        weight = other.weight;
        massNo = other.massNo;
        hydrogenCount = other.hydrogenCount;
        isPhantom = other.isPhantom;
        descriptor = other.descriptor;

        //  part of the multicenter calculation
        this.isSymmetricRingObject = other.isSymmetricRingObject;
        this.paraRingSingleLigand = other.paraRingSingleLigand;
    }

    CIPObject(int aIndex) {
        index = aIndex;
    }

    /**
     * <code>boolean</code> value, true if it represents a phantom atom, otherwise false.
     */
    public boolean isPhantom() {
        return isPhantom;
    }

    /**
     * The Object becomes a phantom object (phantom atom). It will set the hydrogen count to 0.
     * @param phantom <code>boolean</code> value
     */
    public void setPhantom(boolean phantom) {
        isPhantom = phantom;
        // The hydrogen count is reset even when phantom is false, so call setHydrogenCount after
        // setPhantom, never before.
        hydrogenCount = 0;
    }

    /**
     * The corresponding atom index in the molecule graph.
     * @return atom index
     */
    public int getIndex() {
        return index;
    }

    /**
     * The weight of the atom.
     * @return weight
     */
    public double getWeight() {
        return weight;
    }

    /**
     * The parent of the node in the digraph.
     * @return parent node in the digraph
     */
    public CIPObject getParent() {
        return parent;
    }

    /**
     * Array of the children of this node in the digraph.
     * @return <code>CIPObject[]</code> array
     */
    public CIPObject[] getChildren() {
        // Returns the internal array, not a copy, so reordering it reorders this node's children.
        // addChild replaces the array, so a reference taken earlier does not see later additions.
        return children;
    }

    /**
     * The weight is the atomic weight of the atom or the sum of atomic weights of the atoms in a phantom group.
     * @param w weight to Set
     */
    public void setWeight(double w) {
        weight = w;
    }

    /**
     * The mass number is the number of protons and neutrons combined in the atomic nucleus.
     * @return mass number
     */
    public double getMassNo() {
        return massNo;
    }

    /**
     * The mass number is the number of protons and neutrons combined in the atomic nucleus.
     * @param massNo mass number to set
     */
    public void setMassNo(double massNo) {
        this.massNo = massNo;
    }

    /**
     * The parent of the node in the digraph.
     * @param parent parent node in the digraph
     */
    public void setParent(CIPObject parent) {
        this.parent = parent;
    }

    /**
     * Add a node as child to this node in the digraph.
     * @param child the child to add
     */
    public void addChild(CIPObject child) {
        // Grows the array by one on each call, keeping insertion order. This also overwrites any
        // parent the child already had.
        children = Arrays.copyOf(children, children.length + 1);
        children[children.length - 1] = child;
        child.setParent(this);
    }

    /**
     * The number of children this node has in the digraph.
     * @return number of children
     */
    public int getChildCount() {
        return children.length;
    }

    /**
     * A cis/trans descriptor is hidden (null) unless a child shares the same instance. Any other
     * descriptor is returned as set.
     */
    public CIPStereoDescriptorIface getDescriptor() {
        if (checkCT()) {
            return descriptor;
        }
        return null;
    }

    /**
     * A cis/trans stereo descriptor is only valid on this node if one of its children carries the same descriptor.
     */
    private boolean checkCT() {
        if (descriptor != null && descriptor.getType() == CIPStereoDescriptorIface.CIPType.CISTRANS) {
            for (CIPObject co : children) {
                // Identity comparison: the child must hold the very same descriptor object, not an
                // equal one.
                if (co.descriptor == descriptor) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public void setDescriptor(CIPStereoDescriptorIface desc) {
        descriptor = desc;
    }

    /**
     * String representation of the node.
     */
    @Override
    public String toString() {
        return "CIPObject[" + index + "," + weight + "," + isPhantom + "]";
    }

    /**
     * Set chirality for Sulfoxides.
     * @param chiralSulfoxide
     */
    public void setChiralSulfoxide(boolean chiralSulfoxide) {
        this.chiralSulfoxide = chiralSulfoxide;
    }

    /**
     * Chirality of the node if it is a sulfoxide. Otherwise <code>false</code> returned.
     * @return <code>boolean</code> value
     */
    public boolean isChiralSulfoxide() {
        return chiralSulfoxide;
    }

    public boolean isSymmetricRingObject() {
        return isSymmetricRingObject;
    }

    public void setSymmetricRingObject(boolean isSymmetricRingObject) {
        this.isSymmetricRingObject = isSymmetricRingObject;
    }

    /**
     * Calculates CIP STEREO descriptor for the CIP object using the supplied digraph matcher.
     * @param graph molecule
     * @param digc existing graph-digraph matcher
     * @return CIP descriptor
     */
    public CIPStereoDescriptorIface calculateTHDescriptor(MoleculeGraph graph, DigraphConstructor digc) {
        // Computed once and cached; later calls ignore their arguments. setTHDescriptor replaces
        // the cached value. The cast requires the stored descriptor to be tetrahedral.
        if (thDescriptor == null) {
            thDescriptor = CIPStereoCalculator.calculateTetrahedral(graph, (TetrahedralStereoDescriptor) descriptor, digc).descriptor();
        }
        return thDescriptor;
    }

    /**
     * Mark a CIP STEREO descriptor for a CIP object.
     * @param desc TH descriptor
     */
    public void setTHDescriptor(TetrahedralStereoIUPACDescriptor desc) {
        thDescriptor = desc;
    }

    /**
     * Mark an auxiliary descriptor for the TH object in context.
     */
    public CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue getAuxTH(final CIPRules.CIPRulesCollection rulesCollection, final DigraphConstructor digc) throws InterruptedException {
        // Cached after the first call, so later calls return the same value whatever rules or
        // digraph they pass.
        if (auxTH == null) {
            auxTH = AuxiliaryStereoCalculator.getAuxiliaryTetrahedral(this, descriptor, rulesCollection, digc);
        }
        return auxTH;
    }

    /**
     * Calculates CIP STEREO descriptor for the CIP object using the supplied digraph matcher.
     * @param graph molecule
     * @param digc existing graph-digraph matcher
     * @return CIP descriptor
     */
    public CIPStereoDescriptorIface calculateCTDescriptor(MoleculeGraph graph, DigraphConstructor digc) {
        // Same caching as the tetrahedral case; the stored descriptor must be a cis/trans
        // descriptor.
        if (ctDescriptor == null) {
            ctDescriptor = CIPStereoCalculator.calculateCisTrans(graph, (CisTransStereoDescriptor) descriptor, digc);
        }
        return ctDescriptor;
    }

    /**
     * Calculates CIP STEREO descriptor for the CIP object using the supplied digraph matcher.
     * @param graph molecule
     * @param digc existing graph-digraph matcher
     * @return CIP descriptor
     */
    public CIPStereoDescriptorIface calculateAXDescriptor(MoleculeGraph graph, DigraphConstructor digc) {
        // Same caching; the stored descriptor must be axial.
        if (axDescriptor == null) {
            axDescriptor = CIPStereoCalculator.calculateAxial(graph, (AxialStereoDescriptor) descriptor, digc);
        }
        return axDescriptor;
    }
    
    /**
     * Mark a CIP STEREO descriptor for a CIP object.
     * @param desc CT descriptor
     */
    public void setCTDescriptor(CisTransStereoIUPACDescriptor desc) {
        ctDescriptor = desc;
    }

    /**
     * Mark an auxiliary descriptor for the CT object in context.
     */
    public CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue getAuxCT(final CIPRules.CIPRulesCollection rulesCollection) {
        // UNKNOWN while it is worked out, so the unit met again in its own ranking counts as none.
        if (auxCT == null) {
            auxCT = CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.UNKNOWN;
            auxCT = AuxiliaryStereoCalculator.getAuxiliaryCisTrans(this, descriptor, rulesCollection);
        }
        return auxCT;
    }

    /**
     * Mark an auxiliary descriptor for the AX object in context.
     */
    public CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue getAuxAX(final CIPRules.CIPRulesCollection rulesCollection) {
        // UNKNOWN while it is worked out, as for cis/trans.
        if (auxAX == null) {
            auxAX = CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.UNKNOWN;
            auxAX = AuxiliaryStereoCalculator.getAuxiliaryAxial(this, descriptor, rulesCollection);
        }
        return auxAX;
    }

    /**
     * Set the implicit hydrogen count of the node.
     * @param hydrogenCount
     */
    public void setHydrogenCount(int hydrogenCount) {
        this.hydrogenCount = hydrogenCount;
    }

    /**
     * Returns the implicit hydrogen count of the node.
     * @return implicit hydrogen count of the node 
     */
    public int getHydrogenCount() {
        return hydrogenCount;
    }

    public int[] getCluster() {
        // Built lazily with one slot per child, the first holding the child count: three children
        // give [3, 0, 0]. A node without children keeps an empty array, which is rebuilt on every
        // call. The length is fixed by the child count at the first call.
        if (cluster == null || cluster.length == 0) {
            int childCount = getChildCount();
            cluster = new int[childCount];
            if (childCount > 0) {
                cluster[0] = childCount;
            }
        }
        return cluster;
    }

    public void setCluster(int[] cluster) {
        // Copies into the existing array, so getCluster must have run first and the argument must
        // be no longer than the child count.
        System.arraycopy(cluster, 0, this.cluster, 0, cluster.length);
    }

    public boolean isSorted() {
        // Sorted only when every entry is 1. The initial [3, 0, 0] is unsorted, [1, 1, 1] is
        // sorted, and an empty cluster counts as sorted. Reads the field directly, so it needs a
        // prior getCluster.
        boolean sorted = true;
        for (int c: cluster) {
            if (c != 1) {
                sorted = false;
                break;
            }
        }
        return sorted;
    }

    /**
     * This method sets a flag for this special situation : a multiple bond is flanked with a unique substituent bond
     * in para position via a ring.
     * @param paraRingSingleLigand 
     */
    public void setParaRingSingleLigand(boolean paraRingSingleLigand) {
        this.paraRingSingleLigand = paraRingSingleLigand;
    }

    public boolean isParaRingSingleLigand() {
        return paraRingSingleLigand;
    }

}
