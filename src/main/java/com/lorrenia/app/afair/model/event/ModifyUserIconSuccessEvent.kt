package com.lorrenia.app.afair.model.event

/**
Description:更改头像成功
 */
class ModifyUserIconSuccessEvent
