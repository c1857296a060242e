/*
 * Hands ViewModelProvider a WallpaperViewModel built on the given repository for any requested
 * class; because the cast is unchecked, it fits only requests for WallpaperViewModel.
 */
package com.welnovan.jungkookwallpapers.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.welnovan.jungkookwallpapers.repository.WallpaperRepository

class WallpaperViewModelFactory(private val repository: WallpaperRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return WallpaperViewModel(repository) as T
    }
}
