/*
 * Builds and wires up an article screen: it colours section views, fills the header and its
 * buttons, and loads the article body into a WebView. The body HTML comes from a raw resource
 * template with [PLACEHOLDER] tokens or, when the issue has a template package with an article
 * set, from that set's {{name}} template. When the first image isn't stored locally, the body is
 * first shown with a coloured placeholder box while a background thread downloads the image and
 * then re-runs the content setup on the caller's Handler. Swipes and the previous/next zones move
 * through a list of articles by article ID. A static flag shared by every caller tracks whether
 * the article list is collapsed so the content fills the width.
 */
package com.velrotor.reader.fragments.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.ArticleDataHolder;
import com.velrotor.reader.fragments.helper.article.NewArticleClick;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.listener.helpers.WebZoomClickListener;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Byline;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.Video;
import com.velrotor.reader.model.content.templatepackage.TemplateManifest;
import com.velrotor.reader.model.content.templatepackage.TemplateSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.helpers.ResetListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Useful functions for dealing with articles.
 */
public final class ArticleHelpers {

    /**
     * Log tag for every L.d and L.w call in this class; Class.toString gives "class " followed by
     * the fully qualified name.
     */
    private static final String TAG = ArticleHelpers.class.toString();

    /**
     * Process-wide full-screen state: true while the article list is collapsed and the content
     * holds all the layout weight. Here it is flipped only by toggleHideAndShowArticleList and
     * read through isArticleContentFullScreenMode, but being public and static it keeps its value
     * across fragments and can be written from outside.
     */
    public static boolean fullScreenMode = false;

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private ArticleHelpers() {
    };

    /**
     * Tokens replaced in the raw HTML templates by composeArticleContentHtml. The order is a
     * contract: the tokens array there lists its 15 values in exactly this order, so [TITLE] at
     * index 5 takes article.getTitle(). Adding, removing or moving an entry needs the same change
     * in that array.
     */
    static final String[] contentPlaceholders = {
        "[BACKGROUND_COLOR]",
	"[ARTICLEIMAGE]",
        "[CAPTION]",
        "[APP_NAME]",
        "[SUPERTITLE]",
        "[TITLE]",
        "[SUBTITLE]",
        "[BLURB]",
        "[CONTENT]",
        "[BYLINE]",
        "[EXTRACONTENT]",
        "[PAGEIMAGE]",
        "[AD]",
        "[PUBLICATIONDATE]",
        "[VIDEO]"
    };

    /**
     * Fills the whole article view in a fixed order: background colours first, then the header and
     * its buttons, then the WebView body. A contentID of 0 lets setupContent choose the HTML
     * template by customer and screen size; any other value is used as the raw resource directly.
     */
    public static void setupArticle(View view,
                                    Context context,
                                    Article article,
                                    Section section,
                                    Handler handler,
                                    View.OnClickListener shareButtonListener,
                                    View.OnClickListener printListener,
                                    boolean isBigScreen,
                                    boolean isInLandscape,
                                    boolean isDialog,
                                    Ad ad,
                                    int contentID) {
        setupArticleBackground(view, context, section); // Using section.
        setupHeader(view, context, article, section, shareButtonListener, printListener, isBigScreen, isInLandscape);
        setupContent(view, context, article, handler, section, isBigScreen, isDialog, ad, contentID); // Using section in composeArticleContentHtml
    }

    /**
     * Maps a swipe to a neighbour in the list: a LEFT swipe moves forward to the next article and
     * a RIGHT swipe moves back to the previous one. Returns null when the list is null, the
     * direction is neither, the article sits at that end of the list, or its ID is not in the
     * list.
     */
    public static Article changeArticle(Article article, List<Article> articles, GestureHelper.Swipe direction) {

        if (articles == null) {
            return null;
        }

        Article newArticle;
        switch (direction) {
            case LEFT:
                newArticle = getNextArticle(article, articles);
                break;
            case RIGHT:
                newArticle = getPreviousArticle(article, articles);
                break;
            default:
                newArticle = null;
                break;
        }

        return newArticle;
    }

    /**
     * Shows or hides the previous and next arrows and hooks their tap zones to NewArticleClick,
     * using the same swipe directions as changeArticle. articles must be non-null and non-empty,
     * because its first and last entries are read directly. Ends are detected by article ID, so
     * for the article at index 0 the previous arrow is GONE and its zone gets no new listener;
     * with a single article both arrows are hidden. When show_navigate_arrows is false, the whole
     * layout is hidden afterwards, so the listeners are still set but nothing is visible.
     */
    public static void setupPreviousAndNextArticleButtons(final NavigateArticleGestureListener.IArticleFragment iArticleFragment,
        View view,
        Article article,
        List<Article> articles,
        final ResetListener touchListener) {

        Context context = iArticleFragment.getAttachedActivity().getApplicationContext();
        if (view == null) {
            L.w(TAG, context.getString(R.string.log_warn_getView_is_null));
        } else {
            View articles_buttons_layout = view.findViewById(R.id.articles_buttons_layout);
            Resources resources = context.getResources();
            if (articles_buttons_layout != null) {
                ImageView article_previous = (ImageView) view.findViewById(R.id.article_previous);
                // Moves the arrow to the front of its parent's children so it is drawn above its
                // siblings.
                article_previous.bringToFront();
                if (article.getArticleID() == articles.get(0).getArticleID()) {
                    article_previous.setVisibility(View.GONE);
                } else {
                    article_previous.setVisibility(View.VISIBLE);
                    ImageView article_previous_zone = (ImageView) view.findViewById(R.id.article_previous_zone);
                    article_previous_zone.setOnClickListener(new NewArticleClick(iArticleFragment, touchListener, GestureHelper.Swipe.RIGHT));
                }
                ImageView article_next = (ImageView) view.findViewById(R.id.article_next);
                article_next.bringToFront();
                if (article.getArticleID() == articles.get(articles.size() - 1).getArticleID()) {
                    article_next.setVisibility(View.GONE);
                } else {
                    article_next.setVisibility(View.VISIBLE);
                    ImageView article_next_zone = (ImageView) view.findViewById(R.id.article_next_zone);
                    article_next_zone.setOnClickListener(new NewArticleClick(iArticleFragment, touchListener, GestureHelper.Swipe.LEFT));
                }
                if (!resources.getBoolean(R.bool.show_navigate_arrows)) {
                    view.findViewById(R.id.articles_buttons_layout).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets the full-screen button's icon from the current static mode, then makes the button
     * toggle the article list. A click listener is attached here only when an
     * articles_list_fragment is present in the FragmentManager. Without that fragment the button
     * is still made visible by setCorrectImageOnFullScreenButton but gets no listener from this
     * method.
     */
    public static void setupFullscreenArticleButton(View view, final FragmentManager fragmentManager) {
        final ImageButton button = (ImageButton) view.findViewById(R.id.full_screen_article_view);
        if (button != null) {
            final Resources resources = view.getResources();
            setCorrectImageOnFullScreenButton(button, resources);
            Fragment articleListFragment = fragmentManager.findFragmentById(R.id.articles_list_fragment);
            if (articleListFragment != null) {
                final Activity activity = articleListFragment.getActivity();
                final Resources res = activity.getResources();
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        toggleHideAndShowArticleList(activity, res, button);
                    }
                });
            }
        }
    }

    /**
     * Animates the layout weights of the list container and the content container in one
     * AnimationSet, and flips fullScreenMode before the animation runs. Example with a list weight
     * of 3 and a content weight of 7 (total 10): entering full screen, the content goes 7→10 and
     * the list 3→0; leaving it, the content goes 10→7 and the list 0→3. Both views must sit in a
     * LinearLayout, because ExpandAnimation casts their layout params.
     */
    public static void toggleHideAndShowArticleList(final Activity activity, Resources resources, ImageButton button) {

        final View articleList = activity.findViewById(R.id.article_list_container);
        final View articleContent = activity.findViewById(R.id.article_fragment);
        // The landscape weight resources give the resting split; in full screen the content takes
        // their sum.
        int articleListWeight = resources.getInteger(R.integer.article_list_layout_width_landscape);
        int articleContentWeight = resources.getInteger(R.integer.article_content_layout_width_landscape);
        int totalWeight = articleContentWeight + articleListWeight;
        final Animation showAnimation;
        final Animation hideAnimation;
        if (isArticleContentFullScreenMode()) {
            showAnimation = new ExpandAnimation(totalWeight, articleContentWeight, articleContent);
            hideAnimation = new ExpandAnimation(0, articleListWeight, articleList);
            fullScreenMode = false;
        } else {
            showAnimation = new ExpandAnimation(articleContentWeight, totalWeight, articleContent);
            hideAnimation = new ExpandAnimation(articleListWeight, 0, articleList);
            fullScreenMode = true;
        }

        AnimationSet animationSet = new AnimationSet(true);
        showAnimation.setDuration(300);
        hideAnimation.setDuration(300);
        animationSet.addAnimation(showAnimation);
        animationSet.addAnimation(hideAnimation);
        // The set is started on the content view only, yet each ExpandAnimation writes its own
        // target's layout params, so the list shrinks or grows in the same frames as the content.
        articleContent.startAnimation(animationSet);

        // Runs after the flag flip, so the icon already shows the new mode: the return icon while
        // the list is collapsed.
        setCorrectImageOnFullScreenButton(button, activity.getResources());

    }

    /**
     * Shows the return icon while fullScreenMode is true and the full-screen icon otherwise, and
     * always makes the button visible.
     */
    public static void setCorrectImageOnFullScreenButton(ImageButton button, Resources res) {
        if (isArticleContentFullScreenMode()) {
            button.setImageResource(R.drawable.ic_action_return_from_full_screen);
        } else {
            button.setImageResource(R.drawable.ic_action_full_screen);
        }
        button.setVisibility(View.VISIBLE);
    }

    public static boolean isArticleContentFullScreenMode() {
        return fullScreenMode;
    }

    /**
     * Hooks zoom clicks to WebZoomClickListener on the article WebView; the final boolean selects
     * zoom in (true) or zoom out (false). With using_standard_zoom, the ZoomControls widget gets
     * both handlers. Otherwise that widget is hidden and two separate ImageButtons are used, and
     * each of their listeners is given both buttons. The layout must contain whichever views the
     * flag selects, since they are used without null checks.
     */
    public static void setupZoomControls(Context context, View view, ResetListener resetListener) {
        WebView webView = getArticleContent(view);
        boolean using_standard_zoom = context.getResources().getBoolean(R.bool.using_standard_zoom);

        if (using_standard_zoom) {
            ZoomControls zoom = (ZoomControls) view.findViewById(R.id.article_zoom);
            zoom.setOnZoomInClickListener(new WebZoomClickListener(webView, resetListener, zoom, true));
            zoom.setOnZoomOutClickListener(new WebZoomClickListener(webView, resetListener, zoom, false));
        } else {
            view.findViewById(R.id.article_zoom).setVisibility(View.GONE);
            ImageButton zoomIn = (ImageButton) view.findViewById(R.id.article_zoom_in);
            ImageButton zoomOut = (ImageButton) view.findViewById(R.id.article_zoom_out);
            zoomIn.setOnClickListener(new WebZoomClickListener(webView, resetListener, zoomIn, zoomOut, true));
            zoomOut.setOnClickListener(new WebZoomClickListener(webView, resetListener, zoomIn, zoomOut, false));
        }
    }

    /**
     * Attaches one touch listener to both the article root and the article WebView, so gestures
     * are seen on the body as well as the rest of the article. Both views must exist in the
     * layout, as neither is null-checked.
     */
    public static void setupTouchListener(View view, View.OnTouchListener listener) {
        View[] views = getViews(view);
        for (View v : views) {
            v.setOnTouchListener(listener);
        }
    }

    public static WebView getArticleContent(View view) {
        return (WebView) view.findViewById(R.id.article_content);
    }

    /**
     * Always two entries, root first; either can be null if the layout lacks that id.
     */
    public static View[] getViews(View view) {
        return new View[] {
                getArticleRoot(view),
                getArticleContent(view),
        };
    }

    /**
     * Walks the list keeping the last article seen and returns it at the first ID match. Example
     * for IDs [4, 9, 12] and this article 9: previousArticle is 4 when 9 is reached, so 4 is
     * returned. For 4 it is still null, and an ID not in the list also gives null.
     */
    public static Article getPreviousArticle(Article thisArticle, List<Article> articles) {

        Article previousArticle = null;
        for (Article article : articles) {

            if (thisArticle.getArticleID() == article.getArticleID()) {
                return previousArticle;
            } else {
                previousArticle = article;
            }
        }
        return null;
    }

    /**
     * Find the next article.
     *
     * @return {@link Article} if found; otherwise null.
     */
    public static Article getNextArticle(Article thisArticle, List<Article> articles) {
        // Set on the ID match, so the next iteration returns the element after it. For IDs [4, 9,
        // 12] and article 9 the loop returns 12. For article 12 the loop ends with switchOn true
        // and null is returned.
        boolean switchOn = false;

        for (Article article : articles) {
            if (switchOn) {
                return article;
            }
            if (thisArticle.getArticleID() == article.getArticleID()) {
                switchOn = true;
            }
        }
        return null;
    }

    /** Set up the content of the article */
    private static void setupContent(View view,
                                     Context context,
                                     Article article,
                                     Handler handler,
                                     Section section,
                                     boolean isBigScreen,
                                     boolean isDialog,
                                     Ad ad,
                                     int contentID) {

        Resources resources = context.getResources();
        // A non-zero contentID is used as given, so the reload from DownloadArticleImage skips
        // this lookup. Otherwise a raw resource name is built from the base name (tablet or
        // mobile) and the article's customer through the article_html_customer_postfix_file_name
        // format. getIdentifier returns 0 when no raw file of that name exists.
        if (contentID == 0) {
            // Get the customer and try to find the right resource.
            String customer = article.getCustomer();
            String articleHtmlFileName;

            if (isBigScreen) {
                articleHtmlFileName = resources.getString(R.string.article_html_file_name);
            } else {
                articleHtmlFileName = resources.getString(R.string.article_mobile_html_file_name);
            }
            String finalHtmlFileName = resources.getString(R.string.article_html_customer_postfix_file_name, articleHtmlFileName, customer);
            contentID = resources.getIdentifier(finalHtmlFileName, "raw", context.getPackageName());

            // If not found use default.
            if (contentID == 0) {
                // The customer has no template of its own, so fall back to the generic article or
                // article_mobile raw file.
                if (isBigScreen) {
                    contentID = R.raw.article;
                } else {
                    contentID = R.raw.article_mobile;
                }
            }
        }
	
	// Stays null unless the first image is already on disk; a null here is what later starts the
	// download thread.
	String imageLocalPath=null;
        if (article.getImages().size() > 0) {
	    Image image=article.getImages().get(0);
	    // Local path of the first image.
            String url = image.getImageURL(isBigScreen);
	    // The URL chosen by screen size decides both the storage location checked and the file
	    // whose absolute path is put into the file-path string.
	    String location=image.getImageLocation(context, url);
            File file = Storage.getStorage(context).getFilename(location);
	    if (image.doesFileExists(context, url)) {
	        imageLocalPath=context.getString(R.string.file_absolute_path, file.getAbsolutePath());
	    }
        }

        // adText is empty when ad is null; videoText is empty when there are no videos.
        String adText = createArticleAdHTML(context, ad);
	String videoText = createVideoHTML(article.getVideos());	

	// Starts as a plain coloured box with the first image's width and height, so the page lays out
	// at its final size before the picture arrives. It is an empty string when article images are
	// disabled or absent.
	String articleImageDiv = composeTemporaryArticleDiv(article, context);

        if (imageLocalPath != null)
	{
	    // Use the local image path
	    articleImageDiv = composeArticleImageHTML(context, article, imageLocalPath);
	}

	// The gallery link wraps only a non-empty image part, and never in a dialog; the image count
	// picks the magnifier or slideshow icon.
	if (!"".equals(articleImageDiv) && !isDialog  && context.getResources().getBoolean(R.bool.article_gallery))
	{
	    int numberOfImages=article.getImages().size();
	    articleImageDiv = composeArticleImageLink(context, articleImageDiv, numberOfImages);
	}

	String caption = composeArticleImageCaption(article, context);
        String pageImagePath = composePageImagePath(article, context);

        // The raw-template HTML is always built, even when a template package later replaces it,
        // because it is what gets loaded when no set or template file is available.
        String content = composeArticleContentHtml(contentID, article, context, section, caption, articleImageDiv, pageImagePath, adText, videoText);

        WebView webView = ArticleHelpers.getArticleContent(view);

        // Use assets path as base path
        String baseUrl = context.getString(R.string.android_assets);
        // The issue's template package, when it has an article template, makes the article's HTML
        TemplateSet templateSet = getArticleTemplateSet(article);
        String templateContent = templateSet != null ? composeArticleTemplateHtml(templateSet, article, context, section, caption, articleImageDiv, videoText) : null;
        if (templateContent != null) {
            content = templateContent;
            // Relative links in the package template, such as styles, scripts and images, resolve
            // against the package root instead of the app assets.
            baseUrl = "file://" + templateSet.getRootPath() + "/";
        }
        // The content is loaded from a string with a base URL so that file and asset paths inside
        // the HTML resolve; no history URL is given.
        webView.loadDataWithBaseURL(baseUrl, content, context.getString(R.string.text_html), "UTF-8", null);

        // The download runs only when there is an image part but the file was not on disk. The
        // thread gets the resolved contentID, so its reload uses the same template without
        // repeating the customer lookup.
        if ((imageLocalPath == null) && articleImageDiv.length() > 0) {
            Thread thread=new Thread(new DownloadArticleImage(view, context, article, handler, isBigScreen, isDialog, ad, contentID));
	    thread.start();
        }
    }

    /**
     * Returns one entry per video, or an empty string for a null or empty list. Depending on
     * article_show_video_as_link, each entry is either an anchor of class video_link or a 320×240
     * <video> with controls, an optional poster and one MP4 source. URLs are HTML-encoded, so
     * quotes or ampersands in them cannot break the attribute. The style resource is inserted
     * as-is inside the tag.
     */
    private static String createVideoHTML(List<Video> videos) {
        StringBuilder html = new StringBuilder();
	String style;
	if (videos != null && videos.size() > 0) {
	    style=Application.getAppContext().getString(R.string.article_video_style);
            for (Video video : videos) {
                if (Application.getAppContext().getResources().getBoolean(R.bool.article_show_video_as_link)) {
                    html.append("<a class=\"video_link\" href=\""+TextUtils.htmlEncode(video.getVideoUrl())+"\">");
		    html.append("Se video");
                    html.append("</a>");
                } else {
                    html.append("<video "+style+" width=\"320\" height=\"240\" controls");
                    if (video.getPosterUrl()!=null) {
                        html.append(" poster=\"" + TextUtils.htmlEncode(video.getPosterUrl()) + "\"");
                    }
	            html.append(">\n");	
                    html.append("\t<source src=\"" + TextUtils.htmlEncode(video.getVideoUrl()) + "\" type=\"video/mp4\">\n");
                    html.append("\tYour browser does not support the video tag.\n");            
                    html.append("</video>\n");
                }
	    }
        }
        return html.toString();
    }

    private static String createArticleAdHTML(Context context, Ad ad) {
        String adText = "";

        if (ad != null) {
            String url = ad.getTargetedAdSource(context).getSource();
            String linkUrl = ad.getUrl();
            if ((linkUrl != null) && !linkUrl.equals("http://")) {
		adText +="<a href=\""+TextUtils.htmlEncode(linkUrl)+"\" >";
            }
            int width = context.getResources().getInteger(R.integer.emediate_ad_width);
	    adText +="<img width=\""+width+"\" src=\""+(url != null ? TextUtils.htmlEncode(url) : null)+"\"/></a>";
        }
	return adText;
    }

    /**
     * Returns the first image's caption, or an empty string when article images are disabled in
     * resources or the article has none.
     */
    public static String composeArticleImageCaption(Article article, Context context) {
        if (context.getResources().getBoolean(R.bool.article_support_article_images)) {
            List<Image> images = article.getImages();
            if (!images.isEmpty()) {
                Image firstImage = images.get(0);
                return firstImage.getCaption();
            }
        }
        return "";

    }

    /**
     * Builds a placeholder box sized to the first image in CSS pixels. An empty string comes back
     * when article images are disabled or absent, and that empty result is also how setupContent
     * knows there is no image to fetch.
     */
    public static String composeTemporaryArticleDiv(Article article, Context context) {
        if (context.getResources().getBoolean(R.bool.article_support_article_images)) {
            List<Image> images = article.getImages();
            if (!images.isEmpty()) {
                Image firstImage = images.get(0);
                // Missing image color
                String color = context.getResources().getString(R.color.missing_image);
                // Remove alpha component
                color="#"+color.substring(3);
		// The colour resource string in #AARRGGBB form was cut to #RRGGBB above, so "#FF336699"
		// becomes "#336699" in the CSS.
		return "<div style=\"width:"+firstImage.getWidth()+"px; height: "+firstImage.getHeight()+"px; background-color: "+color+"\" >&nbsp;</div>";
            }
        }
        return "";
    }

    /**
     * Chooses how the image is sized. With a positive width and height and
     * article_image_use_style_before_class, an inline style gets the sizes scaled by
     * article_image_scale_factor, read with getFraction on base 1 as a plain factor. For example,
     * 400×300 at 0.5 gives 200×150, and the int cast truncates any fraction. Otherwise a CSS class
     * from the default class resource is used. The result is the article_image_format string
     * filled with that sizing and the file location.
     */
    public static String composeArticleImageHTML(Context context, Article article, String location) 
    {
        Image firstImage = article.getImages().get(0);
	float imageScaleFactor = context.getResources().getFraction(R.dimen.article_image_scale_factor, 1, 1);
	String imageFormat;
        if ((firstImage.getWidth() > 0) 
            && (firstImage.getHeight() > 0) 
            && context.getResources().getBoolean(R.bool.article_image_use_style_before_class)) {
            imageFormat = String.format(context.getString(R.string.article_image_style), 
			    (int) (firstImage.getWidth() * imageScaleFactor),
			    (int) (firstImage.getHeight() * imageScaleFactor));
        } else {
	    imageFormat = String.format(context.getString(R.string.article_image_class, 
		context.getString(R.string.article_image_class_default)));
        }
	String imageHTML=String.format(context.getString(R.string.article_image_format), imageFormat,location);
	return imageHTML;
    }

    /**
     * Wraps the image HTML in the image_gallery raw template. [IMG_HTML] is filled with the image
     * HTML and [ICON_SRC] with an asset URL: the magnifier icon for one image, the slideshow icon
     * for more. A read failure is logged and leaves the template empty before the replacement.
     */
    public static String composeArticleImageLink(Context context, String imageHTML, int numberOfImages) {
        String urlImagePath=context.getString(R.string.local_magnifyer);        
	if (numberOfImages>1)
	{
	    // More than one image
	    urlImagePath=context.getString(R.string.local_slideshow);
	}
	String assetsBasePath = context.getString(R.string.android_assets);
        String urlPath=assetsBasePath + urlImagePath;
        String doc = "";
        try {

            doc = StreamHandling.getContent(context.getResources().openRawResource(R.raw.image_gallery));
        } catch (IOException e) {

            L.d(TAG, context.getString(R.string.log_error_reading_data));
        }
	String[] tokens =  {imageHTML, urlPath};
        String[] placeholders = {"[IMG_HTML]", "[ICON_SRC]"};
        doc = StringHelper.replaceConstants(doc, tokens, placeholders);
	return doc;
    }
    /**
     * Returns a file URL to the stored image of the article's printed page, chosen by catalog, the
     * screen-dependent image ID and the page number. It is built whether or not that file exists.
     */
    public static String composePageImagePath(Article article, Context context) {
        String localLocation = article.getCatalogID().getLocalFileLocation(context, Screen.getImageID(context.getResources()), article.getPage());
        String localPath = Storage.getStorage(context).getFilename(localLocation).getAbsolutePath();
        return context.getString(R.string.file_absolute_path, localPath);
    }

    /**
     * Opens the first image from storage using the large-screen URL, whatever the device, and
     * returns null when the article has no images. Nothing is downloaded here, and the caller owns
     * the returned stream and must close it.
     */
    public static InputStream getArticleImageInputStream(Article article, Context context) {
        InputStream is;
        if (article.getImages().size() == 0) {
            is = null;
        } else {
            Image firstImage = article.getImages().get(0);
            String url = firstImage.getImageURL(true);
            String location = firstImage.getImageLocation(context, url);
            is = Storage.getStorage(context).loadFile(location, context.getResources().getBoolean(R.bool.debug));
        }

        return is;
    }

    /**
     * Returns the first image's file, first downloading it with the large-screen URL when it is
     * missing. Returns null when there are no images or the download throws. The path comes from
     * the boolean overload getImageLocation(context, true), not from the URL string used for the
     * download.
     */
    public static File getArticleImageFile(Article article, Context context) {
        File file;
        if (article.getImages().size() == 0) {
            file = null;
        } else {
            Image firstImage = article.getImages().get(0);
            String url = firstImage.getImageURL(true);

            if (!firstImage.doesFileExists(context, url)) {
                try {
                    long streamLength = firstImage.downloadLocalFile(context, url);
                    L.d(TAG, context.getString(R.string.log_debug_written_bytes_to_stream, streamLength));
                } catch (IOException e) {

                    L.d(TAG, context.getString(R.string.log_error_downloading_content));
                    return null;
                }
            }

            String location = article.getImages().get(0).getImageLocation(context, true);

            String path = Storage.getStorage(context).getFilename(location).getAbsolutePath();
            file = new File(path);
        }

        return file;
    }

    /**
     * Uses the same token filling as the on-screen body, but with the article_share raw template.
     * The caller supplies the caption, image, path, ad and video pieces that setupContent builds
     * for itself.
     */
    public static String composeArticleSharingContent(Article article, Context context, Section section, String caption, String imageHTML, String imagePath, String adText, String videoText) {
        return composeArticleContentHtml(R.raw.article_share, article, context, section, caption, imageHTML, imagePath, adText, videoText);
    }

    /**
     * Reads the raw template with resource id and replaces each entry of contentPlaceholders with
     * the value at the same index of tokens. The section colour is turned into an HTML colour
     * string, and appName comes from the share_article_app_name format around app_name. On an
     * IOException the error is logged and the empty document still goes through the replacement.
     */
    private static String composeArticleContentHtml(int id, 
                                                    Article article, 
                                                    Context context, 
                                                    Section section, 
                                                    String caption, 
                                                    String articleImageDiv, 
                                                    String pageImagePath, 
                                                    String adText,
                                                    String videoText) {
        String doc = "";
        try {

            doc = StreamHandling.getContent(context.getResources().openRawResource(id));
        } catch (IOException e) {

            L.d(TAG, context.getString(R.string.log_error_reading_data));
        }

        int color = Section.getSectionColor(context, section);

        String appName = context.getString(R.string.share_article_app_name, context.getString(R.string.app_name));
        
        String byline = getBylines(article);
        
        // Must match contentPlaceholders one to one: 15 values, colour first and videoText last.
        // Article text fields are inserted without HTML encoding, so any markup they hold is
        // rendered.
        String[] tokens = { ResourcesUtilities.convertColor2Html(color), articleImageDiv, caption, appName, article.getSupertitle(), article.getTitle(),
                article.getSubtitle(), article.getBlurb(), article.getContent(), byline, article.getExtra(),
                pageImagePath, adText, getDateString(context, article), videoText };

        doc = StringHelper.replaceConstants(doc, tokens, contentPlaceholders);

        return doc;
    }
    
    /**
     * The article template set of the article's issue: the set of type "article" of the issue's template
     * package that fits the article best (the package's manifest evaluates it); null without a package.
     */
    private static TemplateSet getArticleTemplateSet(Article article) {
        // Without a catalog ID there is no issue to look up. The manifest held by
        // ArticleDataHolder is reused only when it holds this customer and catalog; otherwise one
        // is loaded from the customer and folder ID. An IOException there is treated as "no
        // package", logged and answered with null.
        CatalogID catalogID = article.getCatalogID();
        if (catalogID == null) {
            return null;
        }
        ArticleDataHolder articleDataHolder = ArticleDataHolder.getInstance();
        TemplateManifest templateManifest = articleDataHolder.isHolding(catalogID.getCustomer(), catalogID.getCatalog()) ? articleDataHolder.getTemplateManifest() : null;
        if (templateManifest == null) {
            try {
                templateManifest = TemplateManifest.initTemplateManifest(catalogID.getCustomer(), catalogID.getFolderId());
            } catch (IOException e) {
                L.d(TAG, "No template package for " + catalogID.getCustomer() + "/" + catalogID.getFolderId());
                return null;
            }
        }
        // Asks for a set whose type property is article, evaluated against this single article. A
        // set without a root template counts as no set, so the caller keeps the raw-template HTML.
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("type", "article");
        TemplateSet templateSet = templateManifest.getTemplateSet(properties, Collections.singletonList(article));
        return templateSet != null && templateSet.getRootTemplate() != null ? templateSet : null;
    }

    /**
     * The article's HTML from the root template of a template set: each {{name}} of the template filled
     * with the article's part of that name (one not known stays empty); null if the template can't be read.
     */
    private static String composeArticleTemplateHtml(TemplateSet templateSet, Article article, Context context, Section section,
                                                     String caption, String articleImageDiv, String videoText) {
        String doc;
        try {
            // The root template's path is relative to the set's root directory. Any read error
            // returns null, which makes setupContent keep the raw-template HTML.
            doc = StreamHandling.getContent(new FileInputStream(new File(templateSet.getRootPath(), templateSet.getRootTemplate().getPath())));
        } catch (IOException e) {
            L.d(TAG, context.getString(R.string.log_error_reading_data));
            return null;
        }
        // Values for the known {{name}} keys. "images" appends a caption div after the image part
        // only when the caption is non-empty, while "caption" is also available on its own. All
        // values are raw HTML and are not encoded.
        Map<String, String> values = new HashMap<String, String>();
        values.put("category_color", ResourcesUtilities.convertColor2Html(Section.getSectionColor(context, section)));
        values.put("supertitle", article.getSupertitle());
        values.put("title", article.getTitle());
        values.put("subtitle", article.getSubtitle());
        values.put("blurb", article.getBlurb());
        values.put("content", article.getContent());
        values.put("byline", getBylines(article));
        values.put("published", getDateString(context, article));
        values.put("page", String.valueOf(article.getPage()));
        values.put("images", caption != null && caption.length() > 0 ? articleImageDiv + "<div class=\"caption\">" + caption + "</div>" : articleImageDiv);
        values.put("caption", caption);
        values.put("videos", videoText);
        // Matches {{name}} with optional spaces inside the braces and names made only of lowercase
        // letters and underscores, so "{{ title }}" and "{{title}}" both become the title. An
        // unknown name or a null value becomes the empty string. quoteReplacement stops a $ or a
        // backslash in article text from being read as a group reference, and appendTail adds the
        // text after the last match.
        Matcher matcher = Pattern.compile("\\{\\{\\s*([a-z_]+)\\s*\\}\\}").matcher(doc);
        StringBuffer html = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            matcher.appendReplacement(html, Matcher.quoteReplacement(value != null ? value : ""));
        }
        matcher.appendTail(html);
        return html.toString();
    }

    /**
     * Prefers the structured bylines: each becomes a bylines div holding HTML-encoded author and
     * email divs. Without any, the article's single byline string is used as-is, unencoded; with
     * neither, the result is empty.
     */
    private static String getBylines(Article article){
        StringBuilder byline = new StringBuilder();
        List<Byline> bylines = article.getBylines();
        
        if ((bylines != null) && (bylines.size() > 0)) {
            for (Byline b : bylines) {
                byline.append("<div class='bylines'>");
                byline.append("<div class='byline_author'>"+TextUtils.htmlEncode(b.getAuthor())+"</div>");            
                byline.append("<div class='byline_email'>"+TextUtils.htmlEncode(b.getEmail())+"</div>");                            
                byline.append("</div>");            
            }                 
        } else {
            if (article.getByLine()!=null) byline.append(article.getByLine());
        }
                
        return byline.toString();
    } 

    /**
     * Paints every view listed in the section_coloring_ids array resource with the section colour.
     * Ids not found in this layout are skipped, so the array may list views that only some layouts
     * have.
     */
    private static void setupArticleBackground(View view, Context context, Section section) {
        int colorResourceId = Section.getSectionColor(context, section);

        List<Integer> imageViewIdArray = ResourcesUtilities.getArrayResourceIDs(context, R.array.section_coloring_ids);
        for (Integer imageViewId : imageViewIdArray) {
            View v = view.findViewById(imageViewId);
            if (v != null) {
                v.setBackgroundColor(colorResourceId);
            }
        }
    }

    /**
     * Fills the header label, the page number and the buttons. The published label, page text view
     * and logo text view are used without null checks, while the share, bookmark and print buttons
     * are null-checked.
     */
    private static void setupHeader(View view, Context context, Article article, Section section, View.OnClickListener shareButtonListener, View.OnClickListener printButtonListener,
            boolean bigScreen, boolean inLandscape) {

        TextView articlePublished = getArticleHeaderPublished(view);
        ImageView articleThumb = getArticleHeaderThumb(view);

        setupHeaderTitle(context, article, section, articlePublished, articleThumb);
        TextView articlePage = getArticleHeaderPage(view);
        articlePage.setText(String.valueOf(article.getPage()));

        setupShareButton(view, shareButtonListener);
        setupBookmarkButton(view, context, article);
        setupPrintButton(view, printButtonListener, article);
        setupArticleLogo(view, bigScreen, inLandscape);

        setupSelectedColor(view, article);

    }

    /**
     * Uses the first enabled option in this order: category name from the database, section name,
     * section icon, and otherwise the publication date, upper-cased when
     * article_published_capitalized is set. When the chosen option has no data, such as no
     * category found or a null section, the label is left untouched rather than falling through to
     * the next option.
     */
    private static void setupHeaderTitle(Context context, Article article, Section section, TextView articlePublished, ImageView articleThumb) {
        if (context.getResources().getBoolean(R.bool.show_article_category_name)) {

            DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
            Category category = databaseHelper.getCategory(article.getCatalogID(), article);
            if (category != null) {
                String categoryText = category.getName();
                articlePublished.setText(categoryText);
            }
        } else if (context.getResources().getBoolean(R.bool.show_article_section_name)) {
            if (section != null) {
                articlePublished.setText(section.getName());
            }
        } else if (context.getResources().getBoolean(R.bool.show_article_section_icon)) {

            if (articleThumb != null && section != null) {

                int resourceID = Section.getSectionImageThumb(context, section);

                // Zero or a negative value means the section has no thumbnail, and the view keeps
                // its current visibility.
                if (resourceID > 0) {
                    articleThumb.setVisibility(View.VISIBLE);
                    articleThumb.setImageResource(resourceID);
                }
            }
        } else {
            String text = getDateString(context, article);
            if (context.getResources().getBoolean(R.bool.article_published_capitalized)) {
                text = text.toUpperCase();
            }
            articlePublished.setText(text);
        }
    }

    /**
     * Formats the catalog's YYYYMMDD publication date with the article_date pattern and
     * custom_locale, then upper-cases its first letter.
     */
    private static String getDateString(Context context, Article article) {
        String text = DateHelper.convertYYYYMMDD2Format(article.getCatalogID().getPublished(), context.getString(R.string.article_date), context.getString(R.string.custom_locale));
        return StringHelper.upperCaseFirstLetter(text);
    }

    /**
     * Returns null, which later hides the share button, when the article's customer is in
     * prefix_to_skip_with_sharing or no share mode is enabled. Otherwise the first enabled mode
     * wins, checked in the order full content, token, external. The skip check is an exact match
     * on the customer string, not a prefix test.
     */
    public static ShareButtonListener setupShareButtonListener(Activity activity, Article article){
	Context context = activity.getApplicationContext();
	ShareButtonListener shareButtonListener=null;
	String[] prefixArray = context.getResources().getStringArray(R.array.prefix_to_skip_with_sharing);
        List<String> skipSharePrefixes = new ArrayList<String>(Arrays.asList(prefixArray));
	if (!skipSharePrefixes.contains(article.getCustomer())) {
            if (context.getResources().getBoolean(R.bool.enable_share_article_with_full_content)) {
		shareButtonListener=new ShareButtonListener(activity,article);
	    } else if (context.getResources().getBoolean(R.bool.enable_share_article_with_token)) {
	        shareButtonListener=new TokenShareButtonListener(activity,article);
	    } else if (context.getResources().getBoolean(R.bool.enable_share_article_external)) {
                shareButtonListener=new ExternalShareButtonListener(activity,article);
	    }
	}
	return shareButtonListener;
    }

    /**
     * A button missing from the layout is ignored, and a null listener hides the button.
     */
    private static void setupShareButton(View view, View.OnClickListener shareButtonListener) {
        ImageButton articleShareButton = (ImageButton) view.findViewById(R.id.article_share);
        if (articleShareButton != null) {
            if (shareButtonListener != null) {
                articleShareButton.setOnClickListener(shareButtonListener);
                articleShareButton.setVisibility(View.VISIBLE);
            } else {
                articleShareButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Visibility follows the use_bookmarks flag, and BookmarkButtonListener is given the button
     * itself along with the article.
     */
    private static void setupBookmarkButton(View view, Context context, Article article) {
        ImageButton articleBookmarkButton = (ImageButton) view.findViewById(R.id.article_bookmark);
        if (articleBookmarkButton != null) {
            if (context.getResources().getBoolean(R.bool.use_bookmarks)) {
                articleBookmarkButton.setOnClickListener(new BookmarkButtonListener(context, article, articleBookmarkButton));
                articleBookmarkButton.setVisibility(View.VISIBLE);
            } else {
                articleBookmarkButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The button is touched only when the article has images and a network is available; otherwise
     * it keeps the visibility it was inflated with. When both hold, a null listener hides it.
     */
    private static void setupPrintButton(View view, View.OnClickListener printButtonListener, Article article) {
        if ((article.getImages().size() != 0) && (!NetworksUtility.noNetworkAvailable(view.getContext()))) {
            View articlePrintButton = view.findViewById(R.id.article_print);
            if (articlePrintButton != null) {
                if (printButtonListener != null) {
                    articlePrintButton.setOnClickListener(printButtonListener);
                    articlePrintButton.setVisibility(View.VISIBLE);
                } else {
                    articlePrintButton.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * The logo text is hidden unless show_article_logo is on and the screen is big or in
     * landscape. Within that case, only a big screen with using_text_logo sets the app name and
     * shows it; other combinations leave the visibility as inflated.
     */
    private static void setupArticleLogo(View view, boolean bigScreen, boolean inLandscape) {
        TextView articleLogo = getArticleHeaderLogoText(view);
        Context context = view.getContext();
        boolean show_article_logo = context.getResources().getBoolean(R.bool.show_article_logo);
        if (show_article_logo && (bigScreen || inLandscape)) {
            if (context.getResources().getBoolean(R.bool.using_text_logo)) {
                if (bigScreen) {
                    articleLogo.setText(R.string.app_name);
                    articleLogo.setVisibility(View.VISIBLE);
                }

            }
        } else {
            articleLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the category on a background thread, since it goes through the database, and posts
     * the colour change to the view's own handler. Nothing changes when no category or colour is
     * found, or when the view is detached and getHandler returns null.
     */
    public static void setupSelectedColor(final View view, final Article article) {
        final Context context = view.getContext();
        if (context.getResources().getBoolean(R.bool.using_article_splitter_category_color)) {
            new Thread(new Runnable() {
                public void run() {

                    DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
                    Category category = databaseHelper.getCategory(article.getCatalogID(), article);
                    final Integer color = category != null ? category.getColor() : null;
                    if (color != null) {
                        if (view.getHandler() != null) {
                            view.getHandler().post(new Runnable() {
                                public void run() {
                                    ImageView share_back = (ImageView) view.findViewById(R.id.article_splitter);
                                    share_back.setImageDrawable(new ColorDrawable(color));
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    private static View getArticleRoot(View view) {
        return view.findViewById(R.id.article_root);
    }

    private static TextView getArticleHeaderPublished(View view) {
        return (TextView) view.findViewById(R.id.article_published);
    }

    private static ImageView getArticleHeaderThumb(View view) {
        return (ImageView) view.findViewById(R.id.article_thumb);
    }

    private static TextView getArticleHeaderPage(View view) {
        return (TextView) view.findViewById(R.id.article_page);
    }

    private static TextView getArticleHeaderLogoText(View view) {
        return (TextView) view.findViewById(R.id.article_logo_text);
    }

    /**
     * Captures everything setupContent needs, so the page can be rebuilt on the handler's thread
     * once the first image is downloaded. Its fields are final and set once in the constructor.
     */
    private static class DownloadArticleImage implements Runnable {

        private final View view;
        private final Context context;
        private final Article article;
        private final Handler handler;
        private final boolean isBigScreen;
        private final boolean isDialog;
        private final Ad ad;
        private final int contentID;

        public DownloadArticleImage(View view, Context context, Article article, Handler handler, boolean isBigScreen, boolean isDialog, Ad ad, int contentID) {
            this.view = view;
            this.context = context;
            this.article = article;
            this.handler = handler;
            this.isBigScreen = isBigScreen;
            this.isDialog = isDialog;
            this.ad = ad;
            this.contentID = contentID;
        }

        /**
         * The image list has at least one entry here, because setupContent starts this only with a
         * non-empty image part. The file is checked again before downloading, and if it already
         * exists nothing is reloaded. After a download, the section is looked up again from the
         * article and the content is rebuilt. A failed download is only logged, so the coloured
         * placeholder stays.
         */
        @Override
        public void run() {
            Image image = article.getImages().get(0);
            String url = image.getImageURL(isBigScreen);
            try {
                // Download the file if we haven't downloaded it yet.
                if (!image.doesFileExists(context, url)) {
                    long streamLength = image.downloadLocalFile(context, url);
                    L.d(TAG, context.getString(R.string.log_debug_written_bytes_to_stream, streamLength));
                    // Set up the content again
                    Section section = Section.findArticleSection(context, article);
                    updateArticleView(view, context, article, handler, section, isBigScreen, isDialog, ad);
                }
            } catch (IOException e) {
                L.d(TAG, context.getString(R.string.log_error_downloading_content));
            }
        }

        /**
         * WebView calls belong on the thread that owns the view, so the rebuild is posted to the
         * handler given to setupContent rather than run on this download thread.
         */
        private void updateArticleView(final View view, final Context context, final Article article, final Handler handler, final Section section, final boolean isBigScreen,
                final boolean isDialog, final Ad ad) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    setupContent(view, context, article, handler, section, isBigScreen, isDialog, ad, contentID);
                }
            });
        }
    }

    /**
     * Animates the layout weight of a view
     */
    private static class ExpandAnimation extends Animation {
        /**
         * These fields hold the weight at time 0 and the total change, so the weight is start +
         * delta × t. From 7 to 10 gives a delta of 3 and a weight of 8.5 at t = 0.5.
         */
        private final float startWeight;
        private final float deltaWeight;
        private final View view;

        public ExpandAnimation(final float fromWeight, final float toWeight, final View view) {
            startWeight = fromWeight;
            deltaWeight = toWeight - fromWeight;
            this.view = view;
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
            // The layout params must be LinearLayout ones; writing them back with setLayoutParams
            // requests a new layout on every frame.
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.weight = startWeight + (deltaWeight * interpolatedTime);
            view.setLayoutParams(lp);
        }

        /**
         * Reports that the view's bounds change while this animation runs.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
