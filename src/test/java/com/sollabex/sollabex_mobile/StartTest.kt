package com.sollabex.sollabex_mobile

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start: the launcher opens its screen, saved to target/screen.png. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensTheScreen() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val start = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val screen = Robolectric.buildActivity(start, launch).setup().get().window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(bitmap.getPixel(screen.width / 2, screen.height / 2) != 0)
    }
}
