/*
 * Checks where the splash screen leads: to the language choice on a fresh install, and to the
 * delegate's main screen once signed in.
 */
package com.brareto.shameldelegate.ui.common

import android.os.Looper
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.ui.common.activities.SelectLangActivity
import com.brareto.shameldelegate.ui.common.activities.SplashActivity
import com.brareto.shameldelegate.ui.delegate.activities.MainDelegateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppTest() {
    /**
     * Runs the splash screen, advances the main looper's clock by ten seconds so that delayed
     * navigation runs, asserts that the splash finished, and returns the class name of the next
     * started activity, or null if there is none.
     */
    private fun splashLeadsTo(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(splash.isFinishing)
        return nextStarted()?.component?.className
    }

    @Test
    fun freshInstallLeadsToLanguageChoice() {
        assertEquals(SelectLangActivity::class.java.name, splashLeadsTo())
    }

    @Test
    fun signedInDelegateLeadsToMainScreen() {
        // Signed-in data stored before the splash starts changes the destination to
        // MainDelegateActivity.
        signedIn()
        assertEquals(MainDelegateActivity::class.java.name, splashLeadsTo())
    }
}
