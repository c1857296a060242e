/*
 * Fetches wallpapers through the repository's Retrofit call and publishes the outcome as LiveData.
 * Each getWallpapers call enqueues one asynchronous request: a response body goes to
 * wallpapersData, and a failure's message goes to errorMessage.
 */
package com.welnovan.jungkookwallpapers.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.welnovan.jungkookwallpapers.models.WallpaperInfo
import com.welnovan.jungkookwallpapers.repository.WallpaperRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WallpaperViewModel(private val wallpaperRepository: WallpaperRepository) : ViewModel() {
    val wallpapersData = MutableLiveData<List<WallpaperInfo>>()
    val errorMessage = MutableLiveData<String>()

    fun getWallpapers(param: String) {
        wallpaperRepository.getWallpapers(param)!!.enqueue(object : Callback<List<WallpaperInfo>> {
            override fun onResponse(
                call: Call<List<WallpaperInfo>>,
                response: Response<List<WallpaperInfo>>
            ) {
                // Retrofit treats any HTTP status as a response, so an error status posts a null
                // body here instead of reaching errorMessage.
                wallpapersData.postValue(response.body())
            }

            override fun onFailure(call: Call<List<WallpaperInfo>>, t: Throwable) {
                errorMessage.postValue(t.message)
            }

        })
    }
}
