package com.velrotor.reader.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.providers.AdProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Lays an issue's pages out as the spreads the page reader pages through. Upright, each page is a
 * spread of its own; lying (or when landscape is forced), each section opens with its first page
 * alone and then shows its pages two by two, a page left over at the section's end standing alone.
 * The ad provider's interstitials come after the pages it names, and frequency interstitials
 * (its negative entries) are put in and taken out as the reader turns pages.
 */
public class SpreadHelper {

    private static final String TAG = SpreadHelper.class.toString();

    /** The page value of a frequency interstitial when the ad provider names none. */
    private static final int NO_AD_PAGE = 0;

    private final List<Section> sections;
    private final AdProvider adProvider;
    private boolean forceLandscape = false;

    /** Makes frequency interstitials distinct spreads (see {@link Spread#equals}). */
    private int frequencyInterstitialCount = 0;

    public SpreadHelper(List<Section> sections, AdProvider adProvider) {
        // The list is copied, so later changes to the caller's list do not change the layout. null
        // means no pages.
        this.sections = sections == null ? Collections.<Section>emptyList() : new ArrayList<Section>(sections);
        this.adProvider = adProvider;
    }

    /** Lays pages out two by two whatever the device's orientation. */
    public void setForceLandscape(boolean forceLandscape) {
        this.forceLandscape = forceLandscape;
    }

    /** Whether the pages are laid out two by two. */
    public boolean isLandscape() {
        if (forceLandscape) {
            return true;
        }
        Context context = Application.getAppContext();
        // With no context the layout is upright.
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether the page reader hides the status bar and action bar while reading (the immersive mode
     * that the platform has from KitKat on).
     */
    public static boolean hideSystemUiAndActionBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** The page spreads of the issue, without interstitials. */
    public LinkedList<Spread> buildPageSpreads() {
        LinkedList<Spread> spreads = new LinkedList<Spread>();
        boolean landscape = isLandscape();
        for (Section section : sortedSections()) {
            int first = section.getFirst();
            int last = section.getLast();
            // Sections without a valid page range (first ≥ 1, last ≥ first) add no spreads.
            if (first <= 0 || last < first) {
                continue;
            }
            if (!landscape) {
                for (int page = first; page <= last; page++) {
                    spreads.add(new Spread(Spread.PAGE, page, 0));
                }
            } else {
                // Example: with pages 1-6 lying, the spreads are [1], [2,3], [4,5], [6]. Upright,
                // there are six single spreads.
                spreads.add(new Spread(Spread.PAGE, first, 0));
                int page = first + 1;
                while (page <= last) {
                    if (page + 1 <= last) {
                        spreads.add(new Spread(Spread.PAGE, page, page + 1));
                    } else {
                        // The section's last page stands alone; 0 in the right slot means no page.
                        spreads.add(new Spread(Spread.PAGE, page, 0));
                    }
                    page += 2;
                }
            }
        }
        return spreads;
    }

    private List<Section> sortedSections() {
        List<Section> sorted = new ArrayList<Section>(sections);
        Collections.sort(sorted, new java.util.Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                // Compares rather than subtracts, so extreme values cannot overflow.
                // Collections.sort is stable, so equal firsts keep their order.
                return a.getFirst() < b.getFirst() ? -1 : (a.getFirst() == b.getFirst() ? 0 : 1);
            }
        });
        return sorted;
    }

    /**
     * The index of the spread (among the page spreads) that holds this page; the page's own guess
     * (page / 2, the pairing of a single section) when the sections do not hold it.
     */
    public int getSpreadForPage(int page) {
        int index = 0;
        // The spreads are rebuilt on every call.
        for (Spread spread : buildPageSpreads()) {
            if (holds(spread, page)) {
                return index;
            }
            index++;
        }
        // Example: lying, page 5 gives 5 / 2 = 2, the index of [4,5] in [1],[2,3],[4,5]. Upright,
        // page 5 gives index 4, never below 0.
        return isLandscape() ? page / 2 : Math.max(0, page - 1);
    }

    private static boolean holds(Spread spread, int page) {
        // page > 0 keeps the 0 of an empty right slot from matching.
        return page > 0 && (spread.pages.leftPage == page || spread.pages.rightPage == page);
    }

    /**
     * The spreads the reader pages through. With search results only the spreads holding a hit (all
     * spreads when none does), and no ads; otherwise the page spreads with the ad provider's page
     * interstitials after the pages it names.
     */
    public LinkedList<Spread> buildSpreadList(List<SearchResult> searchResults) {
        LinkedList<Spread> spreads = buildPageSpreads();
        if (searchResults != null) {
            Set<Integer> pagesWithHits = new HashSet<Integer>();
            for (SearchResult result : searchResults) {
                pagesWithHits.add(result.getPage());
            }
            LinkedList<Spread> withHits = new LinkedList<Spread>();
            for (Spread spread : spreads) {
                if (pagesWithHits.contains(spread.pages.leftPage) || pagesWithHits.contains(spread.pages.rightPage)) {
                    withHits.add(spread);
                }
            }
            // When no spread holds a hit, all spreads are returned rather than an empty list.
            return withHits.isEmpty() ? spreads : withHits;
        }
        for (int adPage : getAdPages()) {
            // Positive entries are page interstitials. Negative ones are frequency interstitials,
            // added in nextFrequencyInterstitial. 0 is ignored.
            if (adPage > 0) {
                insertPageInterstitial(spreads, adPage);
            }
        }
        return spreads;
    }

    private int[] getAdPages() {
        int[] adPages = adProvider == null ? null : adProvider.getAdPages();
        return adPages == null ? new int[0] : adPages;
    }

    private static void insertPageInterstitial(LinkedList<Spread> spreads, int afterPage) {
        Spread interstitial = new Spread(Spread.INTERSTITIAL, afterPage, 0);
        // Relies on Spread.equals, so a page named twice gets only one interstitial.
        if (spreads.contains(interstitial)) {
            return;
        }
        ListIterator<Spread> iterator = spreads.listIterator();
        while (iterator.hasNext()) {
            Spread spread = iterator.next();
            if (Spread.PAGE.equals(spread.type) && holds(spread, afterPage)) {
                // The ListIterator adds after the spread just returned, so the interstitial
                // follows the spread holding the page, even a pair.
                iterator.add(interstitial);
                return;
            }
        }
        L.d(TAG, "No spread holds page " + afterPage + " for its interstitial");
    }

    /** Whether the spread is a frequency interstitial (one not tied to a page). */
    public boolean isFrequencyInterstitial(Spread spread) {
        return spread != null && Spread.INTERSTITIAL.equals(spread.type)
                && spread.pages.leftPage < 1 && spread.pages.rightPage < 1;
    }

    /**
     * Puts a frequency interstitial right after the spread at this position (unless one is there
     * already or the position is the last spread).
     */
    public void addAdsForNonSpecificPages(LinkedList<Spread> spreads, int position) {
        // Position must be before the last spread, since the interstitial needs a following
        // spread.
        if (spreads == null || position < 0 || position >= spreads.size() - 1) {
            return;
        }
        // This keeps two frequency interstitials from ever standing side by side.
        if (isFrequencyInterstitial(spreads.get(position)) || isFrequencyInterstitial(spreads.get(position + 1))) {
            return;
        }
        spreads.add(position + 1, nextFrequencyInterstitial());
    }

    private Spread nextFrequencyInterstitial() {
        List<Integer> frequencyAds = new ArrayList<Integer>();
        for (int adPage : getAdPages()) {
            if (adPage < 0) {
                frequencyAds.add(adPage);
            }
        }
        frequencyInterstitialCount++;
        // The ads are used in turn. With entries -1 and -2, the first three interstitials take -1,
        // -2, -1.
        int adPage = frequencyAds.isEmpty() ? NO_AD_PAGE
                : frequencyAds.get((frequencyInterstitialCount - 1) % frequencyAds.size());
        // The negative count in the right slot makes each interstitial distinct. With adPage ≤ 0
        // it also meets isFrequencyInterstitial.
        return new Spread(Spread.INTERSTITIAL, adPage, -frequencyInterstitialCount);
    }

    /**
     * Takes the frequency interstitials out, except one shown at the current position.
     *
     * @return whether the list changed
     */
    public boolean removeAdsForNonSpecificPages(LinkedList<Spread> spreads, int currentPosition) {
        if (spreads == null) {
            return false;
        }
        // An out-of-range position matches no spread, so all frequency interstitials go.
        Spread current = currentPosition >= 0 && currentPosition < spreads.size() ? spreads.get(currentPosition) : null;
        boolean removed = false;
        Iterator<Spread> iterator = spreads.iterator();
        while (iterator.hasNext()) {
            Spread spread = iterator.next();
            // Compares by identity, so only the very spread being shown survives, not an equal
            // one.
            if (spread != current && isFrequencyInterstitial(spread)) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** @return whether the spread was in the list */
    public boolean removeSpread(LinkedList<Spread> spreads, Spread spread) {
        // LinkedList.remove uses equals and removes the first match only.
        return spreads != null && spread != null && spreads.remove(spread);
    }
}
