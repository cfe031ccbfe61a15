/*
 * App-wide constants: a log tag and app IDs for login and WeChat.
 */
package com.lorrenia.app.afair

const val GLOBAL_TAG = "JingXI"

// 一键登录相关
const val ONE_KEY_LOGIN_APP_ID = "YOUR_ONE_KEY_LOGIN_APP_ID"
const val WX_APP_ID = "YOUR_WX_APP_ID"
