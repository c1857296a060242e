package com.welnovan.jungkookwallpapers.models

import java.io.Serializable

// This model class / data class define the object of Wallpaper info that comes from web service
class WallpaperInfo: Serializable {

    // do not change these variables names
    var Id: String? = null
    var Preview_Url: String? = null
    var Large_Url: String? = null
    /**
     * isRecent and position are kept as strings, not booleans or integers.
     */
    var isRecent:String? = null
    var position:String? = null
}
