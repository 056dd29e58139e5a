/*
 * Exercises the books and magazines list, opened by "view all" on Home: paging as the user
 * scrolls, and search. Paging is checked against the `start_index` of each `bookList/` call in the
 * backend's call log. The count label gives how many items are loaded, for example "All(10)" after
 * the first page. `openBooks` must run first, since each helper takes the screen it returns.
 */
package com.dortevel.inmate.bookandmagazines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.home.HomeActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Books and magazines, from "view all" on the home screen: paging and search. */
public class BooksTest extends AppHost {

    /** Logs in, taps "view all" under the recommended books and waits for the first page. */
    private BooksAndMagazinesAcitvity openBooks() {
        HomeActivity home = startLoggedIn();
        RecyclerView homeList = home.findViewById(R.id.homeRecyclerView);
        // Waits until all seven Home items are present, then scrolls to item 5 so its view holder
        // exists before its button is tapped.
        waitFor("the home list", () -> homeList.getAdapter().getItemCount() == 7);
        homeList.scrollToPosition(5);
        idle();
        homeList.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.view_all_button).performClick();
        BooksAndMagazinesAcitvity books = next(BooksAndMagazinesAcitvity.class);
        waitFor("the first page", () -> !shown(books, R.id.progress_bar_view));
        return books;
    }

    private static RecyclerView list(BooksAndMagazinesAcitvity books) {
        return books.findViewById(R.id.books_magazines_recycler_view);
    }

    /** The user flings to the end of the list; returns whether a next page was asked for. */
    private boolean scrollToEnd(BooksAndMagazinesAcitvity books) {
        // Scrolls up 300 first, so the large downward scroll that follows has distance to cover
        // even when the list already sits at its end.
        list(books).scrollBy(0, -300);
        list(books).scrollBy(0, 100000);
        // Reads the progress bar right after the scroll, before waiting, so it is true only if the
        // scroll started a page load.
        boolean loading = shown(books, R.id.progress_bar_view);
        waitFor("the page", () -> !shown(books, R.id.progress_bar_view));
        return loading;
    }

    /** The start_index of each bookList/ call the backend received. */
    private List<String> pagesAsked() {
        // Reads the backend's call log while holding the lock on the state object.
        synchronized (backend.state) {
            return backend.state.calls.stream().filter(call -> call.path.equals("bookList/"))
                    .map(call -> call.form.get("start_index")).collect(Collectors.toList());
        }
    }

    private String rowText(BooksAndMagazinesAcitvity books, int position, int id) {
        list(books).scrollToPosition(position);
        idle();
        View row = list(books).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private SearchView search(BooksAndMagazinesAcitvity books) {
        Toolbar toolbar = books.findViewById(R.id.book_magazines_toolbar);
        // Expands the search item so its `SearchView` action view is in place before it is
        // returned.
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void viewAllPagesThroughTheWholeList() {
        BooksAndMagazinesAcitvity books = openBooks();
        assertEquals("All(10)", text(books, R.id.book_magazines_count_text_view));
        assertEquals("Pride and Prejudice", rowText(books, 0, R.id.author_name_text_view));
        assertEquals("Books & Magazines", rowText(books, 0, R.id.item_type_text_view));

        // Pages hold 10 items: scrolling takes the count from 10 to 20, then to 23 when the last
        // page brings 3.
        assertTrue(scrollToEnd(books));
        assertEquals("All(20)", text(books, R.id.book_magazines_count_text_view));
        assertTrue(scrollToEnd(books));
        assertEquals("All(23)", text(books, R.id.book_magazines_count_text_view));

        // The server said "eof": scrolling on asks for nothing more.
        assertFalse(scrollToEnd(books));
        assertEquals(23, list(books).getAdapter().getItemCount());
        // Three loads in all, starting at 0, 10 and 20.
        assertEquals(Arrays.asList("0", "10", "20"), pagesAsked());
        assertEquals("Robinson Crusoe", rowText(books, 19, R.id.author_name_text_view));
        assertEquals("Gulliver's Travels", rowText(books, 22, R.id.author_name_text_view));
    }

    @Test
    public void searchShowsMatchesAndClosingItBringsTheListBack() {
        BooksAndMagazinesAcitvity books = openBooks();
        SearchView search = search(books);

        // Submitting the query sends it at once.
        search.setQuery("moby", true);
        waitFor("the search", () -> text(books, R.id.book_magazines_count_text_view).equals("All(1)"));
        assertEquals("Moby Dick", rowText(books, 0, R.id.author_name_text_view));

        // Closing the search reloads the whole list from its start.
        search.findViewById(R.id.search_close_btn).performClick();
        waitFor("the whole list", () -> text(books, R.id.book_magazines_count_text_view).equals("All(10)"));
        assertEquals("Pride and Prejudice", rowText(books, 0, R.id.author_name_text_view));
        scrollToEnd(books);
        assertEquals("All(20)", text(books, R.id.book_magazines_count_text_view));
        // The loads in order: "0" on opening, "0" for the search, "0" again for the reload after
        // closing, and "10" for the next page.
        assertEquals(Arrays.asList("0", "0", "0", "10"), pagesAsked());

        search.setQuery("no such title", true);
        // A search with no matches shows the empty text and hides the list.
        waitFor("the search", () -> text(books, R.id.book_magazines_count_text_view).equals("All(0)"));
        assertTrue(shown(books, R.id.no_book_text_view));
        assertFalse(shown(books, R.id.books_magazines_recycler_view));
    }
}
