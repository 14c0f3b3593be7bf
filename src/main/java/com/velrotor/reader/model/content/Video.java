/*
 * Holds a video URL and a poster URL for one article and turns them into a row of the video table,
 * whose article_id references articles and cascades on delete. setArticleId lets the owning
 * article's ID be assigned after construction, and it must be set before getInsertValues if it was
 * unknown at creation.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;

import java.io.Serializable;

public class Video implements Container, Serializable {

	public static final String TABLE_NAME = "video";
	
	public static final String VIDEO_URL = "video_url";
	public static final String POSTER_URL = "poster_url";
	
	/**
	 * Column names in query order; whereClause binds the article ID to its single placeholder.
	 */
	public static final String[] COLUMNS = {"article_id", VIDEO_URL, POSTER_URL};
	
	public static final String CREATE_VIDEO_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (article_id INTEGER, " + VIDEO_URL + " text, " + POSTER_URL + " text, FOREIGN KEY(article_id) REFERENCES articles(article_id) ON DELETE CASCADE )";
	public static final String whereClause = "article_id = ?";
	
	private int articleID;
	private String videoUrl;
	private String posterUrl;
	
	public Video(int articleID, String videoUrl, String posterUrl) {
		this.articleID = articleID;
		this.videoUrl = videoUrl;
		this.posterUrl = posterUrl;
	}
	
	public String getVideoUrl() {
		return this.videoUrl;
	}
	
	public String getPosterUrl() {
		return this.posterUrl;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public ContentValues getInsertValues() {
		ContentValues values = new ContentValues();
		values.put("article_id", articleID);
		values.put(VIDEO_URL, videoUrl);
		values.put(POSTER_URL, posterUrl);
		return values;
	}
	
	public void setArticleId(int id) {
		articleID = id;
	}

}
