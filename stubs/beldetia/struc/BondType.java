// Stand-in for the toolkit enum of the same name, written for this project.
package beldetia.struc;

/** Bond types; the ordinal is the int bond type (1 single, 2 double, 3 triple, 4 aromatic). */
public enum BondType {
    NONE, SINGLE, DOUBLE, TRIPLE, AROMATIC;

    /** The bond type for an int type; NONE for anything but 1 to 4. */
    public static BondType convertToBondType(int type) {
        return type >= 1 && type <= 4 ? values()[type] : NONE;
    }
}
