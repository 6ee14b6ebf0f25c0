/*
 * Keeps one weak agent reference per placement id and passes a Vungle error's message and code to
 * that agent's failure callback.
 */
package com.velvovik.adapters.vungle

import com.vungle.warren.error.VungleException

import java.lang.ref.WeakReference

object VungleBannerRegistry {
    val agents = HashMap<String, WeakReference<VungleBannerAgent>?>()

    fun sendError(agent: VungleBannerAgent, exception: VungleException) {
        agent.onAdFailedToLoad(exception.message, exception.exceptionCode)
    }
}
