/*
 * Shows the Instagram source as a horizontal strip. onCreateView reads the aspect ratio, hands the
 * views to the base class and attaches the adapter; onActivityCreated takes the host as a
 * DialogOpenerListener if it is one, then either fetches photos or offers sign-in. The base class
 * calls showPhotos with the fetched list, and a tap looks up the tapped position in that same
 * list. Sign-in raises the host's dialog-visible flag and clears it again whatever the outcome.
 */
package com.dortevel.inmate.instagramImages.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.instagramImages.InstagramMedia;
import com.dortevel.inmate.listener.DialogOpenerListener;
import com.dortevel.inmate.util.Constant;

import java.util.ArrayList;

/**
 * The Instagram tab of the image-source sheet: a sign-in button while there is no Instagram token,
 * then a horizontal strip of the user's photos; tapping one opens the crop screen with the aspect
 * ratio passed in the arguments.
 */
public class BottomSheetInstagramListFragment extends InstagramPhotosFragment implements
        HorizontalInstagramAdapter.ItemClickListener,
        Constant {

    /**
     * Used both to read the argument and as the extra key for the crop screen.
     */
    private static final String ASPECT_RATIO = "aspect_ratio";
    private HorizontalInstagramAdapter horizontalInstagramAdapter;
    /**
     * The same list the adapter shows, so an adapter position indexes it directly.
     */
    private ArrayList<InstagramMedia> photos;
    private AspectRatio aspectRatio;
    private DialogOpenerListener dialogOpenerListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instagram_images, container, false);
        // Without arguments the ratio stays null, and null is what the crop intent carries.
        if (getArguments() != null)
            aspectRatio = getArguments().getParcelable(ASPECT_RATIO);
        RecyclerView horizontalInstagramList = rootView.findViewById(R.id.horizontal_instagram_list);
        // Must run before showPhotosOrSignIn in onActivityCreated, which needs the bound views.
        bindViews(rootView, horizontalInstagramList);
        horizontalInstagramList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        horizontalInstagramAdapter = new HorizontalInstagramAdapter(this);
        horizontalInstagramList.setAdapter(horizontalInstagramAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the host does not implement the listener, sign-in simply leaves the host untold.
        if (getActivity() instanceof DialogOpenerListener) {
            dialogOpenerListener = (DialogOpenerListener) getActivity();
        }
        showPhotosOrSignIn();
    }

    /**
     * The sign-in page is a dialog over the host, which keeps the sheet open while it shows.
     */
    @Override
    protected void signIn() {
        if (dialogOpenerListener != null)
            dialogOpenerListener.isDialogVisible(true);
        super.signIn();
    }

    @Override
    protected void onSignInClosed() {
        // The base class calls this on every sign-in outcome before its isAdded check, so the host
        // flag is reset even when the tab is gone.
        if (dialogOpenerListener != null)
            dialogOpenerListener.isDialogVisible(false);
    }

    @Override
    protected void showPhotos(ArrayList<InstagramMedia> photos) {
        this.photos = photos;
        horizontalInstagramAdapter.setList(photos);
    }

    @Override
    public void imageClickListener(int position) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        // For an album this is its first image's URL.
        intent.putExtra("image", photos.get(position).getMediaUrl());
        intent.putExtra(ASPECT_RATIO, aspectRatio);
        getActivity().startActivity(intent);
    }
}
