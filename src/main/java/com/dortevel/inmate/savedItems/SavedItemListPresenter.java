/*
 * Drives the saved-items screen: it fetches the saved list, deletes an item or moves one to the
 * cart over the network, and passes results or error messages to the view. Each call records its
 * kind and product in fields, runs on a new thread, delivers on the Android main thread, and adds
 * its subscription to the shared CompositeDisposable, which each onComplete clears. A reply whose
 * message is "Signature has expired." sets authenticationFailed; the matching onComplete then logs
 * the device in again, saves the new token and replays the recorded call through retryApi. start
 * and onAttachView must run before any call, because they create the network helper, the
 * preferences and the disposable container.
 */
package com.dortevel.inmate.savedItems;

import android.os.Bundle;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.DeleteProductResponse;
import com.dortevel.inmate.bean.MoveToCartResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.bean.SavedItemsResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

public class SavedItemListPresenter implements SavedItemListContract.Presenter, Constant {
    private final String TAG = SavedItemListPresenter.class.getSimpleName();
    /**
     * Bundle keys and the event name used only by moveSaveItemToCartFirebaseAnalytics.
     */
    private final String PRODUCT_TYPE="product_type";
    private final String PRODUCT_ID="product_id";
    private final String SAVED_ITEM_MOVED_TO_CART="save_item_move_to_cart";

    private SavedItemListContract.View view;
    private NetworkCalls networkCalls;
    private Prefs sharedPreferences;
    private CompositeDisposable compositeDisposable;
    private boolean authenticationFailed;
    /**
     * Last product passed to delete or move-to-cart, kept so retryApi can replay the same call and
     * the analytics event can report it.
     */
    private String productId;
    private String productType;
    /**
     * Remembers which call to repeat after a token refresh; -1 means none yet, so retryApi does
     * nothing. Each list, delete or move-to-cart call records itself here.
     */
    private int apiCalled=-1;
    /**
     * Values stored in apiCalled; retryApi switches on them.
     */
    private final int SAVED_PRODUCT_LIST=1;
    private final int DELETE_PRODUCT=2;
    private final int MOVE_TO_CART=3;
    /**
     * Set by a successful delete reply so that onComplete reloads the list exactly once, then
     * reset there.
     */
    private boolean productDeleted=false;

    @Override
    public void start() {
        // Both helpers are used by every network call, so start must run first.
        networkCalls=new NetworkCalls();
        sharedPreferences=Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        // A new container for each attach, because onDetachView disposes the old one and a
        // disposed CompositeDisposable immediately disposes anything added to it later.
        compositeDisposable=new CompositeDisposable();
    }

    @Override
    public void setView(SavedItemListContract.View view) {
        this.view=view;
    }

    @Override
    public void makeSavedItemCall() {
        // Recorded before the connectivity check, so retryApi repeats this call even when it
        // stopped for lack of connection.
        apiCalled=SAVED_PRODUCT_LIST;
        if(Utility.isInternetConnectionAvailable()){
            view.displayLoadingProgressBar(true);
            // Token and UUID are read at call time, so a replay after a token refresh sends the
            // newly saved token.
            networkCalls.makeSavedItemCall(sharedPreferences.getRegistrationToken(),sharedPreferences.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateSavedItemsNetworkApiObserver());
        }else {
            view.showNoInternetConnectionLayout();
        }
    }

    private Observer<SavedItemsResponse> generateSavedItemsNetworkApiObserver() {
        return new Observer<SavedItemsResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so that onDetachView can cancel a request still in flight.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(SavedItemsResponse savedItemsResponse) {
                if(savedItemsResponse!=null){
                    // The result text must be exactly "success"; only then does the view receive
                    // the item list.
                    if(savedItemsResponse.getResponse().getResult().equals("success")){
                       view.onFetchingSavedItems(savedItemsResponse.getSavedItemsData().getSavedItemArrayList());
                    }else if(savedItemsResponse.getSavedItemsData().getMessage()!=null&&savedItemsResponse.getSavedItemsData().getMessage().equals("Signature has expired.")){
                        authenticationFailed=true;
                    }else {
                        onFailure();
                    }
                }else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network and parsing errors reach the view as a timeout or generic message
                // through onException.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Releases the finished subscriptions before any follow-up call adds its own.
                compositeDisposable.clear();
                if(authenticationFailed){
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void makeProductDeleteCall(String productId, String productType) {
        // Kind and product are stored before the connectivity check so a later retryApi can repeat
        // this exact delete.
        apiCalled=DELETE_PRODUCT;
        this.productId=productId;
        this.productType=productType;
        if(Utility.isInternetConnectionAvailable()){
            view.displayLoadingProgressBar(true);
            networkCalls.makeProductDeleteCall(sharedPreferences.getRegistrationToken(),sharedPreferences.getUUID(),productId,productType)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateDeleteItemsNetworkApiObserver());
        }else {
            // Unlike the list call, which shows the no-connection layout, this path shows an error
            // message and hides the progress bar.
            onNoInternetConnection();
        }
    }

    private Observer<DeleteProductResponse> generateDeleteItemsNetworkApiObserver() {
        return new Observer<DeleteProductResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(DeleteProductResponse deleteProductResponse) {
                if(deleteProductResponse!=null){
                    if(deleteProductResponse.getResponse().getResult().equals("success")){
                        view.onSavedItemDeleted();
                        // The reload is deferred to onComplete so it starts after this stream
                        // ends.
                        productDeleted=true;
                    }else if(deleteProductResponse.getDeleteProductData().getMessage()!=null&&deleteProductResponse.getDeleteProductData().getMessage().equals("Signature has expired.")){
                        authenticationFailed=true;
                    }else {
                        onFailure();
                    }
                }else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // A single reply sets only one of the two flags, so at most one follow-up call
                // starts.
                if(productDeleted){
                    productDeleted=false;
                    // Reloads the list so the view shows it without the deleted item.
                    makeSavedItemCall();
                }
                if(authenticationFailed){
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void makeMoveToCartCall(String productId, String productType) {
        apiCalled=MOVE_TO_CART;
        this.productId=productId;
        this.productType=productType;
        if(Utility.isInternetConnectionAvailable()){
            view.displayLoadingProgressBar(true);
            networkCalls.makeMoveToCartApiCall(sharedPreferences.getRegistrationToken(),sharedPreferences.getUUID(),productId,productType)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(moveToCartNetworkApiObserver());
        }else {
            onNoInternetConnection();
        }
    }

    private Observer<MoveToCartResponse> moveToCartNetworkApiObserver() {
        return new Observer<MoveToCartResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(MoveToCartResponse moveToCartResponse) {
                if(moveToCartResponse!=null){
                    if(moveToCartResponse.getResponse().getResult().equals("success")){
                        view.onSavedItemMovedToCart();
                        // The analytics event reads the stored productId and productType, which
                        // makeMoveToCartCall set for this call.
                        moveSaveItemToCartFirebaseAnalytics();
                    }else if(moveToCartResponse.getMoveToCartData().getMessage()!=null&&moveToCartResponse.getMoveToCartData().getMessage().equals("Signature has expired.")){
                        authenticationFailed=true;
                    }else {
                        // Any other reply shows the server's own message instead of the generic
                        // error.
                        view.displayLoadingProgressBar(false);
                        view.showMessage(moveToCartResponse.getMoveToCartData().getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // When the token has not expired, the list is reloaded after every completion,
                // including a rejected move, so the view stays in step with the server.
                if(authenticationFailed){
                    refreshToken();
                }else {
                    makeSavedItemCall();
                }
            }
        };
    }

    /**
     * Gets a new registration token by logging the device in again with its unique ID; its
     * observer then replays the call that failed.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
                networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(refreshTokenNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // A reply counts as successful only if it holds a token; anything else reports the
                // generic failure.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    // Cleared here when a token arrives; if not, onComplete skips retryApi and then
                    // clears it, so a failed refresh never loops.
                    authenticationFailed=false;
                    sharedPreferences.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reset here because onComplete does not follow an error, so a later call starts
                // without a stale expiry flag.
                authenticationFailed=false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // The flag is still true only if onNext got no token, so a failed refresh does not
                // replay the call.
                if (!authenticationFailed) {
                    retryApi();
                }
                authenticationFailed=false;
            }
        };
    }

    @Override
    public void retryApi() {
        // With apiCalled still at -1 no case matches and nothing is sent.
        switch (apiCalled){
            case SAVED_PRODUCT_LIST:
                makeSavedItemCall();
                break;
            case DELETE_PRODUCT:
                makeProductDeleteCall(productId,productType);
                break;
            case MOVE_TO_CART:
                makeMoveToCartCall(productId,productType);
                break;
        }
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception exception) {
        String exceptionMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        // For example, a SocketTimeoutException shows the connection-timeout text; every other
        // exception, or null, shows the generic message.
        if (exception!=null && exception instanceof SocketTimeoutException) {
            exceptionMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(exceptionMessage);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // Null if the view detaches before onAttachView has ever run.
        if(compositeDisposable!=null){
            compositeDisposable.dispose();
        }
    }

    void moveSaveItemToCartFirebaseAnalytics() {
        // An analytics failure is only printed, so it never interrupts the move-to-cart flow.
        try {
            Bundle params = new Bundle();
            params.putString(PRODUCT_ID, productId);
            params.putString(PRODUCT_TYPE, productType);
            InmateApplication.getInstance().firebaseAnalytics.logEvent(SAVED_ITEM_MOVED_TO_CART, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
