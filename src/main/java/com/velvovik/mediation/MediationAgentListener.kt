/*
 * Callbacks a banner agent uses to report a load, a failure or a click.
 */
package com.velvovik.mediation

interface MediationAgentListener {
    fun onAdLoaded(agent: MediationBannerAgent)

    fun onAdFailedToLoad(agent: MediationBannerAgent, message: String?, code: Int)

    fun onAdClicked(agent: MediationBannerAgent)
}
