package com.dortevel.inmate.photoPrint.instagram;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
import com.dortevel.inmate.instagramImages.InstagramMedia;
import com.dortevel.inmate.instagramImages.ui.InstagramPhotosFragment;
import com.dortevel.inmate.photoPrint.ImageClickCountListner;
import com.dortevel.inmate.photoPrint.PhotoPrintActivity;

import java.util.ArrayList;

/**
 * The Instagram tab of the photo-print picker: a sign-in button while there is no Instagram token,
 * then a grid of the user's photos. Picks go into PhotoPrintActivity.tempPrintSelectedImagesLists
 * through InstagramPrintAdapter, which tells the host activity the new count.
 */
public class InstagramListFragmentForPrint extends InstagramPhotosFragment {

    private InstagramPrintAdapter instagramPrintAdapter;
    /**
     * Set in onAttach only when the host activity implements the interface.
     */
    private ImageClickCountListner imageClickCountListner;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instagram_images_print, container, false);
        RecyclerView instagramImageList = rootView.findViewById(R.id.instagram_image_list);
        bindViews(rootView, instagramImageList);
        instagramImageList.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.list_item_span_number)));
        // The adapter shares the activity-wide list of picks and the spinner, which blocks taps
        // while a picked image is being downloaded.
        instagramPrintAdapter = new InstagramPrintAdapter(PhotoPrintActivity.tempPrintSelectedImagesLists, imageClickCountListner, progressBar);
        instagramImageList.setAdapter(instagramPrintAdapter);
        showPhotosOrSignIn();
        return rootView;
    }

    @Override
    protected void showPhotos(ArrayList<InstagramMedia> photos) {
        ArrayList<PhotoPrintSelectedImagesList> images = new ArrayList<>();
        for (InstagramMedia photo : photos) {
            PhotoPrintSelectedImagesList image = new PhotoPrintSelectedImagesList();
            image.setImageId(photo.getId());
            image.setImageUrl(photo.getMediaUrl());
            images.add(image);
        }
        instagramPrintAdapter.setImageList(images);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof ImageClickCountListner && imageClickCountListner == null) {
            imageClickCountListner = (ImageClickCountListner) getActivity();
        }
    }
}
