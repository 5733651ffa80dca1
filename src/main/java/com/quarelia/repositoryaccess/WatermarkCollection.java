package com.quarelia.repositoryaccess;

import java.util.HashSet;

/**
 * Represents a collection of Watermarks.
 */
public class WatermarkCollection extends HashSet<Watermark> {
}
