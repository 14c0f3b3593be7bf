package se.synenia.domain.model.archive;

/** The Title an archive search hit belongs to. */
public class SearchTitle {
    private int id;

    public SearchTitle(int id) {
        this.id = id;
    }

    /**
     * Leaves id at 0.
     */
    public SearchTitle() {
    }

    public int getId() {
        return id;
    }
}
