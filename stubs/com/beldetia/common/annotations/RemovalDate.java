// Stand-in for the toolkit enum of the same name, written for this project.
package com.beldetia.common.annotations;

/** Planned removal dates for {@link SubjectToRemoval}. */
public enum RemovalDate {
    JUL_01_2025
}
