/*
 * Fluent builder that sets up a custom Toolbar layout: its background, title, right-hand text and
 * image, and back icon. newBuilder wraps the toolbar, and each setter looks up its child view by
 * id, changes it at once and returns the same Builder, so calls chain in any order. Each setter
 * needs its child id (mTxtTitle, mTxtRight, mImgRight, mImgBack or mToolbarContent) to be present
 * in the toolbar's layout.
 */
package com.lorrenia.app.afair.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.find
import com.melvabex.mvvm_base.utils.DisplayUtils
import com.lorrenia.app.afair.R

class RPToolbar {
    companion object {
        /**
         * There is no build step, because each change reaches the toolbar as soon as its setter
         * runs.
         */
        fun newBuilder(toolbar: Toolbar): Builder {
            return Builder(toolbar)
        }
    }

    /**
     * The Builder keeps only the toolbar reference, and every setter writes through it.
     */
    class Builder(private val mToolbar: Toolbar) {
        fun setToolBarBg(@ColorInt color: Int): Builder {
            mToolbar.setBackgroundColor(color)
            return this
        }

        /**
         * Both this method and setToolBarBg set the toolbar's single background, so whichever of
         * them runs last wins.
         */
        fun setToolBarRes(@DrawableRes resId: Int): Builder {
            mToolbar.setBackgroundResource(resId)
            return this
        }

        fun setToolBarTitle(title: String): Builder {
            mToolbar.find<TextView>(R.id.mTxtTitle).text = title
            return this
        }

        fun setToolBarTitle(@StringRes resId: Int): Builder {
            mToolbar.find<TextView>(R.id.mTxtTitle).setText(resId)
            return this
        }

        fun setToolBarTitleColor(@ColorInt color: Int): Builder {
            mToolbar.find<TextView>(R.id.mTxtTitle).setTextColor(color)
            return this
        }

        fun isShowToolBarTitle(isShow: Boolean): Builder {
            // GONE rather than INVISIBLE also frees the space the title takes in the layout.
            mToolbar.find<View>(R.id.mTxtTitle).visibility = if (isShow) View.VISIBLE else View.GONE
            return this
        }

        fun setToolBarRightText(text: String): Builder {
            mToolbar.find<TextView>(R.id.mTxtRight).text = text
            return this
        }

        fun setToolBarRightText(@StringRes resId: Int): Builder {
            mToolbar.find<TextView>(R.id.mTxtRight).setText(resId)
            return this
        }

        fun setToolBarRightTextColor(@ColorInt color: Int): Builder {
            mToolbar.find<TextView>(R.id.mTxtRight).setTextColor(color)
            return this
        }

        fun setRightTextClickListener(onTextClick: () -> Unit): Builder {
            mToolbar.find<View>(R.id.mTxtRight).click {
                onTextClick.invoke()
            }
            return this
        }

        fun setRightTextIsShow(isShow: Boolean): Builder {
            mToolbar.find<View>(R.id.mTxtRight).visibility = if (isShow) View.VISIBLE else View.GONE
            return this
        }

        fun setRightImgIsShow(isShow: Boolean): Builder {
            mToolbar.find<View>(R.id.mImgRight).visibility = if (isShow) View.VISIBLE else View.GONE
            return this
        }

        fun setRightImgRes(@DrawableRes resId: Int): Builder {
            mToolbar.find<ImageView>(R.id.mImgRight).setImageResource(resId)
            return this
        }

        fun setRightImgClickListener(onRightImgClick: () -> Unit): Builder {
            mToolbar.find<View>(R.id.mImgRight).click {
                onRightImgClick.invoke()
            }
            return this
        }


        fun setBackImgClickListener(onBackImgClick: () -> Unit): Builder {
            mToolbar.find<View>(R.id.mImgBack).click {
                onBackImgClick.invoke()
            }
            return this
        }

        fun setBackImgRes(@DrawableRes resId: Int): Builder {
            mToolbar.find<ImageView>(R.id.mImgBack).setImageResource(resId)
            return this
        }

        fun setBackIconIsShow(isShow: Boolean): Builder {
            mToolbar.find<View>(R.id.mImgBack).visibility = if (isShow) View.VISIBLE else View.GONE
            return this
        }

        /**
         * Fits the toolbar under a translucent status bar. The height becomes the status bar
         * height plus the toolbar height, and the content is pushed down by the status bar height.
         * For example, a 24 px status bar and a 56 px toolbar give an 80 px toolbar whose content
         * has a 24 px top margin.
         */
        fun setToolbarTranslucent(context: Context): Builder {

            val params = mToolbar.layoutParams
            params.height = DisplayUtils.getStatusHeight(context) + DisplayUtils.getToolBarHeight(mToolbar, context)
            // Assigning layoutParams again makes the view request a new layout; changing the
            // params object alone would not.
            mToolbar.layoutParams = params

            val mContent = mToolbar.find<ConstraintLayout>(R.id.mToolbarContent)
            // The cast assumes mToolbarContent is a direct child of the Toolbar, since only those
            // children carry Toolbar.LayoutParams.
            val mContentParams = mContent.layoutParams as Toolbar.LayoutParams
            mContentParams.topMargin = DisplayUtils.getStatusHeight(context)
            mContent.layoutParams = mContentParams

            return this
        }
    }
}
