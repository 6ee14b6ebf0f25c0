// Stand-in for the Vungle SDK (com.vungle.warren): no ad server is reached; a loaded placement
// gives a plain banner view. Only what the adapter calls.
package com.vungle.warren

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import com.vungle.warren.error.VungleException

class AdConfig {
    enum class AdSize { BANNER, BANNER_LEADERBOARD, VUNGLE_MREC }
}

class BannerAdConfig(val adSize: AdConfig.AdSize)

interface LoadAdCallback {
    fun onAdLoad(placementReferenceId: String)
    fun onError(placementReferenceId: String, exception: VungleException)
}

interface PlayAdCallback {
    fun creativeId(creativeId: String?)
    fun onAdStart(placementReferenceId: String)
    fun onAdEnd(placementReferenceId: String)
    fun onAdEnd(placementReferenceId: String, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean)
    fun onAdClick(placementReferenceId: String)
    fun onAdViewed(placementReferenceId: String)
    fun onAdLeftApplication(placementReferenceId: String)
    fun onAdRewarded(placementReferenceId: String)
    fun onError(placementReferenceId: String, exception: VungleException)
}

object Banners {
    private val loaded = HashSet<String>()

    /**
     * Callbacks fire at once inside this call, whereas the Vungle SDK reports load results later.
     */
    fun loadBanner(placementId: String, markup: String?, config: BannerAdConfig, callback: LoadAdCallback) {
        if (placementId.isEmpty()) return callback.onError(placementId, VungleException(13))
        loaded.add(placementId)
        callback.onAdLoad(placementId)
    }

    fun getBanner(placementId: String, markup: String?, config: BannerAdConfig, callback: PlayAdCallback): VungleBanner {
        if (!loaded.remove(placementId)) throw VungleException(10)
        // The real SDK keeps the context it was initialised with
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
        return VungleBanner(app as Context, placementId, config.adSize, callback)
    }
}

class VungleBanner(
    context: Context,
    private val placementId: String,
    private val size: AdConfig.AdSize,
    private val callback: PlayAdCallback
) : FrameLayout(context) {

    init {
        setOnClickListener { callback.onAdClick(placementId) }
    }

    fun setAdVisibility(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }

    fun renderAd() {
        callback.creativeId("$placementId/$size")
        callback.onAdStart(placementId)
    }

    fun destroyAd() {
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * The flag is ignored here, unlike the Vungle SDK, where true leaves pausing and resuming the
     * banner to the app.
     */
    fun disableLifeCycleManagement(disable: Boolean) {}
}
