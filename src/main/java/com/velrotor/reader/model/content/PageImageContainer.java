/*
 * Holds what a page bar shows for one or two catalog pages: the page numbers, their resource ids,
 * and paper parts keyed by the text view that shows their names. Bitmap locations are looked up
 * through the catalog id. updateText writes the part names and the page-number text into an
 * inflated view. setPageNumber must be called with at least one number before getTitle or
 * updateText.
 */
package com.velrotor.reader.model.content;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.Bitmaps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageImageContainer {
	
	private static final String TAG = PageImageContainer.class.toString();

	private final CatalogID catalogID;
	private int resourceId;
	private int[] pageNumber = null;
	private int[] pageResourceIds = null;
	/**
	 * Keys are TextView ids; the name of each mapped part is written into that view.
	 */
	private Map<Integer,PaperPart> paperParts = new HashMap<Integer, PaperPart>();
	private List<Integer> textResourceIds;
    
	public PageImageContainer(CatalogID catalogID) {
		this.catalogID = catalogID;
	}
	
	public String getOnlineLocation(Context context, Bitmaps filename, int pageNumber) {
		return catalogID.getOnlineFileLocation(context, filename, pageNumber);
	}

	public String getLocalLocation(Context context, Bitmaps filename, int pageNumber) {
		return catalogID.getLocalFileLocation(context, filename, pageNumber);
	}

	public String getTitle(Context context) {
		// When the page_bar_show_page_number flag is off, the title is the empty string resource.
		if (context.getResources().getBoolean(R.bool.page_bar_show_page_number)) {
			Resources res = context.getResources();
			return getPageNumberText(res);
		}
		return context.getString(R.string.empty);
	}

	private String getPageNumberText(Resources resources) {
		// Two or more numbers use the dual template with the first two, e.g. pages 4 and 5; a
		// single number uses the single template.
		if (pageNumber.length > 1) {
			return String.format(resources.getString(R.string.pages_predicator_dual), pageNumber[0], pageNumber[1]);
		} else {
			return String.format(resources.getString(R.string.pages_predicator), pageNumber[0]);
		}
	}
	
	public void updateText(View view) {
		Integer textResourceId;
		PaperPart paperPart;
		for (Integer id : paperParts.keySet()) { 
			paperPart = paperParts.get(id);
			textResourceId = id;
			updateText(view, textResourceId, paperPart);
		}
		// The page number is written last, into its fixed view, after all paper part names.
		updateText(view, R.id.page_bar_view_page_number, getPageNumberText(view.getResources()));
	}

	private void updateText(View view, Integer textResourceId, PaperPart paperPart) {
		if (textResourceId != null && paperPart != null) {
			String text = paperPart.getName(); 
			updateText(view, textResourceId.intValue(), text);
		}
	}

	private void updateText(View view, int textResourceId, String text) {
		// An id of -1 marks no view, and a view missing from the layout is skipped as well.
		if (textResourceId != -1) {
			TextView v = (TextView) view.findViewById(textResourceId);
			if (v != null) {
				v.setText(text);
			}
		}
	}

	public CatalogID getCatalogID() {
		return catalogID;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public void setPageNumber(int ...pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int[] getPageResourceIds() {
		return pageResourceIds;
	}


	public void setPageResourceIds(int ...pageResourceIds) {
		this.pageResourceIds = pageResourceIds;
	}

	public void addPaperPart(int textTitleId, PaperPart container) {
		paperParts.put(textTitleId, container);
	}

	public int[] getPageNumber() {
		return pageNumber;
	}
}
