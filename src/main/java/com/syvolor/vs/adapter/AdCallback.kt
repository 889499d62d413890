/*
 * Implements AdListener with empty handlers, so show, hide, event and failure callbacks have no
 * effect.
 */
package com.syvolor.vs.adapter

import ads.listener.AdListener

class AdCallback : AdListener {

    override fun onShow() {

    }

    override fun onEvent(errorCode: String, errorMessage: String) {

    }

    override fun onHide() {

    }

    override fun onFail() {

    }

}
