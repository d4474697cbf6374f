/*
 * Builds, lazily and node by node, the tree of CIPObjects used to rank the neighbours of stereo
 * centres by CIP rules. The constructor marks the stereo-active atoms and walks the smallest set
 * of smallest rings. It adds phantom atoms to a DigraphMolecule builder for multiple bonds and
 * aromatic rings, and finds symmetric ring atoms and removable bonds, before building the
 * DigraphMolecule. getRoot then creates the top node for one stereo part, and next expands one
 * node at a time. Each expanded node's path of ancestor indexes is kept in RouteStorage, which
 * marks atoms met again on their own path as phantoms and halts expansion past a size limit.
 * Per-molecule results are cached in MoleculeWiseDigraphConstructorData, so constructors sharing
 * one such object compute them once. Static helpers expand a whole tree and copy it re-rooted at a
 * chosen node for auxiliary ranking.
 */
package beldetia.calculations.cip;

import beldetia.common.util.ArrayTools;
import beldetia.core.calculations.BondClassifier;
import beldetia.struc.AbstractTetrahedralStereoDescriptor;
import beldetia.struc.BondType;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CisTransStereoIUPACDescriptor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;
import beldetia.struc.TetrahedralStereoIUPACDescriptor;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instance state is filled once in the constructor; getRoot and next only read it, but they change
 * the CIPObjects they hand out (flags, descriptors, children).
 */
final class DigraphConstructor {

  /**
   * Counts stored routes, one per expanded ligand. isRouteSizeLimitReached is checked after each
   * addRoute, and once it is exceeded next returns empty arrays, so no further nodes are expanded.
   */
  private static final int ROUTE_SIZE_LIMIT = 750_000;

  /**
   * A route is the ancestor atom indexes above an object, from the top down. Example: top 3,
   * ligand 5 gets {3}; 5's ligand 7 gets {3,5}. If 7 then offers atom 3 (its parent is 5, so 3 is
   * not filtered out), 3 is found in {3,5} and becomes a phantom.
   */
  static class RouteStorage {

    /**
     * A second addRoute for an equal key replaces the earlier route.
     */
    final Map<CIPObject, int[]> routes;
    /**
     * Atom index to every CIPObject recorded for that atom, in the order they were added.
     */
    final Map<Integer, List<CIPObject>> atomsToCIPObjects;

    {
      routes = new HashMap<>();
      atomsToCIPObjects = new HashMap<>();
    }

    /**
     * Keeps both maps in step; the list for an atom grows by one entry per call, even for a key
     * already present.
     */
    public void addRoute(CIPObject ligand, int[] route) {
      routes.put(ligand, route);
      atomsToCIPObjects
          .computeIfAbsent(ligand.getIndex(), k -> new ArrayList<>())
          .add(ligand);
    }

    public boolean isRouteSizeLimitReached() {
      return routes.size() > ROUTE_SIZE_LIMIT;
    }

    public int[] getRoute(CIPObject object) {
      return routes.get(object);
    }

    /**
     * Returns null for an atom that has no recorded object.
     */
    public List<CIPObject> getCipObjectsOfAtom(int index) {
      return atomsToCIPObjects.get(index);
    }

  }

  private final MoleculeGraph molecule;
  private final DigraphMolecule digraphMolecule;
  private final DigraphMolecule.DigraphMoleculeBuilder digraphMoleculeBuilder;
  /**
   * Package-visible so callers can read routes after expansion.
   */
  final RouteStorage routeStorage = new RouteStorage();

  private final Collection<CIPStereoDescriptorIface> descriptors;
  private final BondClassifier bondClassifier;

  /**
   * Graph invariants, one per atom, used to compare the neighbours of each ring atom.
   */
  private int[] grinv;

  private final Map<Integer, TetrahedralStereoIUPACDescriptor> tetrahedralDescriptors = new HashMap<>();
  private final Map<Integer, CisTransStereoIUPACDescriptor> cistransStereoDescriptors = new HashMap<>();
  /**
   * Holds at most the single para ligand picked in findSimpleParaLigands; such ligands are never
   * expanded.
   */
  private BitSet areParaLigands;
  /**
   * Filled as a side effect of getRingAtomIndexes.
   */
  private final BitSet ringAtoms = new BitSet();
  /**
   * Atoms of each SSSR ring, listed in the order of a walk around the ring.
   */
  private int[][] ringAtomIndexes;
  /**
   * The caller's set itself: handleNotRingBonds clears the bits of non-ring bonds in it.
   */
  private final BitSet ringDoubleBonds;
  private final MoleculeWiseDigraphConstructorData moleculeWiseDigraphConstructorData;

  /**
   * Non-ring single bonds joining two ring atoms, neither of them stereo-active; see
   * isDetachablePart.
   */
  private final BitSet removableBonds;
  /**
   * Ring atoms whose two ring neighbours have equal invariants, found in fillSymmetricRingAtoms or
   * copied from the cache.
   */
  private final BitSet symmetricRingAtoms;
  private final BitSet stereoActiveAtoms = new BitSet();

  /**
   * Highest value ever passed to setCalculationCount.
   */
  private int maxCalculationCount = 0;

  /**
   * Every field stays null until the first constructor using this object fills it. Later
   * constructors given the same object copy grinv, the fused ring indexes and the symmetric ring
   * atoms, and reuse the bond classifier instead of recomputing them.
   */
  static class MoleculeWiseDigraphConstructorData {

    public int[] grinv;
    public BitSet fusedRingIndexes;
    public BitSet symmetricRingAtoms;
    public BondClassifier bondClassifier;

  }

  /**
   * Starts with an empty cache and no current descriptor, so no para ligand is cut.
   */
  DigraphConstructor(MoleculeGraph clonedMolecule, Collection<CIPStereoDescriptorIface> descriptors,
      BitSet ringDoubleBonds) {

    this(clonedMolecule, descriptors, ringDoubleBonds, new MoleculeWiseDigraphConstructorData(), null);

  }

  /**
   * The order matters. findActiveAtoms must run first, because handleNotRingBonds reads
   * stereoActiveAtoms. The builder is filled by initializeWithoutClone before build.
   * bondClassifier is set before findSimpleParaLigands uses it.
   */
  DigraphConstructor(MoleculeGraph clonedMolecule, Collection<CIPStereoDescriptorIface> descriptors,
           BitSet ringDoubleBonds,
           MoleculeWiseDigraphConstructorData moleculeWiseDigraphConstructorData,
                     CIPStereoDescriptorIface actualDescriptor) {
    this.molecule = clonedMolecule;
    this.descriptors = descriptors;
    this.ringDoubleBonds = ringDoubleBonds;
    this.moleculeWiseDigraphConstructorData = moleculeWiseDigraphConstructorData;
    symmetricRingAtoms = new BitSet(molecule.getAtomCount());
    removableBonds = new BitSet(molecule.getBondCount());

    digraphMoleculeBuilder = DigraphMolecule.builder(clonedMolecule);
    findActiveAtoms();
    initializeWithoutClone();
    digraphMolecule = digraphMoleculeBuilder.build();

    if (moleculeWiseDigraphConstructorData.bondClassifier != null) {
      bondClassifier = moleculeWiseDigraphConstructorData.bondClassifier;
    } else {
      this.moleculeWiseDigraphConstructorData.bondClassifier = new BondClassifier(molecule);
      bondClassifier = this.moleculeWiseDigraphConstructorData.bondClassifier;
    }

    findSimpleParaLigands(actualDescriptor);
  }

  /**
   * Acts only for a tetrahedral descriptor of the AbstractTetrahedralStereoDescriptor kind, taking
   * the atom of its first stereo-active part as the centre.
   */
  private void findSimpleParaLigands(CIPStereoDescriptorIface actualDescriptor) {
    // false is the default value
    areParaLigands = new BitSet(molecule.getAtomCount());
    if (actualDescriptor != null &&
    actualDescriptor.getType() == CIPStereoDescriptorIface.CIPType.TETRAHEDRAL &&
        actualDescriptor instanceof AbstractTetrahedralStereoDescriptor<?>) {
      int actualTetrAtom = actualDescriptor.getStereoActiveParts()[0].getStereoActiveAtom();
      SimpleParaLigandSearcher simpleParaLigandSearcher = new SimpleParaLigandSearcher(bondClassifier, molecule);
      Set<Integer> paraLigands = simpleParaLigandSearcher.findSimpleParaLigands(actualTetrAtom);
      // A para ligand is cut only when it is the only one and no stereo unit but this centre and
      // one other is there: a second para ligand, or the auxiliary ranking of a third stereo unit,
      // compares the cut ligand with whole branches.
      if (paraLigands.size() == 1 && stereoActiveAtoms.cardinality() <= 2) {
        paraLigands.forEach(areParaLigands::set);
      }
    }
  }

  /**
   * Union of the atoms named by every stereo-active part of every descriptor.
   */
  private void findActiveAtoms() {
    for (CIPStereoDescriptorIface descriptor : descriptors) {
      for (StereoActivePart activePart : descriptor.getStereoActiveParts()) {
        stereoActiveAtoms.set(activePart.getStereoActiveAtom());
      }
    }
  }

  /**
   * The top node gets the centre's atomic number as weight, and the part's ligands become its
   * children in the given order. Each ligand gets the route {centre}, so meeting the centre again
   * deeper in the tree makes a phantom.
   */
  public CIPObject getRoot(StereoActivePart stereoPart) {
    int stereoActiveAtomIndex = stereoPart.getStereoActiveAtom();
    CIPObject root = digraphMolecule.getObject(stereoActiveAtomIndex);
    root.setTHDescriptor(tetrahedralDescriptors.get(stereoActiveAtomIndex));
    root.setCTDescriptor(cistransStereoDescriptors.get(stereoActiveAtomIndex));

    MolAtom stereoActiveAtom = molecule.getAtom(stereoActiveAtomIndex);
    root.setWeight(stereoActiveAtom.getAtno());

    setSymmetricRingInformation(root);

    int[] ligandIndexes = stereoPart.getLigands();
    for (int i = 0; i < ligandIndexes.length; i++) {
      int ligandIndex = ligandIndexes[i];
      CIPObject ligand = digraphMolecule.getObject(ligandIndex);
      ligand.setTHDescriptor(tetrahedralDescriptors.get(ligandIndex));
      ligand.setCTDescriptor(cistransStereoDescriptors.get(ligandIndex));

      // Bond i of the centre is paired with ligand i by position; a double bond at any position
      // flags the root as a chiral sulfoxide, which isChiralSulfoxid later reads.
      if (stereoActiveAtom.getBond(i).getBondType() == BondType.DOUBLE) {
        root.setChiralSulfoxide(true);
      }

      root.addChild(ligand);

      setDescriptors(ligand);
      setSymmetricRingInformation(ligand);
      routeStorage.addRoute(ligand, new int[]{stereoActiveAtomIndex});
    }

    return root;
  }

  /**
   * Builds the full filtered ligand array just to test it; the object must have a parent, as
   * getLigands reads it.
   */
  public boolean hasNext(CIPObject object) {
    return getLigands(object).length != 0;
  }

  /**
   * A node that already has children returns them unchanged, so repeated calls never add children
   * twice. Otherwise each ligand from getLigands is given descriptors, flags and a route, then
   * attached.
   */
  public CIPObject[] next(CIPObject object) {
    CIPObject[] nextObjects;
    if (object.getChildCount() > 0) {
      nextObjects = object.getChildren();
    } else {
      CIPObject[] ligandObjects = getLigands(object);
      if (ligandObjects.length != 0) {
        nextObjects = new CIPObject[ligandObjects.length];
        int index = 0;
        for (CIPObject ligand : ligandObjects) {
          int ligandIndex = ligand.getIndex();
          ligand.setTHDescriptor(tetrahedralDescriptors.get(ligandIndex));
          ligand.setCTDescriptor(cistransStereoDescriptors.get(ligandIndex));

          // The route of the parent being expanded; it does not include the parent itself.
          int[] route = getNonNullRoute(object);
          // The ligand's atom already lies above the parent on this path, so it is closed off as a
          // phantom leaf.
          if (ArrayTools.contains(route, ligandIndex)) {
            ligand.setPhantom(true);
          }

          if (isParaRingSingleBondLigand(object, ligand)) {
            ligand.setParaRingSingleLigand(true);
          }

          setDescriptors(ligand);
          setSymmetricRingInformation(ligand);

          // The ligand's route is the parent's route with the parent's index added.
          routeStorage.addRoute(ligand, ArrayTools.add(route, object.getIndex()));

          // This ligand is already stored but not attached; ligands attached earlier in this loop
          // stay attached, although an empty array is returned.
          if (routeStorage.isRouteSizeLimitReached()) {
            return new CIPObject[0];
          }

          object.addChild(ligand);
          nextObjects[index++] = ligand;

        }
      } else {
        nextObjects = new CIPObject[0];
      }
    }

    return nextObjects;
  }

  /**
   * Direct children of a top node built elsewhere may have no route; they are treated as having an
   * empty one.
   */
  private int[] getNonNullRoute(CIPObject object) {
    int[] route = routeStorage.getRoute(object);
    return route == null ? new int[0] : route;
  }

  /**
   * The parent is not consulted; only the flag set in findSimpleParaLigands decides.
   */
  private boolean isParaRingSingleBondLigand(CIPObject parent, CIPObject ligand) {
    // assuming, that the parent is the StereoActiveAtom
    return areParaLigands.get(ligand.getIndex());
  }

  /**
   * Phantom and para-cut nodes are leaves. For other nodes, the digraph's ligands of the atom are
   * kept unless they are the parent, the sulfoxide back-reference, a detachable part or a
   * hydrogen. The kept ligands are packed to the front and the array is trimmed.
   */
  private CIPObject[] getLigands(CIPObject object) {
    if (object.isPhantom() || object.isParaRingSingleLigand()) {
      return new CIPObject[0];
    }

    int parentIndex = object.getParent().getIndex();
    // The loop position is passed to isDetachablePart as a position in the atom's bond list.
    int[] ligandIndexes = digraphMolecule.getLigands(object.getIndex());

    CIPObject[] directedLigands = new CIPObject[ligandIndexes.length];
    int index = 0;
    for (int bondIndex = 0; bondIndex < ligandIndexes.length; bondIndex++) {
      int ligandIndex = ligandIndexes[bondIndex];
      if (ligandIndex != parentIndex
          && !isChiralSulfoxid(object, parentIndex, ligandIndex)
          && !isDetachablePart(object, bondIndex)) {

        CIPObject ligand = digraphMolecule.getObject(ligandIndex);
        // TODO Implicit hydrogens
        if (!isHydrogen(ligand)) {
          directedLigands[index++] = ligand;
        }
      }
    }

    return Arrays.copyOf(directedLigands, index);
  }

  /**
   * True when the parent is a root flagged as a chiral sulfoxide, this ligand maps back to the
   * parent's own atom, and isPhosphate holds for the parent; that ligand is then skipped.
   */
  private boolean isChiralSulfoxid(CIPObject object, int parentIndex, int ligandIndex) {
    int originalIndex = digraphMolecule.getOriginalAtomIndex(ligandIndex);
    return object.getParent().isChiralSulfoxide()
        && originalIndex == parentIndex && isPhosphate(parentIndex);
  }

  /**
   * Only a node of weight 1 and mass number 0 counts; a node with an explicit nonzero mass number
   * is kept.
   */
  private boolean isHydrogen(CIPObject object) {
    return object.getWeight() == 1.0 && object.getMassNo() == 0.0;
  }

  /**
   * A removable bond is cut only when both this atom and the top of the tree are symmetric ring
   * atoms of one ring, whose two branches from the top both reach what the bond leads to. The
   * getRoot here is the static overload that walks parents, not the one building a root from a
   * stereo part.
   */
  private boolean isDetachablePart(CIPObject object, int bondIndex) {
    int objectIndex = object.getIndex();
    return isRemovableBond(objectIndex, bondIndex)
        && symmetricRingAtoms.get(objectIndex)
        && symmetricRingAtoms.get(getRoot(object).getIndex())
        && isInOneRing(objectIndex, getRoot(object).getIndex());
  }

  /**
   * Linear search over every SSSR ring; true if any one ring holds both atoms.
   */
  private boolean isInOneRing(int atomIndex1, int atomIndex2) {
    for (int[] ring : ringAtomIndexes) {
      if (ArrayTools.contains(ring, atomIndex1) && ArrayTools.contains(ring, atomIndex2)) {
        return true;
      }
    }
    return false;
  }

  private boolean isPhosphate(int atomIndex) {
    // Indexes at or past the real atom count belong to phantom atoms.
    if (atomIndex >= molecule.getAtomCount()) {
      // Phantom atom
      return false;
    }

    boolean isPhosphate = true;
    MolAtom atom = molecule.getAtom(atomIndex);
    if (atom.getAtno() != 15) {
      return isPhosphate;
    }

    // An atom of atomic number 15 is rejected as soon as one of its double bonds is flagged in
    // ringDoubleBonds, where non-ring bonds were already cleared.
    for (MolBond bond : atom.bonds()) {
      if (bond.getBondType() == BondType.DOUBLE
          && ringDoubleBonds.get(molecule.indexOf(bond))) {
        isPhosphate = false;
        break;
      }
    }

    return isPhosphate;
  }

  /**
   * The break only leaves the inner loop, so when several descriptors name this atom, the last
   * matching one in the collection is kept.
   */
  private void setDescriptors(CIPObject object) {
    if (!object.isPhantom()) {
      for (CIPStereoDescriptorIface descriptor : descriptors) {
        for (StereoActivePart active : descriptor.getStereoActiveParts()) {
          if (active.getStereoActiveAtom() == object.getIndex()) {
            object.setDescriptor(descriptor);
            break;
          }
        }
      }
    }
  }

  /**
   * Only ever sets the flag, never clears it.
   */
  private void setSymmetricRingInformation(CIPObject object) {
    if (symmetricRingAtoms.get(object.getIndex())) {
      object.setSymmetricRingObject(true);
    }
  }

  /**
   * Same steps as constructAuxiliaryDigraph, except that an interruption is rethrown wrapped in a
   * RuntimeException.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public static CIPObject constructAuxiliary(DigraphConstructor constructor, CIPObject object) {
    CIPObject originalRoot = getRoot(object);
    try {
      constructDiGraph(constructor, originalRoot);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }

    CIPObject root = new CIPObject(object);
    cloneChild(root, object);
    cloneParent(root, object);
    constructor.addLigandsLeftOutOfRoot(root, object, originalRoot);

    return root;
  }

  /**
   * Expands the whole tree from its top, then copies it re-rooted at object. Children are copied
   * below the new root, and the parent chain is hung below it too, each parent without the branch
   * just come from. For top -> A -> B, the copy is B' holding B's children and A', with A' holding
   * A's other children and top', which also gets the atoms that a double bond's root leaves out.
   */
  public static CIPObject constructAuxiliaryDigraph(DigraphConstructor constructor, CIPObject object) throws InterruptedException {
    CIPObject originalRoot = getRoot(object);
    // The whole tree must be expanded first, because the clone helpers copy only children that
    // already exist.
    constructDiGraph(constructor, originalRoot);

    CIPObject root = new CIPObject(object);
    cloneChild(root, object);
    cloneParent(root, object);
    constructor.addLigandsLeftOutOfRoot(root, object, originalRoot);

    return root;
  }

  /**
   * The root of a double bond's, allene's or axis's digraph holds only the ligands of its end.
   * Inside the re-rooted copy it gets the atoms left out (the partner and its duplicate) back, so
   * that it ranks with all its substituents.
   */
  private void addLigandsLeftOutOfRoot(CIPObject root, CIPObject object, CIPObject originalRoot) {
    // Follows the last child down once per ancestor of object, reaching the copy of the original
    // top.
    CIPObject rootCopy = root;
    for (CIPObject node = object; node.getParent() != null; node = node.getParent()) {
      // cloneParent adds each parent's copy last
      rootCopy = rootCopy.getChildren()[rootCopy.getChildCount() - 1];
    }
    // a tetrahedral root holds every neighbour already
    if (rootCopy == root
        || originalRoot.getChildCount() == molecule.getAtom(originalRoot.getIndex()).getBondCount()) {
      return;
    }
    // Digraph ligands of the top, phantoms included, that are not among its children are appended.
    // They are the shared digraph objects, not copies.
    int[] present = Arrays.stream(originalRoot.getChildren()).mapToInt(CIPObject::getIndex).toArray();
    for (int ligand : digraphMolecule.getLigands(originalRoot.getIndex())) {
      if (!ArrayTools.contains(present, ligand)) {
        rootCopy.addChild(digraphMolecule.getObject(ligand));
      }
    }
  }

  /**
   * Follows parent links to the node without a parent; a node with no parent is its own root.
   */
  private static CIPObject getRoot(CIPObject object) {
    CIPObject parent = object.getParent();
    CIPObject root = object;
    while (parent != null) {
      root = parent;
      parent = parent.getParent();
    }

    return root;
  }

  /**
   * The root itself is not passed to next, since getLigands needs a parent; only its subtrees are
   * expanded.
   */
  private static void constructDiGraph(DigraphConstructor constructor, CIPObject root) throws InterruptedException {
    for (CIPObject child : root.getChildren()) {
      next(constructor, child);
    }
  }

  /**
   * Depth-first, so recursion depth equals tree depth. The interrupt flag is checked before each
   * node and is not cleared by isInterrupted. Recursion ends at leaves or once next returns empty
   * after the route limit.
   */
  private static void next(DigraphConstructor constructor, CIPObject root) throws InterruptedException {

    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedException("Thread is interrupted");
    }

    CIPObject[] objects = constructor.next(root);
    for (CIPObject object : objects) {
      next(constructor, object);
    }
  }

  /**
   * Deep copy of the subtree below original; each copy's parent link points at its copied parent.
   */
  private static void cloneChild(CIPObject cloned, CIPObject original) {
    for (CIPObject child : original.getChildren()) {
      CIPObject clonedChild = new CIPObject(child);
      cloned.addChild(clonedChild);
      clonedChild.setParent(cloned);
      cloneChild(clonedChild, child);
    }
  }

  /**
   * As the other cloneChild, but skips the one child that is identical to excluded.
   */
  private static void cloneChild(CIPObject cloned, CIPObject original, CIPObject excluded) {
    for (CIPObject child : original.getChildren()) {
      if (child == excluded) {
        continue;
      }
      CIPObject clonedChild = new CIPObject(child);
      cloned.addChild(clonedChild);
      clonedChild.setParent(cloned);
      cloneChild(clonedChild, child);
    }
  }

  /**
   * Hangs a copy of the parent below cloned, with the parent's other children but not the branch
   * just come from, then repeats upward. Each parent copy is added last, which
   * addLigandsLeftOutOfRoot relies on.
   */
  private static void cloneParent(CIPObject cloned, CIPObject original) {
    CIPObject parent = original.getParent();
    if (parent != null) {
      CIPObject clonedParent = new CIPObject(parent);
      cloned.addChild(clonedParent);
      clonedParent.setParent(cloned);
      cloneChild(clonedParent, parent, original);
      cloneParent(clonedParent, parent);
    }
  }

  /**
   * grinv must exist before fillSymmetricRingAtoms reads it through getRingGraphInvariants.
   * fillRingAtomsAndFusedBonds fills ringAtoms before handleNotRingBonds reads it. Non-ring bonds
   * come first, then unfused rings, then fused rings.
   */
  private void initializeWithoutClone() {
    setModifiedGrinv();
    int[][] ringBonds = molecule.getSSSRBonds();
    // Runs the molecule's valence check once, then turns it off on the molecule itself.
    molecule.valenceCheck();
    molecule.setValenceCheckEnabled(false);

    ringAtomIndexes = new int[ringBonds.length][];
    // For each bond, the SSSR rings containing it; more than one entry marks a bond shared between
    // rings.
    int[][] fusedRingBondIndexes = new int[molecule.getBondCount()][0];

    fillRingAtomsAndFusedBonds(ringBonds, ringAtomIndexes, fusedRingBondIndexes);

    // Always a copy, so the bits cleared by the initFused methods leave the cached set untouched.
    BitSet fusedRingIndexes = new BitSet();
    if (moleculeWiseDigraphConstructorData.fusedRingIndexes == null) {
      List<BitSet> fusedRingSets = new ArrayList<>();
      fillFusedRingBitSets(molecule.getSSSRBondsAsBitSet(), fusedRingIndexes, fusedRingSets);
      moleculeWiseDigraphConstructorData.fusedRingIndexes = copyBitSet(fusedRingIndexes);
      int[][] fusedRingsHullBonds = getFusedRingHullBonds(fusedRingSets);

      fillSymmetricRingAtoms(ringBonds, ringAtomIndexes, fusedRingsHullBonds);
      moleculeWiseDigraphConstructorData.symmetricRingAtoms = copyBitSet(symmetricRingAtoms);
    } else {
      fusedRingIndexes = copyBitSet(moleculeWiseDigraphConstructorData.fusedRingIndexes);
      // OR into the empty set acts as a copy of the cached atoms.
      symmetricRingAtoms.or(moleculeWiseDigraphConstructorData.symmetricRingAtoms);
    }

    handleNotRingBonds(molecule.getSSSRBondSet());

    for (int ringIndex = 0; ringIndex < ringBonds.length; ringIndex++) {
      // Rings sharing exactly one bond with another ring are left for handleFusedInDigraph.
      if (!fusedRingIndexes.get(ringIndex)) { // Not fused ring
        initRings(ringBonds[ringIndex], ringAtomIndexes[ringIndex]);
      }
    }

    handleFusedInDigraph(ringBonds, ringAtomIndexes, fusedRingBondIndexes, fusedRingIndexes);
  }

  private static BitSet copyBitSet(BitSet bitSet) {
    return (BitSet) bitSet.clone();
  }

  /**
   * Each instance works on its own copy of the invariants; the cache keeps the first computed
   * array.
   */
  private void setModifiedGrinv() {
    if (moleculeWiseDigraphConstructorData.grinv == null) {
      grinv = getGrinvWithUniformRatoms(molecule);
      moleculeWiseDigraphConstructorData.grinv = grinv.clone();
    } else {
      grinv = moleculeWiseDigraphConstructorData.grinv.clone();
    }
  }

  private static int[] getGrinvWithUniformRatoms(MoleculeGraph mol) {
    int[] grinvLocal = new int[mol.getAtomCount()];
    MoleculeGraph uniformRatoms = getCloneWithUniformRatoms(mol);
    uniformRatoms.getGrinv(grinvLocal, 0);
    return grinvLocal;
  }

  /**
   * Works on a clone so the caller's molecule keeps its R-group values. Atoms with atomic number
   * 134 are given the same R-group value before invariants are computed.
   */
  private static MoleculeGraph getCloneWithUniformRatoms(MoleculeGraph molecule) {
    MoleculeGraph ret = molecule.clone();
    for (MolAtom atom : ret.atoms()) {
      if (atom.getAtno() == 134) {
        atom.setRgroup(1);
      }
    }

    return ret;
  }

  /**
   * A ring atom is symmetric when the atoms before and after it in the walk have equal invariants.
   * Example: invariants [a,b,c,d,c,b] mark position 0 (b equals b) and position 3 (c equals c).
   * Positions line up with ringAtomIndexes because both walks start at atom 1 of the ring's first
   * bond and turn the same way.
   */
  private void fillSymmetricRingAtoms(
      int[][] ringBonds,
      int[][] ringAtomIndexes,
      int[][] fusedRingsHullBonds) {
    // Searching the symmetric ring atoms
    for (int i = 0; i < ringBonds.length; i++) {
      int[] currentRingBondIndexes = ringBonds[i];
      int[] ringGraphInvariants = getRingGraphInvariants(currentRingBondIndexes);
      int length = ringGraphInvariants.length;
      for (int j = 0; j < length; j++) {
        if (ringGraphInvariants[(j + 1) % length]
            == ringGraphInvariants[(j + length - 1) % length]) {
          int[] atomIndexes = ringAtomIndexes[i];
          symmetricRingAtoms.set(atomIndexes[j]);
        }
      }
    }

    // The outer hull of each pair of fused rings is tested as one larger ring; its atom list is
    // rebuilt for each match, which also sets ringAtoms.
    for (int[] currentRingBondIndexes : fusedRingsHullBonds) {
      int[] ringGraphInvariants = getRingGraphInvariants(currentRingBondIndexes);
      int length = ringGraphInvariants.length;
      for (int j = 0; j < length; j++) {
        if (ringGraphInvariants[(j + 1) % length]
            == ringGraphInvariants[(j + length - 1) % length]) {
          int[] atomIndexes = getRingAtomIndexes(currentRingBondIndexes);
          symmetricRingAtoms.set(atomIndexes[j]);
        }
      }
    }
  }

  /**
   * Every bond outside the SSSR set is removed from ringDoubleBonds and gets its phantom atoms
   * from initBond. A removable bond must also be single and join two ring atoms, neither of them
   * stereo-active.
   */
  private void handleNotRingBonds(BitSet ringBondIndexes) {
    for (int bondIndex = 0; bondIndex < molecule.getBondCount(); bondIndex++) {
      if (!ringBondIndexes.get(bondIndex)) {
        MolBond bond = molecule.getBond(bondIndex);
        MolAtom atom1 = bond.getAtom1();
        MolAtom atom2 = bond.getAtom2();
        int atomIndex1 = molecule.indexOf(atom1);
        int atomIndex2 = molecule.indexOf(atom2);
        if (ringAtoms.get(atomIndex1) && ringAtoms.get(atomIndex2) &&
            !stereoActiveAtoms.get(atomIndex1) && !stereoActiveAtoms.get(atomIndex2) &&
            bond.getType() == BondType.SINGLE.ordinal()) {
          removableBonds.set(bondIndex);
        }
        ringDoubleBonds.clear(bondIndex);
        initBond(molecule.getBond(bondIndex));
      }
    }
  }

  /**
   * Each bond shared by rings starts initFusedRings with its first two rings. Afterwards,
   * non-single bonds lying in more than two rings lose the phantoms of both ends and get one pair
   * of phantoms instead.
   */
  private void handleFusedInDigraph(
      int[][] ringBonds,
      int[][] ringAtomIndexes,
      int[][] fusedRingBondIndexes,
      BitSet fusedRingIndexes) {

    if (!fusedRingIndexes.isEmpty()) {
      for (int bondIndex = 0; bondIndex < fusedRingBondIndexes.length; bondIndex++) {
        if (fusedRingBondIndexes[bondIndex].length > 1) {
          initFusedRings(
              ringBonds,
              ringAtomIndexes,
              fusedRingBondIndexes,
              bondIndex,
              fusedRingIndexes
          );
        }
      }

      for (int bondIndex = 0; bondIndex < fusedRingBondIndexes.length; bondIndex++) {
        if (fusedRingBondIndexes[bondIndex].length > 2
            && molecule.getBond(bondIndex).getType() != BondType.SINGLE.ordinal()) {
          // TODO Handle non singel bonds
          digraphMoleculeBuilder.removeConnectedPhantomAtoms(
              molecule.indexOf(molecule.getBond(bondIndex).getAtom1())
          );
          digraphMoleculeBuilder.removeConnectedPhantomAtoms(
              molecule.indexOf(molecule.getBond(bondIndex).getAtom2())
          );
          addPhantomAtom(molecule.getBond(bondIndex));
        }
      }
    }
  }

  /**
   * Converts each hull set to its bond indexes in ascending order.
   */
  private int[][] getFusedRingHullBonds( List<BitSet> fusedRingSets) {
    int[][] fusedRingsHullBonds = new int[fusedRingSets.size()][];
    for (int i = 0; i < fusedRingSets.size(); i++) {
      BitSet fused = fusedRingSets.get(i);
      fusedRingsHullBonds[i] = new int[fused.cardinality()];
      int b = 0;
      for (int k = fused.nextSetBit(0); k >= 0; k = fused.nextSetBit(k + 1)) {
        fusedRingsHullBonds[i][b++] = k;
      }
    }
    return fusedRingsHullBonds;
  }

  /**
   * Walks each ring into its atom list and records, for every bond, the indexes of the rings
   * holding it.
   */
  private void fillRingAtomsAndFusedBonds(int[][] ringBonds,
                                          int[][] ringAtomIndexes,
                                          int[][] fusedRingBondIndexes) {
    for (int i = 0; i < ringBonds.length; i++) {
      ringAtomIndexes[i] = getRingAtomIndexes(ringBonds[i]);
      for (int j = 0; j < ringBonds[i].length; j++) {
        fusedRingBondIndexes[ringBonds[i][j]] = ArrayTools.add(fusedRingBondIndexes[ringBonds[i][j]], i);
      }
    }
  }

  /**
   * Only ring pairs sharing exactly one bond count as fused. Their hull is the symmetric
   * difference. Example: rings with bonds {0..5} and {5..9} share bond 5, giving hull {0..4,
   * 6..9}. Pairs sharing several bonds are neither marked nor given a hull.
   */
  private void fillFusedRingBitSets(BitSet[] ringBondSets,
                                    BitSet fusedRingIndexes,
                                    List<BitSet> fusedRingSets) {
    for (int i = 0; i < ringBondSets.length; i++) {
      for (int j = i + 1; j < ringBondSets.length; j++) {
        if (ringBondSets[i].intersects(ringBondSets[j])) {
          BitSet commonBonds = new BitSet();
          commonBonds.or(ringBondSets[i]);
          commonBonds.and(ringBondSets[j]);

          if (commonBonds.cardinality() == 1) {
            BitSet fused = new BitSet();
            fused.or(ringBondSets[i]);
            fused.xor(ringBondSets[j]);
            fusedRingSets.add(fused);
            fusedRingIndexes.set(i);
            fusedRingIndexes.set(j);
          }
        }
      }
    }
  }

  /**
   * Starts at atom 1 of the first listed bond and leaves each atom by its ring bond other than the
   * one it came in on. Each atom must have exactly two bonds in the set: a third one overflows the
   * two-slot array.
   */
  private int[] getRingGraphInvariants(int[] ringBondIndexes) {
    int[] ringGraphInvariants = new int[ringBondIndexes.length];
    MolAtom atom = molecule.getBond(ringBondIndexes[0]).getAtom1();
    ringGraphInvariants[0] = grinv[molecule.indexOf(atom)];
    int bondIndex = getBondIndexes(atom, ringBondIndexes)[0];

    int index = 1;
    while (index < ringGraphInvariants.length) {
      MolBond bond = molecule.getBond(bondIndex);
      atom = bond.getOtherAtom(atom);
      ringGraphInvariants[index++] = grinv[molecule.indexOf(atom)];

      int[] currentBondIndexes = getBondIndexes(atom, ringBondIndexes);
      if (currentBondIndexes[0] == bondIndex) {
        bondIndex = currentBondIndexes[1];
      } else {
        bondIndex = currentBondIndexes[0];
      }
    }
    return ringGraphInvariants;
  }

  /**
   * Chooses the handling by the aromaticity of the first two rings holding the shared bond.
   * Clearing a ring's bit in fusedRingIndexes after handling stops another shared bond from
   * treating it again.
   */
  private void initFusedRings(
      int[][] ringBonds,
      int[][] ringAtomIndexes,
      int[][] fusedRingBondIndexes,
      int bondIndex,
      BitSet fusedRingIndexes) {
    int ringIndex1 = fusedRingBondIndexes[bondIndex][0];
    int ringIndex2 = fusedRingBondIndexes[bondIndex][1];

    if (isAromatic(ringBonds[ringIndex1]) && isAromatic(ringBonds[ringIndex2])) {
      // Two aromatic ring
      MolBond fusedBond = molecule.getBond(bondIndex);
      MolAtom atom1 = fusedBond.getAtom1();
      MolAtom atom2 = fusedBond.getAtom2();
      initFusedAromaticRingPart(
          ringBonds,
          ringAtomIndexes,
          new int[]{ringIndex1, ringIndex2},
          molecule.indexOf(atom1),
          molecule.indexOf(atom2),
          fusedRingIndexes
      );
      // Both ends of the shared bond get phantoms weighted by the mean over all their neighbours.
      initFusedAromaticBond(fusedBond);

    } else if (!isAromatic(ringBonds[ringIndex1]) && !isAromatic(ringBonds[ringIndex2])) {
      // Two saturated ring
      initFusedSaturatedRingPart(
          ringBonds,
          bondIndex,
          fusedRingIndexes,
          new int[]{ringIndex1, ringIndex2}
      );
      initFusedSaturatedBond(bondIndex);

    } else if (isAromatic(ringBonds[ringIndex1])) {
      // One aromatic ring, the other is saturated
      MolBond fusedBond = molecule.getBond(bondIndex);
      MolAtom atom1 = fusedBond.getAtom1();
      MolAtom atom2 = fusedBond.getAtom2();
      initFusedAromaticRingPart(
          ringBonds,
          ringAtomIndexes,
          new int[]{ringIndex1},
          molecule.indexOf(atom1),
          molecule.indexOf(atom2),
          fusedRingIndexes
      );
      initFusedSaturatedRingPart(
          ringBonds,
          bondIndex,
          fusedRingIndexes,
          new int[]{ringIndex2}
      );
      // The ends get phantoms weighted only by their neighbours in the aromatic ring.
      initFusedAromaticBond(fusedBond, ringBonds[ringIndex1]);

    } else if (isAromatic(ringBonds[ringIndex2])) {
      // One aromatic ring, the other is saturated
      MolBond fusedBond = molecule.getBond(bondIndex);
      MolAtom atom1 = fusedBond.getAtom1();
      MolAtom atom2 = fusedBond.getAtom2();
      initFusedAromaticRingPart(
          ringBonds,
          ringAtomIndexes,
          new int[]{ringIndex2},
          molecule.indexOf(atom1),
          molecule.indexOf(atom2),
          fusedRingIndexes
      );
      initFusedSaturatedRingPart(
          ringBonds,
          bondIndex,
          fusedRingIndexes,
          new int[]{ringIndex1}
      );
      initFusedAromaticBond(fusedBond, ringBonds[ringIndex2]);

    } else {
      if (fusedRingIndexes.get(ringIndex1)) {
        initRings(ringBonds[ringIndex1], ringAtomIndexes[ringIndex1]);
        fusedRingIndexes.set(ringIndex1, false);
      }

      if (fusedRingIndexes.get(ringIndex2)) {
        initRings(ringBonds[ringIndex2], ringAtomIndexes[ringIndex2]);
        fusedRingIndexes.set(ringIndex2, false);
      }
    }
  }

  /**
   * A single shared bond needs nothing. Otherwise phantoms already on both ends are removed before
   * initBond adds those for the bond's own type.
   */
  private void initFusedSaturatedBond(int bondIndex) {
    MolBond fusedBond = molecule.getBond(bondIndex);
    // TODO Handle non singel bonds
    if (fusedBond.getType() != BondType.SINGLE.ordinal()) {
      digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(fusedBond.getAtom1()));
      digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(fusedBond.getAtom2()));
      initBond(fusedBond);
    }
  }

  /**
   * Every bond of the ring except the shared one goes through initBond.
   */
  private void initFusedSaturatedRingPart(
      int[][] ringBonds,
      int bondIndex,
      BitSet fusedRingIndexes,
      int[] ringIndexes) {
    for (int ringIndex : ringIndexes) {
      if (fusedRingIndexes.get(ringIndex)) {
        for (int ringBondIndex : ringBonds[ringIndex]) {
          if (ringBondIndex != bondIndex) {
            // TODO Handle non singel bonds
            MolBond bond = molecule.getBond(ringBondIndex);
            initBond(bond);
          }
        }
        fusedRingIndexes.set(ringIndex, false);
      }
    }
  }

  /**
   * Clears whatever phantoms the two ends had, then gives each end one phantom weighted by
   * getWeight(atom).
   */
  private void initFusedAromaticBond(MolBond bond) {
    MolAtom atom1 = bond.getAtom1();
    MolAtom atom2 = bond.getAtom2();

    digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(atom1));
    digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(atom2));

    digraphMoleculeBuilder.addPhantomAtom(
        molecule.indexOf(atom1), getWeight(atom1));
    digraphMoleculeBuilder.addPhantomAtom(
        molecule.indexOf(atom2), getWeight(atom2));
  }

  private void initFusedAromaticBond(MolBond bond, int[] ringBondIndexes) {
    MolAtom atom1 = bond.getAtom1();
    MolAtom atom2 = bond.getAtom2();

    digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(atom1));
    digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(atom2));

    digraphMoleculeBuilder.addPhantomAtom(
        molecule.indexOf(atom1), getWeight(ringBondIndexes, atom1));
    digraphMoleculeBuilder.addPhantomAtom(
        molecule.indexOf(atom2), getWeight(ringBondIndexes, atom2));
  }

  /**
   * The two shared-bond atoms are skipped; every other ring atom gets one phantom weighted by its
   * ring neighbours. The bit is cleared even when it was not set.
   */
  private void initFusedAromaticRingPart(
      int[][] ringBonds,
      int[][] ringAtomIndexes,
      int[] ringIndexes,
      int atomIndex1,
      int atomIndex2,
      BitSet fusedRingIndexes) {

    for (int ringIndex : ringIndexes) {
      if (fusedRingIndexes.get(ringIndex)) {
        for (int atomIndex : ringAtomIndexes[ringIndex]) {
          if (atomIndex != atomIndex1 && atomIndex != atomIndex2) {
            MolAtom atom = molecule.getAtom(atomIndex);
            double weight = getWeight(ringBonds[ringIndex], atom);
            addPhantomAtom(atom, weight);
          }
        }
      }
      fusedRingIndexes.set(ringIndex, false);
    }
  }

  /**
   * Aromatic rings of size 6 get per-atom neighbour weights. Sizes 3 and 7 get one ring-wide
   * weight when an atom has charge +1, size 5 when an atom has charge -1, otherwise neighbour
   * weights. Other aromatic sizes get no phantoms. Non-aromatic rings go bond by bond through
   * initBond.
   */
  private void initRings(int[] ringBondIndexes, int[] ringAtomIndexes) {
    if (isAromatic(ringBondIndexes)) {
      int ringSize = ringBondIndexes.length;
      if (ringSize == 6) {
        initNeighborWeight(ringBondIndexes, ringAtomIndexes);
      } else if (ringSize == 3 || ringSize == 7) {
        if (hasPositiveCharge(ringBondIndexes)) {
          initRingWeight(ringBondIndexes, ringAtomIndexes);
        } else {
          initNeighborWeight(ringBondIndexes, ringAtomIndexes);
        }
      } else if (ringSize == 5) {
        if (hasNegativeCharge(ringBondIndexes)) {
          initRingWeight(ringBondIndexes, ringAtomIndexes);
        } else {
          initNeighborWeight(ringBondIndexes, ringAtomIndexes);
        }
      }
    } else {
      for (int bondIndex : ringBondIndexes) {
        // TODO Handle non singel bonds
        MolBond bond = molecule.getBond(bondIndex);
        initBond(bond);
      }
    }
  }

  /**
   * Every atom of the ring gets a phantom of the same ring-wide weight.
   */
  private void initRingWeight(int[] ringBondIndexes, int[] ringAtomIndexes) {
    double weight = getWeight(ringAtomIndexes, ringBondIndexes);
    for (int atomIndex : ringAtomIndexes) {
      MolAtom atom = molecule.getAtom(atomIndex);
      addPhantomAtom(atom, weight);
    }
  }

  private void initNeighborWeight(int[] ringBondIndexes, int[] ringAtomIndexes) {
    for (int atomIndex : ringAtomIndexes) {
      MolAtom atom = molecule.getAtom(atomIndex);
      double weight = getWeight(ringBondIndexes, atom);
      addPhantomAtom(atom, weight);
    }
  }

  /**
   * A triple bond gets two phantom pairs and a double bond one; every other type gets none.
   */
  private void initBond(MolBond bond) {
    // TODO Handle other bond types
    BondType bondType = BondType.convertToBondType(bond.getType());
    switch (bondType) {
      case TRIPLE:
        addPhantomAtom(bond);
        addPhantomAtom(bond);
        break;

      case DOUBLE:
        addPhantomAtom(bond);
        break;

      default:
        break;
    }
  }

  /**
   * Each end receives a phantom built from the other end's index and atomic number.
   */
  private void addPhantomAtom(MolBond bond) {
    digraphMoleculeBuilder.addPhantomAtom(molecule.indexOf(bond.getAtom2()),
        molecule.indexOf(bond.getAtom1()), bond.getAtom1().getAtno());

    digraphMoleculeBuilder.addPhantomAtom(molecule.indexOf(bond.getAtom1()),
        molecule.indexOf(bond.getAtom2()), bond.getAtom2().getAtno());
  }

  private void addPhantomAtom(MolAtom atom, double weight) {
    digraphMoleculeBuilder.addPhantomAtom(molecule.indexOf(atom), weight);
  }

  /**
   * Mean atomic number of all neighbours. Example: C, C and N give (6+6+7)/3 ≈ 6.33. An atom with
   * no bonds gives 0/0, which is NaN.
   */
  private double getWeight(MolAtom atom) {
    double weight = 0;
    for (MolBond bond : atom.bonds()) {
      weight += bond.getOtherAtom(atom).getAtno();
    }
    return weight / atom.getBondCount();
  }

  /**
   * Sums the atomic numbers of ring atoms that have a ring bond flagged in ringDoubleBonds, then
   * divides by the ring size. Example: in a five-membered ring where four carbons qualify, 4×6/5 =
   * 4.8.
   */
  private double getWeight(int[] ringAtomIndexes, int[] ringBondIndexes) {
    double weight = 0;
    for (int atomIndex : ringAtomIndexes) {
      MolAtom atom = molecule.getAtom(atomIndex);
      int[] bondIndexes = getBondIndexes(molecule, atom, ringBondIndexes);
      if (ringDoubleBonds.get(molecule.indexOf(atom.getBond(bondIndexes[0])))
          || ringDoubleBonds.get(molecule.indexOf(atom.getBond(bondIndexes[1])))) {
        weight += atom.getAtno();
      }
    }
    return weight / ringAtomIndexes.length;
  }

  /**
   * The mean atomic number of the two ring neighbours, or of both neighbours for a two-bond atom.
   * Example: a ring carbon with N and C in the ring and an exocyclic O gives (7+6)/2 = 6.5.
   */
  private double getWeight(int[] ringBondIndexes, MolAtom atom) {
    double weight;
    if (atom.getBondCount() == 2) {
      weight = (double) (atom.getLigand(0).getAtno() + atom.getLigand(1).getAtno()) / 2;
    } else {
      int[] bondIndexes = getBondIndexes(molecule, atom, ringBondIndexes);
      weight = (double) (atom.getLigand(bondIndexes[0]).getAtno()
          + atom.getLigand(bondIndexes[1]).getAtno()) / 2;
    }
    return weight;
  }

  /**
   * Returns positions in the atom's own bond list, not molecule bond indexes. Unfilled slots stay
   * 0, and a third match overflows the array.
   */
  private int[] getBondIndexes(MoleculeGraph molecule, MolAtom atom, int[] ringBondIndexes) {
    int[] bondIndexes = new int[2];
    int index = 0;
    for (int i = 0; i < atom.getBondCount(); i++) {
      int bondIndex = molecule.indexOf(atom.getBond(i));
      if (ArrayTools.contains(ringBondIndexes, bondIndex)) {
        bondIndexes[index++] = i;
      }
    }
    return bondIndexes;
  }

  /**
   * Same search, but returns molecule bond indexes, as the ring walks need.
   */
  private int[] getBondIndexes(MolAtom atom, int[] ringBondIndexes) {
    int[] bondIndexes = new int[2];
    int index = 0;

    for (int i = 0; i < atom.getBondCount(); i++) {
      int bondIndex = molecule.indexOf(atom.getBond(i));
      if (ArrayTools.contains(ringBondIndexes, bondIndex)) {
        bondIndexes[index++] = bondIndex;
      }
    }
    return bondIndexes;
  }

  /**
   * Same walk as getRingGraphInvariants, so position j matches in both arrays; every atom visited
   * is also added to ringAtoms.
   */
  private int[] getRingAtomIndexes(int[] ringBonds) {
    int[] atomIndexes = new int[ringBonds.length];
    MolAtom atom = molecule.getBond(ringBonds[0]).getAtom1();

    atomIndexes[0] = molecule.indexOf(atom);
    ringAtoms.set(atomIndexes[0]);
    int bondIndex = getBondIndexes(atom, ringBonds)[0];

    int index = 1;
    while (index < atomIndexes.length) {
      MolBond bond = molecule.getBond(bondIndex);
      atom = bond.getOtherAtom(atom);

      int atomIndex = molecule.indexOf(atom);
      atomIndexes[index++] = atomIndex;
      ringAtoms.set(atomIndex);

      int[] currentBondIndexes = getBondIndexes(atom, ringBonds);
      if (currentBondIndexes[0] == bondIndex) {
        bondIndex = currentBondIndexes[1];
      } else {
        bondIndex = currentBondIndexes[0];
      }
    }
    return atomIndexes;
  }

  /**
   * True if any atom of the ring has charge exactly -1.
   */
  private boolean hasNegativeCharge(int[] ringBonds) {
    for (int bondIndex : ringBonds) {
      MolBond bond = molecule.getBond(bondIndex);
      if (bond.getAtom1().getCharge() == -1 || bond.getAtom2().getCharge() == -1) {
        return true;
      }
    }
    return false;
  }

  /**
   * True if any atom of the ring has charge exactly +1.
   */
  private boolean hasPositiveCharge(int[] ringBonds) {
    for (int bondIndex : ringBonds) {
      MolBond bond = molecule.getBond(bondIndex);
      if (bond.getAtom1().getCharge() == 1 || bond.getAtom2().getCharge() == 1) {
        return true;
      }
    }
    return false;
  }

  private boolean isAromatic(int[] ringBonds) {
    boolean isAromatic = true;
    for (int bondIndex : ringBonds) {
      // Every bond must be aromatic; an empty array counts as aromatic.
      isAromatic &= molecule.getBond(bondIndex).getType() == BondType.AROMATIC.ordinal();
    }
    return isAromatic;
  }

  /**
   * bondIndex is a position in the atom's bond list. Positions past the atom's row in the
   * connection table return false.
   */
  private boolean isRemovableBond(int atomIndex, int bondIndex) {
    assert atomIndex < molecule.getAtomCount();
    return bondIndex < molecule.getCtab()[atomIndex].length
        && removableBonds.get(molecule.indexOf(molecule.getAtom(atomIndex).getBond(bondIndex)));
  }

  /**
   * Read by getRoot and next when objects are created, so it must be set before expansion; a later
   * call for the same index replaces the earlier descriptor.
   */
  public void setTetrahedral(int index, TetrahedralStereoIUPACDescriptor tetrahedralStereoDescriptor) {
    this.tetrahedralDescriptors.put(index, tetrahedralStereoDescriptor);
  }

  /**
   * Same rule as setTetrahedral: set before expansion, and the last call for an index wins.
   */
  public void setCisTrans(int index, CisTransStereoIUPACDescriptor cistransStereoDescriptor) {
    this.cistransStereoDescriptors.put(index, cistransStereoDescriptor);
  }

  public MoleculeGraph getMolecule() {
    return molecule;
  }

  /**
   * Keeps only the largest count passed in; smaller values are ignored.
   */
  public void setCalculationCount(int calculationCount) {
    if (calculationCount > maxCalculationCount) {
      this.maxCalculationCount = calculationCount;
    }
  }

  public int getMaxCalculationCount() {
    return maxCalculationCount;
  }
}
