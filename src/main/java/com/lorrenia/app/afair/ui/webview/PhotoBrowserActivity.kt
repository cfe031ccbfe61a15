/*
 * Shows a swipeable, zoomable image viewer. It reads the "imageUrls" list and the "current" index
 * from the launching intent. The ViewPager adapter builds a PhotoView for each page on demand,
 * loads its URL through Glide, and removes it when the page is destroyed. A page-change listener
 * keeps a one-based "n/total" counter in step with the shown page. The toolbar and status bar are
 * set to black, with a white title and back icon.
 */
package com.lorrenia.app.afair.ui.webview

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.widget.RPToolbar
import uk.co.senab.photoview.PhotoView

class PhotoBrowserActivity : BaseActivity<WebViewModel, ViewDataBinding>() {
    override val mViewModel by viewModels<WebViewModel>()

    private var mUrl
            : String? = null
    private var mTitle
            : String? = null
    private var isDirectClose
            = false

    /**
     * statusBarColor, set below, needs API 21, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        val mToolbar = findViewById<Toolbar>(R.id.mToolbar)
        RPToolbar.newBuilder(mToolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)

        val mPager = findViewById<ViewPager>(R.id.mPager)
        // 设置图片之间的间距
        mPager.pageMargin = (15 * resources.displayMetrics.density).toInt()

        // With no extra, the list is empty and the pager has no pages.
        val imageUrls = intent.getStringArrayListExtra("imageUrls") ?: arrayListOf()

        mToolbar.setBackgroundColor(Color.BLACK)
        val mTvTitle = findViewById<TextView>(R.id.mTvTitle)
        mTvTitle.setTextColor(Color.WHITE)
        mTvTitle.text = "图片"
        val mImgBack = findViewById<ImageView>(R.id.mImgBack)
        mImgBack.setImageResource(R.mipmap.icon_back_white)
        window.statusBarColor = Color.BLACK
        mPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return imageUrls.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val photoView = PhotoView(this@PhotoBrowserActivity)
                photoView.isEnabled = true
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
                Glide.with(this@PhotoBrowserActivity).load(imageUrls[position]).into(photoView)
                container.addView(photoView)
                return photoView
            }

            // instantiateItem returns the PhotoView itself as the page key, so a reference
            // comparison is enough to match a view to its page.
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }
        }
        val current = intent.getIntExtra("current", 0)
        // Set after the adapter is assigned, because ViewPager ignores setCurrentItem while it has
        // no adapter.
        mPager.currentItem = current
        val num = findViewById<TextView>(R.id.num)
        // The index is zero-based, so it is shown plus one; current 2 with five images shows
        // "3/5".
        num.text = (current + 1).toString() + "/" + imageUrls.size
        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Uses the same one-based format as the initial text, so swiping from the first
                // page to the second shows "2/total".
                num.text = "${position + 1}/${imageUrls.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_browser
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }
}
