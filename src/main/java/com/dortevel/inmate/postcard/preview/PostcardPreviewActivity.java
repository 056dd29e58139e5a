/*
 * Shows a two-sided postcard preview built from the parcelled postcard data, lets the user flip
 * between the faces with paired animations, and hands the move-to-cart request to a presenter.
 * onCreate reads the data from the intent, lets any saved state replace it, builds the front and
 * back templates, and then loads the animations and attaches the presenter. The presenter is kept
 * across configuration changes through onRetainCustomNonConfigurationInstance and set as
 * view-holder of the new instance. It reports back through View callbacks that toggle the progress
 * overlay, show snackbars or open the cart. onPause, onSaveInstanceState and onDestroy together
 * decide whether the presenter's pending requests are disposed.
 */
package com.dortevel.inmate.postcard.preview;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PostcardAreaResponse;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.templates.postcardTemplates.PostcardBackTemplate_1;
import com.dortevel.inmate.templates.postcardTemplates.PostcardBackTemplate_2;
import com.dortevel.inmate.templates.postcardTemplates.PostcardBackTemplate_3;
import com.dortevel.inmate.templates.postcardTemplates.PostcardBackTemplate_4;
import com.dortevel.inmate.templates.postcardTemplates.PostcardFrontTemplate_2;
import com.dortevel.inmate.templates.postcardTemplates.PostcardTemplate;
import com.dortevel.inmate.util.Utility;

public class PostcardPreviewActivity extends AppCompatActivity implements View.OnClickListener, PostcardPreviewContract.View {

    private final String TAG = PostcardPreviewActivity.class.getSimpleName();
    /**
     * Bundle key used both for the intent extra read in getValueFromIntent and for the saved
     * state, so both sources carry the postcard under the same name.
     */
    private final String POST_CARD_DATA = "postcard_area";
    /**
     * Saved-state key recording whether the progress overlay was showing, so a recreated screen
     * can show it again while the retained presenter's request may still be running.
     */
    private final String IS_PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    private PostcardPreviewPresenter postcardPreviewPresenter;
    /**
     * Created in a field initializer on the main thread, so the runnables posted by flipPostcard
     * run on the UI thread and may touch views.
     */
    private final Handler handler = new Handler();
    private Toolbar toolbar;
    private FrameLayout frontViewFrameLayout, backViewFrameLayout, progressBarGroup;
    private ImageView flipButton;
    /**
     * True while the front face is the visible one; flipPostcard picks its animation pair from it
     * and toggles it only after the flip delay has passed.
     */
    private boolean frontViewShowing = true;
    private AnimatorSet backViewInFromRightAnimation, frontViewOutToRightAnimation, backViewOutToLeftAnimation, frontViewInFromLeftAnimation;
    private PostcardTemplate frontPostcardTemplate;
    private PostcardTemplate backPostcardTemplate;
    private MaterialButton moveToCardButton;
    private TextView priceValueTextView;

    private Snackbar snackbar;

    /**
     * Set in onSaveInstanceState and cleared in onPause; onDestroy reads it to tell a state-saving
     * recreation from a real exit.
     */
    private boolean isSaveInstanceStateCalled = false;
    private boolean isProgressBarVisible = false;
    private PostcardAreaResponse postcardAreaResponse;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postcard_preview);

        toolbar = findViewById(R.id.postcard_preview_toolbar);
        flipButton = findViewById(R.id.flip_button);
        frontViewFrameLayout = findViewById(R.id.postcard_front_view);
        backViewFrameLayout = findViewById(R.id.postcard_back_view);
        priceValueTextView = findViewById(R.id.price_text_view_value);
        moveToCardButton = findViewById(R.id.move_to_cart);
        progressBarGroup = findViewById(R.id.progress_bar_view);

        toolbar.inflateMenu(R.menu.preview_menu);

        setListeners();

        // The intent is read first and the saved bundle second, so on recreation the saved
        // postcard replaces the intent's copy.
        getValueFromIntent();

        getValueSaveStateInstance(savedInstanceState);

        // Needs postcardAreaResponse from the two steps above, because the templates read its
        // front, back and border data.
        setFrontAndBackTemplates();

        initAnimation();

        // Runs after the views, templates and animations are ready; setView inside always points
        // the presenter, new or retained, at this instance.
        initializePresenter();

        priceValueTextView.setText(String.format(getString(R.string.price_with_dollar), postcardAreaResponse.getPrice()));
    }

    private void setListeners() {
        flipButton.setOnClickListener(this);
        moveToCardButton.setOnClickListener(this);
        // Every item in preview_menu takes the same path: it reopens PostCardActivity with the
        // current postcard under the "postcard" extra and finishes, so the preview does not stay
        // on the back stack.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(PostcardPreviewActivity.this, PostCardActivity.class);
                intent.putExtra("postcard", postcardAreaResponse);
                startActivity(intent);
                finish();
                return true;
            }
        });
        // The navigation icon only closes the screen and hands nothing back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostcardPreviewActivity.this.finish();
            }
        });
    }

    /**
     * got postcard data from previous activity
     */
    private void getValueFromIntent() {
        // When the extra is absent, postcardAreaResponse stays null unless saved state supplies it
        // next.
        if (getIntent() != null) {
            postcardAreaResponse = getIntent().getParcelableExtra(POST_CARD_DATA);
        }
    }

    /**
     * get data from savedInstanceState in case system need to recreate activity
     *
     * @param savedInstanceState
     */
    private void getValueSaveStateInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            postcardAreaResponse = savedInstanceState.getParcelable(POST_CARD_DATA);
            isProgressBarVisible = savedInstanceState.getBoolean(IS_PROGRESS_BAR_VISIBLE);
        }

        // Runs on every creation, but isProgressBarVisible can only be true when restored from
        // saved state, so a fresh screen keeps the overlay as the layout defines it.
        if (isProgressBarVisible) {
            displayLoadingProgressBar(true);
        }
    }

    private void initializePresenter() {
        // Reusing the presenter retained across configuration changes
        postcardPreviewPresenter = (PostcardPreviewPresenter) getLastCustomNonConfigurationInstance();

        // In case it wasn't saved the presenter in onRetainCustomNonConfigurationInstance() we must to create it
        if (postcardPreviewPresenter == null) {
            // Only a brand-new presenter gets start and onAttachView, which create its network
            // helper, preferences handle and disposable container; a retained one already has them
            // along with any in-flight subscription.
            postcardPreviewPresenter = new PostcardPreviewPresenter();
            postcardPreviewPresenter.start();
            postcardPreviewPresenter.onAttachView();
        }

        // Attaching the activity as the presenter's view
        postcardPreviewPresenter.setView(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flip_button:
                flipPostcard();
                break;
            case R.id.move_to_cart:
                // The presenter stores the postcard id and the "1" product type so that retryApi
                // and the analytics event can reuse them.
                postcardPreviewPresenter.makeMoveToCartCall(postcardAreaResponse.getPostcardId(), "1");
                break;
        }
    }

    /**
     * set front and back template data.
     */
    private void setFrontAndBackTemplates() {
        //set front template
        frontPostcardTemplate = new PostcardFrontTemplate_2(this);
        frontViewFrameLayout.addView(frontPostcardTemplate.getView());
        frontPostcardTemplate.setLayoutData(postcardAreaResponse.getPostcardFrontTemplateData(), true);
        frontPostcardTemplate.setBorder(postcardAreaResponse.getPostcardBorder());

        //set back template
        switch (postcardAreaResponse.getPostcardBackTemplateData().getLayoutType()) {
            case "2":
                backPostcardTemplate = new PostcardBackTemplate_1(this);
                break;
            case "3":
                backPostcardTemplate = new PostcardBackTemplate_2(this);
                break;
            case "4":
                backPostcardTemplate = new PostcardBackTemplate_3(this);
                break;
            case "5":
                backPostcardTemplate = new PostcardBackTemplate_4(this);
                break;
        }

        backPostcardTemplate.setLayoutData(postcardAreaResponse.getPostcardBackTemplateData(), true);
        backViewFrameLayout.addView(backPostcardTemplate.getView());
    }

    /**
     * initialize the postcard flipping animation.
     */
    private void initAnimation() {
        // Each animator set is bound to one frame, the back pair to backViewFrameLayout and the
        // front pair to frontViewFrameLayout; flipPostcard starts one back and one front animator
        // together.
        backViewInFromRightAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.back_in_from_left_animator);
        backViewInFromRightAnimation.setTarget(backViewFrameLayout);

        frontViewOutToRightAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.front_out_to_right_animator);
        frontViewOutToRightAnimation.setTarget(frontViewFrameLayout);

        backViewOutToLeftAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.back_out_to_left_animator);
        backViewOutToLeftAnimation.setTarget(backViewFrameLayout);

        frontViewInFromLeftAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.front_in_from_right_animator);
        frontViewInFromLeftAnimation.setTarget(frontViewFrameLayout);

        // Camera distance for frame animations.
        float distance = getResources().getDisplayMetrics().heightPixels * 3.5f;
        // The camera distance scales with screen height, e.g. a 2000 px tall screen gives 2000 ×
        // 3.5 = 7000; a large distance keeps the rotating frames from looking distorted near the
        // viewer.
        frontViewFrameLayout.setCameraDistance(distance);
        backViewFrameLayout.setCameraDistance(distance);
    }

    /**
     * flipping the postcard.
     */
    private void flipPostcard() {

        // Both faces are made visible first, because the one hidden after the previous flip must
        // be drawn while it rotates in.
        backViewFrameLayout.setVisibility(View.VISIBLE);
        frontViewFrameLayout.setVisibility(View.VISIBLE);

        if (frontViewShowing) {
            Log.e(TAG, "front view");
            // Disabling the button stops a second flip from starting while the animators and the
            // delayed runnable are still pending, which would leave frontViewShowing out of step
            // with the screen.
            flipButton.setEnabled(false);
            // Elevation is zeroed for the rotation and restored to dimension_12 by the runnable
            // once the flip is done.
            backViewFrameLayout.setElevation(0.0f);
            frontViewFrameLayout.setElevation(0.0f);
            backViewInFromRightAnimation.start();
            frontViewOutToRightAnimation.start();
            // Fires after the anim_length integer resource in milliseconds; only then is the face
            // flag toggled, the button re-enabled and the outgoing front face hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frontViewShowing = false;
                    flipButton.setEnabled(true);
                    frontViewFrameLayout.setVisibility(View.INVISIBLE);
                    backViewFrameLayout.setElevation(getResources().getDimension(R.dimen.dimension_12));
                    frontViewFrameLayout.setElevation(getResources().getDimension(R.dimen.dimension_12));
                }
            }, getResources().getInteger(R.integer.anim_length));
        } else {
            // Mirror of the branch above: the back face rotates out, the front rotates in, and the
            // back frame is hidden once the delay ends.
            Log.e(TAG, "back view");
            flipButton.setEnabled(false);
            backViewFrameLayout.setElevation(0.0f);
            frontViewFrameLayout.setElevation(0.0f);
            backViewOutToLeftAnimation.start();
            frontViewInFromLeftAnimation.start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frontViewShowing = true;
                    flipButton.setEnabled(true);
                    backViewFrameLayout.setVisibility(View.INVISIBLE);
                    backViewFrameLayout.setElevation(getResources().getDimension(R.dimen.dimension_12));
                    frontViewFrameLayout.setElevation(getResources().getDimension(R.dimen.dimension_12));
                }
            }, getResources().getInteger(R.integer.anim_length));
        }
    }

    @Override
    public void onSuccess() {
        // The overlay is hidden and the message posted before CartItemListActivity starts and this
        // screen finishes.
        displayLoadingProgressBar(false);
        showMessage(getString(R.string.moved_to_cart_success));
        Intent intent = new Intent(PostcardPreviewActivity.this, CartItemListActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void displayLoadingProgressBar(boolean show) {
        if (show) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        // Any snackbar still on screen is dismissed first, so at most one message shows at a time.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        // Anchored to the front frame, which stays attached even while the back face is showing.
        snackbar = Snackbar.make(frontViewFrameLayout, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        // Error messages stay until acted on; the Retry action dismisses the bar and asks the
        // presenter to resend the last move-to-cart request with the id and type it stored.
        snackbar = Snackbar.make(frontViewFrameLayout, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                postcardPreviewPresenter.retryApi();
            }
        });
        snackbar.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause, so the flag reflects only a save made after the most recent
        // pause.
        isSaveInstanceStateCalled = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isSaveInstanceStateCalled = true;
        // Saving the object in case that we need to recreate the activity
        outState.putParcelable(POST_CARD_DATA, postcardAreaResponse);
        // Read from the view rather than from isProgressBarVisible, because the presenter shows
        // and hides the overlay without updating that field.
        outState.putBoolean(IS_PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The framework hands this object to the next instance through
        // getLastCustomNonConfigurationInstance, where initializePresenter picks it up.
        return postcardPreviewPresenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed so no snackbar, including an indefinite error one, outlives this instance.
        if (snackbar != null) {
            snackbar.dismiss();
        }

        //This is the way to know if it's a rotation or navigated back from the activity,
        // the isSaveInstanceStateCalled will be true if the activity recreation is done automatically
        // by android framework which happens when any runtime change such as screen orientation etc.
        if (!isSaveInstanceStateCalled) {
            // On a real exit the presenter's disposables are disposed, cancelling any pending
            // move-to-cart or token request; on a recreation they keep running for the next
            // instance.
            postcardPreviewPresenter.onDetachView();
        }
    }
}
