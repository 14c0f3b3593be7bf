/*
 * Prints an article instead of sharing it. A click builds an image PDF of the article, and once
 * the PDF file is handed to the callback, it opens the print dialog. The title holds the customer,
 * the formatted date and the page. It uses the activity and article soft references of its parent.
 */
package com.velrotor.reader.fragments.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velrotor.reader.PrintDialogActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.PrintUtility;

import java.io.File;

public class PrintButtonListener extends ShareButtonListener {

    private static final String TAG = PrintButtonListener.class.toString();

    public PrintButtonListener(Activity activity, Article article) {
        super(activity, article);
    }

    @Override
    public void onClick(View v) {
        final Activity activity = activitySoftReference.get();
        final Article article = articleSoftReference.get();
        // If either referent has been collected, the click is ignored.
        if (activity == null || article == null) {
            return;
        }
        // The application context goes to PDF creation, while the final activity stays captured
        // for the callback that opens the print dialog.
        final Context context = activity.getApplicationContext();
        PrintUtility.createArticleImagePdf(context, article, new PrintUtility.PdfFileReceiver() {
            @Override
            public void ready(File file) {
                PrintDialogActivity.print(activity, file, getFormattedTitle(article, context));
            }
        });
    }

    private String getFormattedTitle(Article article, Context context) {

        String stringDate = DateHelper.convertYYYYMMDD2Format(article.getCatalogID().getPublished(), context.getString(R.string.share_date_format));

        // The published date uses the same share date format as the share subject, and the page
        // number is filled through %d.
        return String.format("Print %s - %s, page %d", article.getCatalogID().getCustomer(), stringDate, article.getPage());
    }

}
