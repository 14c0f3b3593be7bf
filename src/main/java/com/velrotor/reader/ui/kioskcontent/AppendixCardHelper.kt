/*
 * Shows a horizontal, snapping strip of appendix issue covers inside a kiosk card and opens the
 * tapped issue. setupCardView gives the holder's RecyclerView this helper's single horizontal
 * layout manager, a divider and an AppendixAdapter built over the provisionals list. When a cover
 * is tapped, the adapter looks up the matching catalog off the main thread. If all of its files
 * are on disk, it starts SpreadActivity. Otherwise it passes the item to activity.open.
 */
package com.velrotor.reader.ui.kioskcontent

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.utilities.DateHelper
import com.velrotor.reader.utilities.android.SystemUtil
import com.velrotor.reader.base.utils.extensions.inflate
import com.velrotor.reader.base.utils.load
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.view.DividerItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppendixCardHelper(private val activity: BaseActivity, private val provisionals: List<ProvisionalItem>?) {

    /**
     * Created once per helper and reused by each setupCardView call.
     */
    private val layoutManager: LinearLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

    fun setupCardView(holder: AppendixCardViewHolder) {
        holder.appendixRecyclerView.layoutManager = layoutManager
        holder.appendixRecyclerView.addItemDecoration(DividerItemDecoration(Application.getAppContext(), RecyclerView.HORIZONTAL))
        holder.appendixRecyclerView.adapter = AppendixAdapter()
    }

    /**
     * Inner class, so it reads the helper's provisionals list and activity directly.
     */
    inner class AppendixAdapter : RecyclerView.Adapter<AppendixAdapter.ViewHolder>() {

        init {
            // Stable ids tell RecyclerView that the id from getItemId names the same issue across
            // data changes, so it can keep item views matched to their items.
            setHasStableIds(true)
        }

        private fun getOnClickListener(provisional: ProvisionalItem?): View.OnClickListener {
            return object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Guards the nullable parameter. The binding code only ever passes a non-null
                    // item.
                    if (provisional == null) return
                    // The spinner is switched on before the lookup starts, and nothing in this
                    // listener switches it off again.
                    activity.setSpinnerState(true)
                    GlobalScope.launch(Dispatchers.Main) {
                        // Open the catalog directly when all its files are present, otherwise let the activity handle it
                        val pair = withContext(Dispatchers.Default) {
                            // This lookup runs on Dispatchers.Default so the database read happens
                            // off the main thread. The result comes back as a pair to the Main
                            // coroutine.
                            val catalog = DatabaseHelper.getDatabaseHelper().getCatalog(provisional.customer, provisional.catalog)
                            // A catalog that isn't found counts the same as one with missing files
                            // and leads to the else branch.
                            val checkAllFilesExists = catalog != null && catalog.checkAllFilesExist()
                            Pair(checkAllFilesExists, catalog)
                        }
                        val checkAllFilesExists = pair.first
                        // The cast restores the nullable Catalog type of the pair's second value.
                        val catalog = pair.second as Catalog?
                        if (checkAllFilesExists) {
                            val intent = Intent(activity, SpreadActivity::class.java)
                            // If a SpreadActivity is already in the task, REORDER_TO_FRONT brings
                            // that instance forward instead of stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            intent.putExtra("com.velrotor.reader.catalog", catalog)
                            intent.putExtra("com.velrotor.reader.provisional", provisional)
                            activity.startActivity(intent)
                            // The current activity is finished after the launch only when
                            // SystemUtil.isBelowLargeHeap() returns true.
                            if (SystemUtil.isBelowLargeHeap()) {
                                activity.finish()
                            }
                        } else {
                            // Fallback for any item whose catalog is missing or incomplete,
                            // handled by the activity with fixed arguments null, false and 0.
                            activity.open(provisional, null, false, 0)
                        }
                    }
                }
            }
        }

        /**
         * A null list gives 0 items. RecyclerView then never calls getItemId or onBindViewHolder,
         * so the !! reads below are not reached with null.
         */
        override fun getItemCount() = provisionals?.size ?: 0

        override fun getItemId(position: Int): Long {
            val provisional = provisionals!![position]
            // The id is derived from the customer and catalog values together. Two entries with
            // the same pair therefore share an id.
            return (provisional.customer + provisional.catalog).hashCode().toLong()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val provisional = provisionals!![position]
            val largestFrontPage = provisional.largestFrontPage
            // Items without a largest front page get no image, click listener, title or date set
            // during binding.
            if (largestFrontPage != null) {
                holder.imageView.load(largestFrontPage.url, largestFrontPage.width, largestFrontPage.height)
                holder.imageView.setOnClickListener(getOnClickListener(provisional))
                holder.titleTextView.text = provisional.titleWithNoDate
                // The publication date is reformatted using the pattern from the cover_card_date
                // string resource.
                holder.dateTextView.text = DateHelper.convertYYYYMMDD2Format(provisional.publicationDate, Application.getVR().getString(R.string.cover_card_date))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = parent.inflate(R.layout.appendix_item_layout)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: AspectImageView = itemView.findViewById(R.id.front_page_image)
            val titleTextView: TextView = itemView.findViewById(R.id.appendix_text)
            val dateTextView: TextView = itemView.findViewById(R.id.appendix_date)
        }

    }

}
