/*
 * Event that carries a new nickname string to its subscribers.
 */
package com.lorrenia.app.afair.model.event

class ModifyNickNameSuccessEvent(val nickName: String)
