package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * Represents a collection of {@link Template}.
 */
public class TemplateCollection extends ArrayList<Template> {
}
