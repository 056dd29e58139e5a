// Stand-in for the app's backend server (which can't be had): the state it keeps between calls.
// Devices, users with their e-mail codes and profiles, address books, products (saved / in cart /
// ordered), orders, push tokens, contact messages, uploaded images, the mail it would send and the
// calls it received.
// Tests read these public fields to check what the app did.
package stubs.backend;

import java.util.ArrayList;
import java.util.List;

/** Everything the stand-in backend remembers; Backend.reset() empties it. */
public class State {

    public final List<Device> devices = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Address> addresses = new ArrayList<>();
    public final List<Product> products = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<PushToken> pushTokens = new ArrayList<>();
    public final List<ContactMessage> contactMessages = new ArrayList<>();
    public final List<Upload> uploads = new ArrayList<>();
    /** Mail the server would have sent (codes), oldest first. */
    public final List<Mail> outbox = new ArrayList<>();
    /** The API calls received, oldest first. */
    public final List<Call> calls = new ArrayList<>();

    int nextId = 1;
    int nextOrderId = 1001;

    void clear() {
        devices.clear();
        users.clear();
        addresses.clear();
        products.clear();
        orders.clear();
        pushTokens.clear();
        contactMessages.clear();
        uploads.clear();
        outbox.clear();
        calls.clear();
        nextId = 1;
        nextOrderId = 1001;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    public User userByUuid(String uuid) {
        for (User user : users) {
            if (user.uuid.equals(uuid)) return user;
        }
        return null;
    }

    public User userByEmail(String email) {
        for (User user : users) {
            if (user.email.equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }

    /** A registered device; its id is also its username and password. */
    public static class Device {
        public String id, password, os, name, ip;
    }

    /** An account with its profile; codes are null when none is pending. */
    public static class User {
        public String uuid, profileId, email, password;
        public boolean verified;
        /** Google account id for users who signed in with Google. */
        public String googleId;
        public String signUpCode, resetCode, pendingEmail, emailChangeCode;
        public String firstName = "", lastName = "", contact = "", imageUrl = "";
        public String countryId = "", stateId = "", cityId = "", zipCode = "";
        public String streetLine1 = "", streetLine2 = "";
    }

    /** An address-book entry; the fields carry the app's JSON keys ("name" is the state's name). */
    public static class Address {
        public String id = "", uuid = "", f_name = "", l_name = "", country_id = "", country_name = "",
                state_id = "", initials = "", name = "", city_id = "", city_name = "", zipCode = "",
                street_address_line1 = "", street_address_line2 = "", inmate_number = "",
                facility_name = "", address_book_id = "", address_type = "", military_id = "",
                base_name = "", send_type = "";

        /** Turns fields that a parsed JSON text left null into "". */
        void clean() {
            try {
                for (java.lang.reflect.Field field : Address.class.getFields()) {
                    if (field.get(this) == null) field.set(this, "");
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A postcard ("1"), letter ("2"), picture card ("3" single, "4" double) or photo print ("5").
     * fields holds the form fields the app saved it with (its JSON texts among them), as sent.
     */
    public static class Product {
        public String id, uuid, type, name, thumbnail, price;
        /** "saved", "cart" or "ordered". */
        public String status = "saved";
        /** "yyyy-MM-dd'T'HH:mm:ss'Z'" (UTC). */
        public String updated;
        /** The recipient as an Address JSON text. */
        public String toAddress;
        public final java.util.Map<String, String> fields = new java.util.HashMap<>();
    }

    /** A paid order; address is the sender (from-address) as an Address JSON text. */
    public static class Order {
        public String id, uuid, date, status, paidAmount, tax, discount, couponCode, transactionId,
                address;
        public final List<Product> products = new ArrayList<>();
    }

    public static class PushToken {
        public String uuid, deviceId, token, deviceType;
    }

    public static class ContactMessage {
        public String uuid, firstName, lastName, contact, email, message;
    }

    /** An uploaded image, served back at url. */
    public static class Upload {
        public String name, url, contentType;
        public byte[] bytes;
    }

    /** One API call: its path and form fields. */
    public static class Call {
        public final String path;
        public final java.util.Map<String, String> form;

        Call(String path, java.util.Map<String, String> form) {
            this.path = path;
            this.form = form;
        }
    }

    /** A mail the server would send: a code for the addressee. */
    public static class Mail {
        public final String to, subject, body, code;

        Mail(String to, String subject, String body, String code) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.code = code;
        }

        @Override
        public String toString() {
            return "To: " + to + "\nSubject: " + subject + "\n\n" + body;
        }
    }
}
