/*
 * Builds a sectioned list of a catalog's articles, with a header row for each category or section
 * followed by that part's articles. The constructor loads parts and articles from the database and
 * groups the articles by page into one ArrayAdapter per part, keyed by the part's first page.
 * Every position method walks the parts in order over that grouping. Article rows can start a
 * DownloadImageTask that fills per-position image state and redraws the row if it is still on
 * screen. ArticleFilter swaps the grouping for a matching subset of an unfiltered copy and clears
 * the image state.
 */
package com.velrotor.reader.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.model.content.PaperPart;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.PinnedSectionListView;
import com.velrotor.reader.view.images.BitmapHelper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ArticlesViewAdapter extends BaseAdapter implements Filterable, PinnedSectionListView.PinnedSectionListAdapter {
    private static final String TAG = ArticlesViewAdapter.class.toString();

    public static final int MAXIMUM_NUMBER_OF_RUNNING_THREADS = 2;
    /**
     * These three values are what getItemViewType returns and what getViewTypeCount's 3 counts;
     * TYPE_NULL is for a position past every header and article row.
     */
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_ARTICLE = 1;
    public static final int TYPE_NULL = 2;

    /**
     * Thumbnail edge in pixels, four times the small text size, used for the placeholder and for
     * scaled page or article bitmaps.
     */
    private final int imageSize;

    private final boolean supportPageImages;
    private final boolean supportArticleImages;

    private final SelectedArticle selectedArticle;
    /**
     * Current grouping, possibly filtered, keyed by each part's first page; getCount, getItem and
     * getItemViewType all read it.
     */
    private final Map<Integer, ArrayAdapter<Article>> articles;
    /**
     * Unfiltered copy taken after grouping; the map is new but shares the same ArrayAdapter
     * instances, and ArticleFilter reads it so that clearing articles loses nothing.
     */
    private final Map<Integer, ArrayAdapter<Article>> staticArticles;
    /**
     * Header rows in list order, either categories or sections; never empty after the constructor
     * because a fallback part is added when the database returns none.
     */
    private final ArrayAdapter<? extends PaperPart> paperParts;

    private ArticleFilter articleFilter = null;
    private final LayoutInflater inflater;
    private final Resources resources;
    private final Context context;

    private final Storage storage;
    private final boolean debug;

    private final Bitmap greyHolderImage;

    /**
     * The four image-state collections below are keyed by flat list position, not by article:
     * running marks a task in flight, hasCheckedForImage marks that a task was started, and
     * hasImage records whether the last finished task produced a bitmap.
     */
    private final SparseBooleanArray running = new SparseBooleanArray();
    private final SparseBooleanArray hasImage = new SparseBooleanArray();
    private final SparseBooleanArray hasCheckedForImage = new SparseBooleanArray();
    /**
     * Soft references let the garbage collector reclaim thumbnails; loadArticleThumbnail restarts
     * the task when a reference comes back empty.
     */
    private final SparseArray<SoftReference<Bitmap>> cachedBitmaps = new SparseArray<SoftReference<Bitmap>>();

    /**
     * Loaded lazily by findArticleViewColor from the catalog of the first article it colors.
     */
    private List<Section> sectionList = null;
    private final int snippetMaxSize;
    private Typeface tf = null;

    private final ListView listView;

    /**
     * Callback that tells getView which position to paint with the selection color.
     */
    public interface SelectedArticle{
        public int getSelectedPosition();
    }

    public ArticlesViewAdapter(ListView listView, SelectedArticle selectableArticle, Context context, CatalogID catalog) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listView = listView;
        this.selectedArticle = selectableArticle;
        this.resources = context.getResources();
        this.debug = resources.getBoolean(R.bool.debug);

        this.supportArticleImages = resources.getBoolean(R.bool.article_support_article_images_in_list);
        this.supportPageImages = resources.getBoolean(R.bool.article_support_page_images);

        // An empty font path leaves tf null, and setTypeFace then does nothing.
        final String fontPath = context.getString(R.string.custom_font);
        if (fontPath.length() > 0) {
            tf = Typeface.createFromAsset(context.getAssets(), fontPath);
        }

        this.snippetMaxSize = context.getResources().getInteger(R.integer.snippet_max_size);
        this.storage = Storage.getStorage(context);

        final DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(context);
        final List<Article> articleList = dbHelper.getArticles(catalog, null);

        this.articles = new HashMap<Integer, ArrayAdapter<Article>>();
        // The resource flag chooses whether the headers are categories or sections; the grouping
        // below works the same for both through PaperPart.
        if(context.getResources().getBoolean(R.bool.article_use_category_in_list)) {
            final List<Category> categoryList = dbHelper.getCategories(catalog, null);
            final ArrayAdapter<Category> categories = new ArrayAdapter<Category>(context, R.layout.articles_view_category, categoryList);
            paperParts = categories;
            // Fallback category covering pages 1 to the catalog's page count, so the grouping loop
            // always has a part at index 0.
            if (categories.getCount() == 0) {
                categories.add(new Category(catalog, 1, catalog.getPages(), "", "", -1));
            }
        }else{
            final List<Section> sectionList = dbHelper.getSections(catalog);
            final ArrayAdapter<Section> sections = new ArrayAdapter<Section>(context, R.layout.articles_view_category, sectionList);
            paperParts = sections;
            // Same fallback for sections, named after the catalog title.
            if (sections.getCount() == 0) {
                sections.add(new Section(catalog, 1, catalog.getPages(), 0, 0, catalog.getTitle()));
            }
        }

        // The grouping walks the parts only forward, so an article whose page is below the current
        // part's first page still lands in the current part.
        int category = 0;
        PaperPart paperPart = paperParts.getItem(category);

        ArrayAdapter<Article> partOfArticles = new ArrayAdapter<Article>(context, R.layout.articles_view_article);

        for( Article a : articleList) {
            // An article stays in the current group when its page is within the part's last page
            // or no later part exists, so the final part collects all trailing pages. Parts 1-4
            // and 5-8 with articles on pages 2, 3, 6 and 10 give {1: [2, 3], 5: [6, 10]}.
            if( a.getPage() <= paperPart.getLast() || category + 1 >= paperParts.getCount() ) {
                partOfArticles.add(a);
                continue;
            }
            // The finished group is stored under its part's first page even if it is empty. The
            // loop below then skips parts that end before the article's page, and those skipped
            // parts get no entry, so getArticleCount returns 0 for them.
            this.articles.put(paperPart.getFirst(), partOfArticles);
            paperPart = paperParts.getItem(++category);
            while (a.getPage() > paperPart.getLast() && category + 1 < paperParts.getCount()) {
                paperPart = paperParts.getItem(++category);
            }
            partOfArticles = new ArrayAdapter<Article>(context, R.layout.articles_view_article);
            partOfArticles.add(a);
        }

        // Stores the last group; with no articles at all, this gives the first part an empty
        // adapter.
        if (paperParts.getCount() > category) {
            this.articles.put(paperPart.getFirst(), partOfArticles);
        }

        this.staticArticles = new HashMap<Integer, ArrayAdapter<Article>>(this.articles);

        this.imageSize = resources.getDimensionPixelSize(R.dimen.text_size_small) * 4;
        // Transparent ALPHA_8 placeholder of imageSize square, shown while a real thumbnail loads
        // and used for articles that are not first on their page.
        this.greyHolderImage = BitmapHelper.createColoredBitmap(context,
                imageSize,
                imageSize,
                resources.getColor(android.R.color.transparent),
                Bitmap.Config.ALPHA_8);
    }

    @Override
    public int getCount() {
        // One row per header plus every article in the current grouping; after filtering, headers
        // without matches still count as rows.
        int count = paperParts.getCount();

        for (ArrayAdapter<Article> entry : articles.values()) {
            count += entry.getCount();
        }

        return count;
    }

    @Override
    public boolean hasStableIds() {
        // Ids count as stable only when no thumbnails are loaded.
        return !supportArticleImages & !supportPageImages;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only article rows can be clicked; header rows and TYPE_NULL rows are disabled, which is why
     * areAllItemsEnabled returns false.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ARTICLE;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Maps each header's position plus one to the part's name, so keys start at 1. A first part
     * with 3 articles and a second with 2 give {1: first, 5: second}, computed from the current,
     * possibly filtered, grouping.
     */
    public Map<Integer, String> getParts() {
        final Map<Integer, String> result = new TreeMap<Integer, String>();

        int position = 1;
        for (int i = 0; i < paperParts.getCount(); i++) {
            final PaperPart paperPart = paperParts.getItem(i);

            result.put(position, paperPart.getName());
            position += getArticleCount(paperPart) + 1;
        }

        return result;
    }

    /**
     * Parts with no group in the map, such as skipped or filtered-out parts, count as 0 articles.
     */
    private int getArticleCount(PaperPart paperPart) {
        final ArrayAdapter<Article> articleArrayAdapter = articles.get(paperPart.getFirst());
        return articleArrayAdapter != null ? articleArrayAdapter.getCount() : 0;
    }

    public int getPartCount() {
        return paperParts.getCount();
    }

    @Override
    public Object getItem(int position) {

        // Walks header by header, then article by article, counting flat positions; returns null
        // for a position past the end.
        for (int i = 0, currentPosition = 0; i < paperParts.getCount(); i++) {
            if(currentPosition == position) {
                return paperParts.getItem(i);
            }

            final PaperPart paperPart = paperParts.getItem(i);
            currentPosition++;
            final ArrayAdapter<Article> articleList = articles.get(paperPart.getFirst());
            for(int j = 0; articleList != null && j < articleList.getCount(); j++) {
                if(currentPosition == position) {
                    return articleList.getItem(j);
                }
                currentPosition++;
            }
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same walk as getItem but checks a whole group as a range. A first part with 2
        // articles gives 0 for the category, 1 and 2 for articles, and 3 for the next header.
        for(int i = 0, currentPosition = 0; i < paperParts.getCount(); i++ ) {
            if(currentPosition == position) {
                return TYPE_CATEGORY;
            }

            final PaperPart item = paperParts.getItem(i);
            currentPosition++;
            final ArrayAdapter<Article> articleList = articles.get(item.getFirst());

            if(articleList != null && currentPosition <= position && position < articleList.getCount() + currentPosition) {
                return TYPE_ARTICLE;
            }

            if(articleList != null) {
                currentPosition += articleList.getCount();
            }
        }

        return TYPE_NULL;
    }

    /**
     * Returns the first part whose page range holds the article's page, or null; trailing articles
     * grouped into the last part beyond its last page get null here.
     */
    public PaperPart getPaperPart(Article article) {

        for (int i = 0; i < paperParts.getCount(); i++) {
            PaperPart paperPart = paperParts.getItem(i);
            if (paperPart.getFirst() <= article.getPage() && article.getPage() <= paperPart.getLast()) {
                return paperPart;
            }
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        final boolean isPinned = isItemViewTypePinned(type);

        // Recycling a header view assumes ListView only hands back a convertView of the same view
        // type, so the tag is an ArticleHolder with only title set.
        if (type == TYPE_CATEGORY) {
            final ArticleHolder holder;
            if(view == null) {
                view = inflater.inflate(R.layout.articles_view_category, parent, false);
                holder = new ArticleHolder();
                view.setTag(holder);
                holder.title = (TextView) view.findViewById(R.id.artciles_list_header_title);
                setTypeFace(holder.title);
            }else{
                holder = (ArticleHolder) view.getTag();
            }
            final PaperPart paperPart = (PaperPart) getItem(position);
            // A category row gets the default section background and then its own color when it
            // has one; section rows keep whatever background the recycled view already had.
            if( paperPart instanceof Category ) {
                view.setBackgroundColor(resources.getColor(R.color.article_list_section_background));
                Integer color = ((Category) paperPart).getColor();
                if( color != null ) {
                    view.setBackgroundColor(color);
                }
            }
            // The header text is formatted from the part's name and first page.
            holder.title.setText(context.getString(R.string.section_title,paperPart.getName(), paperPart.getFirst()));
        }else if(type == TYPE_ARTICLE){
            if (view == null) {
                view = createArticleView(parent);
            }
            final ArticleHolder holder = (ArticleHolder) view.getTag();
            final Article article = (Article) getItem(position);
            // Resetting first clears the recycled row's previous text, color and image state
            // before the new article's content is filled in.
            resetArticleView(view, holder, position, article);
            setArticleText(holder, article);
            if (supportArticleImages || supportPageImages) {
                loadArticleThumbnail(position, holder, article);
            }
        }else if(type == TYPE_NULL){
            if (view == null) {
                view = createArticleView(parent);
            }
            final ArticleHolder holder = (ArticleHolder) view.getTag();
            resetArticleView(view, holder, position, null);
        }

        // The selection highlight is applied last so it replaces the background set earlier in
        // getView.
        if( position == selectedArticle.getSelectedPosition() ) {
            view.setBackgroundColor(getSelectedColor(position));
        }
        return view;
    }

    /**
     * Starts from the default selected color. For an article in a category with a non-empty colors
     * list, it uses the first comma-separated entry prefixed with '#', so "ff0000,00ff00" yields
     * #ff0000.
     */
    public int getSelectedColor(int position) {
        int color = resources.getColor(R.color.selected_article);
        if(getItem(position) instanceof Article) {
            Article selectedArticle = (Article) getItem(position);

            PaperPart paperPart = getPaperPart(selectedArticle);
            if(paperPart instanceof Category) {
                String colors = ((Category)paperPart).getColors();
                if( colors != null && colors.length() > 0) {
                    String[] colorStrings = colors.split(",");

                    color = Color.parseColor("#"+colorStrings[0]);
                }
            }
        }
        return color;
    }

    /**
     * The title is hidden when it is empty once HTML is stripped. The snippet is the stripped
     * content cut to snippetMaxSize characters, with the ellipsis string added only when cut: a
     * limit of 100 and 250 characters of content give the first 100 plus the ellipsis.
     */
    private void setArticleText(ArticleHolder holder, Article article) {

        final String title = StringHelper.stripHtml(article.getTitle());
        if(title != null && title.length() > 0) {
            holder.title.setText(title);
            holder.title.setVisibility(View.VISIBLE);
        }else{
            holder.title.setVisibility(View.GONE);
        }

        final String content = StringHelper.stripHtml(article.getContent());
        String text = content.substring(0, Math.min(snippetMaxSize, content.length()));

        if( content.length() > snippetMaxSize ) {
            text += context.getString(R.string.dotdotdot);
        }

        holder.snip.setText(text);
    }

    private void resetArticleView(final View view, final ArticleHolder holder, final int position, final Article article) {
        final int sectionColor = findArticleViewColor(article);
        view.setBackgroundColor(sectionColor);
        // A position already known to have an image keeps its thumbnail visible, so
        // loadArticleThumbnail can redraw it without the row hiding and reshowing it.
        if (!hasImage.get(position)) {
            holder.imageThumb.setImageBitmap(null);
            holder.imageThumb.setVisibility(View.GONE);
        }
        holder.title.setText(context.getString(R.string.no_articles));
        holder.snip.setText(null);
        holder.imageDrawn = false;
        holder.position = position;
    }

    /**
     * Matches the article's section name against section_name_colors; a match at index i picks
     * entry i of section_list_item_colors. A null article, an empty name array, no section on the
     * page or no name match falls back to un_selected_article.
     */
    private int findArticleViewColor(Article article) {
        if (article != null) {
            final String[] sectionNames = context.getResources().getStringArray(R.array.section_name_colors);
            if (sectionNames.length > 0) {
                if (sectionList == null) {
                    final DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(context);
                    sectionList = dbHelper.getSections(article.getCatalogID());
                }

                final Section section = Section.findSectionInPage(sectionList, article.getPage());
                if (section != null) {
                    for (int i = 0; i < sectionNames.length; i++) {
                        if (section.getName().equals(sectionNames[i])) {
                            return ResourcesUtilities.getArrayColorResourceId(context, R.array.section_list_item_colors, i);
                        }
                    }
                }
            }
        }

        return resources.getColor(R.color.un_selected_article);
    }

    /**
     * The holder is stored as the view's tag; getView and DownloadImageTask.updateView both read
     * it back from there.
     */
    private View createArticleView(final ViewGroup parent) {
        final View view = inflater.inflate(R.layout.articles_view_article, parent, false);
        final ArticleHolder holder = new ArticleHolder();
        holder.title = (TextView) view.findViewById(R.id.articles_list_complex_title);
        holder.snip = (TextView) view.findViewById(R.id.articles_list_complex_subtitle);
        holder.imageThumb = (ImageView) view.findViewById(R.id.article_image_thumb);

        setTypeFace(holder.title);
        setTypeFace(holder.snip);

        view.setTag(holder);
        return view;
    }

    /**
     * Switches the font family while keeping the view's current style, such as bold or italic.
     */
    private void setTypeFace(TextView tv) {
        if (tf != null) {
            Typeface oldTf = tv.getTypeface();
            tv.setTypeface(tf, oldTf.getStyle());
        }
    }

    /**
     * Flags are set before the task runs, so a getView for this position while it is pending does
     * not start a second task; THREAD_POOL_EXECUTOR lets several thumbnails load in parallel.
     */
    private void addRunnableToQueue(Article article, int position) {
        final DownloadImageTask dImageTask = new DownloadImageTask(this, article, position);
        hasCheckedForImage.put(position, true);
        running.put(position, true);
        dImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean taskNotRunning(int position) {
        return !running.get(position);
    }

    private boolean imageLoaded(int position) {
        return cachedBitmaps.get(position) != null && cachedBitmaps.get(position).get() != null;
    }

    private boolean hasImage(int position) {
        return hasImage.get(position);
    }

    /**
     * On the first visit to a position, a task is started. Once a task has finished with an image,
     * the placeholder is shown and then the cached bitmap if its soft reference still holds. If
     * the bitmap was reclaimed and no task is running, the flags and cache entry are cleared and a
     * new task is started. A finished task with no image leaves the thumbnail hidden.
     */
    private void loadArticleThumbnail(final int position, final ArticleHolder holder, final Article article) {

        if (!hasCheckedForImage.get(position) && taskNotRunning(position)) {
            addRunnableToQueue(article, position);
        } else if (hasImage(position)) {
            holder.imageThumb.setVisibility(View.VISIBLE);
            holder.imageThumb.setImageBitmap(greyHolderImage);
            if (imageLoaded(position)) {
                holder.imageThumb.setImageBitmap(cachedBitmaps.get(position).get());
            } else if (taskNotRunning(position)) {
                running.delete(position);
                hasCheckedForImage.delete(position);
                cachedBitmaps.remove(position);
                addRunnableToQueue(article, position);
            }
        }
    }

    /**
     * Walks every article row in list order and returns true when the article's page is greater
     * than the page of the article row before it, meaning it is the first article on its page.
     * Pages 3, 3, 5 give true, false, true; previousArticlePage starts at 0, so the first article
     * passes for any page of 1 or more.
     */
    private boolean shouldShowPageImage(Article article)
    {
        int previousArticlePage = 0;
        for(int i = 0; i < getCount(); i++) {
            final Object o = getItem(i);
            if (o instanceof Article) {
                final Article a = (Article) o;
                if (a.equals(article) && article.getPage() > previousArticlePage) {
                    return true;
                }
                previousArticlePage = a.getPage();
            }
        }
        return false;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_CATEGORY;
    }

    @Override
    public Filter getFilter() {
        if(articleFilter == null) {
            articleFilter = new ArticleFilter();
        }
        return articleFilter;
    }

    /**
     * Holds the adapter through a SoftReference; when it has been cleared, doInBackground returns
     * false and onPostExecute changes nothing.
     */
    private static class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {
        private final SoftReference<ArticlesViewAdapter> articlesViewAdapterSoftReference;
        private final Article article;
        private final int position;
        private Bitmap loadedBitmap = null;

        public DownloadImageTask(ArticlesViewAdapter adapter, Article article, int position) {
            this.article = article;
            this.position = position;
            this.articlesViewAdapterSoftReference = new SoftReference<ArticlesViewAdapter>(adapter);
        }

        @Override
        public Boolean doInBackground(final Void... params) {

            final ArticlesViewAdapter articlesViewAdapter = articlesViewAdapterSoftReference.get();
            if(articlesViewAdapter == null) {
                return false;
            }

            final int imageSize = articlesViewAdapter.imageSize;
            Bitmap bitmap = null;

            // Page images take priority over article images. A non-first article on a page gets
            // greyHolderImage, which onPostExecute records as an image.
            if (articlesViewAdapter.supportPageImages) {
                if (articlesViewAdapter.shouldShowPageImage(article)) {
                    bitmap = loadPageImage(articlesViewAdapter, article, imageSize);
                } else {
                    bitmap = articlesViewAdapter.greyHolderImage;
                }
            } else if (articlesViewAdapter.supportArticleImages) {
                // An article with no images returns true with loadedBitmap null, so hasImage
                // becomes false and loadArticleThumbnail does not retry it.
                if (articleDoNotHaveArticleImage(articlesViewAdapter.context, article)) {
                    return true;
                }
                bitmap = downloadArticleImage(articlesViewAdapter, article.getImages(), imageSize);
            }

            loadedBitmap = bitmap;

            return true;
        }

        @Override
        public void onPostExecute(final Boolean result) {
            // Runs on the UI thread: it caches the bitmap, records the image flags, clears running
            // and then redraws the row.
            if ( result ) {
                final ArticlesViewAdapter articlesViewAdapter = articlesViewAdapterSoftReference.get();
                if(articlesViewAdapter != null) {
                    final boolean hasImage = loadedBitmap != null;
                    if( hasImage) {
                        articlesViewAdapter.cachedBitmaps.put(position, new SoftReference<Bitmap>(loadedBitmap));
                    }
                    articlesViewAdapter.hasImage.put(position, hasImage);
                    articlesViewAdapter.running.put(position, false);
                    updateView(articlesViewAdapter);
                }
            }
        }

        private boolean articleDoNotHaveArticleImage(final Context context, final Article article) {
            final List<Image> images = article.getImages();
            return ( images == null || images.isEmpty() );
        }

        /**
         * Uses only the first image, with the URL variant picked by screen size. Storage writes
         * and opens the local copy, and that local file is deleted when decoding yields no bitmap.
         */
        private Bitmap downloadArticleImage(ArticlesViewAdapter articlesViewAdapter, List<Image> articleImage, int imageSize) {

            final Image image = articleImage.get(0);
            final boolean isBigScreen = Screen.isBigScreen();
            final Storage storage = articlesViewAdapter.storage;
            final String imageUrl = image.getImageURL(isBigScreen);
            final String imageLocation = image.getImageLocation(articlesViewAdapter.context, imageUrl);

            final InputStream in = storage.writeFileAndLoad(imageUrl, imageLocation, articlesViewAdapter.debug);
            final Bitmap bitmap = BitmapHelper.loadScaledBitmap(in, articlesViewAdapter.context, imageSize).get();

            if (bitmap == null) {
                storage.deleteFile(imageLocation);
            }

            return bitmap;
        }

        /**
         * Picks the page image variant through Screen.getImageID and resolves online and local
         * locations from the catalog, deleting the local file when decoding yields no bitmap.
         */
        private Bitmap loadPageImage(final ArticlesViewAdapter articlesViewAdapter, final Article article, final int imageSize) {
            final int page = article.getPage();
            final CatalogID catalogID = article.getCatalogID();
            final Bitmaps imageId = Screen.getImageID(articlesViewAdapter.resources);
            final String onlineFileLocation = catalogID.getOnlineFileLocation(articlesViewAdapter.context, imageId, page);
            final String localFileLocation = catalogID.getLocalFileLocation(articlesViewAdapter.context, imageId, page);
            final Storage storage = articlesViewAdapter.storage;
            final InputStream in = storage.writeFileAndLoad(onlineFileLocation, localFileLocation, articlesViewAdapter.debug);
            final Bitmap bitmap = BitmapHelper.loadScaledBitmap(in, articlesViewAdapter.context, imageSize).get();

            if (bitmap == null) {
                storage.deleteFile(localFileLocation);
            }

            return bitmap;
        }

        /**
         * Redraws only when the position is on screen; the child index is the offset from the
         * first visible position. loadArticleThumbnail then takes its hasImage branch, or does
         * nothing when no image was found.
         */
        private void updateView(ArticlesViewAdapter adapter) {
            final ListView lv = adapter.listView;
            final int fistVisiblePosition = lv.getFirstVisiblePosition();
            final int lastVisiblePosition = lv.getLastVisiblePosition();
            if (fistVisiblePosition <= position && position <= lastVisiblePosition) {
                final View view = lv.getChildAt(position - fistVisiblePosition);
                final ArticleHolder tag = (ArticleHolder) view.getTag();
                adapter.loadArticleThumbnail(position, tag, article);
            }
        }
    }

    /**
     * Row view cache kept in each view's tag; resetArticleView writes position and imageDrawn.
     */
    private static class ArticleHolder {

        public int position = -1;

        public boolean imageDrawn;

        public ImageView imageThumb;

        public TextView title;

        public TextView snip;
    }

    /**
     * Under Filter, performFiltering runs on a worker thread and publishResults on the UI thread.
     */
    private class ArticleFilter extends Filter {
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();

            // An empty or null constraint returns the unfiltered map itself, which restores every
            // group.
            if(constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    results.values = staticArticles;
                    results.count = staticArticles.size();
                }
                return results;
            }

            // Matches are case-insensitive substrings, in the default locale, of the title, blurb
            // or content. Groups without a match are left out, so their headers still show with
            // zero articles.
            final Map<Integer, ArrayAdapter<Article>> newArticlesList = new HashMap<Integer, ArrayAdapter<Article>>();
            Set<Integer> keySet = staticArticles.keySet();

            for(Integer sectionNumber: keySet) {

                final ArrayAdapter<Article> articleAdapter = staticArticles.get(sectionNumber);
                List<Article> newArticleList = null;

                for (int i = 0; i < articleAdapter.getCount(); i++) {
                    final Article article = articleAdapter.getItem(i);
                    final Locale defaultLocale = Locale.getDefault();

                    if (article.getTitle().toLowerCase(defaultLocale).contains(constraint.toString().toLowerCase(defaultLocale))
                            || article.getBlurb().toLowerCase(defaultLocale).contains(constraint.toString().toLowerCase(defaultLocale))
                            || article.getContent().toLowerCase(defaultLocale).contains(constraint.toString().toLowerCase(defaultLocale)) ) {
                        if(newArticleList == null) {
                            newArticleList = new ArrayList<Article>();
                        }
                        newArticleList.add(article);
                    }
                }

                if(newArticleList != null) {
                    newArticlesList.put(sectionNumber, new ArrayAdapter<Article>(context, R.layout.articles_view_article, newArticleList));
                }
            }

            results.values = newArticlesList;
            results.count = newArticlesList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The current map's contents are replaced in place. All image state is cleared because
            // flat positions shift when groups change.
            articles.clear();
            articles.putAll((Map<Integer, ArrayAdapter<Article>>) results.values);
            hasImage.clear();
            hasCheckedForImage.clear();
            cachedBitmaps.clear();
            running.clear();

            // The count is the number of groups with matches; zero groups invalidates the data set
            // instead of just announcing a change.
            if(results.count > 0) {
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
        }
    }
}
