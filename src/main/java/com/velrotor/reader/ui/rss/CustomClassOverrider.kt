/*
 * Supplies the RssCardHelper for RSS cards: a plain RssCardHelper by default, or, once a subclass
 * is registered, a new instance of that subclass built by reflection. Registering and
 * unregistering swap the single stored class that each later call reads.
 */
package com.velrotor.reader.ui.rss

import com.velrotor.reader.BaseActivity
import com.velrotor.reader.ui.RssCardHelper
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder

object CustomClassOverrider {
    private var customRssCardHelper: Class<RssCardHelper<RssCardViewHolder>>? = null
    fun getRssCardHelper(baseActivity: BaseActivity): RssCardHelper<RssCardViewHolder> {
        return if (customRssCardHelper == null) {
            RssCardHelper(baseActivity)
        } else {
            // Reflection needs a public constructor taking exactly a BaseActivity; without one,
            // getConstructor throws NoSuchMethodException.
            val constructor = customRssCardHelper!!.getConstructor(BaseActivity::class.java)
            constructor.newInstance(baseActivity)
        }
    }

    fun <U : RssCardViewHolder?, T : RssCardHelper<U>> registerRssCardHelper(customRssCardHelper: Class<T>) {
        check(RssCardHelper::class.java.isAssignableFrom(customRssCardHelper)) { "The custom RssCardHelperClass you're using doesn't extend from RssCardHelper" }
        RssCardHelper::class.java.isInstance(customRssCardHelper)
        CustomClassOverrider.customRssCardHelper = customRssCardHelper as Class<RssCardHelper<RssCardViewHolder>>
    }

    fun unregistersRssCardHelper() {
        customRssCardHelper = null
    }
}
