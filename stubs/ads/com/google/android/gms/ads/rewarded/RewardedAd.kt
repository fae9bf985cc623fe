// Stand-in for the Google Mobile Ads SDK's rewarded ads: load delivers an ad on the main thread, and
// show grants the reward at once, as if the ad was watched; a shown ad is spent and grants none again.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RewardItem

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class RewardedAd private constructor() {
    private var shown = false

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        if (!shown) listener.onUserEarnedReward(RewardItem())
        shown = true
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            // Always succeeds, ignoring adUnitId and request; the real load can call
            // onAdFailedToLoad, such as when no ad fills.
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(RewardedAd()) }
        }
    }
}
