/*
 * Declares the app's server calls as a Retrofit service interface. Retrofit builds an
 * implementation at runtime, and each method turns its arguments into one POST to a path relative
 * to the base URL, returning an RxJava 2 Observable of the parsed response bean. Every method
 * except the single multipart image upload sends its arguments as URL-encoded form fields. All
 * methods except the two device-level calls also carry a caller-supplied Authorization header, and
 * most identify the user by a uuid field. The interface holds no state, and nothing goes over the
 * network until the returned Observable is subscribed; each new subscription makes a new request.
 */
package com.dortevel.inmate.api;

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
import com.dortevel.inmate.bean.PostcardLayoutsResponse;
import com.dortevel.inmate.bean.PostcardResponse;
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

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

// Retrofit API interface

public interface InmateApi {
    @FormUrlEncoded
    @POST("deviceRegistration/")
    Observable<RegistrationResponse> registerDeviceRequest(@Field("username") String username,
                                                           @Field("password1") String password1,
                                                           @Field("password2") String password2,
                                                           @Field("deviceOs") String deviceOs,
                                                           @Field("deviceName") String deviceName,
                                                           @Field("uniqueDeviceId") String uniqueDeviceId,
                                                           @Field("browser") String browser,
                                                           @Field("ip") String ip);


    /**
     * This is the other call with no Authorization header, and it sends only username and
     * password. It parses into the same RegistrationResponse type as registerDeviceRequest, so
     * callers read the same bean shape from either call.
     */
    @FormUrlEncoded
    @POST("deviceLogin/")
    Observable<RegistrationResponse> deviceLoginRequest(
            @Field("username") String username,
            @Field("password") String password);

    /**
     * The Authorization argument is sent verbatim as the header value, and Retrofit adds no scheme
     * prefix, so the caller must pass the complete string. A null header is skipped entirely.
     * Email, password and the device identifiers go as form fields, and api_version keeps its
     * underscore on the wire.
     */
    @FormUrlEncoded
    @POST("registerUser/")
    Observable<SignUpResponse> registerUserRequest(@Header("Authorization") String authorization,
                                                   @Field("email") String email,
                                                   @Field("password") String password,
                                                   @Field("deviceOs") String deviceOs,
                                                   @Field("deviceName") String deviceName,
                                                   @Field("api_version") String api_version,
                                                   @Field("uniqueDeviceId") String uniqueDeviceId);

    /**
     * Shares the loginUser/ path with googleLoginRequest. This form sends a password and no
     * login_id, while googleLoginRequest sends login_id, user_image and names and no password.
     * Both forms send email, login_type, the device fields and api_version, so only the fields
     * present in the body distinguish them.
     */
    @FormUrlEncoded
    @POST("loginUser/")
    Observable<LoginResponse> loginUserRequest(@Header("Authorization") String authorization,
                                               @Field("email") String email,
                                               @Field("password") String password,
                                               @Field("login_type") String loginType,
                                               @Field("deviceOs") String deviceOs,
                                               @Field("deviceName") String deviceName,
                                               @Field("api_version") String api_version,
                                               @Field("uniqueDeviceId") String uniqueDeviceId);


    @FormUrlEncoded
    @POST("loginUser/")
    Observable<LoginResponse> googleLoginRequest(@Header("Authorization") String authorization,
                                                 @Field("email") String email,
                                                 @Field("login_type") String loginType,
                                                 @Field("login_id") String loginId,
                                                 @Field("user_image") String user_image,
                                                 @Field("f_name") String firstName,
                                                 @Field("l_name") String lastName,
                                                 @Field("deviceOs") String deviceOs,
                                                 @Field("deviceName") String deviceName,
                                                 @Field("api_version") String api_version,
                                                 @Field("uniqueDeviceId") String uniqueDeviceId);

    /**
     * The old password is sent under the field name password and the new one under newpassword.
     * Both are Strings, so swapping the two arguments still compiles but sends them reversed.
     */
    @FormUrlEncoded
    @POST("changePassword/")
    Observable<ChangePasswordResponse> changePasswordRequest(@Header("Authorization") String authorization,
                                                             @Field("uuid") String uuid,
                                                             @Field("password") String oldPassword,
                                                             @Field("newpassword") String newPassword);


    /**
     * Sends the new email together with the current password. verifyChangeEmailRequest and
     * verifyChangeEmailOtpRequest parse into the same ChangeEmailResponse type.
     */
    @FormUrlEncoded
    @POST("changeEmail/")
    Observable<ChangeEmailResponse> changeEmailRequest(@Header("Authorization") String authorization,
                                                       @Field("uuid") String uuid,
                                                       @Field("email") String email,
                                                       @Field("password") String password);

    /**
     * The body carries only uuid. saveProfile and saveToProfile return the same ProfileResponse
     * type, so a save's reply has the same shape as this read.
     */
    @FormUrlEncoded
    @POST("viewProfile/")
    Observable<ProfileResponse> getViewProfile(@Header("Authorization") String authorization,
                                               @Field("uuid") String uuid);

    /**
     * This is the full updateProfile/ form. country_id, state_id and city_id are Strings, so
     * numeric ids from the list calls must be converted first. image_url is a plain string field,
     * not a file part, so this call uploads no image bytes.
     */
    @FormUrlEncoded
    @POST("updateProfile/")
    Observable<ProfileResponse> saveProfile(@Header("Authorization") String authorization,
                                            @Field("id") String id,
                                            @Field("uuid") String uuid,
                                            @Field("f_name") String f_name,
                                            @Field("l_name") String l_name,
                                            @Field("country_id") String country_id,
                                            @Field("state_id") String state_id,
                                            @Field("city_id") String city_id,
                                            @Field("contact") String contact,
                                            @Field("street_address_line1") String street_address_line1,
                                            @Field("street_address_line2") String street_address_line2,
                                            @Field("zipCode") String zipCode,
                                            @Field("image_url") String image_url);


    /**
     * Posts to the same updateProfile/ path as saveProfile but declares no contact or image_url
     * field. Those two are therefore absent from the body rather than blank, and the server
     * decides what their absence means.
     */
    @FormUrlEncoded
    @POST("updateProfile/")
    Observable<ProfileResponse> saveToProfile(@Header("Authorization") String authorization,
                                              @Field("id") String id,
                                              @Field("uuid") String uuid,
                                              @Field("f_name") String f_name,
                                              @Field("l_name") String l_name,
                                              @Field("country_id") String country_id,
                                              @Field("state_id") String state_id,
                                              @Field("city_id") String city_id,
                                              @Field("street_address_line1") String street_address_line1,
                                              @Field("street_address_line2") String street_address_line2,
                                              @Field("zipCode") String zipCode);

    /**
     * Posts only the uuid to listAddress/.
     */
    @FormUrlEncoded
    @POST("listAddress/")
    Observable<AddressListResponse> getAddressList(@Header("Authorization") String authorization,
                                               @Field("uuid") String uuid);


    /**
     * The country list is requested with an email field, while most other calls send a uuid.
     */
    @FormUrlEncoded
    @POST("getCountryList/")
    Observable<CountryResponse> getCountries(@Header("Authorization") String authorization,
                                             @Field("email") String email);


    /**
     * Takes a country value, and getCity takes a state value in the same way. The three list calls
     * therefore chain from country to state to city, each needing the previous choice.
     */
    @FormUrlEncoded
    @POST("getStateList/")
    Observable<StateResponse> getStates(@Header("Authorization") String authorization,
                                        @Field("country") String country);


    /**
     * The state argument is sent under the field name state. Like every value in this interface it
     * is a String, so the caller converts any numeric id before the call.
     */
    @FormUrlEncoded
    @POST("getCityList/")
    Observable<CityResponse> getCity(@Header("Authorization") String authorization,
                                     @Field("state") String state);

    /**
     * The widest address form: beyond name and postal fields it sends inmate_number,
     * facility_name, military_id, base_name, address_type and send_type, plus both id and
     * address_book_id. Nulls are dropped from the body, so unused fields can be passed as null.
     * Argument order differs from saveProfile: here zipCode comes before the two street lines,
     * there after them. All are Strings, so a mix-up still compiles.
     */
    @FormUrlEncoded
    @POST("updateAddress/")
    Observable<SaveAddressResponse> saveAddress(@Header("Authorization") String authorization,
                                                @Field("id") String id,
                                                @Field("uuid") String uuid,
                                                @Field("f_name") String f_name,
                                                @Field("l_name") String l_name,
                                                @Field("country_id") String country_id,
                                                @Field("state_id") String state_id,
                                                @Field("city_id") String city_id,
                                                @Field("zipCode") String zipCode,
                                                @Field("street_address_line1") String street_address_line1,
                                                @Field("street_address_line2") String street_address_line2,
                                                @Field("inmate_number") String inmate_number,
                                                @Field("facility_name") String facility_name,
                                                @Field("address_book_id") String address_book_id,
                                                @Field("address_type") String address_type,
                                                @Field("send_type") String send_type,
                                                @Field("military_id") String military_id,
                                                @Field("base_name") String base_name);

    /**
     * Returns the generic Response bean rather than a dedicated type, and needs both the address
     * id and the uuid.
     */
    @FormUrlEncoded
    @POST("getAddress/")
    Observable<Response> getEditAddress(@Header("Authorization") String authorization,
                                              @Field("id") String id,
                                              @Field("uuid") String uuid);

    /**
     * Takes the same id and uuid pair as getEditAddress.
     */
    @FormUrlEncoded
    @POST("deleteAddress/")
    Observable<DeleteAddressResponse> deleteAddress(@Header("Authorization") String authorization,
                                                    @Field("id") String id,
                                                    @Field("uuid") String uuid);

    /**
     * Sends app_version as well as api_version, along with the device identifiers and email.
     * app_version appears only here and in makePaymentCall.
     */
    @FormUrlEncoded
    @POST("home/")
    Observable<HomeResponse> getHomeData(@Header("Authorization") String authorization,
                                         @Field("uuid") String uuid,
                                         @Field("deviceOs") String deviceOs,
                                         @Field("deviceName") String deviceName,
                                         @Field("app_version") String app_version,
                                         @Field("api_version") String api_version,
                                         @Field("uniqueDeviceId") String uniqueDeviceId,
                                         @Field("email") String email);

    /**
     * Posts to generateOTP/. The uuid argument is sent as user_uuid, not as the uuid field most
     * calls use.
     */
    @FormUrlEncoded
    @POST("generateOTP/")
    Observable<SignUpResponse> verifyEmailOtpRequest(@Header("Authorization") String authorization,
                                                   @Field("user_uuid") String uuid,
                                                   @Field("email") String email);

    /**
     * Adds the otp to the same user_uuid and email fields and posts to verifyOTP/. Both email OTP
     * calls parse into SignUpResponse, like registerUserRequest.
     */
    @FormUrlEncoded
    @POST("verifyOTP/")
    Observable<SignUpResponse> verifyEmailRequest(@Header("Authorization") String authorization,
                                                     @Field("user_uuid") String uuid,
                                                     @Field("email") String email,
                                                     @Field("otp") String otp);

    /**
     * Sends only email to resetPassword/, with no uuid.
     */
    @FormUrlEncoded
    @POST("resetPassword/")
    Observable<SignUpResponse> passwordActivationCodeRequest(@Header("Authorization") String authorization,
                                                     @Field("email") String email);

    /**
     * The verificationCode argument is sent under the field name otp, alongside email and the new
     * password.
     */
    @FormUrlEncoded
    @POST("updatePassword/")
    Observable<SignUpResponse> updatePasswordRequest(@Header("Authorization") String authorization,
                                                             @Field("email") String email,
                                                             @Field("password") String password,
                                                             @Field("otp") String verificationCode);

    /**
     * The code goes out as verify_code here, not as otp as in verifyEmailRequest.
     */
    @FormUrlEncoded
    @POST("emailVerify/")
    Observable<ChangeEmailResponse> verifyChangeEmailRequest(@Header("Authorization") String authorization,
                                                       @Field("uuid") String uuid,
                                                       @Field("email") String email,
                                                       @Field("verify_code") String verify_code);

    /**
     * Posts uuid and email to reGenerateOTP/ and returns ChangeEmailResponse, not SignUpResponse.
     */
    @FormUrlEncoded
    @POST("reGenerateOTP/")
    Observable<ChangeEmailResponse> verifyChangeEmailOtpRequest(@Header("Authorization") String authorization,
                                                             @Field("uuid") String uuid,
                                                             @Field("email") String email);

    @Multipart
    @POST("saveImages/")
    Observable<ImageResponse> makeMultipartCall(@Header("Authorization") String authorization,
                                                @Part MultipartBody.Part file);

    /**
     * Path strings are sent exactly as written, including the capital C in CartData/.
     */
    @FormUrlEncoded
    @POST("CartData/")
    Observable<CartItemsResponse> makeCartItemCall(@Header("Authorization") String authorization,
                                                   @Field("uuid") String uuid);

    /**
     * Reads one letter by letter_id. saveLetterApi returns the same LetterResponse type.
     */
    @FormUrlEncoded
    @POST("getLetterData/")
    Observable<LetterResponse> getLetter(@Header("Authorization") String authorization,
                                         @Field("uuid") String uuid,
                                         @Field("letter_id") String letter_id);


    /**
     * picture_id comes before uuid here, the reverse of getLetter's order. Both are Strings, so a
     * swap still compiles.
     */
    @FormUrlEncoded
    @POST("getPictureCollage/")
    Observable<PhotoPrintResponse> getPhotoPrintInfo(@Header("Authorization") String authorization,
                                                     @Field("picture_id") String picture_id,
                                                     @Field("uuid") String uuid);


    /**
     * Uses the same order as getPhotoPrintInfo, with postCard_id before uuid. The camel-case field
     * name postCard_id matches the one in savePostCardCall.
     */
    @FormUrlEncoded
    @POST("getPostCardData/")
    Observable<PostcardResponse> getPostcardInfo(@Header("Authorization") String authorization,
                                                 @Field("postCard_id") String postCard_id,
                                                 @Field("uuid") String uuid);


    /**
     * Values are form-URL-encoded, so a JSON string passed as letter_data is percent-encoded in
     * the body and decoded by the server, which makes large payloads grow. page_number is a String
     * like every other field.
     */
    @FormUrlEncoded
    @POST("saveLetterData/")
    Observable<LetterResponse> saveLetterApi(@Header("Authorization") String authorization,
                                             @Field("uuid") String uuid,
                                             @Field("letter_thumbnail") String letter_thumbnail,
                                             @Field("letter_name") String letter_name,
                                             @Field("product_type") String product_type,
                                             @Field("page_number") String page_number,
                                             @Field("letter_id") String letter_id,
                                             @Field("letter_data") String letter_data,
                                             @Field("letter_type") String letter_type);


    /**
     * Parameter names do not match the fields they fill: letter_thumbnail is sent as thumbnail,
     * f_name as data_json and email as product_type. Values must be passed by position for the
     * wire names. For example, the data_json value is the fourth argument, counting authorization.
     */
    @FormUrlEncoded
    @POST("savePictureCollage/")
    Observable<PhotoPrintResponse> savePictureCollageApi(@Header("Authorization") String authorization,
                                                         @Field("uuid") String uuid,
                                                         @Field("thumbnail") String letter_thumbnail,
                                                         @Field("data_json") String f_name,
                                                         @Field("product_type") String email,
                                                         @Field("picture_id") String picture_id,
                                                         @Field("product_name") String product_name,
                                                         @Field("address") String address,
                                                         @Field("json_count") String json_count);

    /**
     * Sends border_id and border_url together, and front and back as separate form fields. It
     * returns SavePostcardResponse, not the PostcardResponse that getPostcardInfo reads.
     */
    @FormUrlEncoded
    @POST("savePostCardData/")
    Observable<SavePostcardResponse> savePostCardCall(@Header("Authorization") String authorization,
                                                  @Field("uuid") String uuid,
                                                  @Field("postCard_id") String postCard_id,
                                                  @Field("product_type") String product_type,
                                                  @Field("product_name") String product_name,
                                                  @Field("postcard_thumbnail") String postcard_thumbnail,
                                                  @Field("border_id") String border_id,
                                                  @Field("border_url") String border_url,
                                                  @Field("front") String front,
                                                  @Field("back") String back);

    /**
     * Saved items come from getProductData/, which takes only uuid.
     */
    @FormUrlEncoded
    @POST("getProductData/")
    Observable<SavedItemsResponse> savedItemsCall(@Header("Authorization") String authorization,
                                                               @Field("uuid") String uuid);

    /**
     * Sends the message with name, contact and email. Any of these passed as null is left out of
     * the form, not sent empty.
     */
    @FormUrlEncoded
    @POST("contactUs/")
    Observable<ContactUsResponse> makeContactUsCallRequest(@Header("Authorization") String authorization,
                                                             @Field("uuid") String uuid,
                                                             @Field("f_name") String f_name,
                                                             @Field("l_name") String l_name,
                                                           @Field("contact") String contact,
                                                             @Field("email") String email,
                                                             @Field("message") String message);

    /**
     * Argument order is product_type, then product_id. moveToSavedItems posts the same three
     * fields in the same order to CartItemToSave/.
     */
    @FormUrlEncoded
    @POST("saveItemsCart/")
    Observable<MoveToCartResponse> moveToCartRequest(@Header("Authorization") String authorization,
                                                           @Field("uuid") String uuid,
                                                           @Field("product_type") String product_type,
                                                           @Field("product_id") String product_id);


    /**
     * Mirrors moveToCartRequest field for field; only the path and the response type differ.
     */
    @FormUrlEncoded
    @POST("CartItemToSave/")
    Observable<MoveToSavedItemsResponse> moveToSavedItems(@Header("Authorization") String authorization,
                                                           @Field("uuid") String uuid,
                                                           @Field("product_type") String product_type,
                                                           @Field("product_id") String product_id);

    /**
     * Argument order here is product_id, then product_type, the reverse of the two move calls
     * above. All are Strings, so a swapped call compiles and sends each value under the wrong
     * field name.
     */
    @FormUrlEncoded
    @POST("deleteCartItem/")
    Observable<DeleteProductResponse> makeDeleteCartItemCall(@Header("Authorization") String authorization,
                                                             @Field("uuid") String uuid,
                                                             @Field("product_id") String product_id,
                                                             @Field("product_type") String product_type);

    /**
     * Has the same fields and argument order as makeDeleteCartItemCall and returns the same
     * DeleteProductResponse. Only the path, deleteProductData/, tells the two calls apart.
     */
    @FormUrlEncoded
    @POST("deleteProductData/")
    Observable<DeleteProductResponse> makeDeleteProductApiCall(@Header("Authorization") String authorization,
                                                             @Field("uuid") String uuid,
                                                             @Field("product_id") String product_id,
                                                             @Field("product_type") String product_type);

    /**
     * Lists coupons by uuid. A typed code is checked separately through makeValidateCouponCall.
     */
    @FormUrlEncoded
    @POST("getCouponsList/")
    Observable<CouponListResponse> makeCouponList(@Header("Authorization") String authorization,
                                                  @Field("uuid") String uuid);


    /**
     * Posts only uuid to getFaq/.
     */
    @FormUrlEncoded
    @POST("getFaq/")
    Observable<FAQResponse> makeFAQCallRequest(@Header("Authorization") String authorization,
                                               @Field("uuid") String uuid);

    /**
     * Posts to getOrderDetail/, while makeOrderDetailsCall posts to orderDetail/. The two paths
     * differ only by the get prefix, so they are easy to confuse.
     */
    @FormUrlEncoded
    @POST("getOrderDetail/")
    Observable<MyOrderResponse> makeMyOrderItemCall(@Header("Authorization") String authorization,
                                                   @Field("uuid") String uuid);


    /**
     * Sends only uuid to privacyPolicy/.
     */
    @FormUrlEncoded
    @POST("privacyPolicy/")
    Observable<PolicyResponse> makePolicyRequest(@Header("Authorization") String authorization,
                                                 @Field("uuid") String uuid);


    /**
     * Sends only uuid to termCondition/.
     */
    @FormUrlEncoded
    @POST("termCondition/")
    Observable<TermsOfUseResponse> makeTermsOfUseCallRequest(@Header("Authorization") String authorization,
                                                 @Field("uuid") String uuid);

    /**
     * Returns LetterLayoutResponse, the same type as getSecondaryLetterLayoutApi, so one parser
     * serves both layout lists.
     */
    @FormUrlEncoded
    @POST("primaryLayoutImages/")
    Observable<LetterLayoutResponse> getPrimaryLetterLayoutApi(@Header("Authorization") String authorization,
                                                               @Field("uuid") String uuid);

    /**
     * Reads PictureCardLayoutImages/, again with only uuid, and parses into
     * PictureCardLayoutResponse.
     */
    @FormUrlEncoded
    @POST("PictureCardLayoutImages/")
    Observable<PictureCardLayoutResponse> getNotecardSampleRequest(@Header("Authorization") String authorization,
                                                                               @Field("uuid") String uuid);

    /**
     * Differs from getPrimaryLetterLayoutApi only in its path, secondaryLayoutImages/.
     */
    @FormUrlEncoded
    @POST("secondaryLayoutImages/")
    Observable<LetterLayoutResponse> getSecondaryLetterLayoutApi(@Header("Authorization") String authorization,
                                                                 @Field("uuid") String uuid);


    /**
     * Posts only uuid to promotionalBanner/.
     */
    @FormUrlEncoded
    @POST("promotionalBanner/")
    Observable<PromotionalBannerResponse> getPromotionalBannerData(@Header("Authorization") String authorization,
                                                                 @Field("uuid") String uuid);

    /**
     * start_index is a String, so the caller converts any numeric offset. stickerListRequest and
     * makeBooksAndMagazinesRequest send the same start_index field; this call also sends
     * product_type.
     */
    @FormUrlEncoded
    @POST("LibraryImages/")
    Observable<LibraryImagesResponse> libraryImageListRequest(@Header("Authorization") String authorization,
                                                              @Field("uuid") String uuid,
                                                              @Field("start_index") String start_index,
                                                              @Field("product_type") String product_type);


    /**
     * Posts only uuid to getBackgroundImages/.
     */
    @FormUrlEncoded
    @POST("getBackgroundImages/")
    Observable<LetterBackgroundImagesResponse> getLetterBackgroundImages(@Header("Authorization") String authorization,
                                                                         @Field("uuid") String uuid);


    /**
     * Posts to generateToken/. device_id, device_token and device_type are snake_case, unlike the
     * camel-case deviceOs and uniqueDeviceId of the login calls, so field names cannot be reused
     * between these forms.
     */
    @FormUrlEncoded
    @POST("generateToken/")
    Observable<NotificationResponse> sendPushToken(@Header("Authorization") String authorization,
                                                   @Field("uuid") String uuid,
                                                   @Field("device_id") String device_id,
                                                   @Field("device_token") String device_token,
                                                   @Field("device_type") String device_type,
                                                   @Field("api_version") String api_version);

    /**
     * Sends uuid and coupon_code. makePaymentCall carries coupon_code and coupon_id as two
     * separate fields.
     */
    @FormUrlEncoded
    @POST("validateCoupon/")
    Observable<CouponValidateResponse> makeValidateCouponCall(@Header("Authorization") String authorization,
                                                              @Field("uuid") String uuid,
                                                              @Field("coupon_code") String coupon_code);


    /**
     * Posts only uuid to getPostCardTemplate/.
     */
    @FormUrlEncoded
    @POST("getPostCardTemplate/")
    Observable<PostcardLayoutsResponse> makePostCardTemplateList(@Header("Authorization") String authorization,
                                                              @Field("uuid") String uuid);


    /**
     * Posts only uuid to getPostCardBorder/. savePostCardCall sends a chosen border as border_id
     * and border_url.
     */
    @FormUrlEncoded
    @POST("getPostCardBorder/")
    Observable<BorderResponse> postcardBorderListRequest(@Header("Authorization") String authorization,
                                                         @Field("uuid") String uuid);


    /**
     * Posts only uuid to getTypeface/.
     */
    @FormUrlEncoded
    @POST("getTypeface/")
    Observable<FontTypefaceResponse> makeFontTypefaceRequest(@Header("Authorization") String authorization,
                                                             @Field("uuid") String uuid);


    /**
     * Takes the same start_index field as libraryImageListRequest, without product_type.
     */
    @FormUrlEncoded
    @POST("getStickerList/")
    Observable<StickerResponse> stickerListRequest(@Header("Authorization") String authorization,
                                                   @Field("uuid") String uuid,
                                                   @Field("start_index") String start_index);


    /**
     * Adds filter_text to start_index. A null filter_text is omitted from the body rather than
     * sent as an empty string.
     */
    @FormUrlEncoded
    @POST("bookList/")
    Observable<BooksAndMagazinesResponse> makeBooksAndMagazinesRequest(@Header("Authorization") String authorization,
                                                 @Field("uuid") String uuid,
                                                 @Field("start_index") String start_index,
                                                 @Field("filter_text") String filter_text);


    /**
     * Fetches a single order by order_id, sent as a String.
     */
    @FormUrlEncoded
    @POST("orderDetail/")
    Observable<OrderDetailsResponse> makeOrderDetailsCall(@Header("Authorization") String authorization,
                                                          @Field("uuid") String uuid,
                                                          @Field("order_id") String order_id);


    /**
     * This is the largest form. authorize_payload and encryption_type are opaque strings, and
     * total_amount is a String, so the caller fixes its formatting, such as decimal places, before
     * the call. A null coupon_code or coupon_id is dropped from the body. With the RxJava 2 call
     * adapter, a non-2xx reply reaches the subscriber as an HttpException in onError, not as a
     * PaymentResponse.
     */
    @FormUrlEncoded
    @POST("create_an_accept_transaction/")
    Observable<PaymentResponse> makePaymentCall(@Header("Authorization") String authorization,
                                                @Field("uuid") String uuid,
                                                @Field("authorize_payload") String authorize_payload,
                                                @Field("encryption_type") String encryption_type,
                                                @Field("total_amount") String total_amount,
                                                @Field("name") String name,
                                                @Field("f_name") String f_name,
                                                @Field("l_name") String l_name,
                                                @Field("country_id") String country_id,
                                                @Field("state_id") String state_id,
                                                @Field("city_id") String city_id,
                                                @Field("zipCode") String zipCode,
                                                @Field("street_address_line1") String street_address_line1,
                                                @Field("street_address_line2") String street_address_line2,
                                                @Field("coupon_code") String coupon_code,
                                                @Field("coupon_id") String coupon_id,
                                                @Field("deviceOs") String deviceOs,
                                                @Field("deviceName") String deviceName,
                                                @Field("api_version") String api_version,
                                                @Field("uniqueDeviceId") String uniqueDeviceId,
                                                @Field("app_version") String app_version);

    /**
     * Reads from getNoteData/ by noteCard_id and returns PictureCardResponse.
     * makeSavePictureCardRequest writes with the same noteCard_id field.
     */
    @FormUrlEncoded
    @POST("getNoteData/")
    Observable<PictureCardResponse> makeGetPictureCardDataRequest(@Header("Authorization") String authorization,
                                                               @Field("uuid") String uuid,
                                                               @Field("noteCard_id") String noteCard_id);


    /**
     * note_json is form-URL-encoded like every other field, so a JSON string is percent-encoded in
     * transit. The save returns the same PictureCardResponse type as the read above.
     */
    @FormUrlEncoded
    @POST("saveNotecardData/")
    Observable<PictureCardResponse> makeSavePictureCardRequest(@Header("Authorization") String authorization,
                                                                  @Field("uuid") String uuid,
                                                                  @Field("noteCard_id") String noteCard_id,
                                                                  @Field("product_name") String product_name,
                                                                  @Field("note_thumbnail") String note_thumbnail,
                                                                  @Field("product_type") String product_type,
                                                               @Field("note_json") String note_json);

}
