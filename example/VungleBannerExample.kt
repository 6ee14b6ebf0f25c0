/*
 * Runs one banner agent through a full cycle under Robolectric as a sample, printing each listener
 * event. The agent loads, shows, is clicked, records its impression and is disposed. The main
 * looper is idled after the request and again after disposal, so work posted to it runs at those
 * points.
 */
package com.velvovik.adapters.vungle

import android.os.Looper

import com.velvovik.mediation.MediationAgentListener
import com.velvovik.mediation.MediationBannerAgent

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VungleBannerExample {

    @Test
    fun run() {
        val agent = VungleBannerAgent(System.getProperty("placement") ?: "BANNER-1", "")
        agent.context = RuntimeEnvironment.getApplication()
        // A non-numeric size property makes toInt throw; per the base class comment, -Dsize=2 asks
        // for a medium rectangle.
        agent.sizeId = System.getProperty("size", "0").toInt()
        agent.listener = object : MediationAgentListener {
            override fun onAdLoaded(agent: MediationBannerAgent) = println("loaded ${agent.placementId}")
            override fun onAdClicked(agent: MediationBannerAgent) = println("clicked ${agent.placementId}")
            override fun onAdFailedToLoad(agent: MediationBannerAgent, message: String?, code: Int) =
                println("failed '${agent.placementId}': code $code, $message")
        }
        agent.requestAd()
        // Work posted to the agent's main Handler only runs when the Robolectric main looper is
        // idled, so this comes before resume.
        shadowOf(Looper.getMainLooper()).idle()
        agent.resume()
        println("creative id ${agent.getCreativeIdentifier()}")
        // When there is no view or no child, the safe calls skip the click instead of throwing.
        agent.getView()?.getChildAt(0)?.performClick()
        agent.impressionComplete()
        agent.disposeAd()
        // Idling again lets destroy work queued by disposal run before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
