/*
 * Lets a screen receive a search query and be told when search results are hidden.
 */
package ru.pelrera.refresh.ui.main;

public interface Searchable {
  void onSearch(String query);
  void onHideResult();
}
