package de.telmezo.androidapp.frontend;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.Recipe;

import java.util.ArrayList;

class SearchRecipesTask extends AsyncTask<String, Void, Object> {

    final RecipeSearch search;
    private ArrayList<Recipe> results;

    SearchRecipesTask(RecipeSearch search) {
        super();
        this.search = search;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object doInBackground(String... params) {
        // Only the first term is used by searchInBackground; an empty array throws.
        return searchInBackground(params);
    }

    /**
     * Perform search in background and return after the action has completed.
     *
     * @param terms vararg for search terms
     * @return "finished" to show that the search action has finished
     */
    protected String searchInBackground(String... terms) {
        String searchterm = terms[0];
        // actually start the search and wait until the query performed
        results = BasicReicheltActivity.app.getRecipeList().searchRecipes(searchterm);
        return "finished";
    }

    @Override
    protected void onPostExecute(Object obj) {
        //close progress-dialog when it is open
        if (this.search.progressDialog != null) {
            try {
                this.search.progressDialog.dismiss();
                this.search.progressDialog = null;
            } catch (Exception ignore) { }
        }

        String message = "";
        int sizeOfResults = results.size();

        // German count text: 0 gets a no-results message, 1 singular, others e.g. "5 Ergebnisse".
        switch (sizeOfResults) {
            case 0:
                message = "Leider keine Ergebnisse";
                break;
            case 1:
                message = "1 Ergebnis";
                break;
            default:
                message = sizeOfResults + " Ergebnisse";
                break;
        }

        TextView searchResultHeader = (TextView) this.search
                .findViewById(R.id.tv_search_result_header);
        searchResultHeader.setText(message);
        searchResultHeader.setVisibility(View.VISIBLE);

        // enter the new data into the adapter which is already registered
        // with the view
        this.search.adapter.setRecipes(results);
    }
}
