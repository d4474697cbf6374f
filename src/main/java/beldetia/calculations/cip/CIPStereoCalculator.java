/*
 * Computes CIP stereo descriptors for a molecule; a molecule with R-groups is split into parts,
 * and each part is handled on its own clone. For each part the clone is prepared (contracted
 * S-groups expanded, aromatic bonds turned into Kekulé form, double bonds recorded, then
 * re-aromatized by resonance in IUPAC mode or by plain aromatization otherwise). Every stereo unit
 * is recognized, and the chosen ones are queued. For each queued unit, a DigraphConstructor is
 * built and CIPRules ranks the ligands of its digraph roots. The ranking turns the parity-based
 * value into an IUPAC label, the result is stored back into that constructor, and finally atom
 * references are remapped through the clone mapper.
 */
package beldetia.calculations.cip;

import beldetia.calculations.cip.CIPRules.CIPOrderResult;
import beldetia.calculations.cip.DigraphConstructor.MoleculeWiseDigraphConstructorData;
import beldetia.calculations.cip.recognizer.CIPStereoRecognizer;
import beldetia.calculations.cip.recognizer.CIPStereoUtil;
import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.core.calculations.Aromata;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.AbstractAxialStereoDescriptor;
import beldetia.struc.AtropStereoDescriptor;
import beldetia.struc.AtropStereoIUPACDescriptor;
import beldetia.struc.AxialStereoDescriptor;
import beldetia.struc.AxialStereoIUPACDescriptor;
import beldetia.struc.BondType;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CisTransStereoDescriptor;
import beldetia.struc.CisTransStereoIUPACDescriptor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeUtil;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.StereoActivePart;
import beldetia.struc.TetrahedralStereoDescriptor;
import beldetia.struc.TetrahedralStereoIUPACDescriptor;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Calculates Cahn-Ingold-Prelog (CIP) stereo descriptors for a molecule.
 *
 * <p>Calculates stereo descriptors for a molecule with {@link #calculateCIPStereoDescriptors(MoleculeGraph)}.
 *
 */
@PublicApi
public class CIPStereoCalculator {

    /**
     * Owns the clone that all calculation steps run on; setMappings uses it at the end to
     * translate atom references of the results.
     */
    private final CloneStateMapper mapper;

    /**
     * Only the tetrahedral path can set hasTimeout, and only when ranking ends in equality; all
     * other paths pass false.
     */
    public record CIPStereoCalculatorResult(CIPStereoDescriptorIface descriptor, boolean hasTimeout) {}

    /**
     * Private: instances come only from calculate, one per molecule part, so each part gets its
     * own clone.
     */
    private CIPStereoCalculator(MoleculeGraph mol) {
        this.mapper = new CloneStateMapper(mol);
    }

    private static final Logger LOGGER = Logger.getLogger(CIPStereoCalculator.class.getName());

    /**
     * Calculates all CIP stereo descriptors for a molecular structure recommended by IUPAC.
     * @param mol the molecule structure
     * @return the calculated CIP stereo descriptors
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph mol) {
        return calculateCIPStereoDescriptors(mol, true);
    }

    /**
     * Calculates all CIP stereo descriptors for a molecular structure recommended by IUPAC.
     * @param mol the molecule structure
     * @param iupac use IUPAC specific method to calculate stereo descriptors (default values are not equivalent with the
     *              original CIP model in case of some molecular structures)
     * @return the calculated CIP stereo descriptors
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph mol, boolean iupac) {
        // Requests every CIPType, so tetrahedral, cis/trans, axial and atrop units are all
        // calculated.
        return calculateCIPStereoDescriptors(mol, EnumSet.allOf(CIPStereoDescriptorIface.CIPType.class), iupac);
    }

    /**
     * Calculates chosen CIP stereo descriptors for a molecular structure.
     * @param mol the molecule structure
     * @param types the desired CIP stereo types to calculate
     * @param iupac use IUPAC specific method to calculate stereo descriptors (default values are not equivalent with the
     *              original CIP model in case of some molecular structures)
     * @return the calculated CIP stereo descriptors
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph mol,
            EnumSet<CIPStereoDescriptorIface.CIPType> types, boolean iupac) {
        // The timeout flags are dropped here; callers that need them must use calculate directly.
        Collection<CIPStereoCalculatorResult> descriptorsWithTimeouts = calculate(mol, types, iupac);
        return descriptorsWithTimeouts.stream()
            .map(CIPStereoCalculatorResult::descriptor).toList();
    }

    /**
     * Results are concatenated part by part into an unmodifiable list; within one part their order
     * follows a HashSet and is not fixed.
     */
    public static Collection<CIPStereoCalculatorResult> calculate(MoleculeGraph mol,
            EnumSet<CIPStereoDescriptorIface.CIPType> types, boolean iupac) {
        // An RgMolecule is split by RgMoleculeUtil into its R-group parts, and any other graph is
        // treated as a single part.
        List<? extends MoleculeGraph> moleculeParts = mol instanceof RgMolecule rgMol ?
            RgMoleculeUtil.getRgroupParts(rgMol) : List.of(mol);
        return moleculeParts.stream()
            .flatMap(m -> new CIPStereoCalculator(m).doCalculateCIPStereoDescriptors(m, types, iupac).stream())
            .toList();
    }

    private Collection<CIPStereoCalculatorResult> doCalculateCIPStereoDescriptors(MoleculeGraph mol,
            EnumSet<CIPStereoDescriptorIface.CIPType> types, boolean iupac) {
        // Selections are rejected here, after the constructor has already cloned the molecule.
        if (mol instanceof SelectionMolecule) {
            throw new IllegalArgumentException("Cannot calculate stereo for selection.");
        }

        // Expand SGroups
        MoleculeGraph clonedMol = mapper.getClone();
        // Expansion happens only on the clone, so the caller's molecule keeps its contracted
        // S-groups; handleDescriptorsInContractedSgroups reconciles the two at the end.
        if (clonedMol instanceof Molecule clonedMolAsMol && clonedMolAsMol.hasContractedSgroup() ) {
            clonedMolAsMol.expandSgroups();
        }

        // Runs before the double-bond snapshot below, so the snapshot sees bond types as they are
        // after this replacement.
        StereoUtil.replaceDoublePhosphateBond(clonedMol);
        boolean hasAromaticBond = clonedMol.bonds().stream()
            .anyMatch(b -> b.getBondType() == BondType.AROMATIC);
        // Dearomatizing first gives explicit single and double bonds, so the snapshot records
        // Kekulé double bonds rather than aromatic ones.
        if (hasAromaticBond) {
            clonedMol.dearomatize();
        }

        // The snapshot is indexed by bond index and taken before re-aromatization changes bond
        // types; every DigraphConstructor of this part receives the same BitSet.
        BitSet doubleBonds = new BitSet(clonedMol.getBondCount());
        for (int i = 0; i < clonedMol.getBondCount(); ++i) {
            if (clonedMol.getBond(i).getBondType() == BondType.DOUBLE) {
                doubleBonds.set(i);
            }
        }

        // The IUPAC mode uses the resonance aromatic form, while the other mode uses plain
        // aromatization, so the two modes can see different bond types in the digraph.
        if (iupac) {
            Aromata.createResonanceAromaticForm(clonedMol);
        } else {
            clonedMol.aromatize();
        }

        // A set, so results whose records compare equal collapse into one entry.
        Set<CIPStereoCalculatorResult> calculatedDescriptorsWithTimeouts = new HashSet<>();
        // Every stereo unit is recognized, because the digraph reads units of all types inside
        // branches; only the chosen types are queued below.
        Collection<CIPStereoDescriptorIface> descriptors = CIPStereoRecognizer.calculateCIPStereoDescriptorsWithoutInitialization(
                clonedMol, EnumSet.allOf(CIPStereoDescriptorIface.CIPType.class), iupac);
        // Graph invariants: atoms with equal values are treated as symmetry-equivalent when
        // ordering the queue below.
        int grinv[] = new int[clonedMol.getAtomCount()];
        clonedMol.getGrinv(grinv, 0);
        // Only the non-IUPAC mode prunes cis/trans units here and adds tetrahedral ones; this
        // happens before queueing, so the added units are queued and ranked too.
        if (!iupac) {
            checkDescriptors(descriptors, clonedMol);
        }
        // Units whose type was not requested are skipped, but they stay in descriptors, which
        // every DigraphConstructor still receives.
        List<CIPStereoDescriptorIface> descriptorQueue = new ArrayList<>(descriptors.size());
        for (CIPStereoDescriptorIface descriptor: descriptors) {
            if (!types.contains(descriptor.getType())) {
                continue;
            }
            // Tetrahedral centers without symmetry-equivalent ligands go to the front of the queue
            if (descriptor.getType() == CIPStereoDescriptorIface.CIPType.TETRAHEDRAL) {
                // Compares every ligand pair of the centre's first part; e.g. invariants {3,5,3,7}
                // give sameGrinv, so the unit is appended, while {3,5,6,7} puts it at index 0.
                // Each later such centre is inserted before earlier ones, so they end up in
                // reverse recognition order.
                int[] ligands = descriptor.getStereoActiveParts()[0].getLigands();
                boolean sameGrinv = false;
                for (int i = 0; i < ligands.length; ++i) {
                    for (int j = i + 1; j < ligands.length; ++j) {
                        if (grinv[ligands[i]] == grinv[ligands[j]]) {
                            sameGrinv = true;
                        }
                    }
                }
                if (!sameGrinv)
                    descriptorQueue.add(0, descriptor);
                else
                    descriptorQueue.add(descriptor);
            } else {
                descriptorQueue.add(descriptor);
            }
        }
        // Largest calculation count over all constructors of this part; it is used only for the
        // log line below.
        int maxCalc = 0;
        // One shared data object for all constructors of this part, unlike the constructors
        // themselves, which are built fresh per unit.
        MoleculeWiseDigraphConstructorData moleculeWiseDigraphConstructorData = new MoleculeWiseDigraphConstructorData();
        for (CIPStereoDescriptorIface descriptor : descriptorQueue) {
            // Each constructor receives the full recognized descriptor collection, the double-bond
            // snapshot and the shared data, plus the unit being ranked.
            DigraphConstructor constructor = new DigraphConstructor(clonedMol, descriptors, doubleBonds,
                moleculeWiseDigraphConstructorData, descriptor);
            // Only tetrahedral results keep a computed timeout flag; types without a case add
            // nothing, but their constructor still counts toward maxCalc.
            switch (descriptor.getType()) {
            case TETRAHEDRAL:
                    calculatedDescriptorsWithTimeouts.add(
                        calculateTetrahedral(clonedMol, (TetrahedralStereoDescriptor) descriptor, constructor));
                break;
            case CISTRANS:
                calculatedDescriptorsWithTimeouts.add(
                    new CIPStereoCalculatorResult(calculateCisTrans(clonedMol, (CisTransStereoDescriptor) descriptor, constructor),
                        false));
                break;
            case AXIAL:
                calculatedDescriptorsWithTimeouts.add(
                    new CIPStereoCalculatorResult(calculateAxial(clonedMol, (AxialStereoDescriptor) descriptor, constructor), false));
                break;
            case ATROP:
                calculatedDescriptorsWithTimeouts.add(
                    new CIPStereoCalculatorResult(calculateAtrop(clonedMol, (AtropStereoDescriptor) descriptor, constructor), false));
                break;
            default:
            }
            if (constructor.getMaxCalculationCount() > maxCalc) {
                maxCalc = constructor.getMaxCalculationCount();
            }
        }

        LOGGER.fine("Max calculation count: " + maxCalc);

        // Holds the same descriptor objects as the records, so the remapping below also changes
        // the descriptors inside the returned results.
        Set<CIPStereoDescriptorIface> calculatedDescriptors =
            calculatedDescriptorsWithTimeouts.stream().map(CIPStereoCalculatorResult::descriptor).collect(Collectors.toSet());

        // Receives both the caller's molecule and the expanded clone, and must run before
        // setMappings, while indexes still refer to the clone.
        CIPStereoUtil.handleDescriptorsInContractedSgroups(mol, clonedMol, calculatedDescriptors);
        setMappings(calculatedDescriptors);

        return calculatedDescriptorsWithTimeouts;
    }

    /**
     * For every descriptor, each stereo active part's atom refs are reset through the mapper, and
     * axial descriptors also get their central atom ref reset.
     */
    private void setMappings(Set<CIPStereoDescriptorIface> descriptors) {
        for (CIPStereoDescriptorIface descriptor: descriptors) {
            for (StereoActivePart sap : descriptor.getStereoActiveParts()) {
                sap.setAtomRefs(mapper);
            }
            if (descriptor instanceof AbstractAxialStereoDescriptor<?> axialDescriptor) {
                axialDescriptor.setCentralAtomRef(mapper);
            }
        }
    }

    /**
     * Drops each cis/trans unit whose two atoms both lack a double bond that is not counted as
     * phosphate. The second atom is checked only when the first has none. Removal happens after
     * the loop, so the collection is not changed while being iterated, and it must be mutable.
     */
    private void checkDescriptors(Collection<CIPStereoDescriptorIface> descriptors, MoleculeGraph mol) {
        List<CIPStereoDescriptorIface> descriptorsToRemove = new LinkedList<>();
        for (CIPStereoDescriptorIface descriptor: descriptors) {
            if (descriptor.getType() == CIPStereoDescriptorIface.CIPType.CISTRANS) {
                int activeAtom1 = descriptor.getStereoActiveParts()[0].getStereoActiveAtom();
                int activeAtom2 = descriptor.getStereoActiveParts()[1].getStereoActiveAtom();
                boolean hasDoubleBond1 = false;
                boolean hasDoubleBond2 = false;
                MolAtom activeAtom = mol.getAtom(activeAtom1);
                for (MolBond molBond: activeAtom.bonds()) {
                    // Bond types are compared as ints against the ordinal of BondType.DOUBLE.
                    if (molBond.getType() == BondType.DOUBLE.ordinal() && !isPhosphate(activeAtom, molBond)) {
                        hasDoubleBond1 = true;
                        break;
                    }
                }
                if (!hasDoubleBond1) {
                    activeAtom = mol.getAtom(activeAtom2);
                    for (MolBond molBond: activeAtom.bonds()) {
                        if (molBond.getType() == BondType.DOUBLE.ordinal() && !isPhosphate(activeAtom, molBond)) {
                            hasDoubleBond2 = true;
                            break;
                        }
                    }
                    if (!hasDoubleBond2) {
                        descriptorsToRemove.add(descriptor);
                    }
                }
            }
        }

        descriptors.removeAll(descriptorsToRemove);
        // Both atoms of every removed unit are re-added as tetrahedral candidates, using the local
        // parity of the molecule.
        for (CIPStereoDescriptorIface cistrans: descriptorsToRemove) {
            int activeAtom1 = cistrans.getStereoActiveParts()[0].getStereoActiveAtom();
            int activeAtom2 = cistrans.getStereoActiveParts()[1].getStereoActiveAtom();
            int localParity1 = mol.getLocalParity(activeAtom1);
            int localParity2 = mol.getLocalParity(activeAtom2);
            convertCtToTetrahedral(descriptors, mol, activeAtom1, localParity1);
            convertCtToTetrahedral(descriptors, mol, activeAtom2, localParity2);
        }
    }

    /**
     * True only when the active atom has atomic number 15 and the bond partner has 8 or 16, so a
     * P=O or P=S double bond does not make a cis/trans unit.
     */
    private boolean isPhosphate(MolAtom activeAtom, MolBond molBond) {
        int otherAtomAtno = molBond.getOtherAtom(activeAtom).getAtno();
        return activeAtom.getAtno() == 15 && (otherAtomAtno == 8 || otherAtomAtno == 16);
    }

    /**
     * Parity 0 maps to UNKNOWN, 1 to ODD and 2 to EVEN; any other parity adds nothing. The ligand
     * list holds every neighbour in bond order.
     */
    private void convertCtToTetrahedral(Collection<CIPStereoDescriptorIface> descriptors, MoleculeGraph mol, int activeAtom, int localParity) {
        CIPValue.TetrahedralStereoValue value = null;
        switch (localParity) {
        case 0:
            value = CIPValue.TetrahedralStereoValue.UNKNOWN;
            break;
        case 1:
            value = CIPValue.TetrahedralStereoValue.ODD;
            break;
        case 2:
            value = CIPValue.TetrahedralStereoValue.EVEN;
            break;
        default:
        }
        if (value != null) {
            // Neighbours are turned into atom indexes with indexOf, so the new part uses the same
            // indexing as the recognized units.
            int[] ligandIndexes = new int[mol.getAtom(activeAtom).getBondCount()];
            for (int i = 0; i < ligandIndexes.length; ++i) {
                ligandIndexes[i] = mol.indexOf(mol.getAtom(activeAtom).getLigand(i));
            }

            StereoActivePart activePart = new StereoActivePart(activeAtom, ligandIndexes);
            TetrahedralStereoDescriptor tetrahedral = new TetrahedralStereoDescriptor(value, activePart);
            descriptors.add(tetrahedral);
        }
    }

    /**
     * Ranks the ligands at both ends of the axis, then maps ODD/EVEN to P/M. The result is flipped
     * when exactly one end is flipped, and is lower case when exactly one end is
     * pseudo-asymmetric. E.g. ODD with both ends flipped gives no net flip, so the result is P.
     */
    static CIPStereoDescriptorIface calculateAxial(MoleculeGraph mol, AxialStereoDescriptor descriptor,
                                                   DigraphConstructor constructor) {
        boolean[] flips = new boolean[] {false, false};
        boolean[] pseudoAsymmetric = new boolean[] {false, false};
        CIPRules cipRules = new CIPRules();
        StereoActivePart[] newStereoActiveParts = new StereoActivePart[2];

        boolean equality = calculateAXCTStereoActiveParts(mol, descriptor, flips, pseudoAsymmetric, cipRules, constructor,
                                                             newStereoActiveParts);

        boolean flip = flips[0] ^ flips[1];
        boolean isPseudoAsymmetric = pseudoAsymmetric[0] ^ pseudoAsymmetric[1];

        CIPValue.AxialStereoValue value = descriptor.getStereoValue();
        CIPValue.AxialStereoIUPACValue iupacValue = CIPValue.AxialStereoIUPACValue.UNKNOWN;
        switch (value) {
            case ODD: {
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPValue.AxialStereoIUPACValue.m : CIPValue.AxialStereoIUPACValue.M) :
                        (isPseudoAsymmetric ? CIPValue.AxialStereoIUPACValue.p : CIPValue.AxialStereoIUPACValue.P);
                break;
            }
            case EVEN: {
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPValue.AxialStereoIUPACValue.p : CIPValue.AxialStereoIUPACValue.P) :
                        (isPseudoAsymmetric ? CIPValue.AxialStereoIUPACValue.m : CIPValue.AxialStereoIUPACValue.M);
                break;
            }
            case WIGGLY:
                iupacValue = CIPValue.AxialStereoIUPACValue.WIGGLY;
                break;
        }
        // On equality the value becomes UNKNOWN, but the ranked active parts are still kept in the
        // result.
        if (equality) {
            return new AxialStereoIUPACDescriptor(CIPValue.AxialStereoIUPACValue.UNKNOWN, descriptor.getCentralAtomIndex(),
                                                  newStereoActiveParts[0], newStereoActiveParts[1]);
        }
        return new AxialStereoIUPACDescriptor(iupacValue, descriptor.getCentralAtomIndex(),
                                              newStereoActiveParts[0], newStereoActiveParts[1]);
    }

    /**
     * Same scheme as the axial case: CIS without net flip gives Z and with a flip gives E, and
     * pseudo-asymmetry turns these into seqCis/seqTrans. Values other than CIS, TRANS and WIGGLY
     * stay UNKNOWN.
     */
    static CIPStereoDescriptorIface calculateCisTrans(MoleculeGraph mol, CisTransStereoDescriptor descriptor,
                                                      DigraphConstructor constructor) {
        boolean[] flips = new boolean[] {false, false};
        boolean[] pseudoAsymmetric = new boolean[] {false, false};
        CIPRules cipRules = new CIPRules();
        StereoActivePart[] newStereoActiveParts = new StereoActivePart[2];

        boolean equality = calculateAXCTStereoActiveParts(mol, descriptor, flips, pseudoAsymmetric, cipRules, constructor,
                                                             newStereoActiveParts);

        boolean flip = flips[0] ^ flips[1];
        boolean isPseudoAsymmetric = pseudoAsymmetric[0] ^ pseudoAsymmetric[1];

        CIPValue.CisTransStereoValue value = descriptor.getStereoValue();
        CIPValue.CisTransStereoIUPACValue iupacValue = CIPValue.CisTransStereoIUPACValue.UNKNOWN;
        switch (value) {
            case CIS: {
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPValue.CisTransStereoIUPACValue.seqTrans : CIPValue.CisTransStereoIUPACValue.E) :
                        (isPseudoAsymmetric ? CIPValue.CisTransStereoIUPACValue.seqCis : CIPValue.CisTransStereoIUPACValue.Z);
                break;
            }
            case TRANS: {
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPValue.CisTransStereoIUPACValue.seqCis : CIPValue.CisTransStereoIUPACValue.Z) :
                        (isPseudoAsymmetric ? CIPValue.CisTransStereoIUPACValue.seqTrans : CIPValue.CisTransStereoIUPACValue.E);
                break;
            }
            case WIGGLY:
                iupacValue = CIPValue.CisTransStereoIUPACValue.WIGGLY;
                break;
        }
        if (equality) {
            iupacValue = CIPValue.CisTransStereoIUPACValue.UNKNOWN;
        }
        CisTransStereoIUPACDescriptor cistransStereoDescriptor = new CisTransStereoIUPACDescriptor(iupacValue, newStereoActiveParts[0], newStereoActiveParts[1]);
        // The finished descriptor is registered on the constructor under both double-bond atoms,
        // including UNKNOWN results.
        constructor.setCisTrans(newStereoActiveParts[0].getStereoActiveAtom(), cistransStereoDescriptor);
        constructor.setCisTrans(newStereoActiveParts[1].getStereoActiveAtom(), cistransStereoDescriptor);

        return cistransStereoDescriptor;
    }

    /**
     * Identical to calculateAxial except that atrop descriptors carry no central atom index.
     */
    private static CIPStereoDescriptorIface calculateAtrop(MoleculeGraph mol, AtropStereoDescriptor descriptor,
                                                   DigraphConstructor constructor) {
        boolean[] flips = new boolean[] {false, false};
        boolean[] pseudoAsymmetric = new boolean[] {false, false};
        CIPRules cipRules = new CIPRules();
        StereoActivePart[] newStereoActiveParts = new StereoActivePart[2];

        boolean equality = calculateAXCTStereoActiveParts(mol, descriptor, flips, pseudoAsymmetric, cipRules, constructor,
                                                             newStereoActiveParts);

        boolean flip = flips[0] ^ flips[1];
        boolean isPseudoAsymmetric = pseudoAsymmetric[0] ^ pseudoAsymmetric[1];

        CIPValue.AtropStereoValue value = descriptor.getStereoValue();
        CIPValue.AtropStereoIUPACValue iupacValue = CIPValue.AtropStereoIUPACValue.UNKNOWN;
        switch (value) {
            case ODD: {
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPValue.AtropStereoIUPACValue.m : CIPValue.AtropStereoIUPACValue.M) :
                        (isPseudoAsymmetric ? CIPValue.AtropStereoIUPACValue.p : CIPValue.AtropStereoIUPACValue.P);
                break;
            }
            case EVEN: {
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPValue.AtropStereoIUPACValue.p : CIPValue.AtropStereoIUPACValue.P) :
                        (isPseudoAsymmetric ? CIPValue.AtropStereoIUPACValue.m : CIPValue.AtropStereoIUPACValue.M);
                break;
            }
            case WIGGLY:
                iupacValue = CIPValue.AtropStereoIUPACValue.WIGGLY;
                break;
        }
        if (equality) {
            return new AtropStereoIUPACDescriptor(CIPValue.AtropStereoIUPACValue.UNKNOWN, newStereoActiveParts[0],
                                                  newStereoActiveParts[1]);
        }
        return new AtropStereoIUPACDescriptor(iupacValue, newStereoActiveParts[0], newStereoActiveParts[1]);
    }

    /**
     * Calculates flip and pseudoAsymmetric arrays and helps to calculate newStereoActiveParts ligand order, by the
     * descriptor and constructor parameters.
     * @param flips array with two boolean values in it, need to be instantiated outside, method overwrites the values
     * @param pseudoAsymmetric array with two boolean values in it, need to be instantiated outside, method overwrites
     *                         the values
     * @param newStereoActiveParts array of the two new stereo active parts to instantiate and set, need to be instantiated outside
     * @return equality value from calculateOrders
     */
    private static boolean calculateAXCTStereoActiveParts(MoleculeGraph mol, CIPStereoDescriptorIface descriptor,
                                                         boolean[] flips, boolean[] pseudoAsymmetric, CIPRules cipRules,
                                                         DigraphConstructor constructor,
                                                         StereoActivePart[] newStereoActiveParts) {
        // Both ends share one CIPRules object, so its pseudo-asymmetry flag is reset before each
        // ranking and read right after it.
        StereoActivePart[] stereoActiveParts = descriptor.getStereoActiveParts();
        int[] activeAtoms = {stereoActiveParts[0].getStereoActiveAtom(), stereoActiveParts[1].getStereoActiveAtom()};

        // One digraph root per end; each end is ranked on its own.
        CIPObject[] graph = new CIPObject[]{constructor.getRoot(stereoActiveParts[0]), constructor.getRoot(stereoActiveParts[1])};
        boolean equality = false;
        for (int i = 0; i < graph.length; i++) {
            cipRules.pseudoAsymmetric = false;
            CIPOrderResult cipOrderResult = cipRules.calculateOrders(graph[i], constructor);
            pseudoAsymmetric[i] = cipRules.isPseudoAsymmetric();
            int[] ligandOrder = cipOrderResult.order();
            // Equality at either end marks the whole unit, but both new active parts are still
            // built so the caller can return them.
            if (cipOrderResult.equality()) {
                equality = true;
                // detected as unknown, but the calculation continues
            }
            // An end counts as flipped when the first real ligand is not the largest index; e.g.
            // {4,9,2} is flipped because 9 is the maximum, while an empty order is never flipped.
            ligandOrder = getRealLigandOrder(mol, ligandOrder);
            flips[i] = ligandOrder.length > 0 && ligandOrder[0] != ArrayTools.max(ligandOrder);

            StereoActivePart stereoActivePart = new StereoActivePart(activeAtoms[i], ligandOrder);
            newStereoActiveParts[i] = stereoActivePart;
        }
        return equality;
    }

    /**
     * On equality the result is UNKNOWN, keeps the unfiltered ligand order, and carries the
     * timeout flag of the ranking. Otherwise the parity of inversions in the filtered order
     * decides the flip: EVEN with a flip gives R and without one gives S, and ODD gives the
     * reverse. Pseudo-asymmetry makes the label lower case.
     */
    static CIPStereoCalculatorResult calculateTetrahedral(MoleculeGraph mol, TetrahedralStereoDescriptor descriptor,
                                                DigraphConstructor constructor) {
        StereoActivePart[] stereoActiveParts = descriptor.getStereoActiveParts();
        int active = stereoActiveParts[0].getStereoActiveAtom();
        CIPObject[] graph = new CIPObject[]{constructor.getRoot(stereoActiveParts[0])};
        LOGGER.finest("Tetrahedral stereo for: " + graph[0]);
        CIPRules cipRules = new CIPRules();
        CIPOrderResult cipOrderResult = cipRules.calculateOrders(graph[0], constructor);
        int[] ligandOrder = cipOrderResult.order();
        if (cipOrderResult.equality()) {
            StereoActivePart activePart = new StereoActivePart(active, ligandOrder);
            return new CIPStereoCalculatorResult(new TetrahedralStereoIUPACDescriptor(CIPValue.TetrahedralStereoIUPACValue.UNKNOWN,
                activePart), cipOrderResult.hasTimeout());
        }
        ligandOrder = getRealLigandOrder(mol, ligandOrder);

        // The result descriptor stores this index too, -1 for a hydrogen with a mass number.
        int explHindex = getExplicitHydrogenIndex(mol, descriptor);
        // Example with order {7,3,5} and no explicit hydrogen: the pairs (7,3) and (7,5) give 2
        // inversions, so there is no flip and EVEN gives S.
        boolean flip = (inversionCount(ligandOrder, explHindex) % 2 == 1);
        CIPValue.TetrahedralStereoValue value = descriptor.getStereoValue();
        CIPValue.TetrahedralStereoIUPACValue iupacValue = CIPValue.TetrahedralStereoIUPACValue.UNKNOWN;
        switch (value) {
            case EVEN: {
                iupacValue = flip ?
                        (cipRules.isPseudoAsymmetric() ? CIPValue.TetrahedralStereoIUPACValue.r : CIPValue.TetrahedralStereoIUPACValue.R) :
                        (cipRules.isPseudoAsymmetric() ? CIPValue.TetrahedralStereoIUPACValue.s : CIPValue.TetrahedralStereoIUPACValue.S);
                break;
            }
            case ODD: {
                iupacValue = flip ?
                        (cipRules.isPseudoAsymmetric() ? CIPValue.TetrahedralStereoIUPACValue.s : CIPValue.TetrahedralStereoIUPACValue.S) :
                        (cipRules.isPseudoAsymmetric() ? CIPValue.TetrahedralStereoIUPACValue.r : CIPValue.TetrahedralStereoIUPACValue.R);
                break;
            }
            case WIGGLY:
                iupacValue = CIPValue.TetrahedralStereoIUPACValue.WIGGLY;
        }
        StereoActivePart stereoActivePart = new StereoActivePart(active, ligandOrder);
        TetrahedralStereoIUPACDescriptor tetrahedralStereoDescriptor = new TetrahedralStereoIUPACDescriptor(iupacValue, stereoActivePart, explHindex);
        // The descriptor is stored under the index of the digraph root, not under the active atom
        // variable.
        constructor.setTetrahedral(graph[0].getIndex(), tetrahedralStereoDescriptor);

        return new CIPStereoCalculatorResult(tetrahedralStereoDescriptor, false);
    }

    /**
     * The descriptor's explicit hydrogen, or -1: an explicit hydrogen with a mass number above zero
     * is not excluded from the inversion count.
     */
    static int getExplicitHydrogenIndex(MoleculeGraph mol, TetrahedralStereoDescriptor descriptor) {
        int explHindex = descriptor.getExplicitHydrogenIndex();
        // A negative index means there is no explicit hydrogen, and the atom lookup is skipped.
        if (explHindex >= 0 && mol.getAtom(explHindex).getMassno() > 0) {
            explHindex = -1; //fake explH atom
        }
        return explHindex;
    }

    /**
     * Returns the number of inversions in the ligand order.
     */
    static int inversionCount(int[] ligandOrder, int explicitH) {
        // Counts pairs i<j with ligandOrder[i] > ligandOrder[j], skipping any pair that involves
        // explicitH. E.g. {2,5,1,4} with explicitH 5 counts only (2,1), which gives 1, an odd
        // result.
        int invCnt = 0;
        for (int i = 0; i < ligandOrder.length - 1; ++i) {
            for (int j = i + 1; j < ligandOrder.length; j++) {
                if (ligandOrder[i] > ligandOrder[j] && ligandOrder[i] != explicitH && ligandOrder[j] != explicitH) {
                    ++invCnt;
                }
            }
        }
        return invCnt;
    }

    /**
     * Keeps, in order, only values below the atom count; e.g. with 10 atoms, {3,12,7} becomes
     * {3,7}.
     */
    static int[] getRealLigandOrder(MoleculeGraph mol, int[] ligandOrder) {
        IntVector realLigands = new IntVector(ligandOrder.length);
        for (int o : ligandOrder) {
            if (o < mol.getAtomCount()) {
                realLigands.add(o);
            }
        }
        return realLigands.toArray();
    }
}
