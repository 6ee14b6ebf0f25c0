/*
 * Base for banner adapters: it holds the placement, size, listener and creative id, and tracks
 * whether an ad is cached. Subclass request and destroy work runs on the main looper through a
 * Handler. The load and failure callbacks set the cached flag before they notify the listener, and
 * disposeAd clears it.
 */
package com.velvovik.mediation

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

abstract class MediationBannerAgent(val placementId: String) {

    /**
     * Must be assigned before any subclass code reads it, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    // 0 standard banner, 1 leaderboard, 2 medium rectangle
    var sizeId = 0
    var listener: MediationAgentListener? = null
    private var creativeIdentifier: String? = null
    private var cached = false
    private val main = Handler(Looper.getMainLooper())

    abstract fun getView(): View?

    abstract fun requestAd()

    protected abstract fun onRequestMainThread()

    protected abstract fun onDestroyMainThread(banner: Any)

    fun requestMainThread() {
        main.post { onRequestMainThread() }
    }

    fun destroyMainThread(target: Any?) {
        // A null target posts nothing, so onDestroyMainThread never gets null.
        if (target != null) main.post { onDestroyMainThread(target) }
    }

    fun getCreativeIdentifier() = creativeIdentifier

    fun setCreativeIdentifier(id: String?) {
        creativeIdentifier = id
    }

    fun onAdLoaded() {
        cached = true
        listener?.onAdLoaded(this)
    }

    fun onAdFailedToLoad(message: String?, code: Int) {
        cached = false
        listener?.onAdFailedToLoad(this, message, code)
    }

    fun onAdClicked() = listener?.onAdClicked(this)

    open fun isAdCached() = cached

    open fun disposeAd() {
        cached = false
    }

    open fun resume() {}

    open fun impressionComplete() {}

    fun warning(message: String) {
        Log.w("Mediation", "$placementId: $message")
    }
}
