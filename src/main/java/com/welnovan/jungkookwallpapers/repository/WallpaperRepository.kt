/*
 * Maps a request key to one of three Retrofit calls for wallpaper lists and returns the call
 * unexecuted, so the caller decides whether to execute or enqueue it.
 */
package com.welnovan.jungkookwallpapers.repository

import com.welnovan.jungkookwallpapers.api.WallpaperRetrofitService
import com.welnovan.jungkookwallpapers.models.WallpaperInfo
import retrofit2.Call

// this class define the end points to the retrofit library
class WallpaperRepository(private val retrofitService: WallpaperRetrofitService) {

    fun getWallpapers(param:String): Call<List<WallpaperInfo>>? {
        // Keys must match exactly, case included; any other string, such as "Recent", yields null
        // and no request is built.
        return when (param) {
            "random" -> {
                retrofitService.getRandomWallpapers()
            }
            "recent" -> {
                retrofitService.getRecentWallpapers()
            }
            "popular" -> {
                retrofitService.getPopularWallpapers()
            }
            else -> {
                null
            }
        }
    }
}
