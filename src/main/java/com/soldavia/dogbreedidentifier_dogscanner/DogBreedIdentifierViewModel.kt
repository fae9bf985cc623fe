/*
 * Sends a bitmap to a remote vision service and exposes the answer as Compose state.
 * identifyDogBreed shows a progress message at once, then runs generateContent on the IO
 * dispatcher inside viewModelScope and writes the reply text back to responseText. If the call
 * fails, it writes an error message built from the exception instead. generateContent posts the
 * image as base64 JPEG, together with the fixed prompt, to the URL in the breed.service.url system
 * property, or to SERVICE_URL when that property is unset.
 */
package com.soldavia.dogbreedidentifier_dogscanner

import android.graphics.Bitmap
import android.util.Base64
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

// The vision service's generateContent call; the system property points it elsewhere (tests and the
// start command use the stand-in in stubs/service).
private const val SERVICE_URL =
    "https://generativelanguage.googleapis.com/v1beta/models/gemini-1.5-flash:generateContent"
private const val API_KEY = "YOUR_API_KEY"
private const val PROMPT = "Which dog breed is shown in this image? Answer with the breed and a short description."

class DogBreedIdentifierViewModel : ViewModel() {
    /**
     * Starts empty. Only identifyDogBreed writes it, and the UI observes it.
     */
    val responseText = mutableStateOf("")

    fun identifyDogBreed(bitmap: Bitmap) {
        responseText.value = "Identifying the breed..."
        viewModelScope.launch {
            // The assignment runs after withContext returns, so the state is written back on
            // viewModelScope's main dispatcher while the network work stays on IO. Any exception,
            // including a key missing from the reply, becomes the message below and does not end
            // the coroutine.
            responseText.value = withContext(Dispatchers.IO) {
                try {
                    generateContent(bitmap)
                } catch (e: Exception) {
                    "Could not identify the breed: ${e.message}"
                }
            }
        }
    }

    private fun generateContent(bitmap: Bitmap): String {
        // The whole JPEG, at quality 90, is held in memory before encoding.
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // NO_WRAP keeps the base64 text on one line inside the JSON string.
        val image = JSONObject().put("mime_type", "image/jpeg")
            .put("data", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP))
        // The order matters: BreedServiceStandIn reads the prompt from part 0 and the image from
        // part 1.
        val parts = JSONArray().put(JSONObject().put("text", PROMPT)).put(JSONObject().put("inline_data", image))
        val request = JSONObject().put("contents", JSONArray().put(JSONObject().put("parts", parts)))

        // The property is read on every call, so tests can redirect requests before each
        // identification.
        val connection = URL(System.getProperty("breed.service.url", SERVICE_URL)).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("x-goog-api-key", API_KEY)
            // use closes the stream once the body is written. Reading inputStream afterwards
            // throws IOException on an error status, and identifyDogBreed reports that exception.
            connection.outputStream.use { it.write(request.toString().toByteArray()) }
            val reply = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            // Only the first candidate's first part is used. An empty candidates array or a
            // missing key throws JSONException.
            return reply.getJSONArray("candidates").getJSONObject(0).getJSONObject("content")
                .getJSONArray("parts").getJSONObject(0).getString("text")
        } finally {
            // Runs after both success and failure, so the connection is always released.
            connection.disconnect()
        }
    }
}
