package com.quarelia.repositoryaccess;

/**
 * An annotation that holds a file attached to the page.
 */
public class AttachmentAnnotation extends AnnotationBase
{
	AttachmentAnnotation(Page page, int itemId)
	{
		super(page, AnnotationType.ATTACHMENT, itemId);
	}
}
