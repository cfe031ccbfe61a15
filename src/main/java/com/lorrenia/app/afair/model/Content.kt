/*
 * Content item that can be written to a Parcel, combining read-only text and media fields with
 * mutable vote, focus, collect and display state.
 */
package com.lorrenia.app.afair.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class Content(

    val Author: String,
    val CH: String,               //渠道

    val Content: String,
    val CoverUrl: String,         //封面图

    val Desc: String,

    val ID: String,

    val LinkUrl: String,
    val Media: String,
    val MediaPk: String,
    val PubDate: String,
    val StatusDate: String,
    val Title: String,
    val Type: Int,

    val VideoUrl: String,


    var Votenum: Int,
    var Isvote: Int,
    var Isfocus: Int,
    var Iscollect: Int,

    var postion: Int,
    var checkBoxVisible: Boolean,

    var isCheck: Boolean = true,       //用收藏卡片checkbox状态
    var isMore: Boolean = false,       // detail界面的更多

    var itemType: Int = 0              //普通首页卡片和专题首页卡片及专题更多卡片的显示方式
) : Parcelable
