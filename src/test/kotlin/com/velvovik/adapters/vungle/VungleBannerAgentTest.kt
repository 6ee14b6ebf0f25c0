/*
 * Checks the Vungle banner agent against the SDK stubs under Robolectric. Every listener event is
 * recorded as a string, and the tests compare the list. The load helper builds an agent with the
 * shared recorder, requests an ad, then idles the main looper so posted work runs. The cases cover
 * each size, a second load on a busy placement, disposal and error codes.
 */
package com.velvovik.adapters.vungle

import android.os.Looper

import com.velvovik.mediation.MediationAgentListener
import com.velvovik.mediation.MediationBannerAgent

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VungleBannerAgentTest {

    /**
     * JUnit makes a new instance for each test, so this starts empty every time; the size loop
     * clears it itself.
     */
    private val events = ArrayList<String>()

    private val recorder = object : MediationAgentListener {
        override fun onAdLoaded(agent: MediationBannerAgent) { events += "loaded ${agent.placementId}" }
        override fun onAdClicked(agent: MediationBannerAgent) { events += "clicked ${agent.placementId}" }
        override fun onAdFailedToLoad(agent: MediationBannerAgent, message: String?, code: Int) {
            events += "failed ${agent.placementId} $code"
        }
    }

    private fun agent(placement: String, size: Int = 0) = VungleBannerAgent(placement, "").apply {
        context = RuntimeEnvironment.getApplication()
        sizeId = size
        listener = recorder
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun load(placement: String, size: Int = 0) = agent(placement, size).apply { requestAd(); idle() }

    @Test
    fun loadsAtPickedSizeAndShowsOnResume() {
        // The stub builds the creative id from the placement and the AdSize name, so size 1 gives
        // "show1/BANNER_LEADERBOARD".
        for ((size, name) in listOf(0 to "BANNER", 1 to "BANNER_LEADERBOARD", 2 to "VUNGLE_MREC")) {
            val agent = load("show$size", size)
            agent.resume()
            // Resuming twice must still leave exactly one banner child.
            agent.resume()
            val view = agent.getView()!!
            assertEquals(1, view.childCount)
            assertEquals("show$size/$name", agent.getCreativeIdentifier())
            view.getChildAt(0).performClick()
            assertTrue(agent.isAdCached())
            assertEquals(listOf("loaded show$size", "clicked show$size"), events)
            events.clear()
        }
    }

    @Test
    fun refusesLoadBeforeImpressionThenReplaces() {
        val first = load("replace")
        first.resume()
        val second = load("replace")
        second.onAdLoad("replace")
        // The first ad is shown but has no impression yet, so both the second request and the
        // direct load callback are expected to fail with code 8.
        assertEquals(listOf("loaded replace", "failed replace 8", "failed replace 8"), events)
        first.impressionComplete()
        second.requestAd()
        idle()
        assertEquals("loaded replace", events.last())
        assertEquals(0, first.getView()!!.childCount)
    }

    @Test
    fun disposeClearsWhatTheAgentOwns() {
        val old = load("dispose")
        old.resume()
        old.impressionComplete()
        val current = load("dispose")
        current.resume()
        old.disposeAd()
        idle()
        assertNull(old.getView())
        assertSame(current, VungleBannerRegistry.agents["dispose"]?.get())
        assertEquals(1, current.getView()!!.childCount)
        current.disposeAd()
        idle()
        assertNull(current.getView())
        // After the last owner is disposed, the placement's entry is expected to be gone, not left
        // holding an empty reference.
        assertNull(VungleBannerRegistry.agents["dispose"])
        assertFalse(current.isAdCached())
    }

    @Test
    fun reportsErrors() {
        assertFalse(load("").isAdCached())
        val agent = agent("errors")
        agent.onAdLoad("other")
        agent.onAdLoad("errors")
        // The stub rejects an empty placement with 13, hence the two spaces in "failed  13". A
        // load callback for another placement records nothing. Code 10 comes from getBanner, since
        // this placement was never loaded in the stub.
        assertEquals(listOf("failed  13", "failed errors 10"), events)
        assertNull(agent.getView())
    }
}
