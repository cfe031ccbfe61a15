package com.lorrenia.app.afair.model.event

/**
Description:token过期
 */
class TokenExpired
