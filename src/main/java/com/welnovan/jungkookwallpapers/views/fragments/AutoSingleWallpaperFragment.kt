/*
 * Shows one wallpaper image file from local storage, loaded with Glide and center-cropped into the
 * layout's image view. The file name comes from the two-argument constructor, or from the
 * "fileNameInfo" saved bundle when the system recreates the fragment through the no-argument
 * constructor. The folder depends on the API level: the app's private "imageDir" on API 33
 * exactly, and otherwise a StoragePath.folderName subfolder of the public Pictures directory.
 */
package com.welnovan.jungkookwallpapers.views.fragments

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.welnovan.jungkookwallpapers.databinding.FragmentAutoWallpaperFragementBinding
import com.welnovan.jungkookwallpapers.utils.StoragePath
import java.io.File

class AutoSingleWallpaperFragment : Fragment {

    private var activityContext: Context? = null
    private lateinit var name: String
    private lateinit var binding: FragmentAutoWallpaperFragementBinding
    private var savedState: Bundle? = null

    /**
     * Used on recreation. name is then set only from saved state, and is left uninitialized if
     * none was saved.
     */
    constructor()

    constructor(activityContext: Context, name: String) :super() {
        this.activityContext = activityContext
        this.name = name
    }

    private fun saveState(): Bundle {
        val b = Bundle()
        b.putString("fileName",name)
        return b
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle("fileNameInfo", savedState ?: saveState())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAutoWallpaperFragementBinding.inflate(inflater, container, false)

        // Only API level 33 exactly takes the private-directory branch. Every other level uses the
        // public Pictures path.
        val fileUri = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            ContextWrapper(requireContext()).getDir("imageDir", Context.MODE_PRIVATE)
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .toString() + File.separator + StoragePath.folderName
        }

        if (savedInstanceState != null && savedState == null) {
            savedState = savedInstanceState.getBundle("fileNameInfo")
        }

        if (savedState != null) {
            // toString() turns a missing entry into the text "null" rather than a Kotlin null.
            name = savedState?.getString("fileName").toString()
        }
        savedState = null

        // Falls back to the host context when the no-argument constructor was used.
        if (activityContext == null) {
            activityContext = requireContext()
        }

        Glide.with(activityContext!!).load(File("$fileUri/$name")).centerCrop().into(binding.wallpaperId)
        return binding.root
    }
}
