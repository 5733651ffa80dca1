package com.quarelia.repositoryaccess;

import java.util.HashSet;

/**
 * This class represents a collection of assigned tags.
 */
public class AssignedTagCollection extends HashSet<AssignedTag> {
}
