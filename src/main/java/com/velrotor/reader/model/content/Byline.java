/*
 * Holds one author and email for an article and is stored as one row in the byline table, which is
 * deleted along with its article. COLUMNS and whereClause select all bylines of one article by its
 * ID.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;

import java.io.Serializable;

public class Byline implements Container, Serializable {

    public static final String AUTHOR = "author";
    public static final String EMAIL = "email";
    public static final String BYLINE_TABLE_NAME = "byline";
    public static final String[] COLUMNS = new String[] { Article.ARTICLE_ID, AUTHOR, EMAIL };
    public static final String whereClause = Article.ARTICLE_ID + " = ?";
    public static final String CREATE_BYLINE_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + BYLINE_TABLE_NAME + " ("
            + Article.ARTICLE_ID + " INTEGER, "
            + AUTHOR + " text, "
            + EMAIL + " text, "
            + "FOREIGN KEY(" + Article.ARTICLE_ID + ") REFERENCES " + Article.ARTICLE_TABLE_NAME + "(" + Article.ARTICLE_ID + ") ON DELETE CASCADE "
            + ")";

    @Override
    public String getTableName() {
        return BYLINE_TABLE_NAME;
    }

    private int articleID;
    private String author;
    private String email;

    public Byline(int articleID, String author, String email) {
        this.articleID = articleID;
        this.author = author;
        this.email = email;
    }

    public String getAuthor() {
        return author;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public ContentValues getInsertValues() {
        ContentValues c = new ContentValues();
        c.put(Article.ARTICLE_ID, articleID);
        c.put(AUTHOR, author);
        c.put(EMAIL, email);
        return c;
    }

    /**
     * Lets the article's database ID be filled in after construction. getInsertValues writes this
     * value to the foreign-key column, so it must be set before the byline is inserted.
     */
    public void setArticleId(int articleID) {
        this.articleID = articleID;
    }
}
