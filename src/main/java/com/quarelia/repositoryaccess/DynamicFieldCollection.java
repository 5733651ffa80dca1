/*
 * A growable list of DynamicField objects; all behaviour comes from ArrayList.
 */
package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * Holds multiple DynamicField objects.
 *
 */
public class DynamicFieldCollection extends ArrayList<DynamicField> {
	
	public DynamicFieldCollection() {
		super();
	}
}
