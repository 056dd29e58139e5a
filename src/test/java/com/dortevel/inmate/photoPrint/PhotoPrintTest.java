/*
 * Covers photo prints from the Home card onward: the image picker with its gallery, Facebook and
 * Instagram tabs, cropping, the address book, the preview that saves the print to the backend, and
 * the cart. The selection lives in the static PhotoPrintActivity.printSelectedImagesLists, which
 * the assertions read directly. putPhotosOnDevice takes width and height pairs, pick taps gallery
 * rows by index, and save fires the picker's toolbar save, after which default crops appear. The
 * prices these tests show: five images cost $9.99, and each image past the fifth adds $1.50, up to
 * twenty.
 */
package com.dortevel.inmate.photoPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.ImageSourceHost;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
import com.google.gson.JsonParser;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookActivity;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.photoPrint.facebook.FacebookAlbumListFragmentForPrint;
import com.dortevel.inmate.photoPrint.gallery.GalleryImageListForPrintFragment;
import com.dortevel.inmate.photoPrint.facebook.PrintFbAlbumDetailActivity;
import com.dortevel.inmate.photoPrint.instagram.InstagramListFragmentForPrint;
import com.dortevel.inmate.photoPrint.preview.PreviewPhotoPrintActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;

/**
 * Photo prints and their preview and checkout, from the Home card "Photo prints", with
 * photos from the picker's gallery, Facebook and Instagram tabs.
 */
public class PhotoPrintTest extends ImageSourceHost {

    @Test
    public void photoPrintIsMadeSavedEditedAndMovedToTheCart() {
        HomeActivity home = startLoggedIn();
        addressInBook(backend.state.userByEmail(EMAIL), "John");
        // Six photos given as width and height pairs: one 1800x1200 landscape, then five 1200x1800
        // portraits.
        putPhotosOnDevice(1800, 1200, 1200, 1800, 1200, 1800, 1200, 1800, 1200, 1800, 1200, 1800);

        PhotoPrintActivity print = openPhotoPrints(home);
        SelectImageForPrintActivity picker = openPicker(print);
        pick(picker, 0, 1, 2, 3, 4);
        // The sixth tap uses tapRow rather than pick, because it opens the charge dialog, which
        // must be confirmed.
        tapRow(galleryList(picker), 5, R.id.gallery_item);
        // The sixth image is charged extra: the user is told and agrees.
        AlertDialog charge = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("$1.50 will be charged for every new image after 5th image.", message(charge));
        charge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The count reads picked over maximum: 6 of 20.
        assertEquals("(6/20)", text(picker, R.id.count_text_view));
        save(picker);

        // Back on the print screen each image gets its default 2:3 crop.
        List<PhotoPrintSelectedImagesList> images = PhotoPrintActivity.printSelectedImagesLists;
        // Crops arrive later, so the test waits until every image has one.
        waitFor("the default crops", () -> images.stream().allMatch(i -> i.getCropImageUrl() != null));
        assertEquals("Selected Images (6)", text(print, R.id.select_image));
        for (PhotoPrintSelectedImagesList image : images) {
            // 288x432 is a 2:3 portrait, since 288/432 = 2/3, and the landscape photo gets the
            // same crop.
            assertEquals("288x432", size(image.getCropImageUrl()));
        }
        // The user crops the first image again (a landscape photo, picked last).
        tap(print, R.id.crop_image_icon);
        cropDone();
        // The new crop replaces the first image's crop at 800x1200, still 2:3.
        assertEquals("800x1200", size(images.get(0).getCropImageUrl()));

        // Next opens the address book, and picking the recipient saves the print and opens the
        // preview.
        tap(print, R.id.next_button);
        pickRecipient();
        PreviewPhotoPrintActivity preview = next(PreviewPhotoPrintActivity.class);
        // Six images: 9.99 plus 1.50 for the sixth gives 11.49.
        assertEquals("Price: $11.49", text(preview, R.id.image_price_view));
        // One product of type "5" is saved, with one upload per image, the recipient's inmate
        // number in toAddress, and one data_json entry per image.
        assertEquals(1, backend.state.products.size());
        State.Product saved = backend.state.products.get(0);
        assertEquals("5", saved.type);
        assertEquals(6, backend.state.uploads.size());
        assertTrue(saved.toAddress.contains("\"inmate_number\":\"A-1234\""));
        assertEquals(6, JsonParser.parseString(saved.fields.get("data_json")).getAsJsonArray().size());

        // Edit loads the saved print back by its id; the user drops one image and saves again.
        tap(preview, R.id.edit_image_icon);
        PhotoPrintActivity edit = next(PhotoPrintActivity.class);
        // Edit opens a new PhotoPrintActivity, so the test waits for six images and no progress
        // bar, then reads the instance from top().
        waitFor("the saved print", () -> PhotoPrintActivity.printSelectedImagesLists.size() == 6 && !shown(top(), R.id.progress_bar_view));
        edit = (PhotoPrintActivity) top();
        // Crops loaded back point at the backend's uploads rather than local files.
        assertTrue(PhotoPrintActivity.printSelectedImagesLists.get(0).getCropImageUrl().startsWith(backend.baseUrl + "uploads/"));
        String second = PhotoPrintActivity.printSelectedImagesLists.get(1).getImageUrl();
        // The delete icon removes the image at index 0, so the former second image moves to the
        // front.
        tap(edit, R.id.delete_image_icon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Selected Images (5)", text(edit, R.id.select_image));
        assertEquals(second, PhotoPrintActivity.printSelectedImagesLists.get(0).getImageUrl());

        tap(edit, R.id.next_button);
        pickRecipient();
        preview = next(PreviewPhotoPrintActivity.class);
        // Five images cost $9.99; the same product was updated rather than added, and no new
        // uploads were needed.
        assertEquals("Price: $9.99", text(preview, R.id.image_price_view));
        assertEquals(1, backend.state.products.size());
        assertEquals(6, backend.state.uploads.size());

        // Proceed to checkout puts the print in the cart and opens the cart.
        tap(preview, R.id.proceed_to_checkout_button);
        next(CartItemListActivity.class);
        // saved is the backend's record, so its status is seen changing to cart.
        assertEquals("cart", saved.status);
    }

    @Test
    public void aPrintNeedsFiveImagesAndADeleteCanLeaveTooFew() {
        HomeActivity home = startLoggedIn();
        // One small 800x600 photo among four 1200x1800 ones.
        putPhotosOnDevice(800, 600, 1200, 1800, 1200, 1800, 1200, 1800, 1200, 1800);
        PhotoPrintActivity print = openPhotoPrints(home);
        tap(print, R.id.next_button);
        assertEquals("Please select images first.", snackbar(print));

        SelectImageForPrintActivity picker = openPicker(print);
        pick(picker, 0, 1, 2, 3);
        save(picker);
        // Saving four images is refused with a toast, and the picker stays open.
        assertEquals("Please select at least 5 images.", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // The fifth image is not charged extra, but it is small: the user is warned first.
        RecyclerView.ViewHolder small = row(galleryList(picker), 4);
        // The low-resolution mark is waited for on row 4 before it is tapped.
        waitFor("the low resolution mark", () -> small.itemView.findViewById(R.id.image_warning_view).isShown());
        pick(picker, 4);
        Dialog warning = ShadowDialog.getLatestDialog();
        // Cancel in the warning leaves the count at 4; Continue in the second warning adds the
        // image.
        warning.findViewById(R.id.cancel_button).performClick();
        idle();
        assertEquals("(4/20)", text(picker, R.id.count_text_view));
        pick(picker, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).performClick();
        idle();
        assertEquals("(5/20)", text(picker, R.id.count_text_view));
        // Only the two low-resolution warnings were shown, so the fifth pick raised no charge
        // dialog.
        assertEquals("only the two warnings, no charge", 2, ShadowDialog.getShownDialogs().size());
        save(picker);
        assertTrue(picker.isFinishing());
        assertEquals("Selected Images (5)", text(print, R.id.select_image));

        // Deleting after saving leaves four images, below the five Next requires.
        tap(print, R.id.delete_image_icon);
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this?", message(delete));
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Selected Images (4)", text(print, R.id.select_image));
        // The blank cell after the last photo selects nothing.
        row(print.findViewById(R.id.add_image_list), 4).itemView.performClick();
        tap(print, R.id.next_button);
        assertEquals("Please select at least 5 images.", snackbar(print));

        // With no active network, Next reports the lost connection even though four images would
        // also fail the count check, and no product is saved.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(print, R.id.next_button);
        assertEquals("No internet connection. Please check your connection and try again.", snackbar(print));
        assertTrue(backend.state.products.isEmpty());
    }

    @Test
    public void thePickerStopsAtTwentyImages() {
        HomeActivity home = startLoggedIn();
        // Forty-two ints make 21 square 1500x1500 photos, one more than the picker's limit.
        int[] sizes = new int[42];
        Arrays.fill(sizes, 1500);
        putPhotosOnDevice(sizes);
        SelectImageForPrintActivity picker = openPicker(openPhotoPrints(home));
        pick(picker, 0, 1, 2, 3, 4);
        tapRow(galleryList(picker), 5, R.id.gallery_item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the charge was accepted once, rows 6 to 19 are picked with no further dialog,
        // bringing the count to twenty.
        pick(picker, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19);
        assertEquals("(20/20)", text(picker, R.id.count_text_view));

        // Row 20 is the 21st photo: a toast refuses it and the count stays at twenty.
        tapRow(galleryList(picker), 20, R.id.gallery_item);
        assertEquals("You can select up to 20 images.", ShadowToast.getTextOfLatestToast());
        assertEquals("(20/20)", text(picker, R.id.count_text_view));
        save(picker);
        assertEquals(20, PhotoPrintActivity.printSelectedImagesLists.size());
    }

    @Test
    public void anExpiredTokenDuringTheUploadIsRenewedAndThePrintSaved() {
        HomeActivity home = startLoggedIn();
        addressInBook(backend.state.userByEmail(EMAIL), "John");
        putPhotosOnDevice(1200, 1800, 1200, 1800, 1200, 1800, 1200, 1800, 1200, 1800);
        PhotoPrintActivity print = openPhotoPrints(home);
        SelectImageForPrintActivity picker = openPicker(print);
        pick(picker, 0, 1, 2, 3, 4);
        save(picker);
        waitFor("the default crops", () -> PhotoPrintActivity.printSelectedImagesLists.stream().allMatch(i -> i.getCropImageUrl() != null));
        // Tokens expire after the crops are made, so the uploads run into renewal; five uploads
        // and a $9.99 preview show the save went through.
        backend.expireTokens();

        tap(print, R.id.next_button);
        pickRecipient();
        PreviewPhotoPrintActivity preview = next(PreviewPhotoPrintActivity.class);
        assertEquals("Price: $9.99", text(preview, R.id.image_price_view));
        assertEquals(5, backend.state.uploads.size());
    }

    /** Picks left by Back, in this print or an earlier one, do not count in the next save. */
    @Test
    public void picksLeftByBackDoNotCountInTheNextPrint() {
        HomeActivity home = startLoggedIn();
        putPhotosOnDevice(1200, 1800, 1200, 1800, 1200, 1800, 1200, 1800, 1200, 1800);
        PhotoPrintActivity print = openPhotoPrints(home);
        SelectImageForPrintActivity picker = openPicker(print);
        pick(picker, 0, 1, 2, 3, 4);
        save(picker);
        waitFor("the default crops", () -> PhotoPrintActivity.printSelectedImagesLists.stream().allMatch(i -> i.getCropImageUrl() != null));
        // Back from a print with saved picks asks for confirmation, and confirming discards them.
        pressBack();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        print = openPhotoPrints(home);
        picker = openPicker(print);
        pick(picker, 0, 1, 2);
        // Back from the picker drops the three picks made there, so reopening it starts at zero
        // and two picks give (2/20).
        pressBack();
        picker = openPicker(print);
        pick(picker, 0, 1);
        assertEquals("(2/20)", text(picker, R.id.count_text_view));
        save(picker);
        // Two images are below five, so the save is refused and the shared list stays empty.
        assertFalse(picker.isFinishing());
        assertTrue(PhotoPrintActivity.printSelectedImagesLists.isEmpty());
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Gives null when the dialog has no message view.
        return message == null ? null : message.getText().toString();
    }

    /** The width x height of the image file a crop URL (a path or a file Uri) names. */
    private static String size(String cropUrl) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the image header, filling outWidth and
        // outHeight without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(cropUrl).getPath(), bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    /** In the address book the print's Next opened, the user taps the one recipient. */
    private void pickRecipient() {
        AddressBookActivity book = next(AddressBookActivity.class);
        RecyclerView addresses = book.findViewById(R.id.address_list_recycler_view);
        // Exactly one entry is expected, the address added to the book at the start of the test.
        waitFor("the address book", () -> addresses.getAdapter() != null && addresses.getAdapter().getItemCount() == 1);
        tapRow(addresses, 0, 0);
    }

    private PhotoPrintActivity openPhotoPrints(HomeActivity home) {
        RecyclerView cards = home.findViewById(R.id.homeRecyclerView);
        // Photo prints is card index 4, so at least five cards must be listed before the tap.
        waitFor("the home cards", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 4);
        tapRow(cards, 4, 0);
        return next(PhotoPrintActivity.class);
    }

    private SelectImageForPrintActivity openPicker(PhotoPrintActivity print) {
        // The storage permission is granted before the picker opens, so the gallery tab can list
        // device photos without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapRow(print.findViewById(R.id.add_image_list), 0, R.id.photo_print_text_view);
        SelectImageForPrintActivity picker = next(SelectImageForPrintActivity.class);
        return picker;
    }

    /** The gallery tab's photos, once it shows them. */
    private RecyclerView galleryList(SelectImageForPrintActivity picker) {
        return list(fragment(picker, GalleryImageListForPrintFragment.class).getView(), R.id.horizontal_gallery_list, 1);
    }

    private void pick(SelectImageForPrintActivity picker, int... rows) {
        for (int row : rows) {
            tapRow(galleryList(picker), row, R.id.gallery_item);
        }
    }

    private void save(SelectImageForPrintActivity picker) {
        Toolbar toolbar = picker.findViewById(R.id.photo_print_toolbar);
        // performIdentifierAction fires the save item as a toolbar tap would, and idle runs the
        // work that follows.
        toolbar.getMenu().performIdentifierAction(R.id.ic_save, 0);
        idle();
    }

    @Test
    public void photosFromTheFacebookTabJoinThePrint() {
        PhotoPrintActivity print = openPhotoPrints(startLoggedIn());
        SelectImageForPrintActivity picker = openPicker(print);
        tap(picker, R.id.ic_facebook);
        View tab = fragment(picker, FacebookAlbumListFragmentForPrint.class).getView();
        // After the Facebook login the tab lists 27 albums, and the first one holds six photos.
        facebookLogin(picker, tab, false);
        RecyclerView albums = list(tab, R.id.horizontal_facebook_list, 27);
        tapRow(albums, 0, 0);

        PrintFbAlbumDetailActivity album = next(PrintFbAlbumDetailActivity.class);
        RecyclerView photos = list(album.findViewById(R.id.container), R.id.fb_album_list_view, 6);
        View busy = album.findViewById(R.id.progress_bar_view);
        pickAll(photos, busy, 6);
        ((Toolbar) album.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ic_save, 0);
        idle();
        assertEquals("(6/20)", text(picker, R.id.count_text_view));

        save(picker);
        assertJoined(6);
    }

    @Test
    public void photosFromTheInstagramTabJoinThePrint() {
        PhotoPrintActivity print = openPhotoPrints(startLoggedIn());
        SelectImageForPrintActivity picker = openPicker(print);
        tap(picker, R.id.ic_instagram);
        View tab = fragment(picker, InstagramListFragmentForPrint.class).getView();
        instagramSignIn(tab, true);
        // After the Instagram sign-in the tab lists 14 photos, and the first six are picked.
        RecyclerView photos = list(tab, R.id.instagram_image_list, 14);
        pickAll(photos, tab.findViewById(R.id.progress_bar), 6);
        assertEquals("(6/20)", text(picker, R.id.count_text_view));

        save(picker);
        assertJoined(6);
    }

    /**
     * Taps the first photos of a source's grid one by one, each once the previous pick has been
     * downloaded; the user agrees to the charge for the sixth.
     */
    private void pickAll(RecyclerView photos, View busy, int count) {
        for (int i = 0; i < count; i++) {
            tapRow(photos, i, R.id.gallery_item);
            // Index 5 is the sixth pick, the first one charged extra.
            if (i == 5) {
                AlertDialog charge = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("$1.50 will be charged for every new image after 5th image.", message(charge));
                charge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            waitFor("the picked photo", () -> !busy.isShown());
        }
    }

    /** The picks are the print's images, as local files with their default 2:3 crops. */
    private void assertJoined(int count) {
        List<PhotoPrintSelectedImagesList> images = PhotoPrintActivity.printSelectedImagesLists;
        assertEquals(count, images.size());
        waitFor("the default crops", () -> images.stream().allMatch(i -> i.getCropImageUrl() != null));
        for (PhotoPrintSelectedImagesList image : images) {
            // Photos from Facebook and Instagram end up as local file: URIs; a failure prints the
            // URI.
            assertTrue(image.getImageUrl(), image.getImageUrl().startsWith("file:"));
            assertEquals("288x432", size(image.getCropImageUrl()));
        }
    }
}
