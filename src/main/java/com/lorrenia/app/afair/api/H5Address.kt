package com.lorrenia.app.afair.api

import com.melvabex.mvvm_base.H5_URL

object H5Address {

    /**
     * Detail and share links end in "/" so an id is appended directly, e.g. NEWS + "42".
     */
    val NEWS = H5_URL + "/nb/news/"//新闻详情
    /**
     * 引言
     */
    val INTRODUCE = H5_URL + "/nb/pages?pos=introduce"

    /**
     * 展会日历pos=calendar
     */
    val CALENDAR = H5_URL + "/nb/pages?pos=calendar"
    /**
     * 服务详情
     */
    val SERVICE_DETAILS = H5_URL + "/nb/pages?pos="
    val BUYER = H5_URL + "/nb/buyer" //买家主页
    val VISITORS = H5_URL + "/nb/visitors" //观展篇
    val USER = H5_URL + "/nb/pages?pos=user" // 用户协议
    val PRIVACY = H5_URL + "/nb/pages?pos=privacy" //隐私协议

    // 直播-场馆 /nb/exhibit/halls/136
    val HALLS = H5_URL + "/nb/exhibit/halls/"
    // /nb/exhibit/brand/136
    val BRAND = H5_URL + "/nb/exhibit/brand/"
    // /nb/exhibit/booths/:boothId
    val BOOTHS = H5_URL + "/nb/exhibit/booths/"
    // /nb/exhibit/goods/:goodsId
    val GOODS = H5_URL + "/nb/exhibit/goods/"
    // /nb/news/:id 新闻分享
    val NEWS_SHARE = H5_URL + "/nb/news/"
    // /nb/live/:liveId 直播详情分享 liveId为直播间ID
    val LIVE_SHARE = H5_URL + "/nb/live/"
    // /nb/forum/:liveId 直播详情 liveId为模板ID
    val LIVE_DETAILS = H5_URL + "/nb/forum/"
}
