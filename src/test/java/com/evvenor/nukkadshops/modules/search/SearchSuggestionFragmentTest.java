/*
 * Exercises the search screen for a returning customer at store ST1. home starts the app and waits
 * for the store's name, and openSearch taps the toolbar search. Each test then types into the
 * search field, picks a suggestion or submits with the search key, and checks the results, the
 * empty state, the recent searches list and the cart. Every test makes its own AppDriver and stops
 * it in finally, so the app and backend are torn down even when an assertion fails.
 */
package com.evvenor.nukkadshops.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.evvenor.nukkadshops.AppDriver;
import com.ns.arief.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionFragmentTest {

    /** Starts as a returning customer with store ST1 chosen. */
    private static Activity home(AppDriver driver) {
        driver.storeChosen("Ravi");
        driver.launch();
        // Returns the activity that waitFor yields once the home lists the store name.
        return driver.waitFor("the store's home", () -> driver.visibleTexts().contains("fresh mart"));
    }

    private static void openSearch(AppDriver driver, Activity main) {
        main.findViewById(R.id.action_search).performClick();
        driver.settle();
    }

    @Test
    public void searchAddToCartAndFindTheQueryNextTime() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            Activity main = home(driver);
            openSearch(driver, main);
            ((EditText) main.findViewById(R.id.search_suggetion)).setText("ric");
            driver.settle();
            ListView suggestions = main.findViewById(R.id.seach_suggetsion_listView);
            View rice = AppDriver.row(suggestions, R.id.text, "Rice");
            // The suggestion is clicked through the list at its own position so the list's item
            // handler runs.
            suggestions.performItemClick(rice, suggestions.getPositionForView(rice), 0);
            driver.settle();

            RecyclerView results = main.findViewById(R.id.sub_category_items_recycler_view);
            // "Rice" matches exactly two items in this store.
            assertEquals(2, results.getAdapter().getItemCount());
            assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Sona Masoori Rice", "Basmati Rice")));
            AppDriver.row(results, R.id.sub_category_item_name, "Basmati Rice").findViewById(R.id.cart_item_add_button).performClick();
            driver.settle();
            main.findViewById(R.id.icon_back).performClick();
            driver.settle();
            // Back on the home, the bottom bar reads one item at ₹ 165, the Basmati price.
            assertTrue(driver.visibleTexts().contains("1 | ₹ 165"));

            openSearch(driver, main);
            // The query chosen earlier is now kept among the recent searches.
            assertTrue(driver.visibleTexts().contains("Recent Searches"));
            AppDriver.row((ListView) main.findViewById(R.id.seach_suggetsion_listView), R.id.text, "Rice"); // fails when not listed
            main.findViewById(R.id.cart_bottom_layout).performClick();
            driver.settle();
            assertTrue(driver.visibleTexts().contains("Basmati Rice"));
        } finally {
            driver.stop();
        }
    }

    @Test
    public void resultsComePageByPageNoMatchShowsTheEmptyStateAndARecentSearchCanBeRemoved() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            Activity main = home(driver);
            openSearch(driver, main);
            EditText field = main.findViewById(R.id.search_suggetion);
            field.setText("a");
            // Submits with the keyboard's search action instead of a suggestion.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            driver.settle();
            RecyclerView results = main.findViewById(R.id.sub_category_items_recycler_view);
            assertEquals(4, results.getAdapter().getItemCount()); // one page of the seed's page size
            for (int i = 0; i < 2; i++) {
                // Each scroll of 2000 pixels reaches the list's end and loads one more page: 4 + 4
                // + 2 = 10.
                results.smoothScrollBy(0, 2000);
                driver.settle();
            }
            assertEquals(10, results.getAdapter().getItemCount()); // every item of the store with an "a"

            // Cancel clears the field before the next query.
            main.findViewById(R.id.icon_cancel).performClick();
            field.setText("xyz");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            driver.settle();
            // A query with no match shows the empty layout and hides the results list.
            assertTrue(main.findViewById(R.id.search_no_search_result_layout).isShown());
            assertFalse(results.isShown());

            main.findViewById(R.id.icon_cancel).performClick();
            driver.settle();
            ListView recent = main.findViewById(R.id.seach_suggetsion_listView);
            // Recent searches are shown capitalised, so the "xyz" query appears as "Xyz"; its
            // close icon removes only that entry.
            AppDriver.row(recent, R.id.text, "Xyz").findViewById(R.id.search_close).performClick();
            driver.settle();
            main.findViewById(R.id.icon_back).performClick();
            driver.settle();
            openSearch(driver, main);
            // After reopening, the "a" query remains and the removed one is gone.
            assertTrue(driver.visibleTexts().contains("A"));
            assertFalse(driver.visibleTexts().contains("Xyz"));
        } finally {
            driver.stop();
        }
    }

    @Test
    public void anAddWhoseSendFailsWhenTheScreenPausesIsSentAtItsNextPause() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            Activity main = home(driver);
            openSearch(driver, main);
            EditText field = main.findViewById(R.id.search_suggetion);
            field.setText("basmati");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            driver.settle();
            View basmati = AppDriver.row((RecyclerView) main.findViewById(R.id.sub_category_items_recycler_view), R.id.sub_category_item_name, "Basmati Rice");
            // The add is made while the server answers; the server address is then switched so the
            // send made as the list pauses for the detail fails.
            basmati.findViewById(R.id.cart_item_add_button).performClick();
            System.setProperty(AppDriver.SERVER_PROPERTY, "http://127.0.0.1:1"); // the server can't be reached as the item's detail opens
            basmati.findViewById(R.id.sub_category_item_name).performClick();
            driver.settle();
            // The real backend is restored before leaving, so the send retried at the next pause
            // reaches it.
            System.setProperty(AppDriver.SERVER_PROPERTY, driver.backend.getAddress());
            main.onBackPressed();
            driver.settle();
            main.findViewById(R.id.icon_back).performClick();
            driver.settle();
            // The backend holds the single added unit, so the failed send was not lost.
            assertEquals("{u6=1}", driver.backendCart().toString());
        } finally {
            driver.stop();
        }
    }
}
