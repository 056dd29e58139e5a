package com.dortevel.inmate.api;

import android.os.Build;
import android.util.Log;

import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.AddressListResponse;
import com.dortevel.inmate.bean.BooksAndMagazinesResponse;
import com.dortevel.inmate.bean.BorderResponse;
import com.dortevel.inmate.bean.CartItemsResponse;
import com.dortevel.inmate.bean.ChangeEmailResponse;
import com.dortevel.inmate.bean.ChangePasswordResponse;
import com.dortevel.inmate.bean.CityResponse;
import com.dortevel.inmate.bean.ContactUsResponse;
import com.dortevel.inmate.bean.CountryResponse;
import com.dortevel.inmate.bean.CouponListResponse;
import com.dortevel.inmate.bean.CouponValidateResponse;
import com.dortevel.inmate.bean.DeleteAddressResponse;
import com.dortevel.inmate.bean.DeleteProductResponse;
import com.dortevel.inmate.bean.FAQResponse;
import com.dortevel.inmate.bean.FontTypefaceResponse;
import com.dortevel.inmate.bean.HomeResponse;
import com.dortevel.inmate.bean.ImageResponse;
import com.dortevel.inmate.bean.LetterBackgroundImagesResponse;
import com.dortevel.inmate.bean.LetterLayoutResponse;
import com.dortevel.inmate.bean.LetterResponse;
import com.dortevel.inmate.bean.LibraryImagesResponse;
import com.dortevel.inmate.bean.LoginResponse;
import com.dortevel.inmate.bean.MoveToCartResponse;
import com.dortevel.inmate.bean.MoveToSavedItemsResponse;
import com.dortevel.inmate.bean.MyOrderResponse;
import com.dortevel.inmate.bean.NotificationResponse;
import com.dortevel.inmate.bean.OrderDetailsResponse;
import com.dortevel.inmate.bean.PaymentResponse;
import com.dortevel.inmate.bean.PhotoPrintResponse;
import com.dortevel.inmate.bean.PictureCardLayoutResponse;
import com.dortevel.inmate.bean.PictureCardResponse;
import com.dortevel.inmate.bean.PolicyResponse;
import com.dortevel.inmate.bean.PostCardBorder;
import com.dortevel.inmate.bean.PostcardLayoutsResponse;
import com.dortevel.inmate.bean.PostcardResponse;
import com.dortevel.inmate.bean.Profile;
import com.dortevel.inmate.bean.ProfileResponse;
import com.dortevel.inmate.bean.PromotionalBannerResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.bean.Response;
import com.dortevel.inmate.bean.SaveAddressResponse;
import com.dortevel.inmate.bean.SavePostcardResponse;
import com.dortevel.inmate.bean.SavedItemsResponse;
import com.dortevel.inmate.bean.SignUpResponse;
import com.dortevel.inmate.bean.StateResponse;
import com.dortevel.inmate.bean.StickerResponse;
import com.dortevel.inmate.bean.TermsOfUseResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

public class NetworkCalls {
    /**
     * One Retrofit-generated InmateApi proxy is created per NetworkCalls instance, so every method
     * here shares the client that Api.getRetrofitClient() returns and only builds an Observable;
     * no request runs until a caller subscribes.
     */
    private InmateApi inmateApi = Api.getRetrofitClient().create(InmateApi.class);

    /**
     * Make the device registration call and return the response, if device is not register already
     */
    public Observable<RegistrationResponse> makeDeviceRegistrationCall(String deviceId,
                                                                       String deviceName, String deviceType, String pushToken) {

        // deviceId fills four of the proxy's slots, the second argument is an empty string, and
        // pushToken goes last; keep this positional layout in step with the InmateApi declaration,
        // because every argument is a String.
        return inmateApi.registerDeviceRequest(deviceId, deviceId, deviceId,
                deviceName, deviceType, deviceId,"",pushToken);
    }

    /**
     * Make the already registration device ,to again hit the login api and return the response, if device is already register
     */
    public Observable<RegistrationResponse> makeLoginDeviceCall(String deviceId) {
        // The same deviceId is passed twice, filling both parameters of the device login request.
        return inmateApi.deviceLoginRequest(deviceId, deviceId);
    }

    /**
     * Make the registration user call and return the response, if user is not registered already
     */
    public Observable<SignUpResponse> makeUserRegistrationCall
    (String email, String password, String retypePassword) {
        // The platform string is built from the SDK level, so API level 30 is sent as "Android
        // 30"; "2.0" and the values from Utility fill the proxy's following slots in this exact
        // order.
        return inmateApi.registerUserRequest(email, password, retypePassword,
                "Android " + Build.VERSION.SDK_INT, Utility.getDeviceName()
                , "2.0", Utility.getDeviceUniqueId());
    }

    /**
     * Make the user login
     *
     * @param email
     * @param password
     * @return
     */
    public Observable<LoginResponse> makeUserLoginCall(String email, String password, String deviceToken) {
        // The literal "0" sits right after deviceToken, while the Google login sends "1" in its
        // slot after email; the device fields follow in the same order as in the other login and
        // sign-up calls.
        return inmateApi.loginUserRequest(email, password, deviceToken, "0", "Android " + Build.VERSION.SDK_INT, Utility.getDeviceName()
                , "2.0", Utility.getDeviceUniqueId());
    }

    /**
     * Make the google login
     * @param userId
     * @param email
     * @param firstName
     * @param lastName
     * @param profileImage
     * @return
     */
    public Observable<LoginResponse> makeGoogleLoginCall(String userId, String email, String firstName,
                                                         String lastName, String profileImage, String deviceToken) {
        // "1" is fixed in the third slot, after userId and email; the device fields come last in
        // the same order as the email login.
        return inmateApi.googleLoginRequest(userId, email, "1", firstName, lastName, profileImage,
                deviceToken, "Android " + Build.VERSION.SDK_INT, Utility.getDeviceName()
                , "2.0", Utility.getDeviceUniqueId());
    }

    /**
     * Hits with email, api device uuid and token,gets the response for OTP
     * @param deviceUUId
     * @param email
     * @param token
     * @return
     */
    public Observable<SignUpResponse> makeGenerateOtpCall(String deviceUUId, String email, String token) {
        return inmateApi.verifyEmailOtpRequest(deviceUUId, email, token);
    }

    /**
     * Hits the request to verify email and gets the response
     * @param deviceUUId
     * @param email
     * @param otpUUID
     * @param token
     * @return
     */
    public Observable<SignUpResponse> makeVerifyEmailCall(String deviceUUId, String email,
                                                          String otpUUID, String token) {
        return inmateApi.verifyEmailRequest(deviceUUId, email, otpUUID, token);
    }

    /**
     * Get the response whether the email is valid or not
     * @param deviceUUID
     * @param email
     * @return
     */
    public Observable<SignUpResponse> makeActivationCodeRequest(String deviceUUID, String email) {
        return inmateApi.passwordActivationCodeRequest(deviceUUID, email);
    }

    /**
     * Hits the update password api and gets the response
     * @param deviceUUID
     * @param deviceToken
     * @param password
     * @param confirmPassword
     * @return
     */
    public Observable<SignUpResponse> makeUpdatePassword(String deviceUUID, String deviceToken,
                                                         String password, String confirmPassword) {
        return inmateApi.updatePasswordRequest(deviceUUID, deviceToken, password, confirmPassword);
    }

    /**
     * makes Country list call and get response
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<CountryResponse> makeCountryListCall(String deviceUUID, String deviceToken) {
        return inmateApi.getCountries(deviceUUID, deviceToken);
    }

    /**
     * Make state list call and get the state list
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<StateResponse> makeStateListCall(String deviceUUID, String deviceToken) {
        return inmateApi.getStates(deviceUUID, deviceToken);
    }

    /**
     * Make city list call and get city list
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<CityResponse> makeCityListCall(String deviceUUID, String deviceToken) {
        return inmateApi.getCity(deviceUUID, deviceToken);
    }

    /**
     * Make save address call and get the response for the same
     * @param deviceUUID
     * @param deviceToken
     * @param address
     * @return
     */
    public Observable<SaveAddressResponse> makeSaveAddressCall(String deviceUUID, String deviceToken, Address address) {
        // The two empty strings fill the slots between facility name and send type, so every call
        // sends them blank whatever the Address holds; address must be non-null or this line
        // throws a NullPointerException.
        return inmateApi.saveAddress(deviceUUID, deviceToken, address.getUuid(), address.getFirstName(), address.getLastName(),
                address.getCountryId(), address.getStateId(), address.getCityId(), address.getZipCode(),
                address.getStreetAddressLineOne(), address.getStreetAddressLineTwo(), address.getInmateId(),
                address.getFacilityName(), "", "", address.getSendType(), address.getMilitaryId(),address.getbaseName());
    }

    /**
     * Make Font Typeface Call and returns the response
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<FontTypefaceResponse> makeTypefaceCall(String deviceUUID, String deviceToken) {
        return inmateApi.makeFontTypefaceRequest(deviceUUID, deviceToken);
    }

    /**
     * Get the address list and get the address list
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<AddressListResponse> getAddressListCall(String deviceUUID, String deviceToken) {
        return inmateApi.getAddressList(deviceUUID, deviceToken);
    }

    /**
     * Make edit address call and get the response for the same
     * @param deviceUUID
     * @param deviceToken
     * @param addressId
     * @return
     */
    public Observable<Response> getEditAddress(String deviceUUID, String deviceToken, String addressId) {
        return inmateApi.getEditAddress(deviceUUID, deviceToken, addressId);
    }

    /**
     * Make border list call and get the response
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<BorderResponse> makeBorderListCall(String deviceUUID, String deviceToken) {
        return inmateApi.postcardBorderListRequest(deviceUUID, deviceToken);
    }

    /**
     * Get the library image list
     * @param deviceUUID
     * @param deviceToken
     * @param catId
     * @param pageNo
     * @return
     */
    public Observable<LibraryImagesResponse> makeLibraryImageListCall
    (String deviceUUID, String deviceToken, String catId, String pageNo) {
        // pageNo is a String and is passed through unchanged; paging is left to the caller.
        return inmateApi.libraryImageListRequest(deviceUUID, deviceToken, catId, pageNo);
    }

    /**
     * Deletes the Address and get the response
     * @param deviceUUID
     * @param deviceToken
     * @param addressUUID
     * @return
     */
    public Observable<DeleteAddressResponse> deletedAddress(String deviceUUID, String deviceToken, String addressUUID) {
        return inmateApi.deleteAddress(deviceUUID, deviceToken, addressUUID);
    }


    /**
     * Get the postcard layout templates
     */
    public Observable<PostcardLayoutsResponse> makePostCardTemplateListCall(String deviceUUID, String deviceToken) {
        return inmateApi.makePostCardTemplateList(deviceUUID, deviceToken);
    }

    /**
     * Makes the multipart call to get the URL for the cropped image
     * @param deviceUUID
     * @param part
     * @return
     */
    public Observable<ImageResponse> makeImageMultipartCall(String deviceUUID, MultipartBody.Part part) {
        // Only deviceUUID goes with the upload; no device token is passed to this request, unlike
        // most calls in this class.
        return inmateApi.makeMultipartCall(deviceUUID, part);
    }

    /**
     * Saves a postcard with its image, message, chosen border and cropped image;
     * blankOrContentPostcard is passed through unchanged as the last argument.
     */
    public Observable<SavePostcardResponse> makeSavedPostcardCall(String deviceUUID, String deviceToken, String postcardUUID,
                                                                  String postcardImageURL, String message, PostCardBorder postcardBorder,
                                                                  String postcardCroppedImageUrl, String blankOrContentPostcard) {
        // "1" is always sent in the fourth slot; the border id is sent as its decimal text, so id
        // 12 goes out as "12". postcardBorder must be non-null or this line throws.
        return inmateApi.savePostCardCall(deviceUUID, deviceToken, postcardUUID, "1", postcardImageURL, message,
                String.valueOf(postcardBorder.getId()), postcardBorder.getBorderUrl(), postcardCroppedImageUrl,blankOrContentPostcard);
    }

    /**
     * Fetches the saved items for the device and token pair.
     */
    public Observable<SavedItemsResponse> makeSavedItemCall(String deviceUUID, String deviceToken) {
        return inmateApi.savedItemsCall(deviceUUID, deviceToken);
    }

    /**
     * Fetches one postcard by its UUID.
     */
    public Observable<PostcardResponse> makeGetPostcardCall(String deviceUUID, String deviceToken,
                                                            String postcardUUID) {
        return inmateApi.getPostcardInfo(deviceUUID, deviceToken, postcardUUID);
    }

    /**
     * Hit the api which returns the home fragment data
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<HomeResponse> makeHomeDataCall(String deviceUUID, String deviceToken) {
        Log.e("tester","tester");
        // The empty string adds nothing, so SDK level 30 still gives "Android 30". Both "1.8.2"
        // and "2.0" are fixed literals, and the user email is read from Prefs each time the
        // Observable is built.
        return inmateApi.getHomeData(deviceUUID, deviceToken, "Android " + "" + Build.VERSION.SDK_INT,
                Utility.getDeviceName(), "1.8.2",
                "2.0", Utility.getDeviceUniqueId(), Prefs.getInstance().getUserEmailId());
    }

    /**
     * Hit the api which returns the promotional banner data
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<PromotionalBannerResponse> makePromotionalBannerCall(String deviceUUID, String deviceToken) {
        return inmateApi.getPromotionalBannerData(deviceUUID, deviceToken);
    }

    /**
     * Hit the save profile api and get the response
     * @param deviceUUID
     * @param deviceToken
     * @param profile
     * @return
     */
    public Observable<ProfileResponse> makeSaveProfileCall(String deviceUUID, String deviceToken, Profile profile) {
        // The profile object supplies every field after the two credentials, and the zip code
        // comes after the street lines here, unlike the address calls; it must be non-null.
        return inmateApi.saveProfile(deviceUUID, deviceToken, profile.getUuid(),
                profile.getFirstName(), profile.getLastName(), profile.getCountryId(),
                profile.getStateId(), profile.getCityId(), profile.getContact(),
                profile.getStreetAddressLineOne(), profile.getStreetAddressLineTwo(),
                profile.getZipCode(), profile.getProfileImage());
    }

    /**
     * to view the user profile
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<ProfileResponse> viewProfileCall(String deviceUUID, String deviceToken) {
        return inmateApi.getViewProfile(deviceUUID, deviceToken);
    }

    /**
     * gets the letter background images
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<LetterBackgroundImagesResponse> makeLetterBackgroundApiCall(String deviceUUID, String deviceToken) {
        return inmateApi.getLetterBackgroundImages(deviceUUID, deviceToken);
    }

    /**
     * Make the primary letter content layout api call
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<LetterLayoutResponse> makePrimaryLetterLayoutApiCall(String deviceUUID, String deviceToken) {
        return inmateApi.getPrimaryLetterLayoutApi(deviceUUID, deviceToken);
    }

    /**
     * Make the secondary letter content layout api call
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<LetterLayoutResponse> makeSecondaryLetterLayoutApiCall(String deviceUUID, String deviceToken) {
        return inmateApi.getSecondaryLetterLayoutApi(deviceUUID, deviceToken);
    }

    /**
     * gives the response of the saved letter
     * @param deviceUUID
     * @param deviceToken
     * @param letterUUID
     * @param recipient
     * @param message
     * @param layoutId
     * @return
     */
    public Observable<LetterResponse> makeSavedLetterCall(String deviceUUID, String deviceToken, String letterUUID,
                                                          String letterTitle, String recipient, String message, int layoutId,
                                                          String topimage, String bottomimage) {
        // The proxy takes recipient before letterTitle, and letterUUID after the layout id, which
        // is not the order of this method's parameters; layoutId is turned into its decimal text,
        // so 3 goes out as "3".
        return inmateApi.saveLetterApi(deviceUUID, deviceToken, recipient, letterTitle, message, String.valueOf(layoutId), letterUUID, topimage, bottomimage);
    }

    /**
     * Hit the get letter api and gets response
     * @param deviceUUID
     * @param deviceToken
     * @param letterUUID
     * @return
     */
    public Observable<LetterResponse> makeGetLetterCall(String deviceUUID, String deviceToken, String letterUUID) {
        return inmateApi.getLetter(deviceUUID, deviceToken, letterUUID);
    }

    /**
     * Makes the delete product api call
     * @param deviceUUID
     * @param deviceToken
     * @param productUUID
     * @return
     */
    public Observable<DeleteProductResponse> makeProductDeleteCall(String deviceUUID, String deviceToken, String productUUID, String productType) {
        // productType is passed on next to the UUID, so the same endpoint serves more than one
        // product kind.
        return inmateApi.makeDeleteProductApiCall(deviceUUID, deviceToken, productUUID, productType);

    }

    /**
     * Makes the change password call and response is returned accordingly
     * @param deviceUUID
     * @param deviceToken
     * @param oldPassword
     * @param newPassword
     * @return
     */
    public Observable<ChangePasswordResponse> makeUserChangePasswordCall(String deviceUUID, String deviceToken,
                                                                         String oldPassword, String newPassword) {
        return inmateApi.changePasswordRequest(deviceUUID, deviceToken, oldPassword, newPassword);
    }

    /**
     * Makes the change email call and response is returned accordingly
     * @param deviceUUID
     * @param deviceToken
     * @param emailId
     * @param password
     * @return
     */
    public Observable<ChangeEmailResponse> makeUserChangeEmailCall(String deviceUUID, String deviceToken,
                                                                   String emailId, String password) {
        return inmateApi.changeEmailRequest(deviceUUID, deviceToken, emailId, password);
    }

    /**
     * Makes the verify change email OTP call and response is returned accordingly
     * @param deviceUUID
     * @param deviceToken
     * @param emailId
     * @param otp
     * @return
     */
    public Observable<ChangeEmailResponse> makeVerifyChangeEmailCall(String deviceUUID, String deviceToken,
                                                                     String emailId, String otp) {
        return inmateApi.verifyChangeEmailRequest(deviceUUID, deviceToken, emailId, otp);
    }

    /**
     * Makes Re-generate OTP call and response is returned accordingly
     * @param deviceUUID
     * @param deviceToken
     * @param emailId
     * @return
     */
    public Observable<ChangeEmailResponse> makeReGenerateOtpCall(String deviceUUID, String deviceToken,
                                                                 String emailId) {
        return inmateApi.verifyChangeEmailOtpRequest(deviceUUID, deviceToken, emailId);
    }

    /**
     * Make notecard back call and get the response for the same
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<PictureCardLayoutResponse> makeNoteCardSampleCall(String deviceUUID, String deviceToken) {
        return inmateApi.getNotecardSampleRequest(deviceUUID, deviceToken);
    }

    /**
     * Make move to cart call and get the response for the same
     * @param deviceUUID
     * @param deviceToken
     * @param productId
     * @param savedItemUUID
     * @return
     */
    public Observable<MoveToCartResponse> makeMoveToCartApiCall(String deviceUUID, String deviceToken,
                                                                String productId, String savedItemUUID) {
        // The proxy's argument order is savedItemUUID before productId, the reverse of this
        // method's own parameters; keep that order when either signature changes, since both are
        // plain Strings and the compiler cannot catch a swap.
        return inmateApi.moveToCartRequest(deviceUUID, deviceToken, savedItemUUID, productId);
    }

    /**
     * Gets the payment response
     * @param deviceUUID
     * @param deviceToken
     * @param cartUUID
     * @param paymentType
     * @param cardToken
     * @param selectedCurrency
     * @return
     */
    public Observable<PaymentResponse> makePaymentCall(String deviceUUID, String deviceToken, String cartUUID,
                                                       String paymentType, String cardToken,
                                                       String selectedCurrency, Address address,
                                                       String customerEmailId, String customerContactNumber) {
        // The address supplies only name, region ids, zip code and street lines; its uuid and
        // inmate fields are not sent. "1.8.2" comes last here, after the device id, unlike the
        // home data call where it follows the device name.
        return inmateApi.makePaymentCall(deviceUUID, deviceToken, cartUUID, paymentType, cardToken,
                selectedCurrency, address.getFirstName(), address.getLastName(),
                address.getCountryId(), address.getStateId(), address.getCityId(),
                address.getZipCode(), address.getStreetAddressLineOne(),
                address.getStreetAddressLineTwo(), customerEmailId, customerContactNumber, "Android " + Build.VERSION.SDK_INT,
                Utility.getDeviceName(), "2.0", Utility.getDeviceUniqueId(), "1.8.2");
    }

    /**
     * Make the picture card back call and returns the response
     * @param deviceUUID
     * @param deviceToken
     * @param pictureCardUUID
     * @param pictureCardMessage
     * @param pictureCardTitle
     * @param imageUrl
     * @param sampleId
     * @return
     */
    public Observable<PictureCardResponse> makeSavePictureCardCall(String deviceUUID, String deviceToken, String pictureCardUUID,
                                                                   String pictureCardMessage, String pictureCardTitle, String imageUrl,
                                                                   String sampleId) {
        // sampleId is passed last, after the image URL, in the same order as this method's
        // parameters.
        return inmateApi.makeSavePictureCardRequest(deviceUUID, deviceToken, pictureCardUUID, pictureCardMessage,
                pictureCardTitle, imageUrl, sampleId);
    }

    /**
     * Get the picture card response
     * @param deviceUUID
     * @param deviceToken
     * @param pictureCardUUID
     * @return
     */
    public Observable<PictureCardResponse> makeGetPictureCardCall(String deviceUUID, String deviceToken, String pictureCardUUID) {
        return inmateApi.makeGetPictureCardDataRequest(deviceUUID, deviceToken, pictureCardUUID);
    }

    /**
     * Returns the response of the Contact us call
     * @param deviceUUID
     * @param deviceToken
     * @param name
     * @param email
     * @param phoneNumber
     * @param subject
     * @param message
     * @return
     */
    public Observable<ContactUsResponse> makeContactUsCall(String deviceUUID, String deviceToken, String name, String email,
                                                           String phoneNumber, String subject, String message) {
        return inmateApi.makeContactUsCallRequest(deviceUUID, deviceToken, name, email, phoneNumber, subject, message);
    }

    /**
     * Returning the cart items call
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<CartItemsResponse> makeCartItemCall(String deviceUUID, String deviceToken) {
        return inmateApi.makeCartItemCall(deviceUUID, deviceToken);
    }

    /**
     * returns the response of the cart item delete response
     * @param deviceUUID
     * @param deviceToken
     * @param cartId
     * @param productId
     * @return
     */
    public Observable<DeleteProductResponse> makeCartItemDeleteCall(String deviceUUID, String deviceToken, String cartId,
                                                                    String productId) {
        // cartId goes before productId, the same order as this method's parameters.
        return inmateApi.makeDeleteCartItemCall(deviceUUID, deviceToken, cartId, productId);
    }

    /**
     * Returns the response for the my order items
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<MyOrderResponse> makeMyOrderItemCall(String deviceUUID, String deviceToken) {
        return inmateApi.makeMyOrderItemCall(deviceUUID, deviceToken);
    }

    /**
     * Returns the response for the order details
     * @param deviceUUID
     * @param deviceToken
     * @param orderId
     * @return
     */
    public Observable<OrderDetailsResponse> makeOrderDetailsCall(String deviceUUID, String deviceToken,
                                                                 String orderId) {
        return inmateApi.makeOrderDetailsCall(deviceUUID, deviceToken, orderId);
    }

    /**
     * Returns the move to save item response
     * @param deviceUUID
     * @param deviceToken
     * @param cartId
     * @param productId
     * @return
     */
    public Observable<MoveToSavedItemsResponse> makeMoveToSavedItemsCall(String deviceUUID, String deviceToken,
                                                                         String cartId, String productId) {
        // Here productId goes before cartId, the reverse of this method's parameters; both are
        // Strings, so a reordering on either side compiles silently and sends each value in the
        // other's place.
        return inmateApi.moveToSavedItems(deviceUUID, deviceToken, productId, cartId);
    }

    /**
     * returns the coupon list response
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<CouponListResponse> makeCouponListCall(String deviceUUID, String deviceToken) {
        return inmateApi.makeCouponList(deviceUUID, deviceToken);
    }

    /**
     * returns the validate coupon response
     * @param deviceUUID
     * @param deviceToken
     * @param coupon
     * @return
     */
    public Observable<CouponValidateResponse> makeValidateCouponCall(String deviceUUID, String deviceToken, String coupon) {
        return inmateApi.makeValidateCouponCall(deviceUUID, deviceToken, coupon);
    }

    /**
     * Call and get the terms of use response
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<TermsOfUseResponse> makeTermsOfUseCall(String deviceUUID, String deviceToken) {
        return inmateApi.makeTermsOfUseCallRequest(deviceUUID, deviceToken);
    }

    /**
     * call and get the FAQ response
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<FAQResponse> makeFAQCall(String deviceUUID, String deviceToken) {
        return inmateApi.makeFAQCallRequest(deviceUUID, deviceToken);
    }

    /**
     * Call and get the privacy policy response.
     * @param deviceUUID
     * @param deviceToken
     * @return
     */
    public Observable<PolicyResponse> makePolicyCall(String deviceUUID, String deviceToken) {
        return inmateApi.makePolicyRequest(deviceUUID, deviceToken);
    }

    /**
     * Returns the sticker list response
     * @param deviceUUID
     * @param deviceToken
     * @param categoryId
     * @return
     */
    public Observable<StickerResponse> makeStickerListCall(String deviceUUID, String deviceToken, String categoryId) {
        return inmateApi.stickerListRequest(deviceUUID, deviceToken, categoryId);
    }

    /**
     * Send push token to server
     * @param deviceUUID
     * @param deviceToken
     * @param gcmDeviceUUID
     * @param newGCMDeviceToken
     * @return
     */
    public Observable<NotificationResponse> makePushTokenCall(String deviceUUID, String deviceToken,
                                                               String gcmDeviceUUID, String newGCMDeviceToken) {
        // "1" and "2.0" are fixed trailing values sent with every push token update.
        return inmateApi.sendPushToken(deviceUUID, deviceToken, gcmDeviceUUID, newGCMDeviceToken,
                "1", "2.0");
    }

    /**
     * Save address to profile and return the response
     * @param deviceUUID
     * @param deviceToken
     * @param addressId
     * @param address
     * @return
     */
    public Observable<ProfileResponse> makeSaveToProfileCall(String deviceUUID, String deviceToken, String addressId,
                                                             Address address) {
        // This sends fewer fields than makeSaveAddressCall: the address id comes from the caller
        // rather than address.getUuid(), and no inmate, facility, send type or military fields are
        // included.
        return inmateApi.saveToProfile(deviceUUID, deviceToken, addressId, address.getFirstName(),
                address.getLastName(), address.getCountryId(), address.getStateId(),
                address.getCityId(), address.getStreetAddressLineOne(), address.getStreetAddressLineTwo(),
                address.getZipCode());
    }

    /**
     * Get the books and magazines response
     * @param deviceUUID
     * @param deviceToken
     * @param categoryId
     * @return
     */
    public Observable<BooksAndMagazinesResponse> makeBooksAndMagazinesCall(String deviceUUID, String deviceToken,
                                                                            String categoryId, String pageNo) {
        // pageNo is passed through unchanged, the same as in the library image call.
        return inmateApi.makeBooksAndMagazinesRequest(deviceUUID, deviceToken, categoryId, pageNo);
    }

    /**
     * save picture collage api and returns the response
     * @param deviceUUID
     * @param deviceToken
     * @param uuiD
     * @param title
     * @param layoutId
     * @param photo1
     * @param photo2
     * @param photo3
     * @param photo4
     * @return
     */
    public Observable<PhotoPrintResponse> makeSavedPictureCollage(String deviceUUID, String deviceToken, String uuiD,
                                                                  String title, String layoutId, String photo1, String photo2,
                                                                  String photo3, String photo4) {
        // All four photo values are sent positionally after layoutId; the method does not check
        // how many of them the layout needs.
        return inmateApi.savePictureCollageApi(deviceUUID, deviceToken, uuiD, title, layoutId, photo1, photo2, photo3, photo4);
    }

    /**
     * get the picture collage api and returns the response
     * @param deviceUUID
     * @param deviceToken
     * @param photoUUID
     * @return
     */
    public Observable<PhotoPrintResponse> makeGetPhotoPrintCall(String deviceUUID, String deviceToken, String photoUUID) {
        return inmateApi.getPhotoPrintInfo(deviceUUID, deviceToken, photoUUID);
    }
}
