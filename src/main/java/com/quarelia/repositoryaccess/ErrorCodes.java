package com.quarelia.repositoryaccess;

/**
 * Error codes.
 */
class ErrorCodes {
    /**Value is out of range.*/
    public static final int OutOfRange = 9020;
}
