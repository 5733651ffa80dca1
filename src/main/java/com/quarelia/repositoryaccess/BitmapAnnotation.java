package com.quarelia.repositoryaccess;

/**
 * An annotation that holds a bitmap image placed on the page.
 */
public class BitmapAnnotation extends AnnotationBase
{
	BitmapAnnotation(Page page, int itemId)
	{
		super(page, AnnotationType.BITMAP, itemId);
	}
}
