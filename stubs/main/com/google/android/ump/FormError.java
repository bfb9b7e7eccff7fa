/* Stand-in for the User Messaging Platform (consent) SDK, which this machine lacks: only the members AndroidLauncher calls. No form is shown; consent counts as gathered. */
package com.google.android.ump;

public class FormError {
    public int getErrorCode() {
        return 0;
    }

    public String getMessage() {
        return "";
    }
}
