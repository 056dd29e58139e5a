/*
 * Runs the home screen: a two-column staggered list whose rows are built by HomeListAdapter and
 * filled from a HomeData object that HomePresenter fetches. The presenter reports back through the
 * HomeContract.View methods, which switch between the loading overlay, the no-connection layout,
 * an error snackbar and the list. Once data is stored, the adapter calls back into this fragment
 * to attach the banner pager and the two horizontal lists, all of which read the stored homeData.
 * Taps on cards, books and banners start other activities. Because the instance is retained, the
 * adapter, presenter and data outlive each view and are reused when the view is rebuilt.
 */
package com.dortevel.inmate.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Banner;
import com.dortevel.inmate.bean.HomeData;
import com.dortevel.inmate.bookandmagazines.BooksAndMagazinesAcitvity;
import com.dortevel.inmate.letter.BottomSheetAddLetterTitleFragment;
import com.dortevel.inmate.letter.letterLayout.LetterPageLayoutSelectionActivity;
import com.dortevel.inmate.photoPrint.PhotoPrintActivity;
import com.dortevel.inmate.pictureCard.AddPictureCardTitleBottomSheetFragment;
import com.dortevel.inmate.pictureCard.pictureCardLayout.PictureCardLayoutSelectionActivity;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.CircleIndicator;
import com.dortevel.inmate.widget.GlideApp;
import com.dortevel.inmate.youtube.YoutubeActivity;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements HomeListAdapter.HomeComponentListener, HomeContract.View, HorizontalRecommendedListAdapter.BookItemClickListener {

    private final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Intent extra keys: TITLE goes to every card screen except photo print, and LETTER_PAGE_TYPE
     * goes only to the letter screen, with PRIMARY_PAGE as its value.
     */
    private final String LETTER_PAGE_TYPE = "page_type";
    private final String TITLE = "title";
    private final int PRIMARY_PAGE = 1;
    private HomeListAdapter homeListAdapter;
    private AddPictureCardTitleBottomSheetFragment addPictureCardTitleBottomSheetFragment;
    private BottomSheetAddLetterTitleFragment bottomSheetAddLetterTitleFragment;
    private RecyclerView homeRecyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Stays null until the first successful fetch; the adapter's row-binding callbacks read it, so
     * rows may only appear after it is set.
     */
    private HomeData homeData;
    private HomePresenter homePresenter;
    private Toolbar toolbar;
    private ImageView incomLogoImageView;
    private View rootView;
    private FrameLayout progressBarContainer;
    private ConstraintLayout noInternetViewContainer;
    private Snackbar snackbar;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps homeData, homePresenter and homeListAdapter across a
        // configuration change while onCreateView runs again, which is why the setup methods below
        // check for existing objects before creating or fetching anything.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The toolbar and logo belong to the host activity, so this fragment assumes it is
        // attached to HomeActivity; the cast fails under any other host.
        toolbar = ((HomeActivity) getActivity()).findViewById(R.id.home_toolbar);
        incomLogoImageView = ((HomeActivity) getActivity()).findViewById(R.id.incom_logo_view);
        homeRecyclerView = rootView.findViewById(R.id.homeRecyclerView);
        progressBarContainer = rootView.findViewById(R.id.progress_bar_view);
        noInternetViewContainer = rootView.findViewById(R.id.no_internet_view_container);
        incomLogoImageView.setVisibility(View.VISIBLE);
        toolbar.setTitle("");
        // Two vertical columns: rows marked full span in HomeListAdapter take the whole width,
        // while the four card rows sit two to a line.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        homeRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        setListeners();
        // The adapter is set up before the presenter so that it already exists when
        // onFetchingListSuccessfully hands it new data.
        initializeHomeAdapter();

        /*Initializing with presenter with view*/
        initializePresenter();
        return rootView;
    }

    private void setListeners() {
        // The try-again button sits in the no-connection layout; tapping it asks the presenter to
        // repeat the call.
        rootView.findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homePresenter.retryApi();
            }
        });
    }

    private void initializeHomeAdapter() {
        // On a rebuilt view the retained adapter is reattached, and if data was already fetched,
        // homeListFetched restores its row count so the list reappears without a new request.
        if (homeListAdapter == null)
            homeListAdapter = new HomeListAdapter(this);
        homeRecyclerView.setAdapter(homeListAdapter);
        if (homeData != null)
            homeListAdapter.homeListFetched();
    }

    private void initializePresenter() {
        // The presenter is created, attached and started only once per retained instance, but
        // setView runs every time so it always points at the current view.
        if (homePresenter == null) {
            homePresenter = new HomePresenter();
            homePresenter.onAttachView();
            homePresenter.start();
        }
        homePresenter.setView(this);
        // A fetch is made only while no data is held, so rebuilding the view after a successful
        // load does not repeat the request.
        if (homeData == null)
            homePresenter.makeHomeDataCall();
    }

    @Override
    public void setOfferBannerViewPagerAdapter(ViewPager viewPager, CircleIndicator circleIndicator) {
        // Called by HomeListAdapter while binding the banner row; it relies on homeData already
        // being set.
        viewPager.setAdapter(new OfferBannerPagerAdapter(homeData.getBannerArrayList()));
        circleIndicator.setViewPager(viewPager);
    }

    @Override
    public void setRecommendedHorizontalList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new HorizontalRecommendedListAdapter(this, homeData.getRecommendedBookListArrayList()));
    }

    @Override
    public void setOfferHorizontalList(RecyclerView offerList) {
        offerList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        offerList.setAdapter(new HorizontalOfferListAdapter(homeData.getPromotionalBannerArrayList()));
    }

    @Override
    public void onCardClickListener(int position) {
        switch (position) {

            case 1:
                Intent intent = new Intent(getContext(), PostCardActivity.class);
                intent.putExtra(TITLE, "Postcard");
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(getContext(), PictureCardLayoutSelectionActivity.class);
                intent.putExtra(TITLE, "Greeting Card");
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(getContext(), LetterPageLayoutSelectionActivity.class);
                intent.putExtra(TITLE, "Picture Letter");
                // The letter screen also receives the page type, set to PRIMARY_PAGE (1).
                intent.putExtra(LETTER_PAGE_TYPE, PRIMARY_PAGE);
                startActivity(intent);
                break;
            case 4:
                startActivity(new Intent(getActivity(), PhotoPrintActivity.class));
                break;
        }
    }

    @Override
    public void onViewAllBooksCalled() {
        startActivity(new Intent(getActivity(), BooksAndMagazinesAcitvity.class));
    }

    @Override
    public void onFetchingListSuccessfully(HomeData homeData) {
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.GONE);
        homeRecyclerView.setVisibility(View.VISIBLE);
        // homeData is stored before homeListFetched so that the binding callbacks set off by the
        // data change find the new data.
        this.homeData = homeData;
        homeListAdapter.homeListFetched();
    }

    @Override
    public void onBookItemClicked(int position) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        // The position indexes the recommended book list in homeData, and that book's click link
        // is parsed and opened by whichever app handles ACTION_VIEW for it.
        webIntent.setData(Uri.parse(homeData.getRecommendedBookListArrayList().get(position).getClickLink()));
        startActivity(webIntent);
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {

    }

    /**
     * Pages through the homeData banners; each page's view serves as its own key object, which
     * isViewFromObject compares by identity.
     */
    class OfferBannerPagerAdapter extends PagerAdapter {
        private ArrayList<Banner> bannerArrayList;

        @Override
        public int getCount() {
            return bannerArrayList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        public OfferBannerPagerAdapter(ArrayList<Banner> bannerArrayList) {
            this.bannerArrayList = bannerArrayList;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.offer_banner_item, container, false);
            ImageView bannerImageView = view.findViewById(R.id.banner_image_view);
            // Glide loads the page image asynchronously and shows the placeholder colour until it
            // arrives.
            GlideApp.with(HomeFragment.this.getContext())
                    .load(bannerArrayList.get(position).getImageUrl())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(HomeFragment.this.getContext(), R.color.image_placeholder_color)))
                    .into(bannerImageView);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Banner banner = bannerArrayList.get(position);
                    // The banner is looked up at tap time by the captured position, and only a
                    // banner with a non-blank video URL reacts; a tap on any other banner does
                    // nothing.
                    if (banner.getVideoUrl() != null && !banner.getVideoUrl().trim().isEmpty()) {
                        Intent intent = new Intent(getActivity(), YoutubeActivity.class);
                        intent.putExtra("VIDEO_URL", banner.getVideoUrl());
                        getActivity().startActivity(intent);
                    }
                }
            });
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Log.e("TAG", "destroy item");
            // Removes the page view that instantiateItem returned as the key.
            container.removeView((FrameLayout) object);
        }

    }

    @Override
    public void displayLoadingProgressBar(boolean isDisplayed) {
        if (isDisplayed) {
            progressBarContainer.setVisibility(View.VISIBLE);
        } else
            progressBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void showNoInternetConnectionLayout() {
        // Hides the loading overlay and the list, and shows the layout that holds the try-again
        // button.
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.VISIBLE);
        homeRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showApiErrorMessage(String message) {
        // Any earlier snackbar is dismissed first so only one error shows; the new one is
        // indefinite and stays until its retry action or another dismissal.
        if (snackbar != null)
            snackbar.dismiss();
        snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry action dismisses its own message before asking the presenter to repeat
                // the call.
                snackbar.dismiss();
                homePresenter.retryApi();
            }
        });
        snackbar.show();

    }

    @Override
    public void onDestroy() {
        // The null check on the presenter covers a fragment whose view was never created, since
        // the presenter is only built in onCreateView.
        if (snackbar != null)
            snackbar.dismiss();
        if (homePresenter != null)
            homePresenter.onDetachView();
        super.onDestroy();
    }
}
