/*
 * Drives the cart screen's network work: it loads the cart list, deletes an item or moves it to
 * saved items, and reports results or errors to the attached view. Each request reads the stored
 * registration token and UUID, runs on a new thread and is observed on the Android main thread, so
 * every observer callback and view call happens there. The observers share one CompositeDisposable
 * and the authenticationFailed flag. An expired-signature reply sets the flag in onNext,
 * onComplete then starts a device login to refresh the token, and a successful refresh replays the
 * last request recorded in apiCalled. start and onAttachView must run before any request, since
 * they create the network client, preferences and disposable container.
 */
package com.dortevel.inmate.cart;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.CartItemsResponse;
import com.dortevel.inmate.bean.DeleteProductResponse;
import com.dortevel.inmate.bean.MoveToSavedItemsResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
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

public class CartItemListPresenter implements CartItemListContract.Presenter, Constant {

    /**
     * Labels every testing message logged through Utility.showTestingMessage.
     */
    private final String TAG = CartItemListPresenter.class.getSimpleName();

    private CartItemListContract.View view;
    private NetworkCalls networkCalls;
    private Prefs sharedPreferences;
    private CompositeDisposable compositeDisposable;
    /**
     * Hold the arguments of the last delete or move so retryApi can resend them after a token
     * refresh.
     */
    private String productId, productType;

    /**
     * Codes stored in apiCalled to tell retryApi which request to repeat.
     */
    private final int CART_PRODUCT_LIST = 1;
    private final int DELETE_PRODUCT = 2;
    private final int MOVE_TO_SAVED_ITEMS = 3;
    /**
     * Overwritten at the start of each request, including the cart reload that follows a delete or
     * move, so a retry repeats the newest request.
     */
    private int apiCalled = -1;

    /**
     * Set by any observer's onNext when the server replies "Signature has expired.", read in that
     * observer's onComplete to start refreshToken, and cleared by the refresh observer.
     */
    private boolean authenticationFailed;
    /**
     * Carries a successful delete from onNext to onComplete, where it triggers the cart reload and
     * is reset.
     */
    private boolean productDeleted = false;


    @Override
    public void start() {
        // These fields stay null until start runs, so every request call depends on it.
        networkCalls = new NetworkCalls();
        sharedPreferences = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        // Recreated on each attach because onDetachView disposes the old one, and a disposed
        // CompositeDisposable immediately disposes anything added to it.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(CartItemListContract.View view) {
        this.view = view;
    }



    @Override
    public void makeCartItemCall() {
        // Recorded before the connection check, so retryApi repeats the list load even when it was
        // skipped for lack of internet.
        apiCalled = CART_PRODUCT_LIST;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeCartItemCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateSavedItemsNetworkApiObserver());
        } else {
            // Unlike delete and move, being offline here shows a full no-internet layout rather
            // than the error message from onNoInternetConnection.
            view.showNoInternetConnectionLayout();
        }
    }

    /**
     * Success passes the items and tax to the view; an expired signature defers to the token
     * refresh in onComplete; any other result or a null reply shows the generic failure.
     */
    private Observer<CartItemsResponse> generateSavedItemsNetworkApiObserver() {
        return new Observer<CartItemsResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(CartItemsResponse cartItemsResponse) {
                if (cartItemsResponse != null) {

                    // Only the exact result string "success" counts as success.
                    if (cartItemsResponse.getResponse().getResult().equals("success")) {
                        view.onFetchingCartItems(cartItemsResponse.getCartItemsData().getCartItemArrayList(), cartItemsResponse.getCartItemsData().getTax());
                    } else {
                        // The message is checked for null first and compared exactly with the
                        // expired-signature text; any other message is treated as a plain failure.
                        if (cartItemsResponse.getCartItemsData().getMessage() != null && cartItemsResponse.getCartItemsData().getMessage().equals("Signature has expired.")) {
                            authenticationFailed = true;
                        } else {
                            Utility.showTestingMessage(TAG, cartItemsResponse.getCartItemsDataJson().toString());
                            onFailure();
                        }
                    }

                } else {
                    Utility.showTestingMessage(TAG, "Nothing is coming from API side");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Under the Observer contract onComplete does not follow onError, so an error here
                // never triggers a token refresh.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear disposes every subscription held in the shared container, not only this
                // one, while keeping the container usable for later calls.
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }


    @Override
    public void makeCartItemDeleteCall(String productId, String productType) {
        apiCalled = DELETE_PRODUCT;
        this.productId = productId;
        this.productType = productType;

        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeCartItemDeleteCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID(), productId, productType)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(cartItemDeleteApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * Same reply handling as the list observer, but success notifies the view of the deletion and
     * marks productDeleted for the reload in onComplete.
     */
    private Observer<DeleteProductResponse> cartItemDeleteApiObserver() {
        return new Observer<DeleteProductResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(DeleteProductResponse deleteProductResponse) {
                if (deleteProductResponse != null) {
                    if (deleteProductResponse.getResponse().getResult().equals("success")) {
                        view.onCartItemDeletedSuccessfully();
                        productDeleted = true;
                    } else {
                        if (deleteProductResponse.getDeleteProductData().getMessage() != null && deleteProductResponse.getDeleteProductData().getMessage().equals("Signature has expired.")) {
                            authenticationFailed = true;
                        } else {
                            Utility.showTestingMessage(TAG, deleteProductResponse.getDeleteProductDataJson().toString());
                            onFailure();
                        }
                    }
                } else {
                    Utility.showTestingMessage(TAG, "Nothing is coming from api side");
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
                // A successful delete reloads the list; the reload also overwrites apiCalled with
                // CART_PRODUCT_LIST.
                if (productDeleted) {
                    productDeleted = false;
                    makeCartItemCall();
                }

                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void makeMoveToSavedItemsCall(String productId, String productType) {
        // The move is tracked so that retryApi repeats it if the token expires during the move.
        apiCalled = MOVE_TO_SAVED_ITEMS;
        this.productId = productId;
        this.productType = productType;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeMoveToSavedItemsCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID(), productId, productType)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(moveToSavedItemsNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * Success tells the view the item moved; an expired signature sets the flag for the refresh in
     * onComplete.
     */
    private Observer<MoveToSavedItemsResponse> moveToSavedItemsNetworkApiObserver() {
        return new Observer<MoveToSavedItemsResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(MoveToSavedItemsResponse moveToSavedItemsResponse) {
                if (moveToSavedItemsResponse != null) {
                    if (moveToSavedItemsResponse.getResponse().getResult().equals("success")) {
                        view.onSuccessfullyMovedToSavedItems();
                    } else {
                        if (moveToSavedItemsResponse.getMoveToSavedItemsData().getMessage() != null && moveToSavedItemsResponse.getMoveToSavedItemsData().getMessage().equals("Signature has expired.")) {
                            authenticationFailed = true;
                        } else {
                            Utility.showTestingMessage(TAG, moveToSavedItemsResponse.getMoveToSavedItemsDataJson().toString());
                            onFailure();
                        }
                    }
                } else {
                    Utility.showTestingMessage(TAG, "Nothing is coming from api side");
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // The list reloads on any completion without an expired token, including after a
                // non-success reply.
                if (authenticationFailed) {
                    refreshToken();
                } else {
                    makeCartItemCall();
                }
            }
        };
    }

    /**
     * Gets a new token by logging the device in again with its unique id, so no stored token is
     * needed.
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
                // A reply counts only if it carries a non-null device token; saving it means the
                // replayed request reads the new token from preferences.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationFailed = false;
                    sharedPreferences.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                } else {
                    Utility.showTestingMessage(TAG, "Token is not coming");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Cleared here because onComplete does not run after onError, so this is the only
                // place the flag resets on an error.
                authenticationFailed = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // If the refresh failed, no retry is made and the flag is cleared.
                // That prevents an endless loop of refreshing and retrying.
                if (!authenticationFailed) {
                    retryApi();
                } else {
                    authenticationFailed = false;
                }
            }
        };
    }

    @Override
    public void retryApi() {
        // Only the cart list, delete and move calls are tracked. Any other value, including -1,
        // does nothing.
        switch (apiCalled) {
            case CART_PRODUCT_LIST:
                makeCartItemCall();
                break;

            case DELETE_PRODUCT:
                makeCartItemDeleteCall(productId, productType);
                break;

            case MOVE_TO_SAVED_ITEMS:
                makeMoveToSavedItemsCall(productId, productType);
                break;
        }
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        // Defaults to the generic message; only a SocketTimeoutException switches to the timeout
        // text, and a null exception still hides the progress bar and shows the default.
        String message = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);

        if (e != null) {
            if (e.getMessage() != null) {
                Utility.showTestingMessage(TAG, e.getMessage());
            } else {
                Utility.showTestingMessage(TAG, "APi exception");
            }

            if (e instanceof SocketTimeoutException) {
                message = InmateApplication.getInstance().getString(R.string.connection_timeout);
            }
        }

        view.showApiErrorMessage(message);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // The null check covers detaching before any attach.
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }
}
