/*
 * Creates an empty AdSource list, lets the block fill it, then returns it.
 */
package com.velrotor.reader.providers

import com.velrotor.reader.model.content.AdSource
import java.util.ArrayList

fun ads(block: (ads : ArrayList<AdSource>) -> Unit) : ArrayList<AdSource> {
    val ads = arrayListOf<AdSource>()
    block(ads)
    return ads
}
