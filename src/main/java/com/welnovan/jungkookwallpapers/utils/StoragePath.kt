package com.welnovan.jungkookwallpapers.utils

object StoragePath {
    /**
     * Folder name used for saved wallpapers; it contains a space.
     */
    const val folderName = "Jungkook Wallpapers"
}
