/*
 * Binds search hits to list rows: getView reuses or inflates a row, then fills in the title with
 * HTML stripped, an optional date, the page number and a snippet. createSnippet picks where a
 * query word occurs. getSnippetAroundSearchQuery cuts a window of configured size around that
 * spot. cleanSnippet drops the leading partial word and wraps the hit in bold tags before
 * Html.fromHtml renders the text. The query and catalog ID can change and are read on every
 * getView, so a change only affects rows bound after it.
 */
package com.velrotor.reader.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.StringHelper;

import java.util.List;

public class SearchResultAdapter<T extends Article> extends ArrayAdapter<T> {
	
	private static final String TAG = SearchResultAdapter.class.toString();

	private final LayoutInflater inflater;
	/**
	 * createSnippet splits this on single spaces, so it must be non-null before any row is bound.
	 */
	private String query;
	/**
	 * While this is null, each row shows its article's date; once setCatalogID sets it, the date
	 * view is hidden.
	 */
	private CatalogID catalogID;
	
	public SearchResultAdapter(Context context, int textViewResourceId, List<T> objects, String query) {
		super(context, textViewResourceId, objects);
		
		this.query = query;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// A reused row keeps its old contents, so every view below is set again on each bind.
		if (view == null) {
			view = inflater.inflate(R.layout.search_article_item, null);
		}
        
        T article = getItem(position);
       
        Context context = getContext();
        
        if(article != null) {

        	/*
        	 * Setup title
        	 */
    		TextView articleTitle = (TextView) view.findViewById(R.id.search_article_title);
    		articleTitle.setText(StringHelper.stripHtml(article.getTitle()));
    		
    		/*
        	 * Setup date
        	 */
    		TextView date = (TextView) view.findViewById(R.id.search_articles_date);    		
    		if(catalogID == null) {
    			date.setVisibility(View.VISIBLE);    			
        		final String articleDate = context.getString(R.string.article_date);
        		final String dateString = DateHelper.convertYYYYMMDD2Format(article.getCatalogID().getPublished(), articleDate );
        		date.setText(dateString);
    		}
    		else {
    			date.setVisibility(View.GONE);
    		}
    		

    		/*
    		 * Setup Snippet
    		 */
    		Spanned snippet = createSnippet(article);
    		
        	TextView articlePage = (TextView) view.findViewById(R.id.search_article_page);
        	articlePage.setVisibility(View.VISIBLE);
    		articlePage.setText(context.getString(R.string.page, article.getPage()));

        	TextView articleSnippet = (TextView) view.findViewById(R.id.search_article_snippet);
        	articleSnippet.setText(snippet);
            articleSnippet.setVisibility(View.VISIBLE);
        }
		
		return view;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}
	
	public void setCatalogID(CatalogID catalogID) {
		this.catalogID = catalogID;
	}

	private Spanned createSnippet(T article) {
		
		Spanned snippet = null;
		// Splitting "a  b" on single spaces yields an empty word, and indexOf of an empty string
		// is 0, so that word counts as a hit at position 0.
		String[] temp = query.split(" ");
		
		boolean didNotFindSnippet = true;
		int index;
		for(String queryWord : temp) {
			
			//Try looking for the word in the blurb..
			index = article.getBlurb().indexOf(queryWord);
			if(index != -1) {
				snippet = getSnippetAroundSearchQuery(article.getBlurb(), queryWord, index);
				didNotFindSnippet = false;
			}
			else {
				
				//Try looking for the word in the content..
				index = article.getContent().indexOf(queryWord);
				if(index != -1) {
					snippet = getSnippetAroundSearchQuery(article.getContent(), queryWord, index);	
					didNotFindSnippet = false;
				}
			}
		}
		
		// This is built even when a word was found, but it is used only as the fallback; its
		// length shows whether the blurb gave any text.
		Spanned blurb = getSnippetAroundSearchQuery(article.getBlurb(), query, 0);		
		
		/*
		 * The snippet comes from the last query word that was found, in the blurb or else in the content.
		 * If no word was found, fall back to the start of the blurb, or the start of the content
		 * when the blurb is empty.
		 */
		
		if(didNotFindSnippet && blurb.length() > 0) {
			snippet = blurb;
		}
		else if(didNotFindSnippet) {
			snippet = getSnippetAroundSearchQuery(article.getContent(), query, 0);
		}
		
		return snippet;
	}
	
	private Spanned getSnippetAroundSearchQuery(String text, String query, int index) {

		Resources resources = getContext().getResources();
		int snippetMaxSize = resources.getInteger(R.integer.snippet_max_size);
				
		// This centres the window on the hit and clamps it to the text. With a max size of 100 and
		// a hit at 250, the window is 200 to 300 and the hit moves to 50. A hit at 30 gives a
		// window of 0 to 100 and stays at 30.
		int startIndex = index - (snippetMaxSize / 2);
		startIndex = startIndex < 0 ? 0 : startIndex;
		int endIndex = startIndex + snippetMaxSize;
		if (endIndex >= text.length()) {
			endIndex = text.length() - 1;
		}
		// For empty text this makes an empty window instead of letting substring throw.
		if (endIndex < startIndex) {
			endIndex = startIndex;
		}

		// The hit position is moved to count from the start of the window, which is what
		// cleanSnippet expects.
		index = index - startIndex;

		// Makes the snippet
		String rawSnipppet = text.substring(startIndex, endIndex);
		
		
		String snippet = cleanSnippet(rawSnipppet, query, index);
		
		return Html.fromHtml(snippet);
	}
	
	// Cleans the snippet - drops the partial word before the first space and marks the hit bold
	private String cleanSnippet(String text, String query, int index) {
		// Empty text, or text starting with a tag, is returned as is, with no ellipsis and no
		// bold.
		if (text.length() == 0 || text.charAt(0) == '<') {
			return text;
		}
		
		StringBuilder snippet = new StringBuilder();
		boolean foundSpace = false;
		// A hit at position 0 keeps every character from the start; otherwise an ellipsis marks
		// the cut.
		if (index == 0) {
			foundSpace = true;
		}
		else {
			snippet.append("...");
		}
		
		char c;
		// Characters before the first space are skipped. For example, the text "lo world here"
		// with a hit at 3 and the query "world" gives "... <b>world</b> here".
		for (int i = 0; i < text.length(); i++) {
			c = text.charAt(i);

			if (!foundSpace && c == ' ') {
				foundSpace = true;
			}
			// Mark the search hit bold
			else if (i == index) {
				snippet.append("<b>");
			}
			else if (i == index + query.length()) {
				snippet.append("</b>");
			}

			if (foundSpace) {
				snippet.append(c);
			}
		}
		return snippet.toString();
	}
}
