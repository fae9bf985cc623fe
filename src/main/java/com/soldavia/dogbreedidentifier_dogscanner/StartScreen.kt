/*
 * Shows a full-screen background picture with a button pinned to the bottom edge that leads to the
 * home route. The button's fill fades back and forth between two reds, driven by an endless
 * transition created inside the composable.
 */
package com.soldavia.dogbreedidentifier_dogscanner

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.techtools.spendmate.navigation.NavigationItem

@Composable
fun StartScreen(navController: NavController) {

    Box(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .clickable(onClick = {}),
        contentAlignment = Alignment.TopStart
    ) {
        // The transition is remembered across recompositions and keeps running for as long as this
        // screen stays composed.
        val infiniteTransition = rememberInfiniteTransition()

        // Linear fade from the darker red to the lighter one over 2000 ms. Reverse mode then plays
        // it back, so a full cycle takes 4000 ms and the colour never jumps.
        val color by infiniteTransition.animateColor(
            initialValue = Color(0xFFFF4444),
            targetValue = Color(0xFFFF8888),
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 2000, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            ),
        )
        // Crop scales the picture to cover the whole box and cuts off whatever overflows. The zero
        // insets add no padding.
        Image(painter = painterResource(R.drawable.dogs), contentDescription = "",
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets(0,0,0,0)),
            contentScale = ContentScale.Crop)
        // Declared after the image, so it draws on top of it.
        Box(modifier = Modifier.fillMaxSize(),contentAlignment = Alignment.BottomCenter
        ) {
            // Height comes before padding, so 15 dp of the 70 dp slot is a gap below the button,
            // leaving about 55 dp of visible button. Each tap navigates to the home route.
            Button(
                onClick = { navController.navigate(NavigationItem.Home.route)},
                modifier = Modifier
                    .fillMaxWidth()
                    .height(70.dp)
                    .padding(0.dp, 0.dp, 0.dp, 15.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = color
                )
            ) {
                Text("Start", color = Color.Black, fontFamily = newfontbold)
            }
        }


    }
}
