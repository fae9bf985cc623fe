/*
 * Asserts nothing; its results are the printed text lists and PNG files, which show each screen as
 * Robolectric lays it out.
 */
package com.soldavia.dogbreedidentifier_dogscanner

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BreedServiceStandIn
import java.io.File

/**
 * Starts the app in Robolectric, its host here (the README's start command; the plain test run leaves
 * it out): the vision service's stand-in on a free port, then MainActivity. Prints the texts of each
 * screen and writes target/start-screen.png and, after a tap on Start, target/identifier-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        // The property must be set before the identifier screen can send any request.
        System.setProperty("breed.service.url", BreedServiceStandIn.url(BreedServiceStandIn.start(0)))
        show("start-screen")
        compose.onNodeWithText("Start").performClick()
        show("identifier-screen")
    }

    private fun show(name: String) {
        // Lets composition and layout settle, so the semantics tree and the view size are final
        // before they are read.
        compose.waitForIdle()
        // A node can hold several strings, so flatMap keeps them all in tree order.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("$name: $texts")
        // Drawing a view must happen on the UI thread.
        compose.runOnUiThread {
            val view = compose.activity.window.decorView
            // Sized from the decor view, so the bitmap covers the whole window. A zero width would
            // make createBitmap throw.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory, and outputStream throws
            // FileNotFoundException if the target folder does not exist.
            File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("wrote target/$name.png")
    }
}
