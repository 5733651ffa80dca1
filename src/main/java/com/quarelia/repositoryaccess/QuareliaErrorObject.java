/*
 * Pairs an object name with the repository exception that describes its failure and the session
 * involved; subclasses reach the session through the protected field.
 */
package com.quarelia.repositoryaccess;

public abstract class QuareliaErrorObject {

    private String objectName;
    private QuareliaRepositoryException exception;
    protected Session session;

    protected QuareliaErrorObject(String objectName, QuareliaRepositoryException exception, Session session) {
        this.objectName = objectName;
        this.exception = exception;
        this.session = session;
    }

    public String getObjectName() {
        return objectName;
    }

    /**
     * Yields -1 when no exception was given; otherwise the exception's code.
     */
    public int getErrorCode() {
        return exception == null ? -1 : exception.getErrorCode();
    }

    public String getErrorMessage() {
        return exception == null ? "" : exception.getMessage();
    }

    public QuareliaRepositoryException getInnerException() {
        return exception;
    }
}
