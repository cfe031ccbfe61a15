// Stand-in for XTabLayout's com.androidkun.xtablayout.XTabLayout, with its Tab and OnTabSelectedListener
// (the library is not served here): a row of equal-width text tabs with an underline under the selected one.
// The selected tab takes the theme's colorAccent. Selecting a tab (tap or Tab.select()) tells every listener.
package com.androidkun.xtablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class XTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val mTabs = ArrayList<Tab>()
    private val mListeners = ArrayList<OnTabSelectedListener>()
    private var mSelectedTab: Tab? = null
    private val mSelectedColor = TypedValue().let {
        if (context.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, it, true)) it.data else Color.parseColor("#333333")
    }
    private val mIndicatorPaint = Paint().apply { color = mSelectedColor }
    private val mIndicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

    init {
        orientation = HORIZONTAL
        setWillNotDraw(false)
    }

    fun newTab(): Tab = Tab(this)

    /** The first tab added becomes the selected one. */
    fun addTab(tab: Tab) {
        mTabs.add(tab)
        addView(tab.mView, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        tab.mView.setOnClickListener { tab.select() }
        updateTabViews()
        if (mSelectedTab == null) {
            tab.select()
        }
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener)
        }
    }

    fun getTabAt(index: Int): Tab? = mTabs.getOrNull(index)

    internal fun selectTab(tab: Tab) {
        val old = mSelectedTab
        // A copy, so a listener that adds another listener does not break the loop
        val listeners = ArrayList(mListeners)
        if (old === tab) {
            listeners.forEach { it.onTabReselected(tab) }
            return
        }
        mSelectedTab = tab
        updateTabViews()
        if (old != null) {
            listeners.forEach { it.onTabUnselected(old) }
        }
        listeners.forEach { it.onTabSelected(tab) }
    }

    private fun updateTabViews() {
        for (tab in mTabs) {
            val selected = tab === mSelectedTab
            tab.mView.isSelected = selected
            tab.mView.setTextColor(if (selected) mSelectedColor else NORMAL_COLOR)
            tab.mView.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val view = mSelectedTab?.mView ?: return
        canvas.drawRect(view.left.toFloat(), height - mIndicatorHeight, view.right.toFloat(), height.toFloat(), mIndicatorPaint)
    }

    class Tab internal constructor(private val mParent: XTabLayout) {
        internal val mView = TextView(mParent.context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }

        /** Written both as `tab.text = ...` and as `tab.setText(...)` by the app. */
        var text: CharSequence?
            get() = mView.text
            @JvmName("setTextValue")
            set(value) {
                mView.text = value
            }

        fun setText(text: CharSequence?): Tab {
            this.text = text
            return this
        }

        /** Index in the tab row, -1 before the tab is added. */
        val position: Int
            get() = mParent.mTabs.indexOf(this)

        fun select() {
            mParent.selectTab(this)
        }
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)

        fun onTabUnselected(tab: Tab)

        fun onTabReselected(tab: Tab)
    }

    companion object {
        private val NORMAL_COLOR = Color.parseColor("#999999")
    }
}
