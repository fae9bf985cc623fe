package com.soldavia.dogbreedidentifier_dogscanner

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.edit
import androidx.core.view.children
import com.google.android.gms.ads.AdView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BreedServiceStandIn
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class IdentifierScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private lateinit var service: HttpServer
    private val activity get() = compose.activity
    /**
     * A getter, so every use asks the current activity, which is replaced after recreate.
     */
    private val prefs get() = activity.getSharedPreferences("api_usage_prefs", Context.MODE_PRIVATE)

    @Before
    fun startService() {
        // Port 0 lets the system pick a free port, so no fixed port can clash.
        service = BreedServiceStandIn.start(0)
        // Must be set before any identify call, because the view model reads the property on each
        // request.
        System.setProperty("breed.service.url", BreedServiceStandIn.url(service))
    }

    @After
    fun stopService() = service.stop(0)

    private fun openIdentifier(vararg granted: String) {
        // Grants must come before the Start click. With none given, the buttons ask for permission
        // first.
        shadowOf(activity.application).grantPermissions(*granted)
        compose.onNodeWithText("Start").performClick()
    }

    /**
     * Matches by substring because the shown text may carry more, such as the trailing space that
     * StartTest expects.
     */
    private fun hits(remaining: Int) = compose.onNodeWithText("$remaining/15 hits remaining of today", substring = true).assertExists()

    /**
     * Polls for up to 10 seconds because the reply comes from a background HTTP call that
     * Compose's idle wait does not track.
     */
    private fun awaitText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Answers the started activity that [action] names with [data]. */
    private fun answer(action: String, data: Intent) {
        // Removes the next started-for-result launch from the queue, so each answer consumes one
        // launch.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    private fun takePhoto(width: Int, height: Int) {
        compose.onNodeWithText("Take Photo").performClick()
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Intent().putExtra("data", Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun dailyLimitDisablesTheButtonsUntilTheWindowPasses() {
        // Sets 15 hits used with the reset a minute ahead, so the screen must show 0/15 and
        // disable all three buttons.
        prefs.edit { putInt("api_hit_count", 15); putLong("reset_time", System.currentTimeMillis() + 60_000) }
        openIdentifier()
        hits(0)
        listOf("Take Photo", "Choose from Gallery", "Identify Breed").forEach { compose.onNodeWithText(it).assertIsNotEnabled() }

        // Moves reset_time into the past. Recreate makes the screen read the preferences again, so
        // the count returns to 15.
        prefs.edit { putLong("reset_time", System.currentTimeMillis() - 1) }
        compose.activityRule.scenario.recreate()
        hits(15)
        compose.onNodeWithText("Take Photo").assertIsEnabled()
    }

    @Test
    fun takePhotoShowsAndIdentifiesThePhoto() {
        openIdentifier(Manifest.permission.CAMERA)
        takePhoto(40, 30)
        // One photo costs one hit: 15 becomes 14.
        hits(14)
        compose.onNodeWithContentDescription("Uploaded Image").assertExists()
        awaitText("a 40x30 image")
    }

    @Test
    fun chooseFromGalleryShowsAndIdentifiesTheImage() {
        openIdentifier(Manifest.permission.READ_MEDIA_IMAGES)
        val png = ByteArrayOutputStream()
        // These PNG bytes are what the app reads back from the content URI. The 64x48 size lets
        // the reply prove that this exact image was sent.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val uri = Uri.parse("content://images/dog.png")
        shadowOf(activity.contentResolver).registerInputStream(uri, png.toByteArray().inputStream())

        compose.onNodeWithText("Choose from Gallery").performClick()
        // Peeks without consuming, so answer can still take this launch.
        assertEquals("image/*", shadowOf(activity).peekNextStartedActivityForResult().intent.type)
        answer(Intent.ACTION_GET_CONTENT, Intent().setData(uri))
        hits(14)
        compose.onNodeWithContentDescription("Uploaded Image").assertExists()
        awaitText("a 64x48 image")
    }

    @Test
    fun identifyBreedAsksAgainAndUsesAHit() {
        // With no server listening, the automatic identification after the photo fails and shows
        // the view model's error text.
        service.stop(0)
        openIdentifier(Manifest.permission.CAMERA)
        takePhoto(40, 30)
        awaitText("Could not identify the breed")

        startService()
        compose.onNodeWithText("Identify Breed").performClick()
        // The photo used one hit (14), the retry another (13) and the second retry a third (12).
        // Every click costs a hit, even after a failure.
        hits(13)
        awaitText("a 40x30 image")
        compose.onNodeWithText("Identify Breed").performClick()
        hits(12)
    }

    @Test
    fun withoutPermissionTheButtonsAskForItFirst() {
        openIdentifier()
        compose.onNodeWithText("Take Photo").performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // Robolectric only records the permission request, so the test grants the permission and
        // delivers the result itself. Only then must the camera intent start.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).nextStartedActivityForResult.intent.action)

        compose.onNodeWithText("Choose from Gallery").performClick()
        // Holds only where PermissionUtils picks READ_MEDIA_IMAGES, which is API 33 and up.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun bannerShowsAtBannerSize() {
        openIdentifier()
        compose.waitForIdle()
        val density = activity.resources.displayMetrics.density
        // Depth-first search of the view tree for the first AdView.
        fun find(view: View): AdView? = view as? AdView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        val banner = find(activity.window.decorView)!!
        // BANNER is 320x50 dp. At density 2, for example, the view must measure 640x100 pixels,
        // truncated the same way as the stub's onMeasure.
        assertEquals((320 * density).toInt() to (50 * density).toInt(), banner.width to banner.height)
    }
}
