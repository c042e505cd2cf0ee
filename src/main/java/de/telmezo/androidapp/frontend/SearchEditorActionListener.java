package de.telmezo.androidapp.frontend;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final RecipeSearch search;

    SearchEditorActionListener(RecipeSearch search) {
        this.search = search;
    }

    // Listen on Enter or on Search button
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // only react on the keyboard's action (no key event) or a key down event, with the search
        // action or no action
        if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
                (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_NULL)) {
            this.search.search();
            return true;
        }
        return false;
    }
}
