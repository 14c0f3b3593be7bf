/*
 * Builds an HTML page for one landscape spread of an issue and shows it in a web view. The
 * customer, catalog and spread index come from the intent. A background thread reads the spread's
 * articles from the database and the root template of the issue's "spread" template set from disk,
 * then fills the template. The result is posted back to the UI thread, which hides the spinner and
 * loads the HTML. The template folder serves as the base URL. Filling repeats each
 * {{#articles}}…{{/articles}} block once per article and replaces each {{name}} placeholder.
 */
package com.velrotor.reader;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.content.templatepackage.TemplateManifest;
import com.velrotor.reader.model.content.templatepackage.TemplateSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.SpreadHelper;
import com.velrotor.reader.utilities.StreamHandling;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The dynamic view of a spread: the articles of the spread's pages laid out by the "spread" template set of the
 * issue's template package, in a web view. The readers open it at the landscape spread of the page read.
 */
public class DynamicActivity extends BaseActivity {

    private static final String TAG = DynamicActivity.class.toString();

    /** The issue shown (customer, catalog) and the spread to show first. */
    public static final String EXTRA_CUSTOMER = "extra_customer";
    public static final String EXTRA_CATALOG_ID = "extra_catalog_id";
    public static final String EXTRA_SPREAD = "extra_spread";

    /**
     * DOTALL lets a block span lines, and the reluctant .*? makes two blocks in one template match
     * separately instead of as one match from the first opening tag to the last closing tag.
     */
    private static final Pattern ARTICLES_BLOCK = Pattern.compile("\\{\\{#articles\\}\\}(.*?)\\{\\{/articles\\}\\}", Pattern.DOTALL);
    /**
     * Names are lowercase letters and underscores, and spaces inside the braces are allowed, so
     * "{{ title }}" yields group 1 "title".
     */
    private static final Pattern VALUE = Pattern.compile("\\{\\{\\s*([a-z_]+)\\s*\\}\\}");

    private WebView webView;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView = (WebView) findViewById(R.id.dynamic_web_view);
        final String customer = getIntent().getStringExtra(EXTRA_CUSTOMER);
        final int catalog = getIntent().getIntExtra(EXTRA_CATALOG_ID, 0);
        final int spreadIndex = getIntent().getIntExtra(EXTRA_SPREAD, 0);
        setSpinnerState(true);
        // Composing reads the database and template files, so it runs off the UI thread, and the
        // result is posted to the decor view to be applied on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] page = composeSpread(customer, catalog, spreadIndex);
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        setSpinnerState(false);
                        // The screen may have finished while composing. A null page only clears
                        // the spinner and leaves the web view empty.
                        if (page != null && !isFinishing()) {
                            // page[0] is the template folder's URI, so relative links in the
                            // template resolve against the template package.
                            webView.loadDataWithBaseURL(page[0], page[1], "text/html", "utf-8", null);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The base address and the HTML of the spread: its articles, in page order, in the root template of the issue's
     * "spread" template set; null when the issue, its articles or the template set are not there.
     */
    private String[] composeSpread(String customer, int catalog, int spreadIndex) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
        CatalogID catalogID = databaseHelper.getCatalog(customer, catalog);
        if (catalogID == null) {
            return null;
        }
        SpreadHelper spreadHelper = new SpreadHelper(databaseHelper.getSections(catalogID), null);
        // Forcing landscape pairs the pages, so the spread index counts landscape spreads, the
        // ones the readers open this screen at.
        spreadHelper.setForceLandscape(true);
        LinkedList<Spread> spreads = spreadHelper.buildPageSpreads();
        if (spreadIndex < 0 || spreadIndex >= spreads.size()) {
            return null;
        }
        Spread spread = spreads.get(spreadIndex);
        // A right page of 0 means a single-page spread. For example, left 4 and right 5 give "4,
        // 5" and left 1 alone gives "1", which feeds the SQL IN clause below.
        String pages = spread.pages.rightPage > 0 ? spread.pages.leftPage + ", " + spread.pages.rightPage
                : String.valueOf(spread.pages.leftPage);
        List<Article> articles = databaseHelper.getArticles(catalogID, "page IN (" + pages + ")");
        if (articles == null || articles.isEmpty()) {
            return null;
        }
        try {
            TemplateManifest manifest = TemplateManifest.initTemplateManifest(catalogID.getCustomer(), catalogID.getFolderId());
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("type", "spread");
            // Only the "type" property is set, so the manifest chooses among spread template sets,
            // given the spread's articles.
            TemplateSet templateSet = manifest.getTemplateSet(properties, articles);
            if (templateSet == null || templateSet.getRootTemplate() == null) {
                return null;
            }
            File root = new File(templateSet.getRootPath(), templateSet.getRootTemplate().getPath());
            String doc = StreamHandling.getContent(new FileInputStream(root));
            return new String[] { root.getParentFile().toURI().toString(), fill(doc, articles) };
        } catch (IOException e) {
            L.d(TAG, "No spread template for " + catalogID);
            return null;
        }
    }

    /** The template with its articles block once an article, each {{name}} filled with the article's part. */
    static String fill(String doc, List<Article> articles) {
        // Each block's inner text is repeated once per article with that article's values. For
        // example, a block "<h2>{{title}}</h2>" with two articles gives two headings.
        // quoteReplacement keeps "$" or "\" in article text from being read as group references.
        Matcher block = ARTICLES_BLOCK.matcher(doc);
        StringBuffer html = new StringBuffer();
        while (block.find()) {
            StringBuilder repeated = new StringBuilder();
            for (Article article : articles) {
                repeated.append(fillValues(block.group(1), values(article)));
            }
            block.appendReplacement(html, Matcher.quoteReplacement(repeated.toString()));
        }
        block.appendTail(html);
        // Placeholders outside any articles block find no value in the empty map, so each becomes
        // an empty string.
        return fillValues(html.toString(), new HashMap<String, String>());
    }

    private static Map<String, String> values(Article article) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("supertitle", article.getSupertitle());
        values.put("title", article.getTitle());
        values.put("subtitle", article.getSubtitle());
        values.put("blurb", article.getBlurb());
        values.put("content", article.getContent());
        values.put("byline", article.getByLine());
        values.put("page", String.valueOf(article.getPage()));
        return values;
    }

    /**
     * A name with no entry, or an article part that is null, is replaced by an empty string, so no
     * {{…}} survives in the output.
     */
    private static String fillValues(String text, Map<String, String> values) {
        Matcher matcher = VALUE.matcher(text);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            matcher.appendReplacement(filled, Matcher.quoteReplacement(value != null ? value : ""));
        }
        matcher.appendTail(filled);
        return filled.toString();
    }
}
