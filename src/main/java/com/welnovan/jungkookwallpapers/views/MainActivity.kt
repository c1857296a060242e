/*
 * Builds the home screen: a toolbar with a drawer toggle, a tab pager whose tabs use custom
 * icon-and-label views, and a banner ad below. Selecting or unselecting a tab swaps its icon and
 * label color using three parallel resource arrays indexed by tab position. Drawer menu clicks
 * route through onNavigationItemSelected, either to other activities with a fade transition or to
 * helpers that open store, share or browser intents, or that ask before closing. onCreate must
 * inflate the binding first, because both initializeFields and loadAd reach their views through
 * it.
 */
package com.welnovan.jungkookwallpapers.views

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat

import com.applovin.mediation.ads.MaxAdView
import com.welnovan.jungkookwallpapers.R
import com.welnovan.jungkookwallpapers.adapters.viewpageradapters.MainTabsViewPagerAdapter
import com.welnovan.jungkookwallpapers.databinding.ActivityMainBinding
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var binding: ActivityMainBinding
    private lateinit var myTabAccessorAdapter : MainTabsViewPagerAdapter
    /**
     * navIcons, navLabels and navIconsActive are parallel arrays read by tab position, three
     * entries each, so index i must mean the same tab in all three and in the pager adapter's page
     * order.
     */
    private val navIcons = intArrayOf(R.drawable.recent_inactive_icon, R.drawable.popular_inactive_icon, R.drawable.random_inactive_icon)
    private val navLabels = intArrayOf(R.string.recent, R.string.popular, R.string.random)
    private val navIconsActive = intArrayOf(R.drawable.recent_ative_icon, R.drawable.populat_active_icon, R.drawable.random_active_icon)



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is assigned before setContentView and before the setup calls below, since
        // every later view lookup goes through it.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initializeFields()
        loadAd()
    }

    private fun initializeFields() {
        setSupportActionBar(binding.mainLayout.appBar.mainAppBar)
        // Enabling home-as-up reserves the navigation icon slot that the drawer toggle then draws
        // its arrow in.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        //Navigation drawer toggle
        val toggle = ActionBarDrawerToggle(
            this,
            binding.drawerLayout,
            binding.mainLayout.appBar.mainAppBar,
            R.string.drawer_open,
            R.string.drawer_close
        )

        // As a drawer listener the toggle animates its arrow while the drawer slides; syncState
        // then sets the icon to match the drawer's current open or closed state.
        binding.drawerLayout.addDrawerListener(toggle)
        // drawer arrow color
        toggle.drawerArrowDrawable.color = ContextCompat.getColor(applicationContext, R.color.color_primary)
        toggle.syncState()

        //Keep the drawer icons' own colors
        binding.navView.itemIconTintList = null

        // Drawer item clicks are delivered to onNavigationItemSelected in this activity.
        binding.navView.setNavigationItemSelectedListener(this)

        // liked wallpapers btn
        binding.mainLayout.likeMainBtn.setOnClickListener {
            startActivity(Intent(this, LikeActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        //ViewPager setup
        myTabAccessorAdapter = MainTabsViewPagerAdapter(this, this)
        binding.mainLayout.mainTabsViewPager.adapter = myTabAccessorAdapter

        // Attaching the mediator creates one tab per adapter page; the lambda leaves each tab
        // empty because the loop below gives it a custom view, and the loop must run after attach
        // or tabCount is still zero.
        TabLayoutMediator(binding.mainLayout.mainTabs, binding.mainLayout.mainTabsViewPager){
            tab, position ->
        }.attach()

        // Tabs icon and label
        for (i in 0 until binding.mainLayout.mainTabs.tabCount) {
            // Each tab gets its own inflated copy of the nav_tab layout; passing no parent is fine
            // because the tab supplies the layout params when the view becomes its customView.
            val tabLayout = LayoutInflater.from(this).inflate(R.layout.nav_tab, null)
            val tabLabel = tabLayout.findViewById<TextView>(R.id.nav_label)
            val tabIcons = tabLayout.findViewById<ImageView>(R.id.nav_icon)
            tabLabel.text = resources.getString(navLabels[i])
            // Tab 0 starts in the active style because the pager opens on page 0; for example with
            // three tabs, tab 0 gets the active icon and primary color, tabs 1 and 2 the inactive
            // icons.
            if (i == 0) {
                tabLabel.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.color_primary
                    )
                )
                tabIcons.setImageResource(navIconsActive[i])
            } else tabIcons.setImageResource(navIcons[i])
            binding.mainLayout.mainTabs.getTabAt(i)?.customView = tabLayout
        }

        //Icons and Color display on Tab select and un-select
        binding.mainLayout.mainTabs.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Relies on the custom view set in the loop above, and uses tabs.position to pick the
            // matching active icon.
            override fun onTabSelected(tabs: TabLayout.Tab) {
                val tabLayout = tabs.customView
                val tabLabel = tabLayout!!.findViewById<TextView>(R.id.nav_label)
                val tabIcons = tabLayout.findViewById<ImageView>(R.id.nav_icon)
                tabLabel.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.color_primary
                    )
                )
                tabIcons.setImageResource(navIconsActive[tabs.position])
            }

            // The tab losing selection goes back to the accent label color and its inactive icon,
            // so exactly one tab looks active after each switch.
            override fun onTabUnselected(tabs: TabLayout.Tab) {
                val tabLayout = tabs.customView
                val tabLabel = tabLayout!!.findViewById<TextView>(R.id.nav_label)
                val tabIcons = tabLayout.findViewById<ImageView>(R.id.nav_icon)
                tabLabel.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.color_accent
                    )
                )
                tabIcons.setImageResource(navIcons[tabs.position])
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

    }


    /**
     * Creates the banner view in code, sized to the full width and the banner_height dimension,
     * and puts it inside the layout's adView container; if anything throws while building or
     * loading it, the whole ad area is hidden so no empty strip remains.
     */
    private fun loadAd() {
        try {
            val adView = MaxAdView(resources.getString(R.string.main_banner_ad), this)
            val heightPx = resources.getDimensionPixelSize(R.dimen.banner_height)
            adView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx)
            adView.setBackgroundColor(Color.TRANSPARENT)
            binding.mainLayout.adView.addView(adView)
            adView.loadAd()

        } catch (e: Exception) {
            binding.mainLayout.adViewLayout.visibility = View.GONE
        }

    }

    /**
     * Every handled item closes the drawer afterwards, and returning true tells the navigation
     * view the selection was handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.Liked -> {
                startActivity(Intent(this, LikeActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            R.id.Downloads -> {
                startActivity(Intent(this, DownloadActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            R.id.More -> moreApps()
            R.id.Rate_us -> rateUs()
            R.id.Share -> shareUs()
            R.id.Exit -> exit()
            R.id.privacy_policy -> privacyPolicy()
            R.id.auto_wallpaper ->{
                startActivity(Intent(this, AutoWallpaperActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Opens the privacy policy page in whatever app handles a view intent for it, showing a short
     * toast if no app can.
     */
    private fun privacyPolicy() {
        val privacyPolicy = "https://apps.example/privacy-policy"
        val browse = Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicy))
        try {
            startActivity(browse)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Unable to open link", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Tries the store app first through the market scheme with this app's package name, and falls
     * back to the store's web page when no activity handles market links.
     */
    private fun rateUs() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (exp: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * Shares a plain-text message with the store link for this package through a system chooser,
     * with a toast if nothing can receive it.
     */
    private fun shareUs() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Hey check out this app at: http://play.google.com/store/apps/details?id=$packageName"
        )
        try {
            startActivity(Intent.createChooser(sendIntent, "Share Using"))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Unable to share wallpaper app.", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Same store-app-then-web fallback as rateUs, but opens an app search instead of this app's
     * page.
     */
    private fun moreApps() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=examplestudio&c=apps")
                )
            )
        } catch (exp: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=examplestudio&c=apps")
                )
            )
        }
    }

    /**
     * The button labeled No only cancels the dialog, while the one labeled Yes calls finish and
     * closes this activity.
     */
    private fun exit() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setMessage("Are you sure you want to Exit?")
        builder.setPositiveButton("No") { dialogInterface, i -> dialogInterface.cancel() }
            .setNegativeButton("Yes") { dialogInterface, i -> finish() }
        val dialogBox = builder.create()
        dialogBox.show()
    }

    /**
     * Back presses go through the exit confirmation instead of closing the activity directly.
     */
    override fun onBackPressed() {
        exit()
    }

}
