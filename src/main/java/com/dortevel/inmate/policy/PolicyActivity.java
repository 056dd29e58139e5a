/*
 * Hosts the privacy and cookie policy pages in two tabs and fetches the policy text through
 * PolicyPresenter. The presenter survives configuration changes as the non-configuration instance,
 * and the loaded Policy is saved in the instance state. Because of this, a rotation neither
 * creates a new presenter nor repeats a successful request. When the policy arrives, onSuccess
 * hands the HTML to both fragments as arguments and sets up the pager again.
 */
package com.dortevel.inmate.policy;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Policy;
import com.dortevel.inmate.util.Utility;

public class PolicyActivity extends AppCompatActivity implements PolicyContract.View {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PrivacyPolicyFragment privacyPolicyFragment;
    private CookiePolicyFragment cookiePolicyFragment;
    private FrameLayout progressBarGroup;
    private PolicyPresenter policyPresenter;
    private Policy policy;
    /**
     * Key under which the loaded Policy is kept in the saved instance state.
     */
    private final String POLICY_DATA = "policy_data";
    private Bundle bundle;
    private Toolbar toolbar;
    private FrameLayout fragmentContainer;
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        privacyPolicyFragment = new PrivacyPolicyFragment();
        cookiePolicyFragment = new CookiePolicyFragment();
        bundle = new Bundle();
        setContentView(R.layout.activity_policy);
        toolbar = findViewById(R.id.policy_toolbar);
        viewPager = findViewById(R.id.viewpager);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        fragmentContainer = findViewById(R.id.container);
        tabLayout = findViewById(R.id.tabs);
        // The pager is set up before any data exists, so the tabs show at once; onSuccess sets it
        // up again once the text arrives.
        setupViewPager(viewPager);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Restoring before initializePresenter matters: a restored policy makes
        // initializePresenter skip the network call.
        getValueFromSavedInstanceState(savedInstanceState);
        initializePresenter();
    }

    private void getValueFromSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            policy = savedInstanceState.getParcelable(POLICY_DATA);
        }
        if (policy != null) {
            onSuccess(policy);
        }
    }

    private void initializePresenter() {
        // Returns the presenter handed over by onRetainCustomNonConfigurationInstance; it is null
        // on a fresh start.
        policyPresenter = (PolicyPresenter) getLastCustomNonConfigurationInstance();
        if (policyPresenter == null) {
            policyPresenter = new PolicyPresenter();
            policyPresenter.onAttachView();
            policyPresenter.start();
        }
        // Always rebinds the view, since a retained presenter still points at the destroyed
        // activity.
        policyPresenter.setView(this);
        if (policy == null) {
            policyPresenter.makePolicyCall();
        }

    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(privacyPolicyFragment, getResources().getString(R.string.privacy_policy));
        adapter.addFragment(cookiePolicyFragment, getResources().getString(R.string.cookie_policy));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onSuccess(Policy policy) {
        displayLoadingProgressBar(false);
        this.policy = policy;
        if (policy != null) {
            // One Bundle instance goes to both fragments; each fragment reads only its own key
            // from it in onCreateView.
            bundle.putString("cookiePolicy", policy.getCookiePolicy());
            privacyPolicyFragment.setArguments(bundle);
            bundle.putString("privacyPolicy", policy.getPrivacyPolicy());
            cookiePolicyFragment.setArguments(bundle);
            setupViewPager(viewPager);
        }
    }

    @Override
    public void displayLoadingProgressBar(boolean isVisible) {
        if (isVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        // Any visible snackbar is dismissed first, so only one message shows at a time.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(toolbar, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        // Error snackbars stay until acted on; the retry action dismisses the snackbar and asks
        // the presenter to repeat the policy call.
        snackbar = Snackbar.make(toolbar, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                policyPresenter.retryApi();
            }
        });
        snackbar.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the loaded policy, which is null if the request has not succeeded yet; on restore
        // a null policy triggers a fresh call.
        outState.putParcelable(POLICY_DATA, policy);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return policyPresenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // A rotation hands the presenter to the next instance, so its requests stay alive.
        if (!isChangingConfigurations())
            policyPresenter.onDetachView();
    }

}
