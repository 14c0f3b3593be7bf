/*
 * Authenticates a customer with saved credentials for one catalogue number, then opens a
 * provisional item at a given page of a search result. The work runs in a background coroutine,
 * and the item is opened on the main thread. If authentication fails with an
 * AuthenticationException, the login/buy screen is started instead, and it is given the item, the
 * page, the result set and the error message. The spinner is switched off for any exception, but
 * it is not touched when the item opens.
 */
package com.velrotor.reader.adapters

import android.content.Intent
import com.velrotor.reader.ArchiveSearchActivity
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.model.content.search.SearchResultSet
import com.velrotor.reader.ui.LoginBuyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArchiveSearchAdapterAuthenticate {

    companion object {
        /**
         * Returns at once; the caller sees neither the outcome nor any exception.
         */
        fun authenticateOrOpenLogin(
            activity: ArchiveSearchActivity,
            customer: String,
            catalogNumber: Int,
            provisional: ProvisionalItem,
            page: Int,
            searchResultSet: SearchResultSet
        ) {
            GlobalScope.launch(Dispatchers.IO) {
                 try {
                     activity.authenticateManager.authenticateWithSavedCredentials(customer, catalogNumber)

                     // open() may ask before a download on a mobile network: on the main thread
                     withContext(Dispatchers.Main) {
                         activity.open(provisional, null, page, searchResultSet)
                     }
                 } catch (e: Exception) {
                     // Only authentication failures lead to the login screen; other exceptions
                     // only reset the spinner.
                     if (e is AuthenticationException) {
                         val i = Intent(activity, LoginBuyActivity::class.java)
                         i.putExtra("loginbuy.provisional_key", provisional)
                         i.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page)
                         i.putExtra("com.velrotor.reader.search_result_set", searchResultSet)
                         i.putExtra("error_login_key", e.message)
                         activity.startActivityForResult(i, LoginBuyActivity.REQUEST_CODE)
                     }
                     // Runs for every caught exception, whether or not the login screen was
                     // started.
                     withContext(Dispatchers.Main) {
                         activity.setSpinnerState(false)
                     }
                 }
            }
        }
    }

}
