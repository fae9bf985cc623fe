/*
 * Builds a two-screen Compose app whose main screen takes a dog photo from the camera or gallery,
 * shows it in a card and passes it to DogBreedIdentifierViewModel.identifyDogBreed, then prints
 * viewModel.responseText beneath the buttons. A daily quota of 15 uses is kept in shared
 * preferences as a count plus a reset timestamp. Every composition of the screen reloads both,
 * opens a fresh 24-hour window once the timestamp has passed, and derives the remaining hits and
 * hours shown to the user. Each camera launch, gallery launch and Identify press adds one to the
 * stored count, and all three buttons turn off when none remain. A banner ad sits below the
 * pickers, and a rewarded ad loaded once on entry gates the Identify press when one is available.
 */
package com.soldavia.dogbreedidentifier_dogscanner

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.edit
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.techtools.spendmate.navigation.NavigationItem

/**
 * Hosts a NavHost that starts on the Start route. The Home route builds DogBreedIdentifierScreen
 * with viewModel(), which inside a navigation destination is scoped to that back-stack entry, so
 * the view model outlives recompositions while Home stays on the stack.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = NavigationItem.Start.route) {
                composable(NavigationItem.Start.route) { StartScreen(navController) }
                composable(NavigationItem.Home.route) {
                    DogBreedIdentifierScreen(navController, viewModel())
                }
            }
        }
    }
}

/**
 * Top-level Kanit font families. DogBreedIdentifierScreen declares local vals with the same names,
 * so inside that function its locals are used instead of these.
 */
val newfontbold = FontFamily(
    Font(R.font.kanitbold))
val newfontsemibold = FontFamily(
    Font(R.font.kanitsemibold))
val newfontregular = FontFamily(
    Font(R.font.kanitregular))

@Composable
fun DogBreedIdentifierScreen(
    navController: NavController,
    viewModel: DogBreedIdentifierViewModel
) {
    // These locals shadow the top-level families and are rebuilt on every recomposition, since
    // they are not wrapped in remember.
    val newfontbold = FontFamily(
        Font(R.font.kanitbold))
    val newfontsemibold = FontFamily(
        Font(R.font.kanitsemibold))
    val newfontregular = FontFamily(
        Font(R.font.kanitregular))

    // Holds the rewarded ad once the LaunchedEffect below has loaded it. Null means none is ready,
    // and the Identify button then skips the ad.
    val rewardedAd = remember { mutableStateOf<RewardedAd?>(null) }

    // Both values are wrapped in remember but are reassigned from shared preferences on every
    // composition below, so the stored values decide the count and the window.
    val apiHitCount = remember { mutableStateOf(0) }
    val resetTime = remember { mutableStateOf(0L) }

    val selectedBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val context = LocalContext.current

    // Private preferences file holding the quota: "api_hit_count" and "reset_time", the epoch
    // milliseconds at which the current window ends.
    val prefs = context.getSharedPreferences("api_usage_prefs", Context.MODE_PRIVATE)
    apiHitCount.value = prefs.getInt("api_hit_count", 0)
    // With no stored reset time the default is the current moment, and currentTime is read
    // afterwards. On first run the check below therefore always starts a window immediately and
    // writes both keys.
    resetTime.value = prefs.getLong("reset_time", System.currentTimeMillis())

    // Start a new 24-hour window once the stored reset time has passed
    val currentTime = System.currentTimeMillis()
    if (currentTime >= resetTime.value) {
        apiHitCount.value = 0
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in Int before being added to the Long
        // time. For example, a window opened at 10:00 ends at 10:00 the next day.
        resetTime.value = currentTime + 24 * 60 * 60 * 1000
        prefs.edit {
            putInt("api_hit_count", apiHitCount.value)
            putLong("reset_time", resetTime.value)
        }
    }
    // Example: a stored count of 3 gives 12, shown as "12/15". The buttons below compare this
    // value with 0 to decide whether they are enabled.
    val remainingHits = 15 - apiHitCount.value
    // Integer division truncates, so 5 h 59 min left shows as 5 hours, and anything under an hour
    // shows as 0.
    val hoursRemaining = ((resetTime.value - currentTime) / (60 * 60 * 1000)).toInt()


    // TakePicturePreview delivers a small preview Bitmap, or null when the user cancels. The let
    // skips identification for null, and because the null is still stored, the card falls back to
    // its placeholder.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicturePreview()
    ) { bitmap ->
        selectedBitmap.value = bitmap
        selectedBitmap.value?.let { viewModel.identifyDogBreed(it) }
    }

    val galleryLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) { uri ->
            uri?.let {
                // openInputStream and decodeStream can each yield null, for an unreadable URI or
                // undecodable data. In either case selectedBitmap becomes null and no
                // identification starts. The use block closes the stream after decoding.
                val inputStream = context.contentResolver.openInputStream(it)
                selectedBitmap.value = inputStream?.use { BitmapFactory.decodeStream(it) }
                selectedBitmap.value?.let { viewModel.identifyDogBreed(it) }
            }
        }

    // Only one permission is requested per launch, so the map usually holds a single key. Camera
    // is checked first, then either storage key; if neither was granted, nothing launches and the
    // count is unchanged.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions[Manifest.permission.CAMERA] == true) {
            // The hit is recorded as soon as the picker is launched, before any result arrives, so
            // closing the camera without a shot still consumes one of the 15.
            cameraLauncher.launch(null)
            apiHitCount.value += 1
            prefs.edit { putInt("api_hit_count", apiHitCount.value) }
        } else if (permissions[Manifest.permission.READ_EXTERNAL_STORAGE] == true ||
            permissions[Manifest.permission.READ_MEDIA_IMAGES] == true) {
            galleryLauncher.launch("image/*")
            apiHitCount.value += 1
            prefs.edit { putInt("api_hit_count", apiHitCount.value) }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(Color(0xFF2A0707)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(30.dp))

            Text(
                text = "$remainingHits/15 hits remaining of today ",
                color = Color.White,
                fontFamily = newfontregular
            )

            Spacer(modifier = Modifier.height(20.dp))

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF5A1C1C))
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Shows the chosen image cropped to fill the 200 dp card, otherwise an icon
                    // and a prompt asking for an upload. The null test here is what the !! on the
                    // next read relies on.
                    if (selectedBitmap.value != null) {
                        Image(
                            bitmap = selectedBitmap.value!!.asImageBitmap(),
                            contentDescription = "Uploaded Image",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = Icons.Default.AccountBox,
                                contentDescription = "Upload Icon",
                                modifier = Modifier.size(40.dp),
                                tint = Color.White
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = "Upload the dog image",
                                color = Color.White,
                                fontSize = 18.sp,fontFamily = newfontregular
                            )
                        }
                    }
                }
            }


            Spacer(modifier = Modifier.height(16.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Enabled only while hits remain. With permission already granted, it launches the
                // camera and counts a hit. Otherwise it asks for CAMERA, and the permission
                // callback above does the launch and the counting.
                Button(
                    onClick = {
                        if (remainingHits > 0) {
                            if (PermissionUtils.hasCameraPermission(context)) {
                                cameraLauncher.launch(null)
                                apiHitCount.value += 1
                                prefs.edit { putInt("api_hit_count", apiHitCount.value) }
                            } else {
                                permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
                            }
                        } else {
                            // hoursRemaining is taken from this composition, so the message uses
                            // the truncated hour count computed above.
                            Toast.makeText(context, "Daily limit reached. Try again in $hoursRemaining hours.", Toast.LENGTH_SHORT).show()
                        }
                    },
                    enabled = remainingHits > 0,
                    shape = RoundedCornerShape(15.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFA07A))
                ) {
                    Text("Take Photo", color = Color.Black,fontFamily = newfontregular)
                }

                Button(
                    onClick = {
                        if (remainingHits > 0) {
                            if (PermissionUtils.hasStoragePermission(context)) {
                                galleryLauncher.launch("image/*")
                                apiHitCount.value += 1
                                prefs.edit { putInt("api_hit_count", apiHitCount.value) }
                            } else {
                                // From API 33 (TIRAMISU), image access is requested through
                                // READ_MEDIA_IMAGES, and older versions ask for
                                // READ_EXTERNAL_STORAGE. These match the two storage keys the
                                // permission callback accepts.
                                permissionLauncher.launch(
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
                                    } else {
                                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    }
                                )
                            }
                        } else {
                            Toast.makeText(context, "Daily limit reached. Try again in $hoursRemaining hours.", Toast.LENGTH_SHORT).show()
                        }
                    },
                    enabled = remainingHits > 0,
                    shape = RoundedCornerShape(15.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFA07A))
                ) {
                    Text("Choose from Gallery", color = Color.Black,fontFamily = newfontregular)
                }
            }


            Spacer(modifier = Modifier.height(16.dp))
            BannerAdView()
            Spacer(modifier = Modifier.height(16.dp))

            // Keyed on Unit, so the rewarded ad is requested once when the screen enters
            // composition and not again on recomposition. Success stores the ad in rewardedAd, and
            // failure leaves it null.
            LaunchedEffect(Unit) {
                RewardedAd.load(
                    context,
                    "YOUR_REWARDED_AD_UNIT_ID",
                    AdRequest.Builder().build(),
                    object : RewardedAdLoadCallback() {
                        override fun onAdLoaded(ad: RewardedAd) {
                            rewardedAd.value = ad
                        }
                        override fun onAdFailedToLoad(error: LoadAdError) {
                            rewardedAd.value = null
                        }
                    }
                )
            }

            // Enabled only with an image selected and hits left. With a loaded rewarded ad,
            // identification and counting wait for the reward callback; without one they run at
            // once. Because the ad is cleared right after show and not reloaded while the screen
            // stays composed, only the first press after entry can go through an ad.
            Button(
                onClick = {
                    if (remainingHits > 0) {
                        if (rewardedAd.value != null) {
                            // The cast relies on LocalContext being the hosting activity, as it is
                            // for content set by MainActivity.setContent.
                            rewardedAd.value?.show(context as Activity) {
                                // This lambda runs only when the user earns the reward, so closing
                                // the ad early skips both the identification and the hit count.
                                selectedBitmap.value?.let { viewModel.identifyDogBreed(it) }
                                apiHitCount.value += 1
                                prefs.edit { putInt("api_hit_count", apiHitCount.value) }
                            }
                            // A shown ad is spent; drop it so the next press does not show it again.
                            rewardedAd.value = null
                        } else {
                            selectedBitmap.value?.let { viewModel.identifyDogBreed(it) }
                            apiHitCount.value += 1
                            prefs.edit { putInt("api_hit_count", apiHitCount.value) }
                        }
                    } else {
                        Toast.makeText(context, "Daily limit reached. Try again in $hoursRemaining hours.", Toast.LENGTH_SHORT).show()
                    }
                },
                enabled = selectedBitmap.value != null && remainingHits > 0,
                shape = RoundedCornerShape(15.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFFFA07A),
                    disabledContentColor = Color(0xFF8B4513)
                )
            ) {
                Text("Identify Breed", color = Color.Black, fontFamily = newfontregular)
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Displays the current viewModel.responseText.value below the buttons.
            Text(
                text = viewModel.responseText.value,
                modifier = Modifier.padding(16.dp),
                color = Color.White,
                fontFamily = newfontregular
            )
        }
    }
}
/**
 * Wraps a classic AdView in Compose. The factory creates it once with the standard banner size and
 * starts a load, and the update block calls loadAd again, so each time Compose runs that block a
 * fresh ad request is made.
 */
@Composable
fun BannerAdView() {
    val context = LocalContext.current
    AndroidView(
        factory = { ctx ->
            AdView(ctx).apply {
                setAdSize(AdSize.BANNER)
                adUnitId = "YOUR_BANNER_AD_UNIT_ID"
                loadAd(AdRequest.Builder().build())
            }
        },
        update = { adView ->
            adView.loadAd(AdRequest.Builder().build())
        }
    )
}
