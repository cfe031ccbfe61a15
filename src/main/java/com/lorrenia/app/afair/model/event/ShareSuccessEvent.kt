/*
 * Event with no fields that signals a share has succeeded.
 */
package com.lorrenia.app.afair.model.event

class ShareSuccessEvent
