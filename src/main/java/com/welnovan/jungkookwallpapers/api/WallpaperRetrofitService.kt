/*
 * Declares the web service calls as a Retrofit interface. There are three GETs that return
 * wallpaper lists and two POSTs that count a click or a download for an Id sent as the Id query
 * parameter. A last GET takes a full URL and returns the raw bytes. The companion keeps one built
 * instance and rebuilds it only when the base URL read from preferences changes.
 */
package com.welnovan.jungkookwallpapers.api

import android.content.Context
import com.welnovan.jungkookwallpapers.models.ResponseMsg
import com.welnovan.jungkookwallpapers.models.WallpaperInfo
import com.welnovan.jungkookwallpapers.utils.WallpaperApiUrls
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

// The web service's end points, for the retrofit library
interface WallpaperRetrofitService {

    @GET(WallpaperApiUrls.recentEndPoint)
    fun getRecentWallpapers(): Call<List<WallpaperInfo>>

    @GET(WallpaperApiUrls.popularEndPoint)
    fun getPopularWallpapers(): Call<List<WallpaperInfo>>

    @GET(WallpaperApiUrls.randomEndPoint)
    fun getRandomWallpapers(): Call<List<WallpaperInfo>>

    @POST(WallpaperApiUrls.countClickEndPoint)
    fun countClick(@Query("Id") id: String): Call<ResponseMsg>

    @POST(WallpaperApiUrls.countDownloadEndPoint)
    fun countDownload(@Query("Id") id: String): Call<ResponseMsg>

    @GET
    fun downloadWallpaper(@Url url: String): Call<ResponseBody>

    companion object {
        // The cached service and the base URL it was built with; the two are always replaced
        // together.
        private var retrofitService: WallpaperRetrofitService? = null
        private var serviceUrl: String? = null

        /**
         * The base URL is WallpaperApiUrls.baseUrl unless the "Wallpaper Api" setting "baseUrl"
         * names another server.
         */
        fun getInstance(context: Context): WallpaperRetrofitService {
            // The setting is read again on every call, so a changed base URL takes effect at the
            // next call. Retrofit requires that URL to end in a slash.
            val baseUrl = context.getSharedPreferences("Wallpaper Api", Context.MODE_PRIVATE)
                .getString("baseUrl", WallpaperApiUrls.baseUrl)
            if (retrofitService == null || serviceUrl != baseUrl) {
                serviceUrl = baseUrl
                retrofitService = Retrofit.Builder()
                    .baseUrl(baseUrl!!)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(WallpaperRetrofitService::class.java)
            }
            return retrofitService!!
        }
    }
}
