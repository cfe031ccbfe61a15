package com.lorrenia.app.afair.model.event

/**
Description:刷新个人信息
 */
class RefreshUserInfoEvent
