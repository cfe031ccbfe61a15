/*
 * Event that carries one mutable eventid string to its subscribers.
 */
package com.lorrenia.app.afair.model.event

class WebRefreshUserInfoEvent(var eventid:String){
}
