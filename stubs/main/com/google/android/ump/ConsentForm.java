/* Stand-in for the User Messaging Platform (consent) SDK, which this machine lacks: only the members AndroidLauncher calls. No form is shown; consent counts as gathered. */
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
