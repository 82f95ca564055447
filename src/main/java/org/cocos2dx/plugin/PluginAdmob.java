/*
 * Connects the game to a rewarded video ad from the Google Mobile Ads SDK and to the User
 * Messaging Platform consent flow, and reports each outcome back through AdsWrapper.onAdsResult as
 * an integer code with a string message. Its state sits in static fields that every instance
 * shares: the context and activity from the constructor, the one loaded RewardedAd, a loading flag
 * and the placement of the latest show. The usual order is init, then preLoadAds to fill the ad
 * slot, then showVideoAds; dismissal or a failed show clears the slot so the next preLoadAds can
 * load again. The consent methods depend on enableCMP having created the consent information;
 * while it is null the form and request methods do nothing and canRequestCMPAds answers true.
 * Revenue from paid events goes both to the game and to Adjust, tagged with the placement.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class PluginAdmob implements InterfaceAds, PluginListener
{
    private static final String TAG = "PluginAdmob";

    /**
     * Static and set only by the constructor, so the latest instance's context is the one every
     * instance uses.
     */
    private static Context mContext;
    /**
     * The same object as mContext, cast once so the consent forms and the ad show can use it as an
     * Activity.
     */
    private static Activity mActivity;
    /**
     * When false, the initialization listener returns without logging adapter statuses.
     */
    private static boolean mIsDebug = false;
    /**
     * Debug consent mode has two effects: gatherConsent forces EEA geography for the test device,
     * and resetCMP is only allowed to run.
     */
    private static boolean mCMPDebugMode = false;
    /**
     * Hashed test device id read from Param3 by enableCMP and passed to the debug consent
     * settings.
     */
    private static String mCMPDebugId = "";
    /**
     * Stays null until enableCMP runs with Param1 true; every consent method checks it first.
     */
    private static ConsentInformation mConsentInformation = null;
    /**
     * Holds at most one loaded ad. Non-null means an ad is ready to show. Load failure, dismissal
     * and a failed show set it back to null.
     */
    private static RewardedAd mRewardedAd = null;
    /**
     * Set before the load is posted and cleared in both load callbacks, so only one load runs at a
     * time.
     */
    private static boolean mIsLoading = false;
    /**
     * Read when the paid event fires, not captured when the ad is shown, so it holds the value
     * from the most recent showVideoAds call.
     */
    private static String mPlacement = "";

    /**
     * AD_START = 1;
     * AD_CLOSED = 2;
     * AD_ENDED = 3;
     * AD_CLICKED = 4;
     * AD_SHOW_FAILED = 5;
     * AD_LOAD_FAILED = 6;
     * AD_REWARDED = 7;
     * AD_SHOW_FAILED_NO_AD = 8;
     * AD_Impression = 9;
     * AD_OPEN = 10;
     * AD_INIT_SUCCESS = 11;
     * AD_INIT_FAILED = 12;
     */
    public static int AD_START = 1;
    public static int AD_CLOSED = 2;
    public static int AD_ENDED = 3;
    public static int AD_CLICKED = 4;
    public static int AD_SHOW_FAILED = 5;
    public static int AD_LOAD_FAILED = 6;
    public static int AD_REWARDED = 7;
    public static int AD_SHOW_FAILED_NO_AD = 8;
    /**
     * Sent from the paid event with a currency, micros and response id string, not from the
     * impression callback.
     */
    public static int AD_Impression = 9;
    public static int AD_OPEN = 10;
    public static int AD_INIT_SUCCESS = 11;
    public static int AD_INIT_FAILED = 12;

    /**
     * CMP_INIT_ERROR = 200;
     * CMP_REQUEST_SUCCESS = 201;
     * CMP_REQUEST_FAILED = 202;
     * CMP_REQUEST_ERROR = 203;
     * CMP_SHOW_FAILED = 204;
     * CMP_SHOW_SUCCESS = 205;
     */
    public static int CMP_INIT_ERROR = 200;
    public static int CMP_REQUEST_SUCCESS = 201;
    public static int CMP_REQUEST_FAILED = 202;
    public static int CMP_REQUEST_ERROR = 203;
    public static int CMP_SHOW_FAILED = 204;
    public static int CMP_SHOW_SUCCESS = 205;

    /**
     * DMA_CONSENT_OPEN = 300;
     * DMA_CONSENT_CLOSE = 301;
     * DMA_CONSENT_NOT_OPENED = 302;
     * DMA_CONSENT_ERROR = 303;
     * DMA_CONSENT_CLICKED = 304;
     */
    public static int DMA_CONSENT_OPEN = 300;
    public static int DMA_CONSENT_CLOSE = 301;
    public static int DMA_CONSENT_NOT_OPENED = 302;
    public static int DMA_CONSENT_ERROR = 303;
    public static int DMA_CONSENT_CLICKED = 304;

    /**
     * ==================================================================================
     * AD_IN_LOAD_SUCCESS               = 100;
     * AD_IN_SHOW_SUCCESS               = 101;
     * AD_IN_CLOSED                     = 102;
     * AD_IN_LOAD_FAILED                = 106;
     * AD_IN_SHOW_FAILED                = 105;
     * AD_IN_SHOW_FAILED_NO_AD          = 108;
     * AD_IN_OPENED                     = 110;
     * ==================================================================================
     */
    public static int AD_IN_LOAD_SUCCESS     =  100;
    public static int AD_IN_SHOW_SUCCESS     =  101;
    public static int AD_IN_CLOSED           =  102;
    public static int AD_IN_LOAD_FAILED      =  106;
    public static int AD_IN_SHOW_FAILED      =  105;
    public static int AD_IN_SHOW_FAILED_NO_AD  =  108;
    public static int AD_IN_OPENED             =  110;
    public static int AD_IN_CLICKED            =  104;
    /**
     * Success uses 0. Its message is the adapter class name, followed by "|" and the response id
     * when there is one.
     */
    public static int AD_LOAD_SUCCESS          =  0;

    /**
     * @param context the context of the plugin, expected to be an Activity
     */
    public PluginAdmob(Context context) {
        // The cast throws ClassCastException if the context is not an Activity. Both fields are
        // static, so a new instance replaces them for all instances.
        mContext = context;
        mActivity = (Activity) context;
    }

    /**
     * Reads Param1 (enable), Param2 (debug) and Param3 (test device id) in that order. A missing
     * key throws, and the game gets CMP_INIT_ERROR. Because assignments happen one by one, a
     * failure on Param3 leaves the debug flag already set and the consent information not created.
     */
    public void enableCMP(JSONObject enable){
        try {
            boolean isEnable = enable.getBoolean("Param1");
            mCMPDebugMode = enable.getBoolean("Param2");
            mCMPDebugId = enable.getString("Param3");

            if (isEnable) {
                mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);
            }
        }catch (Exception e) {
            Log.d(TAG, "PD: enableCMP - failed with exception: "+e.toString());
            handleCMPResult(CMP_INIT_ERROR, "CMP_INIT_ERROR");
        }
    }

    public void resetCMP() {
        // Reset runs only with CMP enabled and debug mode on; otherwise it returns without
        // reporting anything.
        if (mConsentInformation == null || !mCMPDebugMode) {
            return;
        }
        try {
            mConsentInformation.reset();
        } catch (Exception e) {
            Log.d(TAG, "PD: resetCMP - failed with exception: "+e.toString());
        }
    }

    public boolean isPrivacyOptionsRequired() {
        // False when CMP was never enabled, because there is then no status to check.
        return mConsentInformation != null && (mConsentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
    }

    public boolean canRequestCMPAds() {
        if (mConsentInformation != null) {
            return mConsentInformation.canRequestAds();
        }
        // Without consent information, ads are treated as allowed.
        return true;
    }

    /**
     * Posted to the main thread. The SDK shows the form only when consent is still needed. The
     * result arrives through the shared dismissed listener as CMP_SHOW_SUCCESS or CMP_SHOW_FAILED.
     */
    public void loadAndShowConsentFormIfRequired() {
        if (mConsentInformation != null) {
            PluginWrapper.runOnMainThread(new Runnable() {
                public void run() {
                    try {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(mActivity, mOnConsentFormDismissedListener);
                    } catch (Exception e) {
                        Log.d(TAG, "PD: showPrivacyOptionsForm - failed with exception: "+e.toString());
                    }
                }
            });
        }
    }

    /**
     * Uses the same dismissed listener as the consent form, so the game gets the same 205 or 204
     * codes for both forms.
     */
    public void showPrivacyOptionsForm() {
        if (mConsentInformation != null) {
            PluginWrapper.runOnMainThread(new Runnable() {
                public void run() {
                    try {
                        UserMessagingPlatform.showPrivacyOptionsForm(mActivity, mOnConsentFormDismissedListener);
                    } catch (Exception e) {
                        Log.d(TAG, "PD: showPrivacyOptionsForm - failed with exception: "+e.toString());
                    }
                }
            });
        }
    }

    /**
     * Runs on the caller's thread, unlike the form methods. The update result comes back later
     * through the two listener fields as 201 or 202. Only an exception thrown while building or
     * sending the request reports 203.
     */
    public void gatherConsent() {
        if (mConsentInformation != null) {
            try {
                ConsentRequestParameters params;
                // In debug mode the request carries debug settings for the given test device;
                // otherwise default parameters are used.
                if (mCMPDebugMode) {
                    // Debug: force EEA geography for the given test device
                    ConsentDebugSettings debugSettings = new ConsentDebugSettings
                            .Builder(mActivity)
                            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                            .addTestDeviceHashedId(mCMPDebugId)
                            .build();

                    params = new ConsentRequestParameters
                            .Builder()
                            .setConsentDebugSettings(debugSettings)
                            .build();
                }
                else {
                    params = new ConsentRequestParameters
                            .Builder()
                            .build();
                }

                // Request an update to the consent information.
                mConsentInformation.requestConsentInfoUpdate(
                        mActivity,
                        params,
                        mOnConsentInfoUpdateSuccessListener,
                        mOnConsentInfoUpdateFailureListener);
            } catch (Exception e) {
                Log.d(TAG, "PD: gatherConsent - failed with exception: "+e.toString());
                handleCMPResult(CMP_REQUEST_ERROR, "CMP_REQUEST_ERROR");
            }
        }
    }

    /**
     * Posts the report to the main thread, so the game always receives CMP codes there even when a
     * listener fires elsewhere.
     */
    private void handleCMPResult(final int ret, final String msg) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdsWrapper.onAdsResult(PluginAdmob.this, ret, msg);
            }
        });
    }

    public ConsentInformation.OnConsentInfoUpdateSuccessListener mOnConsentInfoUpdateSuccessListener = new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
        @Override
        public void onConsentInfoUpdateSuccess() {
            handleCMPResult(CMP_REQUEST_SUCCESS, "CMP_REQUEST_SUCCESS");
        }
    };

    public ConsentInformation.OnConsentInfoUpdateFailureListener mOnConsentInfoUpdateFailureListener = new ConsentInformation.OnConsentInfoUpdateFailureListener() {
        @Override
        public void onConsentInfoUpdateFailure(FormError formError) {
            // A null error reports nothing. Otherwise the message is only the error code in text
            // form; for example, code 2 becomes "2".
            if (formError != null) {
                Log.d(TAG, String.format("PD: onConsentInfoUpdateFailure %s: %s", formError.getErrorCode(), formError.getMessage()));
                handleCMPResult(CMP_REQUEST_FAILED, String.format("%s", formError.getErrorCode()));
            }
        }
    };

    public ConsentForm.OnConsentFormDismissedListener mOnConsentFormDismissedListener = new ConsentForm.OnConsentFormDismissedListener() {
        @Override
        public void onConsentFormDismissed(FormError formError) {
            // A null error means the form closed normally, which counts as success.
            if (formError != null) {
                Log.d(TAG, String.format("PD: onConsentFormDismissed %s: %s", formError.getErrorCode(), formError.getMessage()));
                handleCMPResult(CMP_SHOW_FAILED, "CMP_SHOW_FAILED");
            }
            else {
                handleCMPResult(CMP_SHOW_SUCCESS, "CMP_SHOW_SUCCESS");
            }
        }
    };

    /**
     * @param isDebug debug mode or not
     */
    public void init(boolean isDebug) {
        Log.d(TAG, "PD: init - isDebug: "+isDebug);
        // The flag is stored before the background thread starts, so the completion listener sees
        // it.
        mIsDebug = isDebug;

        // MobileAds.initialize is called on a new thread rather than the caller's. Completion only
        // logs; no init result code is sent to the game.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Initialize the Google Mobile Ads SDK.
                        MobileAds.initialize(mContext, initializationListener);
                    }
                }).start();
    }

    public OnInitializationCompleteListener initializationListener = new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
            // Outside debug mode completion is ignored entirely.
            if (!mIsDebug) {
                return;
            }
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (Map.Entry<String, AdapterStatus> entry: statusMap.entrySet()) {
                AdapterStatus status = entry.getValue();
                // One log line for each adapter, giving its name, description and latency.
                String message = String.format("onInitializationComplete - Adapter name: %s, Description: %s, Latency: %d",
                        entry.getKey(),
                        status.getDescription(),
                        status.getLatency());
                Log.d(TAG, message);
            }
        }
    };

    /**
     * @param cpInfo do nothing
     */
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

    }

    /**
     * @param isDebug debug flag
     */
    public void setDebugMode(boolean isDebug) {
    }

    /**
     * @return PluginVersion
     */
    public String getPluginVersion() {
        return null;
    }

    /**
     * @return SdkVersion
     */
    public String getSDKVersion() {
        return null;
    }

    /**
     * @param rewardedVideoAdsUnitId ad unit id of the rewarded video to load
     */
    public void preLoadAds(final String rewardedVideoAdsUnitId) {
        // A call made while an ad is held or a load is running is ignored silently, with no result
        // code. For example, two quick calls start only one load.
        Log.d(TAG, "preLoadAds: adUnitId - "+rewardedVideoAdsUnitId);
        // A load starts only when no ad is held and none is loading.
        if (mRewardedAd == null && !mIsLoading) {
            mIsLoading = true;
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A new default request for each load; nothing from earlier loads carries
                    // over.
                    AdRequest adRequest = new AdRequest.Builder().build();

                    RewardedAd.load(
                            mContext,
                            rewardedVideoAdsUnitId,
                            adRequest,
                            new RewardedAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    Log.d(TAG, "PD: onAdFailedToLoad - "+adError.toString());
                                    // Clearing both fields lets a later preLoadAds call retry.
                                    mRewardedAd = null;
                                    mIsLoading = false;
                                    handleAdsResult(AD_LOAD_FAILED, "ad_load_failed");
                                }

                                @Override
                                public void onAdLoaded(RewardedAd ad) {
                                    mRewardedAd = ad;
                                    mIsLoading = false;
                                    final ResponseInfo responseInfo = ad.getResponseInfo();

                                    // The message is built from the response info. Adapter "A"
                                    // with response id "r1" gives "A|r1". A null or empty id gives
                                    // just "A". Missing response info gives "unknown".
                                    String adapterClassName = "unknown";
                                    String responseId = null;
                                    if (null != responseInfo) {
                                        adapterClassName = responseInfo.getMediationAdapterClassName();
                                        responseId = responseInfo.getResponseId();
                                    }
                                    String loadAdInfo = adapterClassName;
                                    if (null != responseId) {
                                        if (!responseId.isEmpty()) {
                                            loadAdInfo = loadAdInfo + "|" + responseId;
                                        }
                                    }
                                    Log.d(TAG, "PD: onAdLoaded, Adapter class name: " + adapterClassName + ", responseId: " + responseId);
                                    handleAdsResult(AD_LOAD_SUCCESS, loadAdInfo);
                                }
                            });
                }
            });
        }
    }

    /**
     * Same main-thread posting as handleCMPResult, but for ad codes.
     */
    private void handleAdsResult(final int ret, final String adInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdsWrapper.onAdsResult(PluginAdmob.this, ret, adInfo);
            }
        });
    }

    /**
     * @param placement placement reported with the ad revenue
     */
    public void showVideoAds(String placement) {
        // Without a loaded ad the game gets code 8 at once, and the stored placement is left
        // unchanged.
        if (mRewardedAd == null) {
            handleAdsResult(AD_SHOW_FAILED_NO_AD, "NullRewardedAd");
            return;
        }
        Log.d(TAG, "showVideoAds: adUnitId");
        // Stored before posting so the paid-event listener reads this show's placement.
        mPlacement = placement;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because the callbacks that clear the slot also
                // run there, between the first check and this run. If the slot is null by then,
                // nothing is reported.
                if (mRewardedAd != null) {
                    // Set fresh on each show, replacing any callback left on this ad object.
                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            Log.d(TAG, "onAdClicked");
                            handleAdsResult(AD_CLICKED, "ad_clicked");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            Log.d(TAG, "onAdDismissedFullScreenContent");

                            // The slot is only cleared here; nothing reloads automatically, so the
                            // game has to call preLoadAds again.
                            mRewardedAd = null;

                            handleAdsResult(AD_CLOSED, "ad_closed");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            Log.d(TAG, "onAdFailedToShowFullScreenContent");
                            // Clearing the slot after a failed show lets preLoadAds fetch a
                            // replacement.
                            mRewardedAd = null;

                            handleAdsResult(AD_SHOW_FAILED, "ad_show_failed");
                        }

                        // No code is reported here; the game's impression code comes from the paid
                        // event instead.
                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d(TAG, "onAdImpression");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d(TAG, "onAdShowedFullScreenContent");
                        }
                    });

                    // The paid event can come after the ad is dismissed or another one loads, so it
                    // reports the ad that was shown.
                    final RewardedAd shownAd = mRewardedAd;
                    shownAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            // For example, 1500 micros in USD with response id "r1" gives
                            // "USD#1500#r1". Adjust receives 1500 × 0.000001 = 0.0015 USD.
                            long micros = adValue.getValueMicros();
                            String currencyCode = adValue.getCurrencyCode();

                            String responseId = null;
                            if (null != shownAd.getResponseInfo()) {
                                responseId = shownAd.getResponseInfo().getResponseId();
                            }
                            String revenueInfo = currencyCode + "#" + micros;
                            if (null != responseId) {
                                if (!responseId.isEmpty()) {
                                    revenueInfo = revenueInfo + "#" + responseId;
                                }
                            }

                            handleAdsResult(AD_Impression, revenueInfo);

                            // The ad unit id and ad source name are read from the captured ad, not
                            // from the slot, which may already hold a different ad or null.
                            String adUnitId = shownAd.getAdUnitId();
                            Log.d(TAG, "onPaidEvent: adUnitId: " + adUnitId);

                            // Stays "unknown" when the loaded adapter response info is null.
                            String adapterName = "unknown";
                            AdapterResponseInfo adapterResp = shownAd.getResponseInfo().getLoadedAdapterResponseInfo();
                            if (adapterResp != null)
                            {
                                adapterName = adapterResp.getAdSourceName();
                                Log.d(TAG, "onPaidEvent: adNetworkName: " + adapterName);
                            }

                            // One Adjust revenue event per paid event, carrying the network, the
                            // ad unit and the latest placement.
                            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
                            adjustAdRevenue.setRevenue(micros * 0.000001, currencyCode);
                            adjustAdRevenue.setAdRevenueNetwork(adapterName);
                            adjustAdRevenue.setAdRevenueUnit(adUnitId);
                            adjustAdRevenue.setAdRevenuePlacement(mPlacement);
                            Adjust.trackAdRevenue(adjustAdRevenue);
                        }
                    });

                    // The reward is reported as a separate code. Its timing relative to AD_CLOSED
                    // depends on the SDK.
                    mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Handle the reward.
                            Log.d(TAG, "onUserEarnedReward");
                            handleAdsResult(AD_REWARDED, "ad_rewarded");
                        }
                    });
                }

            }
        });
    }

    /**
     * @param num coins of you want to award
     */
    public void spendPoints(int num) {
        // NO implement
    }

    /**
     * From here to the end of the class, every interface member has an empty body or returns
     * false.
     */
    public void loadInterstitialAds() {
    }

    public void queryPoints() {
        // NO implement
    }

    public void showAds(Hashtable<String, String> adsInfo, int pos) {

    }

    public void hideAds(Hashtable<String, String> adsInfo) {

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
    public void onPause() {

    }
    public void onResume() {

    }
    public void onDestroy() {

    }

    public void initConsentManager(boolean enableDebug) {}
    public void checkAndOpenConsentLayer() {}

    public void openConsentLayer() {}
    public boolean hasPurposeConsent(String purposeId) {return false;}
    public boolean hasVendorConsent(String vendorId) {
        return false;
    }

    public void initializeDMA() {
    }

    public void showInternalAds(String parameters) {
    }

    public boolean isInternalAdsLoaded(String parameters) {
        return false;
    }
    public void addExtraUserId(String userId) {}
    public void log(String string) {}
}
