/*
 * Constants for reaching the wallpaper web API: a base address ending in a slash, plus paths
 * written relative to it.
 */
package com.welnovan.jungkookwallpapers.utils

object WallpaperApiUrls {
    const val baseUrl = "https://wallpaper-api.example/"

    /**
     * The three listing paths differ only in their verb, and all pass the same CategoryId.
     */
    const val popularEndPoint = "api/BTSWallpapersApi/getPopularWallpapersByCategory?CategoryId=5"

    const val recentEndPoint = "api/BTSWallpapersApi/getRecentWallpapersByCategory?CategoryId=5"

    const val randomEndPoint = "api/BTSWallpapersApi/getRandomWallpapersByCategory?CategoryId=5"

    const val privacyEndPoint = "BTSWallpapers/JungkookPrivacyPolicy"

    const val countClickEndPoint = "api/BTSWallpapersApi/AddClicksCount"

    const val countDownloadEndPoint = "api/BTSWallpapersApi/AddDownloadsCount"
}
