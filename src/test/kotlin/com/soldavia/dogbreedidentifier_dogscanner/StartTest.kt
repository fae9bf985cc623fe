/*
 * Checks that tapping Start on a fresh install opens the identifier screen with all 15 daily hits
 * left.
 */
package com.soldavia.dogbreedidentifier_dogscanner

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startButtonOpensTheIdentifierScreen() {
        compose.onNodeWithText("Start").performClick()
        // An exact match, trailing space included, unlike the substring match in
        // IdentifierScreenTest.
        compose.onNodeWithText("15/15 hits remaining of today ").assertIsDisplayed()
    }
}
