/*
 * Drives the address book screen end to end: each test seeds the backend's state with a registered
 * user and any saved addresses, opens the screen from Home, works the form or the list, and then
 * checks both the stored `State.Address` records and the rows the list shows. The private helpers
 * share one order. `openAddressBook` waits for the first load, so everything the list should show
 * must already be in `backend.state`. `waitForEntries` must come before each `select` on a spinner
 * whose entries load later. `row` scrolls and lays out before it reads a row.
 */
package com.dortevel.inmate.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import stubs.backend.State;

/** The address book, opened from the bottom navigation of Home. */
public class AddressBookTest extends AppHost {

    /**
     * Logs in with the shared credentials, so the caller registers that user, and saves any
     * addresses it wants listed, before calling.
     */
    private AddressBookActivity openAddressBook() {
        HomeActivity home = logIn(EMAIL, PASSWORD);
        deviceTiming();
        tap(home, R.id.address_book_option);
        AddressBookActivity book = next(AddressBookActivity.class);
        // Returns only once the progress bar is gone, which means the first load has finished;
        // `count` and `row` rely on that.
        waitFrames("the address list", () -> !shown(book, R.id.progress_bar_view));
        return book;
    }

    /** An address the user saved earlier. */
    private State.Address saved(State.User user, String firstName, String inmateNumber) {
        // Builds a record the way the backend stores it and puts it straight into the state,
        // bypassing the form.
        State.Address address = new State.Address();
        // The id comes from the current number of addresses: the first saved address gets "100"
        // and the second gets "101".
        address.id = String.valueOf(100 + backend.state.addresses.size());
        address.uuid = user.uuid;
        address.f_name = firstName;
        address.l_name = "Doe";
        address.street_address_line1 = "12 Main St.";
        address.country_id = "1";
        address.country_name = "USA";
        address.state_id = "1";
        address.name = "California";
        address.initials = "CA";
        address.city_id = "1";
        address.city_name = "Los Angeles";
        address.zipCode = "90001";
        // An empty inmate number gives send type "2", which is what a civilian save stores in
        // `addCivilianAddressFromTheEmptyBook`. Any inmate number gives "4", the type an inmate
        // save stores. The facility name follows the same choice.
        address.send_type = inmateNumber.isEmpty() ? "2" : "4";
        address.inmate_number = inmateNumber;
        address.facility_name = inmateNumber.isEmpty() ? "" : "County Jail";
        backend.state.addresses.add(address);
        return address;
    }

    private Spinner spinner(AddressBookActivity book, int id) {
        return book.findViewById(id);
    }

    /**
     * Waits for more than one entry because the first entry is a prompt (the country spinner
     * offers `select_country` as a choice). The resource entry name of the spinner labels the
     * wait.
     */
    private void waitForEntries(AddressBookActivity book, int id) {
        waitFrames(book.getResources().getResourceEntryName(id), () -> spinner(book, id).getCount() > 1);
    }

    private int count(AddressBookActivity book) {
        RecyclerView list = book.findViewById(R.id.address_list_recycler_view);
        // Yields 0 while the list is missing or hidden, so a test can poll it before the list
        // appears, and the offline test can assert 0.
        return list != null && list.isShown() ? list.getAdapter().getItemCount() : 0;
    }

    /** The row the list shows at that place: name, id line and address text. */
    private View row(AddressBookActivity book, int position) {
        RecyclerView list = book.findViewById(R.id.address_list_recycler_view);
        // Scrolls first so a row beyond the screen gets bound.
        list.scrollToPosition(position);
        // Advances 16 so the list lays out the scrolled-to position; otherwise
        // `findViewHolderForAdapterPosition` can return null for that row.
        advance(16);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the button; the field's container then shows the message. */
    private void expectError(AddressBookActivity book, int button, int container, int message) {
        tap(book, button);
        // Reads the error of the field's container, not of the field, which is where this screen
        // shows it.
        assertEquals(app.getString(message), fieldError(book, container));
    }

    /** Taps save; the snackbar shows the message, and goes after its time. */
    private void expectSnackbar(AddressBookActivity book, int message) {
        tap(book, R.id.save_address_button);
        assertEquals(app.getString(message), snackbar(book));
        // Lets the snackbar run its time, so the next `expectSnackbar` reads a fresh message and
        // not the old one.
        advance(2000);
    }

    private void fillCivilian(AddressBookActivity book) {
        type(book, R.id.first_name_edit_text, "John");
        type(book, R.id.last_name_edit_text, "Doe");
        type(book, R.id.street_one_edit_text, "12 Main St.");
        // The state entries are awaited before selecting one, and the city entries only after
        // that, because the cities listed depend on the state chosen. San Francisco is then stored
        // as city_id "2".
        waitForEntries(book, R.id.state_spinner);
        select(book, R.id.state_spinner, "California");
        waitForEntries(book, R.id.city_spinner);
        select(book, R.id.city_spinner, "San Francisco");
        type(book, R.id.zip_code_edit_text, "94103");
    }

    @Test
    public void addCivilianAddressFromTheEmptyBook() {
        registeredUser(EMAIL, PASSWORD);
        AddressBookActivity book = openAddressBook();
        // An empty book shows the add group instead of the list.
        assertTrue(shown(book, R.id.add_address_group));

        tap(book, R.id.add_address_button);
        // Opening the form starts the country load; USA is the preselected country.
        waitForEntries(book, R.id.country_spinner);
        assertEquals("USA", spinner(book, R.id.country_spinner).getSelectedItem());
        // With the default category, neither the inmate fields nor the military fields are shown.
        assertFalse(shown(book, R.id.inmate_id_container));
        assertFalse(shown(book, R.id.id_name_container));
        fillCivilian(book);
        tap(book, R.id.save_address_button);

        // Waits on the backend, because the save is asynchronous; California maps to state_id "1"
        // and San Francisco to city_id "2".
        waitFrames("the saved address", () -> backend.state.addresses.size() == 1);
        State.Address address = backend.state.addresses.get(0);
        assertEquals("2", address.send_type);
        assertEquals("John", address.f_name);
        assertEquals("1", address.state_id);
        assertEquals("2", address.city_id);
        waitFrames("the list", () -> count(book) == 1);
        View row = row(book, 0);
        assertEquals("John Doe", text(row, R.id.name_text_view));
        // The address line joins city, state initials and zip, here "San Francisco CA 94103".
        assertTrue(text(row, R.id.address_text_view).contains("San Francisco CA 94103"));
    }

    /** Adds an address of the send type from the toolbar's "+", with its own two fields. */
    private State.Address addOfType(AddressBookActivity book, String category, int idField, String id, int nameField, String name) {
        // Addresses are appended, so the new one lands at index `before`. In
        // `addInmateAndMilitaryAddresses` the inmate address is index 1 (after Ann) and the
        // military one is index 2; the same numbers address their rows.
        int before = backend.state.addresses.size();
        // Uses the toolbar's add item because a non-empty book shows the list rather than the add
        // button.
        tapMenu(book, R.id.address_book_toolbar, R.id.ic_add);
        waitForEntries(book, R.id.country_spinner);
        // The category is chosen first, so its two fields are shown before the common fields are
        // filled.
        select(book, R.id.category_spinner, category);
        assertTrue(shown(book, idField));
        assertTrue(shown(book, nameField));
        fillCivilian(book);
        type(book, idField, id);
        type(book, nameField, name);
        tap(book, R.id.save_address_button);
        waitFrames("the saved address", () -> backend.state.addresses.size() == before + 1);
        waitFrames("the list", () -> count(book) == before + 1);
        return backend.state.addresses.get(before);
    }

    @Test
    public void addInmateAndMilitaryAddresses() {
        // One civilian address is saved in advance, so the book is not empty and adding goes
        // through the toolbar.
        saved(registeredUser(EMAIL, PASSWORD), "Ann", "");
        AddressBookActivity book = openAddressBook();

        State.Address inmate = addOfType(book, "Send To Inmate", R.id.inmate_id_edit_text, "A-4711",
                R.id.facility_name_edit_text, "Folsom State Prison");
        assertEquals("4", inmate.send_type);
        assertEquals("A-4711", inmate.inmate_number);
        assertEquals("Folsom State Prison", inmate.facility_name);
        assertEquals("A-4711", text(row(book, 1), R.id.inmate_id_text_view));
        // For an inmate, the address text begins with the facility name and continues with the
        // street line on the next line.
        assertTrue(text(row(book, 1), R.id.address_text_view).startsWith("Folsom State Prison\n12 Main St."));

        State.Address soldier = addOfType(book, "Send To Military Personnel", R.id.id_name_edit_text, "M-12",
                R.id.zone_name_edit_text, "Fort Bragg");
        // The military type is "3". Its two fields fill `military_id` and `base_name`, while
        // `inmate_number` stays an empty string and the row shows the military id.
        assertEquals("3", soldier.send_type);
        assertEquals("M-12", soldier.military_id);
        assertEquals("Fort Bragg", soldier.base_name);
        assertEquals("", soldier.inmate_number);
        assertEquals("M-12", text(row(book, 2), R.id.inmate_id_text_view));
    }

    @Test
    public void editAnAddress() {
        State.Address address = saved(registeredUser(EMAIL, PASSWORD), "Ann", "A-1");
        AddressBookActivity book = openAddressBook();
        waitFrames("the row", () -> count(book) == 1);

        // Taps the row's edit icon, which loads the saved address into the form.
        row(book, 0).findViewById(R.id.edit_icon_image_view).performClick();
        idle();
        // The form fills asynchronously and the city entries load after the state, so the test
        // waits until the saved city is selected before it reads any field.
        waitFrames("the saved city", () -> "Los Angeles".equals(spinner(book, R.id.city_spinner).getSelectedItem()));
        assertEquals("Ann", text(book, R.id.first_name_edit_text));
        assertEquals("A-1", text(book, R.id.inmate_id_edit_text));
        assertEquals("County Jail", text(book, R.id.facility_name_edit_text));
        assertEquals("Send To Inmate", spinner(book, R.id.category_spinner).getSelectedItem());
        assertEquals("California", spinner(book, R.id.state_spinner).getSelectedItem());

        type(book, R.id.last_name_edit_text, "");
        // The update button checks the fields just as save does: an empty last name is caught, and
        // then a zip code made of letters.
        expectError(book, R.id.update_address_button, R.id.last_name_container, R.string.empty_lastname);
        type(book, R.id.last_name_edit_text, "Doe");
        type(book, R.id.zip_code_edit_text, "ABCDE");
        expectError(book, R.id.update_address_button, R.id.zip_code_container, R.string.invalid_zip_code);
        type(book, R.id.first_name_edit_text, "Anne");
        select(book, R.id.state_spinner, "Texas");
        // Choosing Texas reloads the city spinner, and the test waits until it holds three entries
        // before selecting Austin.
        waitFrames("the cities of Texas", () -> spinner(book, R.id.city_spinner).getCount() == 3);
        select(book, R.id.city_spinner, "Austin");
        type(book, R.id.zip_code_edit_text, "73301");
        tap(book, R.id.update_address_button);

        // `address` is the very object `saved` put into the state, so the test polls it for the
        // change. The size check then confirms the update replaced that record instead of adding
        // one.
        waitFrames("the change", () -> "Anne".equals(address.f_name));
        // Texas is stored as state_id "3" and Austin as city_id "7"; the send type stays "4"
        // because the category was not changed.
        assertEquals("3", address.state_id);
        assertEquals("7", address.city_id);
        assertEquals("4", address.send_type);
        assertEquals(1, backend.state.addresses.size());
        // Waits for both the count and the new name, because the list reloads after the update.
        waitFrames("the list", () -> count(book) == 1 && text(row(book, 0), R.id.name_text_view).equals("Anne Doe"));
        assertTrue(text(row(book, 0), R.id.address_text_view).contains("Austin TX 73301"));
    }

    @Test
    public void deleteAsksFirstAndCanBeCancelled() {
        State.User user = registeredUser(EMAIL, PASSWORD);
        saved(user, "Ann", "");
        saved(user, "Bob", "");
        AddressBookActivity book = openAddressBook();
        waitFrames("the rows", () -> count(book) == 2);

        // A long press marks row 1 (Bob); the delete item of the toolbar then acts on the marked
        // row.
        row(book, 1).findViewById(R.id.address_list_item).performLongClick();
        idle();
        tapMenu(book, R.id.address_book_toolbar, R.id.ic_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button cancels, and the backend still holds both addresses.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, backend.state.addresses.size());

        row(book, 1).findViewById(R.id.address_list_item).performLongClick();
        idle();
        tapMenu(book, R.id.address_book_toolbar, R.id.ic_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFrames("the delete", () -> backend.state.addresses.size() == 1);
        // Ann remains, so the address deleted was the one marked at row 1.
        assertEquals("Ann", backend.state.addresses.get(0).f_name);
        waitFrames("the list", () -> count(book) == 1);
        assertEquals("Ann Doe", text(row(book, 0), R.id.name_text_view));
    }

    @Test
    public void addFormChecksEachField() {
        registeredUser(EMAIL, PASSWORD);
        AddressBookActivity book = openAddressBook();
        tap(book, R.id.add_address_button);
        waitForEntries(book, R.id.country_spinner);
        int save = R.id.save_address_button;

        expectError(book, save, R.id.first_name_container, R.string.empty_firstname);
        // A name with digits gives `invalid_name`, while the apostrophe and hyphen in
        // "O'Brien-Doe" pass.
        type(book, R.id.first_name_edit_text, "R2D2");
        expectError(book, save, R.id.first_name_container, R.string.invalid_name);
        type(book, R.id.first_name_edit_text, "John");
        expectError(book, save, R.id.last_name_container, R.string.empty_lastname);
        type(book, R.id.last_name_edit_text, "Doe 3");
        expectError(book, save, R.id.last_name_container, R.string.invalid_name);
        type(book, R.id.last_name_edit_text, "O'Brien-Doe");
        expectError(book, save, R.id.street_one_container, R.string.empty_street);
        // "!" makes a street line invalid, while ".", "," and "#" are accepted.
        type(book, R.id.street_one_edit_text, "12 Main St!");
        expectError(book, save, R.id.street_one_container, R.string.invalid_address);
        type(book, R.id.street_one_edit_text, "12 Main St., Apt #4B");
        // The second street line is optional but is checked when it holds text; it is emptied
        // again before the test goes on.
        type(book, R.id.street_two_edit_text, "c/o <Smith>");
        expectError(book, save, R.id.street_two_container, R.string.invalid_address);
        type(book, R.id.street_two_edit_text, "");
        waitForEntries(book, R.id.state_spinner);
        // With no state chosen, the form reports a snackbar rather than a field error.
        expectSnackbar(book, R.string.please_select_state);
        // Picking the country prompt gives the country message; choosing USA again reloads the
        // states.
        select(book, R.id.country_spinner, app.getString(R.string.select_country));
        expectSnackbar(book, R.string.please_select_country);
        select(book, R.id.country_spinner, "USA");
        waitForEntries(book, R.id.state_spinner);
        select(book, R.id.state_spinner, "New York");
        // With a state but no city chosen, the form asks for a city.
        expectSnackbar(book, R.string.please_select_city);
        waitForEntries(book, R.id.city_spinner);
        select(book, R.id.city_spinner, "Buffalo");
        expectError(book, save, R.id.zip_code_container, R.string.empty_zipcode);
        // A four-digit zip code is rejected, while a five-digit code plus four ("14201-1234") is
        // accepted.
        type(book, R.id.zip_code_edit_text, "1420");
        expectError(book, save, R.id.zip_code_container, R.string.invalid_zip_code);
        type(book, R.id.zip_code_edit_text, "14201-1234");

        select(book, R.id.category_spinner, "Send To Inmate");
        // The inmate category adds its two fields to the checks: the inmate id first, then the
        // facility, where "<C.F.>" is rejected.
        expectError(book, save, R.id.inmate_id_container, R.string.empty_inmateid);
        type(book, R.id.inmate_id_edit_text, "A-1");
        expectError(book, save, R.id.facility_name_container, R.string.empty_facilityname);
        type(book, R.id.facility_name_edit_text, "Attica <C.F.>");
        expectError(book, save, R.id.facility_name_container, R.string.invalid_facility_name);

        select(book, R.id.category_spinner, "Send To Military Personnel");
        // After switching to the military category the inmate fields are no longer checked, and
        // the military id and zone are checked in their place.
        expectError(book, save, R.id.id_name_container, R.string.empty_military_id);
        type(book, R.id.id_name_edit_text, "M-1");
        expectError(book, save, R.id.zone_name_container, R.string.empty_zone);
        type(book, R.id.zone_name_edit_text, "Fort Drum!");
        expectError(book, save, R.id.zone_name_container, R.string.invalid_base_name);
        // Not one of the rejected saves reached the backend.
        assertEquals(0, backend.state.addresses.size());

        type(book, R.id.zone_name_edit_text, "Fort Drum");
        tap(book, save);
        waitFrames("the saved address", () -> backend.state.addresses.size() == 1);
        assertEquals("O'Brien-Doe", backend.state.addresses.get(0).l_name);
        // Buffalo is stored as city_id "5".
        assertEquals("5", backend.state.addresses.get(0).city_id);
    }

    @Test
    public void listWithoutConnectionAndAfterTheTokenExpired() {
        saved(registeredUser(EMAIL, PASSWORD), "Ann", "");
        HomeActivity home = logIn(EMAIL, PASSWORD);
        deviceTiming();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored, then sets none so the app sees no
        // connection when the screen opens.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(home, R.id.address_book_option);
        AddressBookActivity book = next(AddressBookActivity.class);
        // Offline, the screen shows the no-internet view and hides the list.
        assertTrue(shown(book, R.id.no_internet_view_container));
        assertEquals(0, count(book));

        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        // The tokens are expired before the retry, so the list loads only if the retry also gets a
        // new token.
        backend.expireTokens();
        tap(book, R.id.try_again_button);
        waitFrames("the list", () -> count(book) == 1);
        assertFalse(shown(book, R.id.no_internet_view_container));
        assertEquals("Ann Doe", text(row(book, 0), R.id.name_text_view));
    }
}
