package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ImageRSSListAdapter;
import com.velrotor.reader.model.content.RSSImageItem;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list fragment showing RSS image items.
 * <p>
 * Each time the fragment resumes, a background thread loads the items, which are then used to populate the list
 * and the adapter is notified that the dataset changed.
 * </p>
 * <p>
 * The URL is taken from the rss_url inflation attribute, else from the intent extra with key
 * com.velrotor.reader.url, else from the resource R.string.url_full_rss.
 * </p>
 */
public class ImageListFragment extends ListFragment {

	private static final String TAG = ImageListFragment.class.toString();
	
	/**
     * The URL of the RSS feed.
     */
	protected String url;

    protected ImageRSSListAdapter adapter;
    
    /**
     * Set to null in onPause before the interrupt, so it is non-null only between onResume and
     * onPause.
     */
    protected Thread loadRssThread;

    /**
     * A Handler used to place work onto the UI thread.
     */
    protected final Handler handler = new Handler();

    /**
     * The adapter wraps this exact list, so it is changed in place on the UI thread and never
     * replaced.
     */
    protected final List<RSSImageItem> items = new ArrayList<RSSImageItem>();
	
	protected List<RSSImageItem> allItems = new ArrayList<RSSImageItem>();

    protected Context context;
    
    private ImageRSSListFragmentDelegate imageRSSListFragmentDelegate;

    protected int itemLayout = 0;
    
    protected int selectedPosition = 0;

    @Override
    public void onInflate(final Activity activity, final AttributeSet attrs, final Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // URL order: inflation attribute, then intent extra, then string resource. An empty string
        // counts as absent.
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.RSSListFragmentArguments);
        String fragmentArgumentURL = (String) a.getText(R.styleable.RSSListFragmentArguments_rss_url);
        if ((fragmentArgumentURL != null) && (!("".equals(fragmentArgumentURL)))) {
            url = fragmentArgumentURL;
        }
        a.recycle();

        // We try to extract the RSS url from the Intent if we haven't found it already.
        if (url == null) {
            final String intentURL = activity.getIntent().getStringExtra("com.velrotor.reader.url");
            if ((intentURL != null) && (!("".equals(intentURL)))) {
                url = intentURL;
            }
        }

        // If we still don't have an URL, we use the URL from resource.
        if (url == null) {
            url = activity.getString(R.string.url_full_rss);
        }
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set the context for the fragment.
        context = getActivity().getApplicationContext();

        adapter = new ImageRSSListAdapter(getActivity(), 1, items);
        adapter.setItemLayout(itemLayout);
        setListAdapter(adapter);
        
        // A transparent cache colour hint keeps rows from drawing a solid background while the
        // list scrolls.
        getListView().setCacheColorHint(getResources().getColor(android.R.color.transparent));
    }    

    @Override
    public void onPause() {
        super.onPause();

        // If thread is not null, make it null and interrupt it.
        if (loadRssThread != null) {
            final Thread runner = loadRssThread;
            loadRssThread = null;
            runner.interrupt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The spinner is turned off in the task update() posts. A failed load still posts an empty
        // list, so the spinner always stops.
        setSpinnerState(true);

        createLoadRssThread();

        // Start thread.
        loadRssThread.start();
    }
    
    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
    	// The delegate must be set before the first click.
    	imageRSSListFragmentDelegate.showDetails(adapter.getItem(position));
    }


    protected void createLoadRssThread() {
        // Instantiate the loadRss thread, which should load and display the feed.
        loadRssThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<? extends RSSImageItem> temp = Collections.emptyList();
                // Try to fetch the items -- if we have a problem (exception),
                // we keep the list empty.
                try {
                    // Only IOException is caught. The list then stays empty but update() still
                    // runs.
                    temp = RSSImageItem.getRSSItems(context);
                } catch (IOException e) {
                    L.d(TAG, "error");
                }
                // We send an update event with the list of items (either the full list or an empty list)
                update(temp);
            }
        });
    }


    /**
     * Insert the items in <code>updatedItems</code> to the backing list of the
     * <code>ListView</code> and show them.
     * 
     * @param updatedItems
     *            The items to be shown.
     */
    protected void update(final List<? extends RSSImageItem> updatedItems) {

        // Posted so the list and the adapter change only on the thread that created the handler,
        // the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {

                items.clear();
                items.addAll(updatedItems);

                adapter.notifyDataSetChanged();

                setSpinnerState(false);

            }
        });
    }

    /* ********** Helper methods ********** */

    /**
     * Helper method setting the state of the progress bar spinner in the parent activity.
     * 
     * @param state
     *            <code>true</code> sets the spinner state to progress, <code>false</code> to normal.
     */
    protected void setSpinnerState(final boolean state) {
        // The spinner lives in the host and only an AbstractServerActivity host shows it.
        if (getActivity() != null && getActivity() instanceof AbstractServerActivity) {
            ((AbstractServerActivity) getActivity()).setSpinnerState(state);
        }
    }

    /**
     * If the adapter does not exist yet, onActivityCreated applies the stored value.
     */
    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;

        if (adapter != null) {
        	adapter.setItemLayout(itemLayout);
        }
    }

    public void updateList() {
    }

	public void setImageRSSListFragmentDelegate(final ImageRSSListFragmentDelegate imageRSSListFragmentDelegate) {
		this.imageRSSListFragmentDelegate = imageRSSListFragmentDelegate;
	}
}
