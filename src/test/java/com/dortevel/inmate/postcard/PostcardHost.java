package com.dortevel.inmate.postcard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookActivity;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.textEditor.EditorActivity;

import stubs.backend.State;

/** Shared steps of the editor tests: the user opens the postcard editor and uses its tools. */
public abstract class PostcardHost extends AppHost {

    /** Logs in, taps the Home card "Postcard" and taps the editor's first-visit tutorial away. */
    protected PostCardActivity openPostcardEditor() {
        HomeActivity home = startLoggedIn();
        row(filled(home.findViewById(R.id.homeRecyclerView), 2), 1).performClick();
        idle();
        PostCardActivity editor = next(PostCardActivity.class);
        tap(editor, R.id.tutorial_image_view);
        return editor;
    }

    /** Taps the front's add-image icon: the image-source sheet. */
    protected BottomSheetImageListFragment openImageSheet(PostCardActivity editor) {
        tap(editor, R.id.postcard_front_add_image_icon);
        return fragment(editor, BottomSheetImageListFragment.class);
    }

    /** The row of a list at a position, once the list is laid out as the screen shows it. */
    protected View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The fragment of that type the screen shows (bottom sheets included), waiting for it. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(AppCompatActivity screen, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(type.getSimpleName(), () -> (found[0] = find(screen.getSupportFragmentManager().getFragments(), type)) != null
                && found[0].getView() != null);
        return (T) found[0];
    }

    private Fragment find(java.util.List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isAdded()) {
                return f;
            }
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A list inside a fragment, once it shows at least count rows. */
    protected RecyclerView list(Fragment fragment, int id, int count) {
        return filled(fragment.getView().findViewById(id), count);
    }

    /** The list, once it shows at least count rows. */
    protected RecyclerView filled(RecyclerView list, int count) {
        waitFor("the list to fill", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        return list;
    }

    /** Taps a toolbar action. */
    protected void menu(Activity screen, int toolbarId, int itemId) {
        Toolbar toolbar = screen.findViewById(toolbarId);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** In the crop screen: waits for the image, then taps Done. */
    protected void cropDone(CropActivity crop) {
        waitFor("the image to crop", () -> !shown(crop, R.id.crop_progress_bar) || crop.isFinishing());
        menu(crop, R.id.crop_toolbar, R.id.ic_save);
    }

    /** Opens the image sheet with a tap on a view of the editor and picks the first library image. */
    protected void pickLibraryImage(PostCardActivity editor, int tapId) {
        tap(editor, tapId);
        Fragment library = fragment(editor, com.dortevel.inmate.imageLibrary.BottomSheetLibraryImageListFragment.class);
        RecyclerView images = list(library, R.id.horizontal_gallery_list, 1);
        row(images, 0).findViewById(R.id.gallery_image_view).performClick();
        idle();
        cropDone(next(CropActivity.class));
    }

    /** Taps a view that opens the text editor, types the text and saves it. */
    protected void writeText(Activity screen, int tapId, String text) {
        tap(screen, tapId);
        EditorActivity editor = next(EditorActivity.class);
        type(editor, R.id.editor_edit_text, text);
        menu(editor, R.id.editor_toolbar, R.id.ic_save);
    }

    /** An address in the user's address book (the user added it earlier). */
    protected State.Address addressOf(State.User user, String first, String last) {
        State.Address address = new State.Address();
        address.id = address.address_book_id = String.valueOf(backend.state.addresses.size() + 1);
        address.uuid = user.uuid;
        address.f_name = first;
        address.l_name = last;
        address.inmate_number = "A-1234";
        address.facility_name = "County Facility";
        address.street_address_line1 = "1 Main St";
        address.zipCode = "90001";
        // A place the catalogue knows, by its ids and names.
        address.country_id = address.state_id = address.city_id = "1";
        address.country_name = "USA";
        address.name = "California";
        address.initials = "CA";
        address.city_name = "Los Angeles";
        backend.state.addresses.add(address);
        return address;
    }

    /** Taps a view that opens the address book in pick mode and picks its first address. */
    protected void pickAddress(Activity screen, View tapped) {
        tapped.performClick();
        idle();
        AddressBookActivity book = next(AddressBookActivity.class);
        row(filled(book.findViewById(R.id.address_list_recycler_view), 1), 0).findViewById(R.id.address_list_item).performClick();
        idle();
        if (!book.isFinishing()) {
            fail("the address book stayed open");
        }
    }

    /** The texts the views under root show (hidden ones left out), one a line. */
    protected String shownText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, android.widget.TextView.class, v -> out.append(((android.widget.TextView) v).getText()).append('\n'));
        return out.toString();
    }

    /** How many views of exactly that type (not its subclasses) show under root. */
    protected int count(View root, Class<? extends View> type) {
        int[] n = {0};
        collect(root, type, v -> n[0] += v.getClass() == type ? 1 : 0);
        return n[0];
    }

    private void collect(View view, Class<? extends View> type, java.util.function.Consumer<View> action) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            action.accept(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, action);
            }
        }
    }

    /** Flips the card in the editor or the preview and waits for the flip to end. */
    protected void flip(Activity screen, int buttonId) {
        tap(screen, buttonId);
        advance(screen.getResources().getInteger(R.integer.anim_length) + 700);
        idle();
    }

    /** The message of the dialog on screen. */
    protected String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps a button of the AlertDialog on screen. */
    protected void answerDialog(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }
}
