/*
 * Shared values for passing a memorandum between the editor screen and its caller: the request and
 * result codes, three zero-based numbering slots, and the Bundle keys for the clean flag, content,
 * timestamp and numbering.
 */
package com.smile.android.wristbanddemo.memorandum;

public class MemorandumConstant {
    public static final int REQUEST_CODE_MEMORANDUM = 5001;
    public static final int RESULT_CODE_MEMORANDUM = 5002;

    public static final int NUMBERING_ONE = 0;
    public static final int NUMBERING_TWO = 1;
    public static final int NUMBERING_THREE = 2;

    public static final String FLAG_CLEAN = "flagCLEAN";
    public static final String FLAG_CONTENT = "flagContent";
    public static final String FLAG_TIMESTAMP = "flagTimeStamp";
    public static final String FLAG_NUMBERING = "flagNumbering";


}
