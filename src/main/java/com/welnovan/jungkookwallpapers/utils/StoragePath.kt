package com.welnovan.jungkookwallpapers.utils

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Environment
import java.io.File

object StoragePath {
    /**
     * Folder name used for saved wallpapers; it contains a space.
     */
    const val folderName = "Jungkook Wallpapers"

    // The wallpapers folder: the app-private "imageDir" on API level 33 exactly, else the public
    // Pictures/Jungkook Wallpapers folder, as AutoWallpaperService reads it.
    fun wallpaperFolder(context: Context): File =
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE)
        } else {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName)
        }

    // The saved images, in the order AutoWallpaperService lists them
    fun savedWallpapers(context: Context): Array<File> =
        wallpaperFolder(context).listFiles { _, name ->
            name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
        } ?: emptyArray()
}
