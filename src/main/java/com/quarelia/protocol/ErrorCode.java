package com.quarelia.protocol;

/**
 * <b>ErrorCode</b>
 * 
 * Hold the HTTP response error code.
 * 
 */
public class ErrorCode {

    /**
     * Represents a "NO ERROR" code.
     */
    public static final ErrorCode NO_ERROR = new ErrorCode(0);
    
    /**
     * Zero means no error; NO_ERROR is the shared instance returned when a response carries no
     * error header.
     */
    private int code;
    
    /**
     * Constructs the error object.
     * @param code error code.
     */
    public ErrorCode(int code){
        this.code = code;
    }

    /**
     * Gets the error code.
     * @return error code.
     */
    public int getCode() {
        return code;
    }

}
