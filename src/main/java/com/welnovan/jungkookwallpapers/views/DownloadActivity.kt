/*
 * Lists the downloaded wallpaper files in a two-column grid, each as a centre-cropped image. A tap
 * opens SingleDownloadWallpaperActivity at the tapped index with the full list of file names. It
 * reuses the tab screen's layout with the progress bar hidden. The adapter is built again in
 * onStart, so files saved or deleted elsewhere show on return.
 */
package com.welnovan.jungkookwallpapers.views

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welnovan.jungkookwallpapers.R
import com.welnovan.jungkookwallpapers.databinding.FragmentTabBinding
import com.welnovan.jungkookwallpapers.utils.StoragePath

// The downloaded wallpapers, two a row; a tap opens them in SingleDownloadWallpaperActivity
class DownloadActivity : AppCompatActivity() {

    private lateinit var binding: FragmentTabBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentTabBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // There is no network load here, so the progress overlay is hidden at once.
        binding.progressBarLayout.visibility = View.GONE
        binding.wallpapersList.layoutManager = GridLayoutManager(this, 2)
    }

    override fun onStart() {
        super.onStart()
        // files and names share one order, so a tapped position indexes both; the viewer gets
        // names, not paths.
        val files = StoragePath.savedWallpapers(this)
        val names = ArrayList(files.map { it.name })
        binding.wallpapersList.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = files.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val imageView = ImageView(this@DownloadActivity)
                // Cell height is three quarters of the list's width. For example, a
                // 1080-pixel-wide list gives 810-pixel cells, one and a half times a 540-pixel
                // column.
                imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.width * 3 / 4)
                // An anonymous holder is enough because the item view is the ImageView itself,
                // cast back when binding.
                return object : RecyclerView.ViewHolder(imageView) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Glide loads straight from the File, centre-cropped to the cell.
                Glide.with(this@DownloadActivity).load(files[position]).centerCrop().into(holder.itemView as ImageView)
                holder.itemView.setOnClickListener {
                    val intent = Intent(this@DownloadActivity, SingleDownloadWallpaperActivity::class.java)
                    intent.putExtra("data", names)
                    // position is the cell's index, which is also its index in names.
                    intent.putExtra("position", position)
                    startActivity(intent)
                    // Called right after startActivity, so the fades replace the default
                    // transition.
                    overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity)
                }
            }
        }
    }
}
