/*
 * Feeds a RecyclerView from rows of two wallpapers mixed with native ad views. The items() method
 * merges rows and ads into one list. It does this again on every count, type and bind call, so
 * rows and ads share one position space. Changes to the caller's lists show once the adapter is
 * notified. Binding a row loads each preview with Glide and sets a tap handler. The tap reports a
 * click to the server and opens SingleWallpaperActivity with the whole wallpapers list.
 */
package com.welnovan.jungkookwallpapers.adapters.recycleradapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.bumptech.glide.Glide
import com.welnovan.jungkookwallpapers.api.WallpaperRetrofitService
import com.welnovan.jungkookwallpapers.databinding.WallpaperRowBinding
import com.welnovan.jungkookwallpapers.models.ResponseMsg
import com.welnovan.jungkookwallpapers.models.WallpaperInfo
import com.welnovan.jungkookwallpapers.models.WallpaperRowInfo
import com.welnovan.jungkookwallpapers.views.SingleWallpaperActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Rows of two wallpapers; after each page of 8 rows comes that page's native ad, when one loaded
class TabsWallpaperRecyclerAdapter(
    private val context: Context,
    private val wallpapers: ArrayList<WallpaperInfo>,
    private val rows: ArrayList<WallpaperRowInfo>,
    private val nativeAds: ArrayList<MaxNativeAdView?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Wraps one inflated row layout; its wallpaper1 and wallpaper2 image views are filled by
     * showWallpaper.
     */
    class RowHolder(val binding: WallpaperRowBinding) : RecyclerView.ViewHolder(binding.root)
    /**
     * The container starts empty; onBindViewHolder moves the bound ad view into it.
     */
    class AdHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container)

    // the rows and the loaded ads in the order they are shown
    private fun items(): List<Any> {
        val items = ArrayList<Any>()
        for ((i, row) in rows.withIndex()) {
            // Worked: with 20 rows, nativeAds[0] goes before row 8 and nativeAds[1] before row 16,
            // giving 22 items. Row 0 never gets an ad. A null or missing entry just leaves that ad
            // out, since getOrNull and ?.let skip it.
            if (i > 0 && i % 8 == 0) nativeAds.getOrNull(i / 8 - 1)?.let { items.add(it) }
            items.add(row)
        }
        return items
    }

    /**
     * Counts the freshly merged list, so the count follows the current rows and nativeAds.
     */
    override fun getItemCount(): Int = items().size

    /**
     * 0 marks a row and 1 an ad; onCreateViewHolder chooses the holder by these same two values.
     */
    override fun getItemViewType(position: Int): Int = if (items()[position] is WallpaperRowInfo) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            RowHolder(WallpaperRowBinding.inflate(LayoutInflater.from(context), parent, false))
        } else {
            val container = FrameLayout(context)
            // RecyclerView.LayoutParams lets the list give the container full width and the ad's
            // own height.
            container.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            AdHolder(container)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items()[position]
        // Holder and item are both type-checked; if they disagree, nothing is bound.
        if (holder is RowHolder && item is WallpaperRowInfo) {
            showWallpaper(holder.binding.wallpaper1, item.wallpaper1)
            showWallpaper(holder.binding.wallpaper2, item.wallpaper2)
        } else if (holder is AdHolder && item is MaxNativeAdView) {
            // Android refuses to add a view that already has a parent. So the ad is first taken
            // out of whatever container held it before, and this container is cleared of any
            // earlier ad.
            holder.container.removeAllViews()
            (item.parent as? ViewGroup)?.removeView(item)
            holder.container.addView(item)
        }
    }

    private fun showWallpaper(imageView: ImageView, wallpaper: WallpaperInfo?) {
        // A null slot is the empty half of an odd last row; INVISIBLE rather than GONE keeps the
        // slot's space in the row.
        if (wallpaper == null) {
            imageView.visibility = View.INVISIBLE
            return
        }
        imageView.visibility = View.VISIBLE
        Glide.with(context).load(wallpaper.Preview_Url).centerCrop().into(imageView)
        // Setting the listener on each bind replaces the one left from the view's previous
        // wallpaper, so a tap always refers to the wallpaper bound last.
        imageView.setOnClickListener {
            countClick(wallpaper.Id!!)
            val bundle = Bundle()
            bundle.putSerializable("data", wallpapers)
            val intent = Intent(context, SingleWallpaperActivity::class.java)
            intent.putExtra("bundle", bundle)
            // The viewer opens at the wallpaper's position string parsed to an Int. That value
            // must therefore be the wallpaper's index in wallpapers, as LikeActivity sets it.
            intent.putExtra("position", wallpaper.position!!.toInt())
            context.startActivity(intent)
        }
    }

    /**
     * Fire and forget: the viewer opens without waiting, and the response and any failure are
     * ignored.
     */
    private fun countClick(id: String) {
        WallpaperRetrofitService.getInstance(context).countClick(id).enqueue(object : Callback<ResponseMsg> {
            override fun onResponse(call: Call<ResponseMsg>, response: Response<ResponseMsg>) {}
            override fun onFailure(call: Call<ResponseMsg>, t: Throwable) {}
        })
    }
}
