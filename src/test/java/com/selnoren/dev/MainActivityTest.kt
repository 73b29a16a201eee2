/*
 * Robolectric tests that launch MainActivity through the launcher intent the manifest gives for
 * the app's package. One test checks the theme and that onCreate put exactly one root view in the
 * content frame. The other presses back at the runtime's SDK level, then again with
 * Build.VERSION.SDK_INT forced to R, and restores the level afterwards.
 */
package com.selnoren.dev

import android.os.Build
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private fun launch(): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    // The !! fails the test when the package declares no launcher activity.
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
  }

  @Test
  fun launcherStartsMainActivityWithAppThemeAndDelegate() {
    val activity = launch()

    assertEquals(R.style.AppTheme, activity.themeResId)
    assertEquals("AppTheme", activity.resources.getResourceEntryName(R.style.AppTheme))
    // The wrapped DefaultReactActivityDelegate took onCreate and put the root view in.
    assertEquals(1, activity.findViewById<ViewGroup>(android.R.id.content)!!.childCount)
  }

  @Test
  fun backPressFinishesOnSAndLaterAndMovesTaskToBackOnROrLower() {
    val current = launch()
    current.onBackPressed()
    assertTrue(current.isFinishing)

    val sdk = Build.VERSION.SDK_INT
    // SDK_INT is a static field, so the finally below puts the real level back for later tests in
    // the same runtime.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    try {
      val legacy = launch()
      legacy.onBackPressed()
      assertTrue(shadowOf(legacy).isTaskMovedToBack)
      assertFalse(legacy.isFinishing)
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
  }
}
