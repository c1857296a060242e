/*
 * A live wallpaper that cycles through the .jpg, .jpeg and .png files in one folder, drawing one
 * image per interval. The engine posts its first draw when it first becomes visible, and each draw
 * then schedules the next through the same Handler. The interval and the next index are stored in
 * the "WallpaperPosition" preferences. The "Is Preview" flag in "Set Wallpaper" makes the first
 * draw show the image at the saved index without advancing, and it sets the flag to "No" so that
 * later draws advance.
 */
package com.welnovan.jungkookwallpapers.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import android.content.ContextWrapper
import com.welnovan.jungkookwallpapers.utils.StoragePath
import java.io.File

// This service enable the auto changing wallpaper feature
class AutoWallpaperService : WallpaperService() {
    /**
     * Each engine gets its own handler, index and cached bitmap.
     */
    override fun onCreateEngine(): Engine {
        return AutoWallpaperEngine()
    }

    private inner class AutoWallpaperEngine : Engine() {

        // declaration part
        private var holder: SurfaceHolder? = null
        /**
         * Index into the filtered file list. It is reloaded from preferences on every draw and
         * written back after advancing.
         */
        private var position: Int = 0
        /**
         * Minutes between draws.
         */
        private var timeInterval: Int = 0
        private var wallpaper: Bitmap? = null
        /**
         * Only the first visible event starts the cycle. After that the postDelayed chain runs
         * whatever the visibility.
         */
        private var isFirstTime = true
        private var fileName = ""
        /**
         * A single Runnable instance, so removeCallbacks cancels exactly the pending draw.
         */
        private val drawWallpaper: Runnable = Runnable { draw() }
        /**
         * The no-argument Handler binds to the looper of the thread that builds the engine, so
         * draws run on that thread.
         */
        private val handler: Handler = Handler()

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible && isFirstTime) {
                isFirstTime = false
                handler.post(drawWallpaper)
            }
        }


        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Kept for draw(), which dereferences it with !!, so draws must come after onCreate.
            this.holder = surfaceHolder
        }

        override fun onDestroy() {
            super.onDestroy()
            // Cancels the pending draw so that nothing runs after the engine is destroyed.
            handler.removeCallbacks(drawWallpaper)
        }

        private fun draw() {

            // whether the wallpaper was just set, so that this draw is its preview
            val setWallpaperPreferences = getSharedPreferences("Set Wallpaper", MODE_PRIVATE)
            // A missing key reads as "Yes", so the first draw takes the preview branch.
            val isPreview = setWallpaperPreferences.getString("Is Preview","Yes")

            // read the saved interval and position
            val sharedPreferences = getSharedPreferences("WallpaperPosition", MODE_PRIVATE)
            // The defaults are a 1-minute interval and index 0.
            timeInterval = sharedPreferences.getInt("interval",1)
            position = sharedPreferences.getInt("position",0)
            if (isPreview!="Yes"){
                val f = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU){
                    ContextWrapper(this@AutoWallpaperService).getDir("imageDir", Context.MODE_PRIVATE)
                }
                else{
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + StoragePath.folderName)
                }
                // With no folder, the method returns without rescheduling, so the cycle stops and
                // nothing is drawn.
                if (!f.exists()){
                    handler.removeCallbacks(drawWallpaper)
                    return
                }

                // Suffix matching is case-sensitive. The order is whatever listFiles returns.
                val myList = f.listFiles { _, name ->
                    name.endsWith(
                        ".jpg"
                    ) || name.endsWith(
                        ".jpeg"
                    ) || name.endsWith(
                        ".png"
                    )
                }
                // With zero or one image, the method returns before rescheduling or drawing, so
                // the cycle ends here.
                if (myList.isNullOrEmpty()){
                    handler.removeCallbacks(drawWallpaper)
                    return
                }
                else if (myList.size==1){
                    handler.removeCallbacks(drawWallpaper)
                    return
                }
                else{
                    fileName = ""
                    // Picks the file at the saved index and advances with wrap-around. With 3
                    // files, index 1 picks the second file and stores 2, and index 2 picks the
                    // third file and stores 0.
                    for ((i, file) in myList.withIndex()) {
                        if (i==position){
                            fileName = file.name
                            position = if(position+1==myList.size){
                                0
                            } else{
                                position+1
                            }

                            break
                        }
                    }
                    // An index past the end, for example 5 after files were removed to leave 3,
                    // restarts at the first file and stores 1 as the next index.
                    if (fileName.isEmpty()){
                        fileName = myList[0].name
                        position = 1
                    }

                    // Persists the next index so the following draw, or a new engine, continues
                    // from it.
                    val editor = getSharedPreferences("WallpaperPosition", MODE_PRIVATE).edit()
                    editor.putInt("position", position)
                    editor.apply()
                    handler.removeCallbacks(drawWallpaper)
                    // Converts minutes to milliseconds, so an interval of 5 gives 300000 ms.
                    handler.postDelayed(drawWallpaper, (timeInterval * 60 * 1000).toLong())
                }
            }
            else{
                // Preview branch: shows the image at the saved index without advancing it.
                val f = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU){
                    ContextWrapper(this@AutoWallpaperService).getDir("imageDir", Context.MODE_PRIVATE)
                }
                else{
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + StoragePath.folderName)
                }
                if (f.exists()){
                    val myList = f.listFiles { _, name ->
                        name.endsWith(
                            ".jpg"
                        ) || name.endsWith(
                            ".jpeg"
                        ) || name.endsWith(
                            ".png"
                        )
                    }
                    // A null list or an out-of-range index leaves fileName empty, so the path
                    // built later names the folder itself. isFile is then false, and the cached
                    // bitmap is used.
                    fileName = myList?.getOrNull(position)?.name ?: ""
                    val editor = getSharedPreferences("Set Wallpaper", MODE_PRIVATE).edit()
                    editor.putString("Is Preview","No")
                    editor.apply()
                }
                // Unlike the other branch, this one reschedules even when the folder is missing.
                handler.removeCallbacks(drawWallpaper)
                handler.postDelayed(drawWallpaper, (timeInterval * 60 * 1000).toLong())

            }

            // The folder is resolved again, in the same way as above. Both branches go through
            // toString when the path is built.
            val folder = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU){
                    ContextWrapper(this@AutoWallpaperService).getDir("imageDir", Context.MODE_PRIVATE)
                }
                else{
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + StoragePath.folderName).toString()
                }

            val file = File(folder.toString() + "/" + fileName)
            // If the file is gone, the bitmap from the previous draw is drawn again; with none,
            // nothing is drawn.
            if (file.isFile){
                // decodeFile returns null if the file can't be decoded. That clears the cached
                // bitmap, so nothing is drawn.
                wallpaper = BitmapFactory.decodeFile(file.path)
            }
            val bitmap = wallpaper ?: return

            val canvas =
                holder!!.lockCanvas()
            canvas.save()
            // Scaling by 1.0 changes nothing, so the bitmap is drawn at its own size from the
            // top-left corner.
            canvas.scale(1.0f, 1.0f)
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, Paint())
            canvas.restore()
            // Posting the canvas makes the frame visible.
            holder!!.unlockCanvasAndPost(canvas)
        }
    }
}
