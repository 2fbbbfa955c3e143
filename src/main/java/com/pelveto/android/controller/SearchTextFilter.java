/*
 * A filter that casts each tested object to Searchable and accepts it when matches finds the
 * stored text; DictionaryController installs it for plain text searches.
 */
package com.pelveto.android.controller;

import com.pelveto.android.dictionary.Searchable;

final class SearchTextFilter implements Filter {

    final DictionaryController controller;
    final String text;

    SearchTextFilter(DictionaryController controller, String text) {
        this.controller = controller;
        this.text = text;
    }

    @Override
    public final boolean test(Object object) {
        return ((Searchable) object).matches(text);
    }
}
