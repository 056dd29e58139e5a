/*
 * Walks the contact form through each validation message. Each tap on send comes with one more
 * field filled in or corrected. The last field is then filled, and the test checks that the stub
 * backend stored the message and that the form showed the server's reply.
 */
package com.dortevel.inmate.contactUs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevel.inmate.R;
import com.dortevel.inmate.cart.ShopHost;

import org.junit.Test;

import stubs.backend.State;

public class ContactUsTest extends ShopHost {

    /** The form's checks in order, then the server keeps the message and its answer shows. */
    @Test
    public void contactFormChecksAndSends() {
        ContactUsActivity form = fromDrawer(R.id.ic_contact_us, ContactUsActivity.class);

        // With every field empty, only the first name's error is asserted, because the checks run
        // in field order.
        tap(form, R.id.send_button);
        assertEquals(app.getString(R.string.empty_firstname), fieldError(form, R.id.first_name_container));
        type(form, R.id.first_name_edit_text, "Jane");
        // A digit inside the last name makes it fail the name check rather than the empty check.
        type(form, R.id.last_name_edit_text, "R0e");
        tap(form, R.id.send_button);
        assertEquals(app.getString(R.string.invalid_name), fieldError(form, R.id.last_name_container));
        type(form, R.id.last_name_edit_text, "Roe");
        tap(form, R.id.send_button);
        assertEquals(app.getString(R.string.empty_contact), fieldError(form, R.id.phone_no_container));
        // Six digits are not enough for a phone number; the full ten-digit number below passes.
        type(form, R.id.phone_no_edit_text, "555 123");
        tap(form, R.id.send_button);
        assertEquals(app.getString(R.string.invalid_contact), fieldError(form, R.id.phone_no_container));
        type(form, R.id.phone_no_edit_text, "555 123 4567");
        type(form, R.id.email_edit_text, "jane@");
        tap(form, R.id.send_button);
        assertEquals(app.getString(R.string.invalid_email), fieldError(form, R.id.email_container));
        type(form, R.id.email_edit_text, EMAIL);
        tap(form, R.id.send_button);
        assertEquals(app.getString(R.string.empty_message_text), fieldError(form, R.id.message_container));
        // Nothing reaches the backend while any field still fails its check.
        assertTrue(backend.state.contactMessages.isEmpty());

        type(form, R.id.message_edit_text, "Where is my order?");
        tap(form, R.id.send_button);
        waitFor("the answer", () -> snackbar(form) != null);
        assertEquals("Thank you for your message. We will reply to " + EMAIL + " soon.", snackbar(form));
        State.ContactMessage message = backend.state.contactMessages.get(0);
        assertEquals("Where is my order?", message.message);
        assertEquals("555 123 4567", message.contact);
        // After a successful send, the message field is cleared for the next message.
        assertEquals("", text(form, R.id.message_edit_text));
    }
}
