package com.lorrenia.app.afair.model.event.checkbox

/**
Description:是否存在选中的CheckBox
 */
class HasCheckedEvent(var has:Boolean)
