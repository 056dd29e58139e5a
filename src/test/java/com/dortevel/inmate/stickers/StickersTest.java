/*
 * One test drives the postcard editor's sticker features. A sticker from the bottom sheet is put
 * on the card, dragged and deleted. A sticker from the paged "view more" list is put on, then four
 * more from the sheet. Once five are on the card, a further tap on the add icon gives the limit
 * toast. The helpers open the sheet's list and send a three-event touch drag.
 */
package com.dortevel.inmate.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.postcard.PostcardHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Stickers from the sheet and from "view more" go on the card, move, go away; five at most. */
public class StickersTest extends PostcardHost {

    @Test
    public void stickersAreAddedMovedAndDeletedFiveAtMost() {
        PostCardActivity editor = openPostcardEditor();
        ViewGroup plane = editor.findViewById(R.id.stickers_plane);

        RecyclerView strip = openStickers(editor);
        // Eleven rows: the last, index 10, is the "view more" entry used below, and row 0 is the
        // sticker with id "1".
        assertEquals(11, strip.getAdapter().getItemCount());
        row(strip, 0).itemView.findViewById(R.id.layout_image_view).performClick();
        idle();
        StickerView sticker = (StickerView) plane.getChildAt(0);
        assertEquals("1", sticker.getStickerId());

        // Dragged 40 px right and 30 px down.
        float x = sticker.getTranslationX(), y = sticker.getTranslationY();
        drag(sticker, 40, 30);
        assertEquals(x + 40, sticker.getTranslationX(), 0.5);
        assertEquals(y + 30, sticker.getTranslationY(), 0.5);
        // Its delete icon takes it off.
        sticker.getChildAt(2).performClick();
        // The test takes child 2 of the sticker view as its delete icon; clicking it leaves the
        // plane empty.
        assertEquals(0, plane.getChildCount());

        // "View more" pages to the last sticker.
        row(openStickers(editor), 10).itemView.performClick();
        idle();
        StickerListActivity more = next(StickerListActivity.class);
        RecyclerView grid = more.findViewById(R.id.library_list);
        // The test relies on bringing row 9 into view to load the next page, which raises the
        // count to 12 so that row 11, the sticker with id "12", exists.
        row(grid, 9);
        waitFor("the next page", () -> grid.getAdapter().getItemCount() == 12);
        row(grid, 11).itemView.findViewById(R.id.gallery_item).performClick();
        idle();
        // Picking from the grid finishes the list screen and puts that sticker on the card's plane
        // as its only child.
        assertTrue(more.isFinishing());
        assertEquals("12", ((StickerView) plane.getChildAt(0)).getStickerId());

        // The sticker from "view more" is still on the plane, so rows 1 to 4 bring the count to
        // five.
        for (int i = 1; i < 5; i++) {
            row(openStickers(editor), i).itemView.findViewById(R.id.layout_image_view).performClick();
            idle();
        }
        assertEquals(5, plane.getChildCount());
        // With five stickers on the plane, tapping the add icon gives the limit toast.
        tap(editor, R.id.postcard_front_add_sticker_icon);
        assertEquals("Maximum limit of 5 Stickers Reached !", ShadowToast.getTextOfLatestToast());
    }

    private RecyclerView openStickers(PostCardActivity editor) {
        tap(editor, R.id.postcard_front_add_sticker_icon);
        return list(fragment(editor, BottomSheetStickerListFragment.class), R.id.layout_list_view, 2);
    }

    /**
     * Sends a down at the sticker's centre, one move to the centre plus (dx, dy), and an up there,
     * all sharing one down time with event times 10 ms apart. For a 100 by 80 view and dx 40, dy
     * 30, the finger goes from (50, 40) to (90, 70), and the test expects the translation to grow
     * by the same 40 and 30.
     */
    private void drag(StickerView sticker, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        float x = sticker.getWidth() / 2f, y = sticker.getHeight() / 2f;
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }
}
