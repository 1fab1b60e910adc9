package io.github.talrolix.femto

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import io.github.talrolix.femto.data.display.DisplayPreferences
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.onAllNodesWithContentDescription
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the launcher as Android would and checks the home screen is up; also the README's start
 * command, which leaves a screenshot of the home screen in target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheHomeScreen() {
        rule.waitUntil(10_000) {
            rule.onAllNodesWithContentDescription(rule.activity.getString(R.string.nav_settings))
                .fetchSemanticsNodes().isNotEmpty()
        }
        // Haze's blur fallback cannot draw into a bitmap here: take the picture with the blur off.
        runBlocking { DisplayPreferences(rule.activity).setGlassBlurRadius(0) }
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(view.width > 0)
    }
}
