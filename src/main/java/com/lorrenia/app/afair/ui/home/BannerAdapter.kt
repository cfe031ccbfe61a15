/*
 * Feeds a ViewPager with banner pages that seem endless: the count is Integer.MAX_VALUE and each
 * position is folded onto the banner list by modulo, so paging forward keeps cycling through the
 * same banners. Each page inflates item_banner, loads the banner image with rounded corners and
 * sets up a click. The click opens either a photo browser over all banner images or a screen
 * chosen by the banner's linkType. The inflated page view is itself the key handed back to the
 * pager, which isViewFromObject and destroyItem rely on.
 */
package com.lorrenia.app.afair.ui.home

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.melvabex.mvvm_base.base.click
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Banner
import com.lorrenia.app.afair.ui.home.content.booth.BoothDetailsActivity
import com.lorrenia.app.afair.ui.home.content.brand.BrandActivity
import com.lorrenia.app.afair.ui.home.content.exhibit.ExhibitActivity
import com.lorrenia.app.afair.ui.home.content.sub.SubActivity
import com.lorrenia.app.afair.ui.webview.PhotoBrowserActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.GlideUtils

/**
 * banners must not be empty, because the index is computed with position % banners.size;
 * BannerHeaderView builds this adapter only for non-empty lists.
 */
class BannerAdapter(val context: Context, val banners: List<Banner>) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // An identity check is enough because instantiateItem returns the inflated view as the key
        // object.
        return view == obj
    }

    override fun getCount(): Int {
        return Integer.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Maps the large pager position onto a banner index. For example, position 7 with 3
        // banners gives 1, and the negative correction turns -1 into 2, so the index stays within
        // 0 until size.
        var currentPosition = position % banners.size
        if (currentPosition < 0) {
            currentPosition += banners.size
        }
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_banner, container, false)
        val imageView: ImageView = view.findViewById(R.id.image)
        val banner = banners[currentPosition]
        GlideUtils.loadRoundImage(
            context,
            banner.imageUrl ?: "",
            R.drawable.pay_unclick_bg,
            R.drawable.pay_unclick_bg,
            imageView = imageView
        )
        imageView.click {
            val linkType = banner.linkType
            // With no link, a tap opens the photo browser over every banner's image URL, starting
            // at this banner's index. Null URLs are kept so that the indexes line up.
            if (banner.link.isNullOrEmpty()) {
                val intent = Intent(context, PhotoBrowserActivity::class.java)
                val imageUrls = arrayListOf<String?>()
                banners.forEach {
                    imageUrls.add(it.imageUrl)
                }
                intent.putStringArrayListExtra("imageUrls", imageUrls)
                intent.putExtra("current",currentPosition)
                context.startActivity(intent)
                return@click
            }
            // Types 1 to 4 open in-app screens, each given the link as its id extra plus the
            // banner name. Any other linkType value opens the link in the web view with sharing
            // enabled.
            when (linkType) {
                1 -> {
                    context.startActivity(
                        Intent(context, SubActivity::class.java)
                            .putExtra("id", banner.link)
                            .putExtra("name", banner.name)
                    )
                }
                2 -> {
                    //品牌
                    context.startActivity(
                        Intent(context, BrandActivity::class.java)
                            .putExtra("id", banner.link)
                            .putExtra("name", banner.name)
                    )
                }
                3 -> {
                    //展位
                    context.startActivity(
                        Intent(context, BoothDetailsActivity::class.java)
                            .putExtra("id", banner.link)
                            .putExtra("name", banner.name)
                    )
                }
                4 -> {
                    //展会
                    context.startActivity(
                        Intent(context, ExhibitActivity::class.java)
                            .putExtra("id", banner.link)
                            .putExtra("name", banner.name)
                    )
                }
                else -> {
                    //url
                    WebViewActivity.startWebActivity(
                        banner.link,
                        context = context,
                        title = "活动",
                        isShowShare = true
                    )
                }
            }
        }
        container.addView(view)
        return view
    }

    /**
     * obj is the view returned by instantiateItem for this position, so removing it undoes that
     * call's addView.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }


}
