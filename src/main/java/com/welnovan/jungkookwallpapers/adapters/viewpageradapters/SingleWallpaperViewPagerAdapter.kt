/*
 * Shows one full-size wallpaper per page from list, loaded with Glide, with a download button and
 * a like button. A tap on like flips the wallpaper's saved state through LikedWallpapers, then
 * redraws the button from what was saved. A tap on download fetches Large_Url through
 * WallpaperRetrofitService and writes the bytes into StoragePath's wallpaper folder. It then shows
 * a toast and reports the download to the server. A missing body or a network failure shows a
 * failure toast instead, and nothing is written or counted.
 */
package com.welnovan.jungkookwallpapers.adapters.viewpageradapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welnovan.jungkookwallpapers.api.WallpaperRetrofitService
import com.welnovan.jungkookwallpapers.databinding.WallpaperPageBinding
import com.welnovan.jungkookwallpapers.models.ResponseMsg
import com.welnovan.jungkookwallpapers.models.WallpaperInfo
import com.welnovan.jungkookwallpapers.utils.LikedWallpapers
import com.welnovan.jungkookwallpapers.utils.StoragePath
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

// One page per wallpaper, with its download and like buttons
class SingleWallpaperViewPagerAdapter(
    private val activity: Activity,
    private val context: Context,
    private val list: ArrayList<WallpaperInfo>
) : RecyclerView.Adapter<SingleWallpaperViewPagerAdapter.PageHolder>() {

    class PageHolder(val binding: WallpaperPageBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(WallpaperPageBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val wallpaper = list[position]
        Glide.with(context).load(wallpaper.Large_Url).centerCrop().into(holder.binding.wallpaperImage)
        holder.binding.downloadBtn.setOnClickListener { download(wallpaper) }
        showLiked(holder, wallpaper)
        // The label is read back from LikedWallpapers after toggling rather than flipped locally,
        // so it always matches what is stored.
        holder.binding.likeBtn.setOnClickListener {
            LikedWallpapers.toggle(context, wallpaper)
            showLiked(holder, wallpaper)
        }
    }

    private fun showLiked(holder: PageHolder, wallpaper: WallpaperInfo) {
        // isLiked matches by Id, so a different copy of the same wallpaper still shows as liked.
        holder.binding.likeBtn.text = if (LikedWallpapers.isLiked(context, wallpaper)) "Liked" else "Like"
    }

    // Saves the large image into the wallpapers folder as <Id>.<its extension> and counts the download
    private fun download(wallpaper: WallpaperInfo) {
        val url = wallpaper.Large_Url!!
        // Worked: a URL ending in .PNG is lowercased first, matches .png and gives <Id>.png. An
        // ending such as .webp matches neither entry and falls back to .jpg.
        val extension = listOf(".jpeg", ".png").find { url.lowercase().endsWith(it) } ?: ".jpg"
        val service = WallpaperRetrofitService.getInstance(context)
        service.downloadWallpaper(url).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Retrofit also gives a null body for non-success HTTP codes, so an error status
                // lands here as well as network errors in onFailure.
                val body = response.body()
                if (body == null) {
                    showMessage("Download failed.")
                    return
                }
                val folder = StoragePath.wallpaperFolder(context)
                // Creates the folder on the first download and does nothing when it already
                // exists.
                folder.mkdirs()
                // A file with the same Id and extension is overwritten. The whole body is read
                // into memory before writing.
                File(folder, wallpaper.Id + extension).writeBytes(body.bytes())
                showMessage("Wallpaper saved.")
                // Counted only after the file was written; the result is ignored.
                service.countDownload(wallpaper.Id!!).enqueue(object : Callback<ResponseMsg> {
                    override fun onResponse(call: Call<ResponseMsg>, response: Response<ResponseMsg>) {}
                    override fun onFailure(call: Call<ResponseMsg>, t: Throwable) {}
                })
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showMessage("Download failed.")
            }
        })
    }

    private fun showMessage(message: String) {
        // runOnUiThread puts the toast on the main thread, whichever thread runs the callback.
        activity.runOnUiThread { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }
}
