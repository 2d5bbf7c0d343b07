package com.realsil.sdk.dfu;

/**
 * A failed DFU step with the error number the UI turns into text (see DfuHelperImpl).
 */
public class DfuException extends Exception {
    private final int errorNumber;

    public DfuException(String message, int errorNumber) {
        super(message);
        this.errorNumber = errorNumber;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    @Override
    public String toString() {
        return "DfuException{" + getMessage() + ", errorNumber=" + errorNumber + "}";
    }
}
