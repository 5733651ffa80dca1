package com.quarelia.repositoryaccess;

/**
 * An annotation that is drawn with the pen tool.
 */
public class FreeHandAnnotation extends MultipointAnnotation {

    /**
     * Creates a FreeHandAnnotation.
     * @param page page on which to place the annotation
     */
    public FreeHandAnnotation(Page page) {
        super(page, AnnotationType.FREE_HAND);
    }

    /**
     * Package-private overload that passes an itemId through to MultipointAnnotation. The public
     * constructor passes none.
     */
    FreeHandAnnotation(Page page, int itemId) {
        super(page, AnnotationType.FREE_HAND, itemId);
    }
}
