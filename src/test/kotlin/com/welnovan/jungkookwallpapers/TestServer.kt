package com.welnovan.jungkookwallpapers

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.WallpaperServer
import java.io.File
import java.nio.file.Files

// Starts the stand-in wallpaper server on a copy of the shipped images and points the app at it
// through its "Wallpaper Api" setting.
fun startServer(port: Int = 0): WallpaperServer {
    val folder = Files.createTempDirectory("wallpapers").toFile()
    File("stubs/images").listFiles()!!.forEach { it.copyTo(File(folder, it.name)) }
    val server = WallpaperServer(folder, port).start()
    pointAt(server.baseUrl)
    return server
}

fun pointAt(baseUrl: String) {
    RuntimeEnvironment.getApplication().getSharedPreferences("Wallpaper Api", 0).edit()
        .putString("baseUrl", baseUrl).commit()
}

// Runs the main looper, with short sleeps for the network and Glide, until the condition holds
fun settle(timeoutMillis: Long = 5000, condition: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
}
