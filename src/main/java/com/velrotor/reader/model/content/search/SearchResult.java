package com.velrotor.reader.model.content.search;

import java.io.Serializable;

public interface SearchResult extends Serializable {

  String getFolderID();

  String getPublished();

  int getPage();

  int getCatalog();

  String getCustomer();

}
