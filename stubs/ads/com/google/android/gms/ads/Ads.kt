// Stand-in for the Google Mobile Ads SDK (no usable build of it is served here): only the members
// that the app calls. It serves no ads; a loaded banner is a plain grey box of the banner's size.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError

class RewardItem

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

class AdView(context: Context) : View(context) {
    private var adSize = AdSize.BANNER
    private var loaded = false
    var adUnitId = ""

    fun setAdSize(size: AdSize) {
        adSize = size
        requestLayout()
    }

    /**
     * Ignores the request and never checks adUnitId. The real AdView throws IllegalStateException
     * when loadAd runs before the ad unit ID is set.
     */
    fun loadAd(request: AdRequest) {
        loaded = true
        setBackgroundColor(Color.LTGRAY)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension((adSize.width * density).toInt(), (adSize.height * density).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        if (!loaded) return
        val paint = Paint().apply { textSize = height / 3f; textAlign = Paint.Align.CENTER }
        canvas.drawText("Ad", width / 2f, height * 0.6f, paint)
    }
}
