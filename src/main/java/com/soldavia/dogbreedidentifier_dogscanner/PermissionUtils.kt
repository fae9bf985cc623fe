/*
 * Checks whether the given context has been granted the camera permission or the permission for
 * reading images.
 */
package com.soldavia.dogbreedidentifier_dogscanner

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object PermissionUtils {
    fun hasCameraPermission(context: Context) = isGranted(context, Manifest.permission.CAMERA)

    /**
     * On API 33 (TIRAMISU) and later, reading images needs READ_MEDIA_IMAGES. A device on API 32
     * checks READ_EXTERNAL_STORAGE instead.
     */
    fun hasStoragePermission(context: Context) = isGranted(
        context,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
    )

    /**
     * Gives true only for PERMISSION_GRANTED; a denied permission gives false.
     */
    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
