package com.lorrenia.app.afair.model.event.checkbox

/**
Description:删除
 */
class DeleteEvent(var currentItem:Int)
