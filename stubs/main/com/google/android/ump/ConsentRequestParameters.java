/* Stand-in for the User Messaging Platform (consent) SDK, which this machine lacks: only the members AndroidLauncher calls. No form is shown; consent counts as gathered. */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
