/*
 * A search result set with zero for every count and an empty list, whose query text is the string
 * resource R.string.empty instead of a typed search.
 */
package com.velrotor.reader.model.content.search;

import android.content.Context;

import com.velrotor.reader.R;

import java.util.Collections;

public class EmptyArchiveSearchResultSet extends ArchiveSearchResultSet {
  private final String emptyQuery;

  public EmptyArchiveSearchResultSet(final Context context) {
    super(0, 0, 0, Collections.emptyList());

    emptyQuery = context.getString(R.string.empty);
  }

  @Override
  public String getQuery() {
    return emptyQuery;
  }
}
