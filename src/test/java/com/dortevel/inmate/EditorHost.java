package com.dortevel.inmate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.address.AddressBookActivity;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.savedItems.SavedItemListActivity;
import com.dortevel.inmate.stickers.BottomSheetStickerListFragment;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.annotation.GraphicsMode;

import stubs.backend.State;

/**
 * Steps of the letter and greeting-card tests: the user opens a product from Home or from Saved
 * items and uses the editors' tools (text editor, address book, image library and crop). Native
 * graphics, so that an ImageView shows a cropped image file as on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorHost extends AppHost {

    /** Logs in as a user with one recipient in the address book. */
    protected HomeActivity startWithRecipient() {
        HomeActivity home = startLoggedIn();
        recipient();
        return home;
    }

    /** The user's recipient in the address book (added earlier). */
    protected State.Address recipient() {
        if (!backend.state.addresses.isEmpty()) return backend.state.addresses.get(0);
        return addressInBook(backend.state.userByEmail(EMAIL), "John");
    }

    /** Taps a Home card (1 postcard, 2 greeting card, 3 picture letter, 4 photo prints). */
    protected void openHomeCard(HomeActivity home, int position) {
        tapRow(home.findViewById(R.id.homeRecyclerView), position);
    }

    /** Opens Saved items from the drawer and taps "edit" on the newest saved item. */
    protected void editSavedItem(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.home_navigation_view)).getMenu().performIdentifierAction(R.id.ic_saved_items, 0);
        idle();
        SavedItemListActivity saved = next(SavedItemListActivity.class);
        tapRow(saved.findViewById(R.id.saved_item_recycler_view), 0, R.id.edit_button);
    }

    /** Waits for the cart screen to list the items. */
    protected void cartShows(int items) {
        RecyclerView list = next(CartItemListActivity.class).findViewById(R.id.cart_item_recycler_view);
        waitFor("the cart", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == items);
    }

    /** Taps the view that opens the address book and picks the first address. */
    protected void pickRecipient(Activity screen, int tapId) {
        tap(screen, tapId);
        tapRow(next(AddressBookActivity.class).findViewById(R.id.address_list_recycler_view), 0);
        top();
    }

    /** Taps the view that opens the sticker sheet and picks the first sticker. */
    protected void pickSticker(FragmentActivity editor, int tapId) {
        tap(editor, tapId);
        BottomSheetStickerListFragment sheet = (BottomSheetStickerListFragment) sheet(editor, BottomSheetStickerListFragment.class);
        tapRow(sheet.getDialog().findViewById(R.id.layout_list_view), 0);
    }

    /** The bottom sheet of that type the screen shows, once its dialog is up. */
    protected DialogFragment sheet(FragmentActivity screen, Class<? extends DialogFragment> type) {
        DialogFragment[] found = new DialogFragment[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isAdded()) found[0] = (DialogFragment) f;
            }
            return found[0] != null && found[0].getDialog() != null;
        });
        return found[0];
    }

    protected void tapRow(RecyclerView list, int position) {
        tapRow(list, position, 0);
    }

    /**
     * Taps the view with the id in the row at the position (0: the row's first view that takes a
     * tap), once the list holds it; the list is scrolled as a user swipes, half a screen at a
     * time, until the row shows.
     */
    protected void tapRow(RecyclerView list, int position, int viewId) {
        assertNotNull("no list", list);
        waitFor("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        waitFor("row " + position + " on screen", () -> {
            advance(20);
            if (list.findViewHolderForAdapterPosition(position) != null) return true;
            int first = list.getChildCount() == 0 ? 0 : list.getChildAdapterPosition(list.getChildAt(0));
            int step = first > position ? -1 : 1;
            if (list.getLayoutManager().canScrollVertically()) list.scrollBy(0, step * list.getHeight() / 2);
            else list.scrollBy(step * list.getWidth() / 2, 0);
            return false;
        });
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = viewId == 0 ? clickable(row) : row.findViewById(viewId);
        assertTrue("row " + position + " takes no tap", target != null);
        target.performClick();
        idle();
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Long-presses the row at from and drags it, as a finger does, onto the row at to. */
    protected void drag(RecyclerView list, int from, int to) {
        View start = list.findViewHolderForAdapterPosition(from).itemView;
        View end = list.findViewHolderForAdapterPosition(to).itemView;
        float x = start.getX() + start.getWidth() / 2f, y = start.getY() + start.getHeight() / 2f;
        // a little past the target's middle, so the dragged row's edge passes the target's edge
        float endX = end.getX() + end.getWidth() / 2f + Math.signum(end.getX() - start.getX()) * end.getWidth() / 4f;
        float endY = end.getY() + end.getHeight() / 2f + Math.signum(end.getY() - start.getY()) * end.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        advance(ViewConfiguration.getLongPressTimeout() + 100);
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (endX - x) * i / 10, y + (endY - y) * i / 10, 0));
            advance(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, endX, endY, 0));
        advance(1000);
        idle();
    }
}
