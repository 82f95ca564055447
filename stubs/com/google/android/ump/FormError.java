// Stand-in for the User Messaging Platform (UMP) consent SDK (part of an ad service, not rebuilt
// here): plain and rule-based, with only the members that the game's plugin calls.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
