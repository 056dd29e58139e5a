// Stand-in for the app's backend server (which can't be had): the endpoints for devices and
// their tokens, accounts (sign-up with an e-mailed code, login by password or Google, password
// reset, password and e-mail change), push tokens, profiles, image uploads and the address book.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.UUID;

import static stubs.backend.Backend.obj;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.reply;

/** Devices, users, profiles, uploads and addresses. */
class AccountApi {

    private final Backend backend;
    private final State state;

    AccountApi(Backend backend) {
        this.backend = backend;
        this.state = backend.state;
        backend.on("deviceRegistration/", this::deviceRegistration);
        backend.on("deviceLogin/", this::deviceLogin);
        backend.on("registerUser/", this::registerUser);
        backend.on("loginUser/", this::loginUser);
        backend.on("generateOTP/", this::generateOtp);
        backend.on("verifyOTP/", this::verifyOtp);
        backend.on("resetPassword/", this::resetPassword);
        backend.on("updatePassword/", this::updatePassword);
        backend.on("generateToken/", this::generateToken);
        backend.on("viewProfile/", this::viewProfile);
        backend.on("updateProfile/", this::updateProfile);
        backend.on("changePassword/", this::changePassword);
        backend.on("changeEmail/", this::changeEmail);
        backend.on("emailVerify/", this::emailVerify);
        backend.on("reGenerateOTP/", this::regenerateEmailCode);
        backend.on("saveImages/", this::saveImage);
        backend.on("listAddress/", this::listAddresses);
        backend.on("updateAddress/", this::updateAddress);
        backend.on("deleteAddress/", this::deleteAddress);
    }

    // ---- devices: the token sits at the top level of the reply, beside "response"

    private JsonObject deviceRegistration(Request r) {
        String id = r.get("username");
        for (State.Device device : state.devices) {
            if (device.id.equals(id)) {
                return obj("response", obj("result", "error", "message", "A device with this id is already registered."));
            }
        }
        State.Device device = new State.Device();
        device.id = id;
        device.password = r.get("password1");
        device.os = r.get("deviceOs");
        device.name = r.get("deviceName");
        device.ip = r.get("ip");
        state.devices.add(device);
        return obj("response", obj("result", "success", "message", "Device registered."), "token", backend.issueToken());
    }

    private JsonObject deviceLogin(Request r) {
        for (State.Device device : state.devices) {
            if (device.id.equals(r.get("username")) && device.password.equals(r.get("password"))) {
                return obj("response", obj("result", "success", "message", "Logged in."), "token", backend.issueToken());
            }
        }
        return obj("response", obj("result", "error", "message", "Unable to log in with provided credentials."));
    }

    // ---- accounts

    private JsonObject registerUser(Request r) {
        String email = r.get("email").trim();
        if (state.userByEmail(email) != null) {
            String text = "This e-mail address is already registered.";
            return reply("error", obj("email", text, "result", text, "message", text));
        }
        State.User user = new State.User();
        user.uuid = UUID.randomUUID().toString();
        user.profileId = state.newId();
        user.email = email;
        user.password = r.get("password");
        state.users.add(user);
        sendSignUpCode(user);
        String text = "A verification code has been sent to " + email + ".";
        return ok(obj("result", text, "message", text, "email", email));
    }

    private void sendSignUpCode(State.User user) {
        user.signUpCode = backend.code();
        backend.mail(user.email, "Verify your e-mail address",
                "Welcome! Your verification code is " + user.signUpCode + ".", user.signUpCode);
    }

    /** login_type "0": e-mail and password; "1": Google (logs in or creates the user by e-mail). */
    private JsonObject loginUser(Request r) {
        State.User user = state.userByEmail(r.get("email"));
        if (r.get("login_type").equals("1")) {
            if (user == null) {
                user = new State.User();
                user.uuid = UUID.randomUUID().toString();
                user.profileId = state.newId();
                user.email = r.get("email").trim();
                user.firstName = r.get("f_name");
                user.lastName = r.get("l_name");
                user.imageUrl = r.get("user_image");
                state.users.add(user);
            }
            user.googleId = r.get("login_id");
            user.verified = true;
        } else if (user == null || user.password == null || !user.password.equals(r.get("password"))) {
            throw new Backend.Fail("The e-mail address or password is incorrect.");
        } else if (!user.verified) {
            throw new Backend.Fail("Please verify your e-mail address before logging in.");
        }
        return ok(obj("result", "Logged in.", "message", "Logged in.", "image_url", user.imageUrl, "uuid", user.uuid,
                "f_name", user.firstName, "l_name", user.lastName, "email", user.email));
    }

    /** Before login the app sends an empty user_uuid, so the e-mail names the user. */
    private State.User signUpUser(Request r) {
        State.User user = r.get("user_uuid").isEmpty() ? state.userByEmail(r.get("email")) : state.userByUuid(r.get("user_uuid"));
        if (user == null) throw new Backend.Fail("No account is registered with this e-mail address.");
        return user;
    }

    private JsonObject generateOtp(Request r) {
        State.User user = signUpUser(r);
        if (user.verified) throw new Backend.Fail("This e-mail address is already verified.");
        sendSignUpCode(user);
        String text = "A new verification code has been sent to " + user.email + ".";
        return ok(obj("result", text, "message", text, "email", user.email));
    }

    private JsonObject verifyOtp(Request r) {
        State.User user = signUpUser(r);
        if (user.signUpCode == null || !user.signUpCode.equals(r.get("otp").trim())) {
            throw new Backend.Fail("The verification code is incorrect.");
        }
        user.verified = true;
        user.signUpCode = null;
        String text = "Your e-mail address has been verified.";
        return ok(obj("result", text, "message", text, "email", user.email));
    }

    private JsonObject resetPassword(Request r) {
        State.User user = state.userByEmail(r.get("email"));
        if (user == null) throw new Backend.Fail("No account is registered with this e-mail address.");
        user.resetCode = backend.code();
        backend.mail(user.email, "Reset your password",
                "Your password reset code is " + user.resetCode + ".", user.resetCode);
        String text = "A password reset code has been sent to " + user.email + ".";
        return ok(obj("result", text, "message", text, "email", user.email));
    }

    private JsonObject updatePassword(Request r) {
        State.User user = state.userByEmail(r.get("email"));
        if (user == null || user.resetCode == null || !user.resetCode.equals(r.get("otp").trim())) {
            throw new Backend.Fail("The reset code is incorrect.");
        }
        user.password = r.get("password");
        user.resetCode = null;
        String text = "Your password has been changed.";
        return ok(obj("result", text, "message", text, "email", user.email));
    }

    /** One push token per user and device; a new one replaces the old. */
    private JsonObject generateToken(Request r) {
        backend.user(r);
        state.pushTokens.removeIf(t -> t.uuid.equals(r.get("uuid")) && t.deviceId.equals(r.get("device_id")));
        State.PushToken token = new State.PushToken();
        token.uuid = r.get("uuid");
        token.deviceId = r.get("device_id");
        token.token = r.get("device_token");
        token.deviceType = r.get("device_type");
        state.pushTokens.add(token);
        return ok(obj("message", "Push token saved."));
    }

    // ---- profile, password and e-mail change

    private JsonObject profileReply(State.User user, String text) {
        Catalogue c = backend.catalogue;
        return ok(obj("result", text, "message", text, "profiledata", obj("id", user.profileId, "email_id", user.email,
                "uuid", user.uuid, "f_name", user.firstName, "l_name", user.lastName,
                "country_id", user.countryId, "country_name", c.name("countries", user.countryId),
                "state_id", user.stateId, "state_name", c.name("states", user.stateId),
                "city_id", user.cityId, "city_name", c.name("cities", user.cityId), "contact", user.contact,
                "street_address_line1", user.streetLine1, "street_address_line2", user.streetLine2,
                "zipCode", user.zipCode, "image_url", user.imageUrl)));
    }

    private JsonObject viewProfile(Request r) {
        return profileReply(backend.user(r), "Profile found.");
    }

    /** Both forms of the call: fields that were not sent stay as they were. */
    private JsonObject updateProfile(Request r) {
        State.User user = backend.user(r);
        if (r.has("f_name")) user.firstName = r.get("f_name");
        if (r.has("l_name")) user.lastName = r.get("l_name");
        if (r.has("country_id")) user.countryId = r.get("country_id");
        if (r.has("state_id")) user.stateId = r.get("state_id");
        if (r.has("city_id")) user.cityId = r.get("city_id");
        if (r.has("contact")) user.contact = r.get("contact");
        if (r.has("street_address_line1")) user.streetLine1 = r.get("street_address_line1");
        if (r.has("street_address_line2")) user.streetLine2 = r.get("street_address_line2");
        if (r.has("zipCode")) user.zipCode = r.get("zipCode");
        if (r.has("image_url")) user.imageUrl = r.get("image_url");
        return profileReply(user, "Profile updated.");
    }

    private JsonObject changePassword(Request r) {
        State.User user = backend.user(r);
        if (user.password == null || !user.password.equals(r.get("password"))) {
            throw new Backend.Fail("The current password is incorrect.");
        }
        user.password = r.get("newpassword");
        String text = "Your password has been changed.";
        return ok(obj("result", text, "message", text));
    }

    private JsonObject emailChangeReply(State.User user, String email, String text) {
        return ok(obj("result", text, "message", text, "changeEmail", obj("uuid", user.uuid, "email", email, "result", text)));
    }

    private void sendEmailChangeCode(State.User user) {
        user.emailChangeCode = backend.code();
        backend.mail(user.pendingEmail, "Confirm your new e-mail address",
                "Your verification code is " + user.emailChangeCode + ".", user.emailChangeCode);
    }

    private JsonObject changeEmail(Request r) {
        State.User user = backend.user(r);
        String email = r.get("email").trim();
        if (user.password == null || !user.password.equals(r.get("password"))) {
            throw new Backend.Fail("The password is incorrect.");
        }
        if (state.userByEmail(email) != null) throw new Backend.Fail("This e-mail address is already registered.");
        user.pendingEmail = email;
        sendEmailChangeCode(user);
        return emailChangeReply(user, email, "A verification code has been sent to " + email + ".");
    }

    private JsonObject emailVerify(Request r) {
        State.User user = backend.user(r);
        if (user.emailChangeCode == null || !user.pendingEmail.equalsIgnoreCase(r.get("email").trim())
                || !user.emailChangeCode.equals(r.get("verify_code").trim())) {
            throw new Backend.Fail("The verification code is incorrect.");
        }
        user.email = user.pendingEmail;
        user.pendingEmail = null;
        user.emailChangeCode = null;
        return emailChangeReply(user, user.email, "Your e-mail address has been changed.");
    }

    private JsonObject regenerateEmailCode(Request r) {
        State.User user = backend.user(r);
        if (user.pendingEmail == null || !user.pendingEmail.equalsIgnoreCase(r.get("email").trim())) {
            throw new Backend.Fail("No e-mail change is pending for this address.");
        }
        sendEmailChangeCode(user);
        return emailChangeReply(user, user.pendingEmail, "A new verification code has been sent to " + user.pendingEmail + ".");
    }

    // ---- uploads: data is {url, message}

    private JsonObject saveImage(Request r) {
        Request.Part part = r.files.get("image");
        if (part == null) throw new Backend.Fail("No image was sent.");
        State.Upload upload = new State.Upload();
        upload.name = state.newId() + "-" + part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        upload.url = backend.baseUrl + "uploads/" + upload.name;
        upload.contentType = part.contentType.contains("*") ? URLConnection.guessContentTypeFromName(part.fileName) : part.contentType;
        upload.bytes = part.bytes;
        state.uploads.add(upload);
        return ok(obj("url", upload.url, "message", "Image uploaded."));
    }

    // ---- address book

    private JsonObject listAddresses(Request r) {
        State.User user = backend.user(r);
        JsonArray list = new JsonArray();
        for (State.Address address : state.addresses) {
            if (address.uuid.equals(user.uuid)) list.add(Backend.GSON.toJsonTree(address));
        }
        return ok(obj("result", "success", "message", "Addresses.", "listAddress", list));
    }

    private State.Address address(State.User user, String id) {
        for (State.Address address : state.addresses) {
            if (address.id.equals(id) && address.uuid.equals(user.uuid)) return address;
        }
        throw new Backend.Fail("Address not found.");
    }

    /** An empty id adds an address, another id updates that one. */
    private JsonObject updateAddress(Request r) {
        State.User user = backend.user(r);
        State.Address address;
        if (r.get("id").isEmpty()) {
            address = new State.Address();
            address.id = state.newId();
            address.uuid = user.uuid;
            state.addresses.add(address);
        } else {
            address = address(user, r.get("id"));
        }
        address.f_name = r.get("f_name");
        address.l_name = r.get("l_name");
        address.country_id = r.get("country_id");
        address.state_id = r.get("state_id");
        address.city_id = r.get("city_id");
        address.zipCode = r.get("zipCode");
        address.street_address_line1 = r.get("street_address_line1");
        address.street_address_line2 = r.get("street_address_line2");
        address.inmate_number = r.get("inmate_number");
        address.facility_name = r.get("facility_name");
        address.address_book_id = r.get("address_book_id");
        address.address_type = r.get("address_type");
        address.send_type = r.get("send_type");
        address.military_id = r.get("military_id");
        address.base_name = r.get("base_name");
        backend.catalogue.fillNames(address);
        return ok(obj("result", "success", "message", "Address saved.", "addressResponse", address));
    }

    private JsonObject deleteAddress(Request r) {
        state.addresses.remove(address(backend.user(r), r.get("id")));
        return ok(obj("result", "success", "message", "Address deleted."));
    }
}
