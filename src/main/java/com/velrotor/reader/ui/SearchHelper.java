/*
 * Searches the local database across a list of catalogs and merges the matching articles into a
 * single list. The catalogs are first sorted newest-published first, so results from newer
 * catalogs come before older ones. Each catalog is searched only if it holds articles. The loop
 * stops once the supplied task is cancelled.
 */
package com.velrotor.reader.ui;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.utilities.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchHelper {

    /**
     * The caller's list is sorted in place. A null task ends the loop before the first catalog, so
     * the result is then empty. An SQLiteException for one catalog is logged and that catalog is
     * skipped.
     */
    public static ArrayList<Article> searchLocal(List<Catalog> results, String text, AsyncTask task) {
        ArrayList<Article> theList = new ArrayList<>();
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper();
        sortCatalogsByDate(results);
        for (Catalog result : results) {
            if (task == null || task.isCancelled()) {
                break;
            }
            if (db.hasArticles(result, null)) {
                try {
                    ArrayList<Article> rssList = db.search(text, result);
                    if (rssList.size() > 0) {
                        theList.addAll(rssList);
                    }
                } catch (SQLiteException se) {
                    L.d(SearchHelper.class.getSimpleName(), se.getMessage(), se);
                }
            }
        }
        return theList;
    }

    /**
     * Parses each published value as year-month-day and compares the second catalog's date to the
     * first's, giving newest first. A pair that fails to parse compares as equal.
     */
    private static void sortCatalogsByDate(List<Catalog> catalogs) {
        Collections.sort(catalogs, new Comparator<Catalog>() {
            public int compare(Catalog c1, Catalog c2) {
                try {
                    String pub1 = c1.getPublished();
                    String pub2 = c2.getPublished();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date one = sdf.parse(pub1);
                    Date two = sdf.parse(pub2);
                    return two.compareTo(one);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
    }

}
