// Stand-in for the User Messaging Platform (UMP) consent SDK (part of an ad service, not rebuilt
// here): plain and rule-based, with only the members that the game's plugin calls.
package com.google.android.ump;

import android.app.Activity;

/**
 * The app's one consent state. Rules: an update succeeds; in the EEA (here only the debug
 * geography) consent and privacy options are required until a form is dismissed, elsewhere
 * neither is; ads may be requested once consent is not required or obtained; reset clears it.
 */
public class ConsentInformation {
    private static final int UNKNOWN = 0;
    private static final int REQUIRED = 1;
    private static final int NOT_REQUIRED = 2;
    private static final int OBTAINED = 3;

    private int consentStatus = UNKNOWN;

    ConsentInformation() {
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public synchronized void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        boolean inEea = params.debugSettings != null
                && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        if (consentStatus != OBTAINED) {
            consentStatus = inEea ? REQUIRED : NOT_REQUIRED;
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public synchronized boolean canRequestAds() {
        return consentStatus == NOT_REQUIRED || consentStatus == OBTAINED;
    }

    public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        switch (consentStatus) {
            case REQUIRED:
                return PrivacyOptionsRequirementStatus.REQUIRED;
            case UNKNOWN:
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            default:
                return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    }

    /** A form that consent requires is answered: returns whether one was required. */
    synchronized boolean answerForm() {
        if (consentStatus != REQUIRED) {
            return false;
        }
        consentStatus = OBTAINED;
        return true;
    }

    public synchronized void reset() {
        consentStatus = UNKNOWN;
    }
}
