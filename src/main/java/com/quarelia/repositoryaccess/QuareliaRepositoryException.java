package com.quarelia.repositoryaccess;

/**
 * Base exception type for the repository access component.
 */
public class QuareliaRepositoryException extends RuntimeException {

    /**
     * Zero unless the code-taking constructor is used. LFQLStatement passes it on as the SQL
     * vendor code. The exception is unchecked, so callers are not forced to catch it.
     */
    int errorCode;

    /**
     * Get the error code this exception represents.
     * @return The error code this exception represents.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public QuareliaRepositoryException() {
        super();
    }

    public QuareliaRepositoryException(String message) {
        super(message);
    }

    public QuareliaRepositoryException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public QuareliaRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public QuareliaRepositoryException(Throwable cause) {
        super(cause);
    }
}
