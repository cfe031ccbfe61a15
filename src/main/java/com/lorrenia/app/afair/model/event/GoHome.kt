package com.lorrenia.app.afair.model.event

/**
Description:返回首页
 */
class GoHome(val index: Int = 0)
