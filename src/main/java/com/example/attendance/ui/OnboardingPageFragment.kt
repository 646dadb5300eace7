/*
 * Renders one onboarding page from values passed in through its arguments Bundle. newInstance
 * writes title, subtitle, main emoji and color, background drawable and corner labels into the
 * Bundle. onCreate copies them into fields, falling back to defaults when a key is absent.
 * onCreateView inflates the layout, fills it from those fields and adds the corner labels as
 * TextViews on a FrameLayout overlay. Because the data lives in arguments, a fragment recreated by
 * the framework rebuilds the same page.
 */
package com.example.attendance.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.attendance.R

class OnboardingPageFragment : Fragment() {

    private var title = ""
    private var subtitle = ""
    private var bigEmoji = ""
    private var bigEmojiColor = Color.WHITE
    private var bgRes = R.drawable.bg_illust_circle
    /**
     * An empty array means no corner labels are added.
     */
    private var corners: Array<String> = emptyArray()   // 角落元素，依次放在四角

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_SUB = "sub"
        private const val ARG_BIG = "big"
        private const val ARG_BIG_COLOR = "bigColor"
        private const val ARG_BG = "bg"
        private const val ARG_CORNERS = "corners"

        // Pages should be built through this factory so their values sit in arguments and survive
        // recreation. Values set directly on fields would be lost.
        fun newInstance(
            title: String,
            subtitle: String,
            bigEmoji: String,
            corners: Array<String>,
            bgRes: Int,
            bigEmojiColor: Int = Color.WHITE
        ): OnboardingPageFragment {
            return OnboardingPageFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_SUB, subtitle)
                    putString(ARG_BIG, bigEmoji)
                    putInt(ARG_BIG_COLOR, bigEmojiColor)
                    putInt(ARG_BG, bgRes)
                    putStringArray(ARG_CORNERS, corners)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, the field defaults above stay in place.
        arguments?.let {
            title = it.getString(ARG_TITLE, "")
            subtitle = it.getString(ARG_SUB, "")
            bigEmoji = it.getString(ARG_BIG, "")
            bigEmojiColor = it.getInt(ARG_BIG_COLOR, Color.WHITE)
            bgRes = it.getInt(ARG_BG, R.drawable.bg_illust_circle)
            corners = it.getStringArray(ARG_CORNERS) ?: emptyArray()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_page, container, false)
        view.findViewById<TextView>(R.id.pageTitle).text = title
        view.findViewById<TextView>(R.id.pageSub).text = subtitle
        view.findViewById<FrameLayout>(R.id.illustBox).setBackgroundResource(bgRes)
        view.findViewById<TextView>(R.id.bigEmoji).apply {
            text = bigEmoji
            setTextColor(bigEmojiColor)
        }
        addCorners(view.findViewById(R.id.cornerLayer))
        return view
    }

    private fun addCorners(layer: FrameLayout) {
        // Index order is top-left, top-right, bottom-left, bottom-right. START and END mirror
        // under right-to-left layouts.
        val positions = listOf(
            Gravity.START or Gravity.TOP,
            Gravity.END or Gravity.TOP,
            Gravity.START or Gravity.BOTTOM,
            Gravity.END or Gravity.BOTTOM
        )
        corners.forEachIndexed { i, label ->
            val tv = TextView(requireContext()).apply {
                text = label
                textSize = 34f
                alpha = 0.85f
            }
            val p = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // A fifth or later label wraps around the four positions, so label 4 lands at
            // top-start on top of label 0.
            p.gravity = positions[i % positions.size]
            p.setMargins(dp(24), dp(28), dp(24), dp(28))
            layer.addView(tv, p)
        }
    }

    /**
     * Uses the fragment's resources, so it needs the fragment to be attached. The result is
     * truncated to an int.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
