package se.synenia.domain.model.archive;

/** The Section an archive search hit belongs to. */
public class SearchSection {
    private int id;

    public SearchSection(int id) {
        this.id = id;
    }

    /**
     * Leaves id at 0.
     */
    public SearchSection() {
    }

    public int getId() {
        return id;
    }
}
