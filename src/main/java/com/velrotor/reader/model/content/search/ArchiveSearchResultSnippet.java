package com.velrotor.reader.model.content.search;

import java.io.Serializable;

/**
 * The text of a hit and the URL of the image of the page part it stands in.
 */
public class ArchiveSearchResultSnippet implements Serializable {

    private final String snippet;

    private final String snippetURL;

    /**
     * Both values are kept as given, null included; nothing here checks them.
     */
    public ArchiveSearchResultSnippet(String snippet, String snippetURL) {
        this.snippet = snippet;
        this.snippetURL = snippetURL;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getSnippetURL() {
        return snippetURL;
    }
}
