/*
 * Loads one tab's wallpapers through a view model, pairs them into two-wallpaper rows and hands
 * them to the recycler eight rows at a time, adding a page whenever scrolling stops at the bottom.
 * The wallpapersData observer resets paging, rebuilds the adapter and calls arrangeRecyclerItems,
 * which fills totalWallpaperItems and copies the first page into selectedWallpaperItems. The
 * adapter keeps references to selectedWallpaperItems and nativeAdsPortrait, so appending to them
 * and calling notifyDataSetChanged is enough to show more. A native ad is preloaded into
 * nativeAdView and used when the next page is added. The tab name is kept across view recreation
 * and saved state through savedState.
 */
package com.welnovan.jungkookwallpapers.views.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.welnovan.jungkookwallpapers.R
import com.welnovan.jungkookwallpapers.adapters.recycleradapters.TabsWallpaperRecyclerAdapter
import com.welnovan.jungkookwallpapers.api.WallpaperRetrofitService
import com.welnovan.jungkookwallpapers.databinding.FragmentTabBinding
import com.welnovan.jungkookwallpapers.databinding.NativeAdLayoutBinding
import com.welnovan.jungkookwallpapers.models.WallpaperInfo
import com.welnovan.jungkookwallpapers.models.WallpaperRowInfo
import com.welnovan.jungkookwallpapers.repository.WallpaperRepository
import com.welnovan.jungkookwallpapers.viewmodels.WallpaperViewModel
import com.welnovan.jungkookwallpapers.viewmodels.WallpaperViewModelFactory

class TabsFragment() : Fragment() {
    /**
     * Set when data has arrived. It stops a new request when the view is recreated, and it hides
     * later error messages once a list is shown.
     */
    private var isFetched: Boolean = false
    private lateinit var binding: FragmentTabBinding
    private lateinit var retrofitService: WallpaperRetrofitService
    private lateinit var viewModel: WallpaperViewModel
    private lateinit var tabName: String
    private var wallpapersDataList: ArrayList<WallpaperInfo> = ArrayList()
    private val totalWallpaperItems = ArrayList<WallpaperRowInfo>()
    private val selectedWallpaperItems = ArrayList<WallpaperRowInfo>()
    private lateinit var wallpaperRecyclerAdapter: TabsWallpaperRecyclerAdapter
    /**
     * Count of pages shown, starting at 1. Page n covers rows (n-1)*8 until n*8 of
     * totalWallpaperItems.
     */
    private var postPageNo = 1
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var activityContext: Context? = null
    private var savedState: Bundle? = null
    /**
     * Gets one entry for each page added after the first. An entry is null when no ad had loaded
     * by then.
     */
    private val nativeAdsPortrait = ArrayList<MaxNativeAdView?>()
    private var nativeAdLoader: MaxNativeAdLoader? = null
    private var nativeAdView: MaxNativeAdView? = null
    private lateinit var nativeAdLayoutBinding: NativeAdLayoutBinding
    /**
     * Set by a failed ad load so that the next added page starts a new load.
     */
    private var adFailed = false

    /**
     * A system re-creation uses the no-argument constructor and skips these values. That is why
     * onCreateView falls back to requireContext and restores tabName from saved state.
     */
    constructor(activityContext: Context, tabName: String) : this() {
        this.activityContext = activityContext
        this.tabName = tabName
    }

    private fun saveState(): Bundle {
        val state = Bundle()
        state.putCharSequence("tabName", tabName)
        return state
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // If the view was destroyed earlier, savedState still holds the tab name that
        // onDestroyView saved, and it is stored in place of a fresh bundle.
        outState.putBundle("tabNameB", savedState ?: saveState())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTabBinding.inflate(inflater, container, false)

        if (activityContext == null)
            activityContext = requireContext()
        retrofitService = WallpaperRetrofitService.getInstance(activityContext!!)

        // A bundle kept from onDestroyView takes priority. The system bundle is read only when
        // none is kept.
        savedState =
            if (savedInstanceState != null && savedState == null) {
                savedInstanceState.getBundle("tabNameB")
            } else savedState

        savedState?.let {
            tabName = "${savedState!!.getCharSequence("tabName")}"
        }

        // Cleared so that only the next onDestroyView fills it again.
        savedState = null

        val repository = WallpaperRepository(retrofitService)
        val viewModelFactory = WallpaperViewModelFactory(repository)
        // Scoped to the fragment, so the view model and its LiveData outlive the view. A new
        // observer gets the last value again, and that rebuilds the list without a new request.
        viewModel = ViewModelProvider(
            this, viewModelFactory
        )[WallpaperViewModel::class.java]

        loadNativeAd()

        linearLayoutManager = LinearLayoutManager(context)
        binding.wallpapersList.layoutManager = linearLayoutManager

        // Each delivery clears the rows, ads and page count, so a reload replaces the list and
        // never appends to it.
        viewModel.wallpapersData.observe(viewLifecycleOwner) {
            binding.failedToLoad.visibility = View.GONE
            totalWallpaperItems.clear()
            selectedWallpaperItems.clear()
            nativeAdsPortrait.clear()
            postPageNo = 1
            isFetched = true
            if (it != null) {
                wallpapersDataList = it as ArrayList<WallpaperInfo>
                wallpaperRecyclerAdapter =
                    TabsWallpaperRecyclerAdapter(
                        requireContext(),
                        wallpapersDataList,
                        selectedWallpaperItems,
                        nativeAdsPortrait)
                binding.wallpapersList.adapter = wallpaperRecyclerAdapter
                arrangeRecyclerItems()
            }
            else {
                // A null result counts as a failed load, so the reload button and a later error
                // can act again.
                isFetched = false
                binding.progressBarLayout.visibility = View.GONE
                binding.failedToLoad.visibility = View.VISIBLE
            }
        }
        // Error handling is skipped once a list has arrived, so the list already shown stays on
        // screen.
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            if (!isFetched){
                isFetched = false
                binding.progressBarLayout.visibility = View.GONE
                binding.failedToLoad.visibility = View.VISIBLE
                Toast.makeText(
                    activityContext!!,
                    "Check your internet connection.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Skipped when data is already held. The retained LiveData then fills the new view.
        if (!isFetched) { viewModel.getWallpapers(tabName) }

        binding.reloadBtn.setOnClickListener {
            binding.failedToLoad.visibility = View.GONE
            binding.progressBarLayout.visibility = View.VISIBLE
            viewModel.getWallpapers(tabName)
        }

        // Shows the next page of 8 rows once the list is scrolled to the bottom
        binding.wallpapersList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false only at the bottom edge. Checking for the idle
                // state runs this once each time scrolling stops.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (totalWallpaperItems.size > selectedWallpaperItems.size) {
                        postPageNo++
                        if (postPageNo * 8 <= totalWallpaperItems.size) {
                            for (i in ((postPageNo - 1) * 8) until postPageNo * 8) {
                                selectedWallpaperItems.add(totalWallpaperItems[i])
                            }
                            // Appends whatever ad has loaded so far, or null.
                            nativeAdsPortrait.add(nativeAdView)
                            wallpaperRecyclerAdapter.notifyDataSetChanged()
                            // A new load starts only after the last one has ended in success or
                            // failure. This way no second loader starts while one is still
                            // pending.
                            if (nativeAdView != null || adFailed){
                                adFailed = false
                                nativeAdView = null
                                loadNativeAd()
                            }
                        } else if (((postPageNo - 1) * 8) < totalWallpaperItems.size) {
                            for (i in ((postPageNo - 1) * 8) until totalWallpaperItems.size) {
                                selectedWallpaperItems.add(totalWallpaperItems[i])
                            }
                            // The last, partial page adds an ad slot but starts no further ad
                            // load.
                            nativeAdsPortrait.add(nativeAdView)
                            wallpaperRecyclerAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        })

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Keeps the tab name for a later onSaveInstanceState or onCreateView, which both run after
        // this view is gone.
        savedState = saveState()
    }

    private fun createNativeAdView() : MaxNativeAdView {
        nativeAdLayoutBinding = NativeAdLayoutBinding.inflate(layoutInflater)
        val view = nativeAdLayoutBinding.root
        val binder = MaxNativeAdViewBinder.Builder(view)
            .setTitleTextViewId(nativeAdLayoutBinding.nativeAdTitle.id)
            .setBodyTextViewId(nativeAdLayoutBinding.nativeAdText.id)
            .setAdvertiserTextViewId(nativeAdLayoutBinding.nativeSponsoredTextView.id)
            .setIconImageViewId(nativeAdLayoutBinding.nativeAdIconImage.id)
            .setMediaContentViewGroupId(nativeAdLayoutBinding.nativeAdMainImage.id)
            .setOptionsContentViewGroupId(nativeAdLayoutBinding.nativeAdPrivacyInformationIconImage.id)
            .setCallToActionButtonId(nativeAdLayoutBinding.adCallToAction.id)
            .build()
        // The binder links the ad's title, body, icon, media and button to the view ids inflated
        // above.
        return MaxNativeAdView(binder, context as Activity?)
    }

    private fun loadNativeAd() {
        val adUnitId = resources.getString(R.string.main_native_ad)
        // Every call creates a new loader and replaces the previous one in nativeAdLoader.
        nativeAdLoader = MaxNativeAdLoader(adUnitId, activityContext!!)
        nativeAdLoader!!.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                // Only stored here. It is shown when the next page is added.
                this@TabsFragment.nativeAdView = nativeAdView
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                adFailed = true
            }

            override fun onNativeAdClicked(ad: MaxAd) {}
        })
        nativeAdLoader!!.loadAd(createNativeAdView())
    }

    override fun onStart() {
        super.onStart()
        // Only after a fetch, because the lateinit adapter is assigned only when data arrives.
        if (isFetched)
            wallpaperRecyclerAdapter.notifyDataSetChanged()
    }

    // Groups the wallpapers into rows of two and shows the first 8 rows
    private fun arrangeRecyclerItems() {
        val size = wallpapersDataList.size
        var i = 0
        var k: Int
        while (i < size) {
            val rowInfo = WallpaperRowInfo()
            // Each row takes indices i and i+1. For 5 wallpapers the rows are (0,1), (2,3) and
            // (4), and the last row has no wallpaper2.
            k = i + 2
            for (j in i until k) {
                if (j < size) {
                    when (j) {
                        i -> {
                            val wallpaperInfo = wallpapersDataList[j]
                            // The index in the full list is stored as a string on the wallpaper
                            // itself.
                            wallpaperInfo.position = j.toString()
                            rowInfo.wallpaper1 =
                                wallpaperInfo
                        }
                        i + 1 -> {
                            val wallpaperInfo = wallpapersDataList[j]
                            wallpaperInfo.position = j.toString()
                            rowInfo.wallpaper2 =
                                wallpaperInfo
                        }
                    }
                }
            }
            totalWallpaperItems.add(rowInfo)
            i = k
        }
        // The first page has at most 8 rows, which matches postPageNo starting at 1.
        for (item in 0 until minOf(8, totalWallpaperItems.size)) {
            selectedWallpaperItems.add(totalWallpaperItems[item])
        }
        wallpaperRecyclerAdapter.notifyDataSetChanged()
        binding.progressBarLayout.visibility = View.GONE
    }
}
