/*
 * Adapts a Vungle banner to the mediation banner agent. requestAd moves to the main thread, which
 * calls Banners.loadBanner unless another agent registered for the same placement has not yet had
 * its impression tracked. When the load callback arrives, the agent fetches a VungleBanner,
 * destroys the previous agent's banner if that one was shown, registers itself in
 * VungleBannerRegistry by weak reference and creates a wrap-content FrameLayout. resume attaches
 * and renders the banner once per load, and disposeAd tears it down on the main thread.
 */
package com.velvovik.adapters.vungle

import android.view.ViewGroup
import android.widget.FrameLayout

import com.velvovik.mediation.MediationBannerAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class VungleBannerAgent(placement: String, private val markup: String) :
    MediationBannerAgent(placement), LoadAdCallback, PlayAdCallback {

    /**
     * Created in onAdLoad on a successful load and emptied and dropped in onDestroyMainThread.
     */
    private var view: FrameLayout? = null
    private var banner: VungleBanner? = null
    /**
     * Set just before getBanner and cleared by onError, a failed fetch or the first render in
     * resume, so a banner is published and rendered at most once per load.
     */
    private var loaded = false
    /**
     * Read by other agents of the same placement: while it is false, their requests and loads
     * fail.
     */
    private val impressionTracked = AtomicBoolean(false)

    fun setView(view: FrameLayout?) {
        this.view = view
    }

    override fun getView(): FrameLayout? {
        return view
    }

    override fun creativeId(creativeId: String?) {
        setCreativeIdentifier(creativeId)
    }

    // Size id 1 is a leaderboard, 2 is a medium rectangle, anything else a standard banner
    private fun createAdConfig() = BannerAdConfig(
        when (sizeId) {
            1 -> AdConfig.AdSize.BANNER_LEADERBOARD
            2 -> AdConfig.AdSize.VUNGLE_MREC
            else -> AdConfig.AdSize.BANNER
        }
    )

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // Check impression tracked
        val agent = VungleBannerRegistry.agents[placementId]?.get()
        // A cleared weak reference yields null here, so the load goes ahead.
        if (agent != null && !agent.impressionTracked.get()) {
            VungleBannerRegistry.sendError(
                this,
                VungleException(8)
            )
            return
        }

        Banners.loadBanner(
            placementId,
            markup,
            createAdConfig(),
            this
        )
    }

    override fun onDestroyMainThread(banner: Any) {
        val agent = VungleBannerRegistry.agents[placementId]?.get()
        // The identity check stops an agent that has since been replaced from clearing the newer
        // agent's registration or destroying its banner. The view is still cleared either way.
        if (agent === this) {
            VungleBannerRegistry.agents[placementId] = null
            (banner as? VungleBanner)?.destroyAd()
        }
        view?.removeAllViews()
        view = null
    }

    override fun disposeAd() {
        super.disposeAd()
        // The banner is passed before the field is nulled, because the destroy runs later on the
        // main thread.
        destroyMainThread(banner)
        banner = null
    }

    override fun impressionComplete() {
        impressionTracked.set(true)
    }

    override fun isAdCached(): Boolean {
        // A banner exists only after getBanner succeeded in onAdLoad.
        return super.isAdCached() && banner != null
    }

    override fun resume() {
        super.resume()
        val banner = banner
        // Because loaded is reset below, later resumes skip rendering until a new ad loads.
        if (banner != null && loaded) {
            banner.setAdVisibility(true)
            view!!.addView(banner)
            banner.renderAd()
            loaded = false
        }
    }

    // Ad load callback
    override fun onAdLoad(placementReferenceId: String) {
        // Callbacks carry a placement id, and loads for any other placement are ignored.
        if (placementReferenceId != placementId) {
            warning("Loaded wrong Ad format placement: $placementReferenceId")
            return
        }

        // Destroy ad of previous request
        val oldAgent = VungleBannerRegistry.agents[placementId]?.get()
        if (oldAgent != null) {
            // The request-time check is repeated, since another agent may have registered between
            // the request and this callback.
            if (oldAgent.impressionTracked.get()) {
                oldAgent.banner?.destroyAd()
                    ?: warning("Banner is presented but instance is null")
                VungleBannerRegistry.agents[placementId] = null
            } else { // Can't load new ad until presented
                VungleBannerRegistry.sendError(
                    this,
                    VungleException(8)
                )
                return
            }
        }

        var banner: VungleBanner? = null
        // onError, whether called from the catch or by the SDK, clears this flag, which keeps the
        // block at the end from publishing the banner.
        loaded = true
        try {
            banner = Banners.getBanner(
                placementId,
                markup,
                createAdConfig(),
                this
            )
        } catch (e: VungleException) {
            onError(placementId, e)
        } catch (e: Throwable) {
            loaded = false
            onAdFailedToLoad(e.toString(), 0)
        }

        if (banner != null && loaded) {
            // The banner is kept with lifecycle management disabled, and rendering happens only in
            // resume.
            this.banner = banner.apply { disableLifeCycleManagement(true) }
            VungleBannerRegistry.agents[placementId] = WeakReference(this)
            // The flag is reset so that later agents for this placement stay blocked until this
            // banner's impression.
            impressionTracked.set(false)
            setView(FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            })
            onAdLoaded()
        }
    }

    override fun onError(placementReferenceId: String, exception: VungleException) {
        if (placementReferenceId == placementId) {
            loaded = false
            VungleBannerRegistry.sendError(this, exception)
        }
    }

    // Play ad callback
    override fun onAdStart(placementReferenceId: String) {}

    override fun onAdEnd(placementReferenceId: String) {}

    /**
     * Clicks are the only play event forwarded, and the remaining callbacks do nothing.
     */
    override fun onAdClick(placementReferenceId: String) {
        if (placementReferenceId == placementId) {
            onAdClicked()
        }
    }

    override fun onAdViewed(placementReferenceId: String) {}

    override fun onAdEnd(
        placementReferenceId: String, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean
    ) {
    }

    override fun onAdLeftApplication(placementReferenceId: String) {}

    override fun onAdRewarded(placementReferenceId: String) {}
}
