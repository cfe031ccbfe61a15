package com.lorrenia.app.afair.model.event.checkbox

/**
Description:全选、取消全选
 */
class SetAllCheckBoxCheckedEvent(var isCheck:Boolean)
