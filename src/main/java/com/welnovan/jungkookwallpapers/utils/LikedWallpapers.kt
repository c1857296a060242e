package com.welnovan.jungkookwallpapers.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welnovan.jungkookwallpapers.models.WallpaperInfo

// The liked wallpapers, kept in order of liking as JSON in the "Liked Wallpapers" preferences
object LikedWallpapers {

    fun get(context: Context): ArrayList<WallpaperInfo> {
        val json = context.getSharedPreferences("Liked Wallpapers", Context.MODE_PRIVATE)
            .getString("Wallpapers", null) ?: return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<WallpaperInfo>>() {}.type)
    }

    fun isLiked(context: Context, wallpaper: WallpaperInfo): Boolean = get(context).any { it.Id == wallpaper.Id }

    // Adds the wallpaper, or takes it out when it is liked already
    fun toggle(context: Context, wallpaper: WallpaperInfo) {
        val liked = get(context)
        if (!liked.removeAll { it.Id == wallpaper.Id }) liked.add(wallpaper)
        context.getSharedPreferences("Liked Wallpapers", Context.MODE_PRIVATE).edit()
            .putString("Wallpapers", Gson().toJson(liked)).apply()
    }
}
