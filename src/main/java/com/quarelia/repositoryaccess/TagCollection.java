package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * A collection of {@link Tag}.
 */
public class TagCollection extends ArrayList<Tag> {
}
