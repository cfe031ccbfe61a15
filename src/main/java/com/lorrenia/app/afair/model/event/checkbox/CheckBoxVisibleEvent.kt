package com.lorrenia.app.afair.model.event.checkbox

/**
Description:checkbox是否显示
 */
class CheckBoxVisibleEvent(var isVisible:Boolean)
