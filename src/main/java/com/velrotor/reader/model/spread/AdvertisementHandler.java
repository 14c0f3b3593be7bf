/*
 * Decides on each page flip whether an interstitial ad should appear, and which one, using a flip
 * counter, a per-catalog frequency and a list of pages that always get an ad. onIntent starts a
 * background CheckForAds thread that fills showAd and specificAdPages from the database, and it
 * restores any ad that was on screen. onPageFlip then asks isItTimeToShowAd, which combines those
 * fields with the spread model's page position, and getAdToShow picks the Ad and resets the
 * counter. Until the background thread finishes, showAd is false and the specific-page list is
 * empty, so no ad is due.
 */
package com.velrotor.reader.model.spread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Screen;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class AdvertisementHandler implements Model {

    private static final String TAG = AdvertisementHandler.class.toString();

    public static final int SINGLE_PAGE = 1;
    public static final int DUAL_PAGE = 2;
    private static final int FIRST_PAGE_IN_ARTICLE = 1;

    private SpreadModel spreadModel;
    private Context context;
    /**
     * Written only by CheckForAds on its own thread, hence volatile; the frequency rule needs it
     * true.
     */
    private volatile boolean showAd = false;
    /**
     * True from the flip that decided an ad is due until the next flip, so two flips in a row
     * never both get an ad.
     */
    private boolean isShowingAd = false;
    /**
     * Counts flips that showed no ad; getAdToShow sets it back to zero.
     */
    private int flipCounter = 0;
    private Random random;
    private Ad currentAd = null;
    /**
     * CheckForAds replaces this with a new list rather than filling the old one, so readers see
     * either the empty list or the complete one.
     */
    private volatile List<Integer> specificAdPages = new ArrayList<Integer>();


    public AdvertisementHandler(Context context, SpreadModel spreadModel) {
        this.spreadModel = spreadModel;
        this.context = context;
        // Starts from a resource value, not zero, so the first ad can fall due after a different
        // number of flips than later ones.
        this.flipCounter = context.getResources().getInteger(R.integer.initialFlipCounter);
        this.random = new Random();
    }

    @Override
    public void onDestroy() {
        context = null;
        spreadModel = null;

    }


    @Override
    public void onIntent(Intent intent, Bundle savedInstanceState) {
        //Start a thread that checks if we will need to show an ad
        Thread t = new Thread(new CheckForAds(this));
        t.start();
        // A restored ad means one was on screen, so the next flip takes the else branch of
        // onPageFlip and clears it.
        currentAd = (Ad) ActivityUtility.get(intent, savedInstanceState, "com.velrotor.reader.ad_shown");
        if (currentAd != null) {
            isShowingAd = true;
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onIntent reads back.
        outState.putSerializable("com.velrotor.reader.ad_shown", currentAd);
    }


    @Override
    public boolean onPageFlip(Direction direction) {
        boolean isAbleToFlip = false;
        // Returns true only when an ad is due; isItTimeToShowAd also sets isShowingAd, so the
        // following flip always falls into the else branch, counts that flip and drops the current
        // ad.
        if (!isShowingAd && isItTimeToShowAd(direction)) {
            isAbleToFlip = true;
        } else {
            flipCounter++;
            isShowingAd = false;
            currentAd = null;
        }

        return isAbleToFlip;
    }



    /**
     * Reports the decision made by the last onPageFlip, whereas isShowingAd() reports whether an
     * Ad object has been picked.
     */
    public boolean isItTimeToShowAd() {
        return isShowingAd;
    }

    public boolean isShowingAd() {
        return currentAd != null;
    }

    /**
     * Reuses an ad already chosen, such as one restored from saved state, and otherwise queries
     * the database. On a specific-page hit each hit page is tried in order and the first non-null
     * ad wins, so the result can still be null.
     */
    public Ad getAdToShow(Direction direction) {
        flipCounter = 0;
        Ad nextInterstitialToShow;
        if (currentAd != null) {
            nextInterstitialToShow = currentAd;
        } else {
            String folderId = spreadModel.getCatalogID().getFolderId();
            int catalog = spreadModel.getCatalogID().getCatalog();

            DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
            if (hasHitSpecificAdPage(direction)) {
                List<Integer> hitPages = getHitPages(direction);
                for (Integer hitPage : hitPages) {
                    currentAd = Ad.getNextInterstitialToShow(databaseHelper, folderId, catalog, context, hitPage, true);
                    if (currentAd != null) {
                        break;
                    }
                }
            } else {
                currentAd = Ad.getNextInterstitialToShow(databaseHelper, folderId, catalog, context, null, false);
            }
            nextInterstitialToShow = currentAd;
        }
        return nextInterstitialToShow;


    }

    /**
     * Loads in the background whether interstitials are shown and on which pages.
     */
    private static class CheckForAds implements Runnable {
        private final SoftReference<AdvertisementHandler> adsHandlerSoftReference;

        public CheckForAds(AdvertisementHandler adsHandler) {
            adsHandlerSoftReference = new SoftReference<AdvertisementHandler>(adsHandler);
        }
        @Override
        public void run() {
            AdvertisementHandler adsHandler = adsHandlerSoftReference.get();
            if (adsHandler != null) {
                Context context = adsHandler.context;
                DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
                CatalogID pc = adsHandler.spreadModel.getCatalogID();
                String folderId = pc.getFolderId();
                Integer catalog = pc.getCatalog();
                if (Ad.showInterstitials(databaseHelper, folderId, catalog, context, null, true)) {
                    adsHandler.specificAdPages = new ArrayList<Integer>(Ad.getAdSpecificPages(databaseHelper, folderId, catalog, context));
                    adsHandler.showAd = true;
                }
            }
        }
    };


    private boolean isItTimeToShowAd(Direction directions) {
        // Adds 0 or 1 to the configured frequency: with a frequency of 5 the threshold is 5 or 6
        // flips.
        int numBetweenAd = Ad.getInterstitialFrequency(context) + random.nextInt(2);
        // && binds tighter than ||, so a specific-page hit shows an ad regardless of counter,
        // showAd or section bounds, while the frequency path needs all three other checks.
        isShowingAd = hasHitSpecificAdPage(directions) ||
                flipCounter >= numBetweenAd &&
                        showingAdWithinCatalogPages(directions) &&
                        notFirstOrLastPageInSection(directions);

        return isShowingAd;
    }

    private boolean hasHitSpecificAdPage(Direction direction) {
        boolean isSpecificAdPage = false;
        if (direction != Direction.NONE) {
            List<Integer> hitPages = getHitPages(direction);
            hitPageloop:
            for (Integer hitPage : hitPages) {
                if (specificAdPages.contains(hitPage)) {
                    isSpecificAdPage = true;
                    break hitPageloop;
                }
            }
        }
        return isSpecificAdPage;
    }

    /**
     * Lists the pages a flip lands on, relative to spreadModel.getPage(). In landscape, a NEXT
     * flip from page 10 showing two pages gives [10, 11] and a PREVIOUS flip gives [9, 8];
     * portrait gives only the first of each. NONE gives an empty list.
     */
    private List<Integer> getHitPages(Direction direction) {
        List<Integer> hitPages = new ArrayList<Integer>();
        int pageInArticle = spreadModel.getPage();

        if (Screen.isInLandscape()) {
            boolean addPage2;
            if (direction == Direction.NEXT) {
                addPage2 = !spreadModel.showingOnePage();
                hitPages.add(pageInArticle);
                if (addPage2) {
                    hitPages.add(pageInArticle + 1);
                }

            } else if (direction == Direction.PREVIOUS) {
                // The one-page check is asked with the direction here, so it can differ from the
                // NEXT case.
                addPage2 = !spreadModel.showingOnePage(direction);
                hitPages.add(pageInArticle - 1);
                if (addPage2) {
                    hitPages.add(pageInArticle - 2);
                }
            }
        } else {
            if (direction == Direction.NEXT) {
                hitPages.add(pageInArticle);
            } else if (direction == Direction.PREVIOUS) {
                pageInArticle -= 1;
                hitPages.add(pageInArticle);

            }
        }
        return hitPages;
    }

    /**
     * An ad is not placed beyond the catalog's last page on NEXT or before page 1 on PREVIOUS.
     */
    private boolean showingAdWithinCatalogPages(Direction directions) {
        int currentPageNumber = spreadModel.getCurrentPageNumber();
        CatalogID catalogID = spreadModel.getCatalogID();
        return showAd &&
                !(directions == Direction.NEXT && currentPageNumber == catalogID.getPages()) &&
                !(directions == Direction.PREVIOUS && currentPageNumber == FIRST_PAGE_IN_ARTICLE);
    }

    private boolean notFirstOrLastPageInSection(Direction directions) {
        // Checks the page being moved to: current+1 for NEXT and current-1 for any other
        // direction, including NONE.
        return directions == Direction.NEXT ? !isFirstPageInSection(spreadModel.getCurrentPageNumber() + 1) : !isFirstPageInSection(spreadModel.getCurrentPageNumber() - 1);
    }

    private boolean isFirstPageInSection(int pageNumber) {
        return spreadModel.isFirstPageInSection(pageNumber);
    }
}
