/*
 * Retrofit builds a Call from each method; nothing is sent until the caller executes or enqueues
 * it. Calls come in three body styles: FormUrlEncoded ones send Field pairs, Multipart ones send
 * Part entries including files, and the rest send no fields at all. The Authorization header marks
 * the calls that need a signed-in session; sign-in, sign-up, phone confirmation, password reset
 * and the lookup lists go without it. Calls that answer only with status use BaseResponse directly
 * and are read through isValue, isSuccessful and msg.
 */
package com.brareto.shameldelegate.network;

import com.brareto.shameldelegate.models.AgreementsResponse;
import com.brareto.shameldelegate.models.BankResponse;
import com.brareto.shameldelegate.models.BaseResponse;
import com.brareto.shameldelegate.models.BillResponse;
import com.brareto.shameldelegate.models.CitiesResponse;
import com.brareto.shameldelegate.models.ContactUsResponse;
import com.brareto.shameldelegate.models.ForgetPasswordResponse;
import com.brareto.shameldelegate.models.NotificationResponse;
import com.brareto.shameldelegate.models.PolicyResponse;
import com.brareto.shameldelegate.models.ProfileResponse;
import com.brareto.shameldelegate.models.RegisterResponse;
import com.brareto.shameldelegate.models.SellerResponse;
import com.brareto.shameldelegate.models.WalletResponse;
import com.brareto.shameldelegate.models.delegate.DelegateHomeResponse;
import com.brareto.shameldelegate.models.delegate.DelegateOrderDetailResponse;
import com.brareto.shameldelegate.models.delegate.DelegateOrderResponse;
import com.brareto.shameldelegate.models.delegate.DelegateStatusResponse;
import com.brareto.shameldelegate.models.delegate.FinancialResponse;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The backend calls, each a POST to its own name under RetroWeb.baseUrl. The token ("Bearer " +
 * token) goes in the Authorization header and the app language in the lang header.
 */
public interface ApiService {

    /**
     * userType is the only numeric field; deviceId and deviceType travel with the credentials, and
     * logout takes a deviceId as well.
     */
    @FormUrlEncoded
    @POST("signIn")
    Call<RegisterResponse> signIn(@Header("lang") String lang,
                                  @Field("phone") String phone,
                                  @Field("password") String password,
                                  @Field("userType") int userType,
                                  @Field("deviceId") String deviceId,
                                  @Field("deviceType") String deviceType);

    /**
     * Multipart because it carries files: avatar is one part, and each of the three image lists
     * adds every part it holds. sellerIds[] is repeated once per list element, so two chosen
     * sellers give two parts of that name. The file parts have no name in the annotation because a
     * MultipartBody.Part carries its own.
     */
    @Multipart
    @POST("signUp")
    Call<RegisterResponse> signUp(@Header("lang") String lang,
                                  @Part("name") String name,
                                  @Part("phone") String phone,
                                  @Part("email") String email,
                                  @Part("address") String address,
                                  @Part("lat") String lat,
                                  @Part("lng") String lng,
                                  @Part("password") String password,
                                  @Part("countryId") String countryId,
                                  @Part("cityId") String cityId,
                                  @Part("sellerIds[]") ArrayList<String> sellerIds,
                                  @Part("deviceId") String deviceId,
                                  @Part("deviceType") String deviceType,
                                  @Part MultipartBody.Part avatar,
                                  @Part ArrayList<MultipartBody.Part> idImages,
                                  @Part ArrayList<MultipartBody.Part> licenceImages,
                                  @Part ArrayList<MultipartBody.Part> carImages);

    /**
     * Sends only phone and email; the reply carries no data, so the outcome is read from its
     * status fields.
     */
    @FormUrlEncoded
    @POST("validRegister")
    Call<BaseResponse> validRegister(@Header("lang") String lang,
                                     @Field("phone") String phone,
                                     @Field("email") String email);

    /**
     * Sends the code together with the phone it was sent to, with no token; the reply is a
     * ProfileResponse rather than a bare status.
     */
    @FormUrlEncoded
    @POST("confirmPhone")
    Call<ProfileResponse> confirmPhone(@Header("lang") String lang,
                                       @Field("code") String code,
                                       @Field("phone") String phone);

    /**
     * Asks again for a code to the given phone; only status comes back.
     */
    @FormUrlEncoded
    @POST("resendConfirmCode")
    Call<BaseResponse> resendConfirmCode(@Header("lang") String lang,
                                         @Field("phone") String phone);

    /**
     * accountType goes as text, unlike signIn's numeric userType.
     */
    @FormUrlEncoded
    @POST("forgetPassword")
    Call<ForgetPasswordResponse> forgetPassword(@Header("lang") String lang,
                                                @Field("phone") String phone,
                                                @Field("accountType") String accountType);

    /**
     * Phone, new password and received code go together in one form, and no token is sent.
     */
    @FormUrlEncoded
    @POST("resetForgetPassword")
    Call<BaseResponse> resetForgetPassword(@Header("lang") String lang,
                                           @Field("phone") String phone,
                                           @Field("password") String password,
                                           @Field("code") String code);

    /**
     * The old and new passwords go as form fields after the two headers.
     */
    @FormUrlEncoded
    @POST("changePassword")
    Call<BaseResponse> changePassword(@Header("Authorization") String token,
                                      @Header("lang") String lang,
                                      @Field("oldPassword") String oldPassword,
                                      @Field("newPassword") String newPassword);

    /**
     * Sends the token and the deviceId; the stored session is cleared separately by
     * SharedPrefManager.logout, not by this call.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<BaseResponse> logout(@Header("Authorization") String token,
                              @Header("lang") String lang,
                              @Field("deviceId") String deviceId);

    /**
     * A POST with an empty body; only the lang header is sent.
     */
    @POST("getCountries")
    Call<CitiesResponse> getCountries(@Header("lang") String lang);

    /**
     * Cities of one country id, answered with the same CitiesResponse type as getCountries.
     */
    @FormUrlEncoded
    @POST("getCityOfCountries")
    Call<CitiesResponse> getCityOfCountries(@Header("lang") String lang,
                                            @Field("countryId") String countryId);

    /**
     * Sellers are requested by country id and city id together, with no token.
     */
    @FormUrlEncoded
    @POST("getRelatedSeller")
    Call<SellerResponse> getRelatedSeller(@Header("lang") String lang,
                                          @Field("countryId") String countryId,
                                          @Field("cityId") String cityId);

    /**
     * Form version of the profile update, without an avatar. It and the multipart version below
     * share name, email, phone, countryId and cityId, so a field added to one needs adding to the
     * other.
     */
    @FormUrlEncoded
    @POST("updateProfileWithoutAvatar")
    Call<ProfileResponse> updateProfileWithoutAvatar(@Header("Authorization") String token,
                                                     @Header("lang") String lang,
                                                     @Field("name") String name,
                                                     @Field("email") String email,
                                                     @Field("phone") String phone,
                                                     @Field("countryId") String countryId,
                                                     @Field("cityId") String cityId);

    /**
     * Multipart twin of the call above; the avatar part sits between phone and countryId, so its
     * argument order differs from the form version.
     */
    @Multipart
    @POST("updateProfileWithAvatar")
    Call<ProfileResponse> updateProfileWithAvatar(@Header("Authorization") String token,
                                                  @Header("lang") String lang,
                                                  @Part("name") String name,
                                                  @Part("email") String email,
                                                  @Part("phone") String phone,
                                                  @Part MultipartBody.Part avatar,
                                                  @Part("countryId") String countryId,
                                                  @Part("cityId") String cityId);

    /**
     * Sends only the code, with no phone, unlike confirmPhone; the token is the other input
     * besides lang.
     */
    @FormUrlEncoded
    @POST("confirmReplacePhone")
    Call<ProfileResponse> confirmReplacePhone(@Header("Authorization") String token,
                                              @Header("lang") String lang,
                                              @Field("code") String code);

    /**
     * Agreements and policy below take only the lang header and send no body fields.
     */
    @POST("agreements")
    Call<AgreementsResponse> agreements(@Header("lang") String lang);

    @POST("policy")
    Call<PolicyResponse> policy(@Header("lang") String lang);

    /**
     * The only call with neither the token nor the lang header.
     */
    @POST("contactUs")
    Call<ContactUsResponse> contactUs();

    /**
     * Title, phone and details go as form fields without a token.
     */
    @FormUrlEncoded
    @POST("suggestions")
    Call<BaseResponse> suggestions(@Header("lang") String lang,
                                   @Field("title") String title,
                                   @Field("phone") String phone,
                                   @Field("details") String details);

    /**
     * Token and lang only, no fields.
     */
    @POST("notifications")
    Call<NotificationResponse> notifications(@Header("Authorization") String token,
                                             @Header("lang") String lang);

    /**
     * Token and lang only; the reply type is specific to the delegate home.
     */
    @POST("delegateHome")
    Call<DelegateHomeResponse> delegateHome(@Header("Authorization") String token,
                                            @Header("lang") String lang);

    /**
     * No lang and no fields: the request names no target state, so the caller learns the resulting
     * flag only from DelegateStatusResponse.data.
     */
    @POST("changeDelegateStatus")
    Call<DelegateStatusResponse> changeDelegateStatus(@Header("Authorization") String token);

    /**
     * The order list comes under data of DelegateOrderResponse; one order's details need a
     * separate delegateOrderDetails call with its id.
     */
    @POST("delegateOrders")
    Call<DelegateOrderResponse> delegateOrders(@Header("Authorization") String token,
                                               @Header("lang") String lang);

    /**
     * The order id travels as text in the form body.
     */
    @FormUrlEncoded
    @POST("delegateOrderDetails")
    Call<DelegateOrderDetailResponse> delegateOrderDetails(@Header("Authorization") String token,
                                                           @Header("lang") String lang,
                                                           @Field("orderId") String orderId);

    /**
     * Order id and type are both sent as text, exactly as the caller passes them.
     */
    @FormUrlEncoded
    @POST("delegateAccept")
    Call<BaseResponse> delegateAccept(@Header("Authorization") String token,
                                      @Header("lang") String lang,
                                      @Field("orderId") String orderId,
                                      @Field("type") String type);

    /**
     * This call and delegateDeliveredOrder below send the same token, lang and orderId and return
     * only status; they differ only by path.
     */
    @FormUrlEncoded
    @POST("delegatePickOrder")
    Call<BaseResponse> delegatePickOrder(@Header("Authorization") String token,
                                         @Header("lang") String lang,
                                         @Field("orderId") String orderId);

    @FormUrlEncoded
    @POST("delegateDeliveredOrder")
    Call<BaseResponse> delegateDeliveredOrder(@Header("Authorization") String token,
                                              @Header("lang") String lang,
                                              @Field("orderId") String orderId);

    /**
     * One order's bill, looked up by order id.
     */
    @FormUrlEncoded
    @POST("orderBill")
    Call<BillResponse> orderBill(@Header("Authorization") String token,
                                 @Header("lang") String lang,
                                 @Field("orderId") String orderId);

    /**
     * One item is named by cartId and itemId together, both as text.
     */
    @FormUrlEncoded
    @POST("deleteProduct")
    Call<BaseResponse> deleteProduct(@Header("Authorization") String token,
                                     @Header("lang") String lang,
                                     @Field("cartId") String cartId,
                                     @Field("itemId") String itemId);

    /**
     * Token only; no lang header and no fields.
     */
    @POST("getWallet")
    Call<WalletResponse> getWallet(@Header("Authorization") String token);

    /**
     * Multipart: four text parts describing the transfer plus one image part.
     */
    @Multipart
    @POST("chargeWallet")
    Call<BaseResponse> chargeWallet(@Header("Authorization") String token,
                                    @Header("lang") String lang,
                                    @Part("bankName") String bankName,
                                    @Part("accountOwnerName") String accountOwnerName,
                                    @Part("accountNumber") String accountNumber,
                                    @Part("amount") String amount,
                                    @Part MultipartBody.Part image);

    /**
     * Banks of one country, with no token; delegateBanks below returns the same BankResponse type
     * for the signed-in delegate.
     */
    @FormUrlEncoded
    @POST("getBanks")
    Call<BankResponse> getBanks(@Header("lang") String lang,
                                @Field("countryId") String countryId);

    @POST("delegateBanks")
    Call<BankResponse> delegateBanks(@Header("Authorization") String token,
                                     @Header("lang") String lang);

    /**
     * Field names here are accNumber and ibanNumber, unlike chargeWallet's accountNumber, so the
     * two calls' arguments are not interchangeable.
     */
    @Multipart
    @POST("addBankAccount")
    Call<BaseResponse> addBankAccount(@Header("Authorization") String token,
                                      @Header("lang") String lang,
                                      @Part("bankName") String bankName,
                                      @Part("accNumber") String accNumber,
                                      @Part("ibanNumber") String ibanNumber,
                                      @Part MultipartBody.Part image);

    /**
     * Form edit with no image; editBankWithImage below sends the same four values as parts plus
     * the image.
     */
    @FormUrlEncoded
    @POST("editBank")
    Call<BaseResponse> editBank(@Header("Authorization") String token,
                                @Header("lang") String lang,
                                @Field("bankId") String bankId,
                                @Field("bankName") String bankName,
                                @Field("accNumber") String accNumber,
                                @Field("ibanNumber") String ibanNumber);

    /**
     * Multipart because of the image part; bankId picks the account to change.
     */
    @Multipart
    @POST("editBankWithImage")
    Call<BaseResponse> editBankWithImage(@Header("Authorization") String token,
                                         @Header("lang") String lang,
                                         @Part("bankId") String bankId,
                                         @Part("bankName") String bankName,
                                         @Part("accNumber") String accNumber,
                                         @Part("ibanNumber") String ibanNumber,
                                         @Part MultipartBody.Part image);

    /**
     * The bank account is named by bankId alone.
     */
    @FormUrlEncoded
    @POST("deleteBank")
    Call<BaseResponse> deleteBank(@Header("Authorization") String token,
                                  @Header("lang") String lang,
                                  @Field("bankId") String bankId);

    /**
     * The reply holds both totals and the per-order rows; each FinancialModel row carries an
     * orderId, the same field name the paySingle calls send.
     */
    @POST("delegateFinancial")
    Call<FinancialResponse> delegateFinancial(@Header("Authorization") String token,
                                              @Header("lang") String lang);

    /**
     * Wallet payment of everything sends only paymentType; the single version below adds orderId.
     */
    @FormUrlEncoded
    @POST("payAllFinancialWallet")
    Call<BaseResponse> payAllFinancialWallet(@Header("Authorization") String token,
                                             @Header("lang") String lang,
                                             @Field("paymentType") String paymentType);

    @FormUrlEncoded
    @POST("paySingleFinancialWallet")
    Call<BaseResponse> paySingleFinancialWallet(@Header("Authorization") String token,
                                                @Header("lang") String lang,
                                                @Field("orderId") String orderId,
                                                @Field("paymentType") String paymentType);

    /**
     * Bank payment of everything sends amount plus the transfer details and an image as parts.
     */
    @Multipart
    @POST("payAllFinancialBank")
    Call<BaseResponse> payAllFinancialBank(@Header("Authorization") String token,
                                           @Header("lang") String lang,
                                           @Part("paymentType") String paymentType,
                                           @Part("amount") String amount,
                                           @Part("accountOwnerName") String accountOwnerName,
                                           @Part("bankName") String bankName,
                                           @Part("accountNumber") String accountNumber,
                                           @Part MultipartBody.Part image);

    /**
     * Unlike the call above, this sends orderId in place of amount, as the second part after
     * paymentType.
     */
    @Multipart
    @POST("paySingleFinancialBank")
    Call<BaseResponse> paySingleFinancialBank(@Header("Authorization") String token,
                                              @Header("lang") String lang,
                                              @Part("paymentType") String paymentType,
                                              @Part("orderId") String orderId,
                                              @Part("accountOwnerName") String accountOwnerName,
                                              @Part("bankName") String bankName,
                                              @Part("accountNumber") String accountNumber,
                                              @Part MultipartBody.Part image);
}
