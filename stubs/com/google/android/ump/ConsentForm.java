// Stand-in for the User Messaging Platform (UMP) consent SDK (part of an ad service, not rebuilt
// here): plain and rule-based, with only the members that the game's plugin calls.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
