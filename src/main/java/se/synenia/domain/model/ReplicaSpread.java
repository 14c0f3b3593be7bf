/*
 * Groups the replica pages shown together as one spread, as read from JSON. Which page sits left
 * or right depends on the parity of the first page number. The usable page count is the smaller of
 * the declared count and the list size, and the left and right lookups stay within it. getPages
 * and setPages copy the list.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplicaSpread implements Serializable {

    @JsonProperty("id")            private int id;
    @JsonProperty("num_pages")     private int pageCount;
    @JsonProperty("first_page_no") private int firstPageNumber;
    @JsonProperty("last_page_no")  private int lastPageNumber;
    @JsonProperty("pages")         private List<ReplicaPage> pages;
    @JsonProperty("part")         private String part;
    @JsonProperty("part_slug")         private String partSlug;

    public ReplicaSpread() {
    }

    public boolean containsPage(ReplicaPage page) {
        return pages.contains(page);
    }

    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    public int getId() {
        return id;
    }

    public int getLastPageNumber() {
        return lastPageNumber;
    }

    public ReplicaPage getLeftPage() {
        // An even first page number puts the first list entry on the left. An odd one means no
        // left page, as for a spread that starts at page 1.
        if (getNumberOfPages() > 0 && firstPageNumber % 2 == 0) {
            return pages.get(0);
        }
        return null;
    }

    public Media getLeftPageImageMedia() {
        ReplicaPage replicaPage = getLeftPage();
        return replicaPage == null ? null : replicaPage.getImageMedia();
    }

    public int getNumberOfPages() {
        // Caps the declared count at the parsed list size; e.g. num_pages 2 with one parsed page
        // gives 1.
        return Math.min(pageCount, pages.size());
    }

    public ReplicaPage getPageByPosition(int position) {
        // Bounds are checked against the full list, not the declared count.
        if (position < 0 || position >= pages.size()) {
            return null;
        }
        return pages.get(position);
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * A one-page spread gives a single number such as "5"; otherwise a range such as "4-5".
     */
    public String getPageRangeString() {
        if (firstPageNumber == lastPageNumber) {
            return "" + firstPageNumber;
        } else {
            return "" + firstPageNumber + "-" + lastPageNumber;
        }
    }

    public List<ReplicaPage> getPages() {
        // A null list gives a fresh empty list; otherwise a copy.
        return pages == null ? new ArrayList<ReplicaPage>() : new ArrayList<>(pages);
    }

    public String getPart() {
        return part;
    }

    public String getPartSlug() {
        return partSlug;
    }

    public ReplicaPage getRightPage() {
        if (getNumberOfPages() == 0) {
            return null;
        }
        // The right page is index 1 after an even first page and index 0 after an odd one.
        // Example: first page 4 with two pages gives pages[1], and first page 7 gives pages[0].
        int position = (firstPageNumber % 2 == 0) ? 1 : 0;
        if (position < getNumberOfPages()) {
            return pages.get(position);
        }
        return null;
    }

    public Media getRightPageImageMedia() {
        ReplicaPage replicaPage = getRightPage();
        return replicaPage == null ? null : replicaPage.getImageMedia();
    }

    public int indexOf(ReplicaPage page) {
        return pages.indexOf(page);
    }

    @Override
    public String toString() {
        if (firstPageNumber == lastPageNumber) {
            return "ReplicaSpread " + firstPageNumber;
        }

        return "ReplicaSpread " + firstPageNumber + "-" + lastPageNumber;
    }

    public void setFirstPageNumber(int firstPageNumber) {
        this.firstPageNumber = firstPageNumber;
    }

    public void setLastPageNumber(int lastPageNumber) {
        this.lastPageNumber = lastPageNumber;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPages(List<ReplicaPage> pages) {
        this.pages = new ArrayList<>(pages);
    }

    public void setPart(String part) {
        this.part = part;
    }
}
