/*
 * A GridView that sits inside a ScrollView (the calendar's calendarScroll): it measures all its
 * rows at once, so the whole month shows at full height and only the outer page scrolls.
 */
package com.example.attendance.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

class WrapContentGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST with the largest size a spec can carry: the grid asks for the height of every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
