package com.lorrenia.app.afair.model.event

/**
Description:退出登录
 */
class LogoutEvent
