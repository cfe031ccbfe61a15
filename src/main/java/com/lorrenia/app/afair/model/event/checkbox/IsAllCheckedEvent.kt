package com.lorrenia.app.afair.model.event.checkbox

/**
Description:当前是否全选
 */
class IsAllCheckedEvent(var isChecked:Boolean)
