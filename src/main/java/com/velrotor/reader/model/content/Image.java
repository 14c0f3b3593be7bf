/*
 * Describes one article image with small, medium and large urls, a caption and its size, and saves
 * it as a row of the images table. Local files live in the directory of the article's catalog
 * under the basename of the chosen url. Every location, existence check and download therefore
 * needs the article set, with its catalog id. The ImageContainer methods pick the large url for
 * LARGE_THUMBNAIL_PAGE and the medium url otherwise, then map that url to its local path.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;
import android.content.Context;
import android.text.Html;

import com.velrotor.reader.Application;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;
import java.io.Serializable;

public class Image implements Container, Serializable, ImageContainer {

	private static final long serialVersionUID = 3458646488138L;
	private static final String TAG = Image.class.toString();

	public static final String IMAGE_TABLE_NAME = "images";

	public static final String SMALL = "small";
	public static final String MEDIUM = "medium";
	public static final String LARGE = "large";
	public static final String CAPTION = "caption";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";

	public static final String CREATE_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS images (article_id int, small text, medium text, large text, caption text, width int, height int, FOREIGN KEY (article_id) REFERENCES articles(article_id) ON DELETE CASCADE)";

	private final String small;
	private final String medium;
	private final String large;
	private final String caption;
	private final int width;
	private final int height;

	private Article article;

	public Image(Article article, String small, String medium, String large, String caption, int width, int height) {
		this.article = article;
		this.small = small;
		this.medium = medium;
		this.large = large;
		this.caption = caption;
		this.width = width;
		this.height = height;
	}

	public void setArticle(Article article) {
		this.article = article;
	}
	
	public Article getArticle() {
		return this.article;
	}

	public String getSmall() {
		return small;
	}

	public String getMedium() {
		return medium;
	}

	public String getLarge() {
		return large;
	}

	public String getCaption() {
		if (caption != null) {
			// Html.fromHtml turns the stored HTML caption into plain text; a null caption gives
			// "".
			return Html.fromHtml(caption).toString();
		}
		return "";
	}

	public int getWidth() {
		return width;
	}

	public String getBasename(String url) {
		String basename = url.substring(url.lastIndexOf('/') + 1);
		return basename;
	}

	public String getImageLocation(Context context,  String url) {
		CatalogID catalogID = getArticle().getCatalogID();
		String catalogdir = catalogID.getDirectorForCatalog();
		String basename = getBasename(url);
		// The path is the catalog directory joined directly to the basename, so images with the
		// same basename in one catalog share a file.
		return catalogdir + basename;
	}
	
	public boolean doesFileExists(Context context, String url) {
		CatalogID catalogID = getArticle().getCatalogID();
		String catalogdir = catalogID.getDirectorForCatalog();
		String basename = getBasename(url);
		Storage storage = Storage.getStorage(context);
		return storage.doesFileExists(catalogdir + basename);
	}
	
	public String getImageURL(boolean useUpscaling) {
		String imageURL = getMedium();
		// The large url replaces the medium one only when upscaling is asked for and a large url
		// is present; otherwise the medium url is used.
		if (useUpscaling && getLarge().length() > 0) {
			imageURL = getLarge();
		}
		return imageURL;
	}
	
	public String getImageLocation(Context context, boolean useUpscaling) {
		String filename = getImageURL(useUpscaling);
		return getImageLocation(context, filename);
	}
	
	public String getImageLocation(String filename) {
		return getImageLocation(Application.getAppContext(), filename);
	}

	public String getImageURL(Bitmaps filename) {
		// Only LARGE_THUMBNAIL_PAGE selects the large url; every other Bitmaps value falls back to
		// medium.
		switch (filename) {
		case LARGE_THUMBNAIL_PAGE:
			return getLarge();
		default:
			return getMedium();
		}
	}

	public long downloadLocalFile(Context context, String url) throws IOException {
		CatalogID catalogID = getArticle().getCatalogID();
		String catalogdir = catalogID.getDirectorForCatalog();
		String basename = getBasename(url);
		Storage storage =  Storage.getStorage(context);
		// The stream is written to the same path that getImageLocation and doesFileExists compute,
		// and the storage's write result is returned.
		return storage.writeFile(URLHelper.getInputStream(url), catalogdir + basename);
	}

	public int getHeight() {
		return height;
	}
	
	// ---------- Database
	
	@Override
	public String getTableName() {
		return IMAGE_TABLE_NAME;
	}

	@Override
	public ContentValues getInsertValues() {
		ContentValues values = new ContentValues();
		// The article must be set, since its id fills the article_id foreign key; keys match the
		// columns of CREATE_IMAGE_TABLE.
		values.put("article_id", article.getArticleID());
		values.put(SMALL, small);
		values.put(MEDIUM, medium);
		values.put(LARGE, large);
		values.put(CAPTION, caption);
		values.put(WIDTH, width);
		values.put(HEIGHT, height);
		return values;
	}
	
	@Override
	public String getOnlineLocation(Context context, Bitmaps filename) {
		return getImageURL(filename);
	}

	@Override
	public String getLocalLocation(Context context, Bitmaps filename) {
		String url = getOnlineLocation(context, filename);
		// Local and online locations come from the same chosen url, so both refer to one image
		// size.
		return getImageLocation(context, url);
	}

	@Override
	public String getTitle(Context context) {
		return getCaption();
	}
	
}
