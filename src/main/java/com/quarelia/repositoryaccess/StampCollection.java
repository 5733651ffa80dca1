package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * 
 * A collection of Stamp objects.
 *
 */
public class StampCollection extends ArrayList<Stamp>
{
}
