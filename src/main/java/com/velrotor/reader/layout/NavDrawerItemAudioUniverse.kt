/*
 * Nav drawer entry that passes its click to the navigator to start the audio universe, and does
 * nothing while no navigator is set.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet

import com.velrotor.reader.base.navigator.Navigator

class NavDrawerItemAudioUniverse : NavDrawerItemLayout {

    var navigator: Navigator? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun startActivity() {
        navigator?.startAudioUniverse()
    }
}
