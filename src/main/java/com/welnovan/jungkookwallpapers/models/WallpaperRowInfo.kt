package com.welnovan.jungkookwallpapers.models

// This Model class defines a row holding two wallpapers
class WallpaperRowInfo {
    /**
     * Either slot may stay null, since both default to null.
     */
    var wallpaper1: WallpaperInfo? = null
    var wallpaper2: WallpaperInfo? = null
}
