/*
 * Full-screen album list. The fragment is retained across configuration changes, so the presenter,
 * callback manager, list and aspect ratio survive while the view is rebuilt. Each onCreateView
 * hands the kept list to a new adapter, reattaches the view to the existing presenter, and fetches
 * only while the list is empty. Tapping an album adds a PhotoListFragment on top of the back
 * stack. API errors appear as an indefinite snackbar with a retry action.
 */
package com.dortevel.inmate.facebookImages.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.facebookImages.FbAlbumItem;
import com.dortevel.inmate.facebookImages.photoImages.PhotoListFragment;
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

public class AlbumListFragment extends Fragment
        implements AlbumListAdapter.AlbumClickListener,
        FacebookAlbumContract.View,
        Constant {
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<FbAlbumItem> fbAlbumItemArrayList;
    private AlbumListAdapter albumListAdapter;
    private AspectRatio aspectRatio;
    private final String ASPECT_RATIO = "aspect_ratio";
    private CallbackManager facebookCallbackManager;
    private Snackbar snackbar;
    private View rootView;
    private FrameLayout progressBarContainer;
    private FacebookAlbumPresenter facebookAlbumPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate runs once while onCreateView runs again for
        // each new view. That is why initialization is guarded by null checks below.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.album_list, container, false);
        progressBarContainer = rootView.findViewById(R.id.progress_bar_view);
        recyclerView = rootView.findViewById(R.id.fb_album_list_view);
        linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The aspect ratio is read from the arguments only when it is still unset, so a retained
        // value is kept.
        if (getArguments() != null && aspectRatio == null) {
            aspectRatio = getArguments().getParcelable(ASPECT_RATIO);
        }
        albumListAdapter = new AlbumListAdapter(this);
        recyclerView.setAdapter(albumListAdapter);
        // This must run before initializePresenter, which reads fbAlbumItemArrayList.size(). On
        // first creation it creates the empty list; on later views it gives the retained list to
        // the new adapter.
        setAlbumAdapterList();
        initializePresenter();
        return rootView;
    }

    private void initializePresenter() {
        // The presenter is built once per retained instance: limit "100", then start, then
        // pagination on. The callback manager is created before any fetch uses it.
        if (facebookAlbumPresenter == null) {
            facebookAlbumPresenter = new FacebookAlbumPresenter();
            facebookAlbumPresenter.setLimit("100");
            facebookAlbumPresenter.start();
            facebookCallbackManager = CallbackManager.Factory.create();
            facebookAlbumPresenter.setPagination(true);
        }
        // This runs on every onCreateView, so the presenter always targets the current view rather
        // than a destroyed one.
        facebookAlbumPresenter.setView(this);
        // An empty list also triggers a fetch when the view is rebuilt after an earlier result
        // with no albums.
        if (fbAlbumItemArrayList.size() == 0) {
            //first time fetching images
            facebookAlbumPresenter.fetchImages(facebookCallbackManager);
        }
    }

    private void setAlbumAdapterList() {
        if (fbAlbumItemArrayList != null) {
            albumListAdapter.setList(fbAlbumItemArrayList);
        } else
            fbAlbumItemArrayList = new ArrayList<>();
    }

    /**
     * The position indexes fbAlbumItemArrayList, the same list the adapter shows. A non-numeric
     * count makes Integer.valueOf throw NumberFormatException.
     */
    @Override
    public void onClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable(ASPECT_RATIO, aspectRatio);
        bundle.putString("albumId", fbAlbumItemArrayList.get(position).getAlbumId());
        bundle.putString("album_name", fbAlbumItemArrayList.get(position).getAlbumName());
        bundle.putInt("count", Integer.valueOf(fbAlbumItemArrayList.get(position).getAlbumCount()));
        PhotoListFragment photoListFragment = new PhotoListFragment();
        photoListFragment.setArguments(bundle);
        // add rather than replace keeps the album list underneath, and the back-stack entry lets
        // back return to it. This is why AlbumDetailActivity still finds AlbumListFragment at
        // index 0.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, photoListFragment)
                .addToBackStack(PhotoListFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void setAlbumList(ArrayList<FbAlbumItem> albumList) {
        // The list is stored so that onClick and the emptiness check in initializePresenter see
        // what the adapter shows.
        this.fbAlbumItemArrayList = albumList;
        albumListAdapter.setList(albumList);
    }

    @Override
    public void displayFacebookButton(boolean displayButton) {

    }

    @Override
    public void displayLoadingProgressBar(boolean display) {
        if (display) {
            progressBarContainer.setVisibility(View.VISIBLE);
        } else {
            progressBarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter(FacebookAlbumContract.Presenter presenter) {

    }

    @Override
    public void showApiErrorMessage(String message) {
        // Any earlier snackbar is dismissed, so only one error is visible at a time.
        if (snackbar != null)
            snackbar.dismiss();
        snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls fetchAlbums rather than fetchImages, then dismisses the snackbar.
                // The indefinite snackbar otherwise stays on screen.
                facebookAlbumPresenter.fetchAlbums();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
}
