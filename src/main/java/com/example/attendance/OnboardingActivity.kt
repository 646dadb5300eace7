/*
 * Shows a three-page swipeable introduction, records in private shared preferences that it has
 * been completed, and then opens MainActivity. A lazily built list of page data feeds a
 * FragmentStateAdapter that creates one page fragment per position. A page-change callback resizes
 * and recolors a row of dot views and swaps the Next button for the Start button on the last page.
 * Skip and Start both go through finishOnboard, which writes the flag before leaving, so isDone
 * returns true from then on.
 */
package com.example.attendance

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.example.attendance.databinding.ActivityOnboardingBinding
import com.example.attendance.ui.OnboardingPageFragment

class OnboardingActivity : AppCompatActivity() {

    /**
     * These live in the companion so other components can read or set the flag without an activity
     * instance; isDone returns false until markDone has run once.
     */
    companion object {
        const val PREF          = "onboard_prefs"
        const val KEY_DONE      = "onboard_done"
        fun isDone(ctx: Context) =
            ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(KEY_DONE, false)
        /**
         * apply updates the in-memory preferences at once and writes them to disk in the
         * background.
         */
        fun markDone(ctx: Context) =
            ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_DONE, true).apply()
    }

    private lateinit var binding: ActivityOnboardingBinding

    private data class PageData(
        val title: String,
        val sub: String,
        val big: String,
        val corners: Array<String>,
        val bg: Int,
        val bigColor: Int
    )

    /**
     * Lazy because getString needs the activity's resources, which are not ready during field
     * initialization; the list size drives both the adapter's item count and the number of dots.
     */
    private val pages: List<PageData> by lazy { listOf(
        PageData(getString(R.string.onb_page1_title), getString(R.string.onb_page1_sub), "📅",
            arrayOf("☕","☁️","⭐","🪴"),
            R.drawable.bg_illust_circle, 0xFFFFFFFF.toInt()),

        PageData(getString(R.string.onb_page2_title), getString(R.string.onb_page2_sub), "📋",
            arrayOf("🖨","📝","⭐","☁️"),
            R.drawable.bg_illust_circle_mint, 0xFFFFFFFF.toInt()),

        PageData(getString(R.string.onb_page3_title), getString(R.string.onb_page3_sub), "⏰",
            arrayOf("🌞","🌙","⭐","☕"),
            R.drawable.bg_illust_circle_blue, 0xFFFFFFFF.toInt())
    ) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Status bar blends into page
        window.statusBarColor    = 0xFFFFF3E6.toInt()
        window.navigationBarColor= 0xFFFFFFFF.toInt()

        // ViewPager2 setup
        binding.vpOnboard.adapter = object : FragmentStateAdapter(this@OnboardingActivity) {
            override fun getItemCount() = pages.size
            // The adapter calls this once per position it needs, and each fragment is built
            // through newInstance from that page's fields.
            override fun createFragment(pos: Int): Fragment {
                val p = pages[pos]
                return OnboardingPageFragment.newInstance(
                    p.title, p.sub, p.big, p.corners, p.bg, p.bigColor
                )
            }
        }

        // The dots are built once, for page 0, before any callback runs; later page changes only
        // resize and recolor them through updateDots.
        buildDots(0)

        // onPageSelected fires on swipes and also on setCurrentItem, so the Next button's moves
        // update the dots and buttons too.
        binding.vpOnboard.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateDots(position)
                // With three pages, position 2 is the last one, so Next is hidden and Start is
                // shown.
                val isLast = position == pages.size - 1
                binding.btnNext.visibility  = if (isLast) View.GONE else View.VISIBLE
                binding.btnStart.visibility = if (isLast) View.VISIBLE else View.GONE
            }
        })

        // Skip
        binding.btnSkip.setOnClickListener { finishOnboard() }
        // Start
        binding.btnStart.setOnClickListener { finishOnboard() }
        // Next slide
        binding.btnNext.setOnClickListener {
            binding.vpOnboard.setCurrentItem(binding.vpOnboard.currentItem + 1, true)
        }
    }

    // ── Dot indicator ──────────────────────────────────────
    private fun buildDots(active: Int) {
        // Clearing first lets this run again without stacking duplicate dots.
        binding.dotContainer.removeAllViews()
        pages.indices.forEach { i ->
            val dot = View(this)
            // The active dot is 9dp and the others 7dp; at density 2.0 that is 18px against 14px.
            val sz  = dp(if (i == active) 9 else 7)
            dot.layoutParams = LinearLayout.LayoutParams(sz, sz).also {
                it.marginStart = dp(6); it.marginEnd = dp(6)
            }
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == active) 0xFFFF9F6B.toInt() else 0xFFE6D9CF.toInt())
            }
            binding.dotContainer.addView(dot)
        }
    }

    private fun updateDots(active: Int) {
        for (i in 0 until binding.dotContainer.childCount) {
            val dot = binding.dotContainer.getChildAt(i)
            val sz  = dp(if (i == active) 9 else 7)
            // This relies on the children being exactly the dots from buildDots, in page order,
            // each with a GradientDrawable background; assigning layoutParams again triggers the
            // relayout that applies the new size.
            val lp  = dot.layoutParams
            lp.width = sz; lp.height = sz
            dot.layoutParams = lp
            (dot.background as GradientDrawable).setColor(
                if (i == active) 0xFFFF9F6B.toInt() else 0xFFE6D9CF.toInt()
            )
        }
    }

    private fun finishOnboard() {
        // The flag is written before MainActivity starts, and finish drops this activity so Back
        // does not return to onboarding.
        markDone(this)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * Truncates toward zero, so 6dp at density 2.75 gives 16px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
