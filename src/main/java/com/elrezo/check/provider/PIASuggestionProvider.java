/*
 * Registers the recent-suggestions authority and query mode in the constructor, which the
 * recent-suggestions base class needs before use.
 */
package com.elrezo.check.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Provides search suggestions
 * 
 */
public class PIASuggestionProvider extends SearchRecentSuggestionsProvider {
  public final static int MODE = DATABASE_MODE_QUERIES;

  public PIASuggestionProvider() {
    setupSuggestions("com.elrezo.check.provider.PIASuggestionProvider", MODE);
  }
}
