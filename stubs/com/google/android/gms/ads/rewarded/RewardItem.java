// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): plain and
// rule-based, with only the members that the game's plugin calls.
package com.google.android.gms.ads.rewarded;

/** What the user earned; the game's plugin reads nothing of it. */
public final class RewardItem {
}
