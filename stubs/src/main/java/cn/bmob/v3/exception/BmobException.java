// Stand-in for the Bmob cloud SDK (cn.bmob.v3.exception.BmobException): the error a cloud call reports.
package cn.bmob.v3.exception;

/**
 * Carries an error code with the message; wrapping another BmobException keeps its code, other
 * causes get 9015.
 */
public class BmobException extends Exception {
    private int errorCode;

    public BmobException(String message) {
        this(9015, message);
    }

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public BmobException(Throwable cause) {
        super(cause.getMessage(), cause);
        errorCode = cause instanceof BmobException ? ((BmobException) cause).errorCode : 9015;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ",errorMsg:" + getMessage();
    }
}
