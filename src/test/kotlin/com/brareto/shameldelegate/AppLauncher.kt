/*
 * Starts the splash screen under Robolectric, runs ten seconds of main-looper time, then prints
 * the splash's class and the activity it started next, or "nothing" if it started none.
 */
package com.brareto.shameldelegate

import android.os.Looper
import com.brareto.shameldelegate.ui.common.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Not a test: start.sh runs it (-Dtest=AppLauncher) to launch the app's launcher under Robolectric. */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("APP: started ${splash.javaClass.simpleName}")
        // The looper's clock is advanced rather than waited on, so work the splash posts with a
        // delay runs within these ten simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val next = shadowOf(splash.application).nextStartedActivity
        println("APP: the splash leads to ${next?.component?.shortClassName ?: "nothing"}")
    }
}
