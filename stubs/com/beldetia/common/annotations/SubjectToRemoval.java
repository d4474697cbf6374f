// Stand-in for the toolkit annotation of the same name, written for this project.
package com.beldetia.common.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a member that is planned to be removed. */
@Retention(RetentionPolicy.CLASS)
public @interface SubjectToRemoval {

    /** The planned removal date. */
    RemovalDate date();
}
