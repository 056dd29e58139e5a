package com.dortevel.inmate.profile.editProfile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dortevel.inmate.R;

/**
 * Bottom sheet on the edit-profile screen that lets the user take the new profile photo with the
 * camera or pick it from the gallery; the choice goes back to the CallBackListener.
 */
public class BottomSheetOpenCameraAndGallery extends BottomSheetDialogFragment {

    private CallBackListener callBackListener;

    private boolean isShowing = true;

    /**
     * Needed by the fragment manager to recreate the sheet; the listener is then taken from the
     * parent fragment.
     */
    public BottomSheetOpenCameraAndGallery() {
    }

    public BottomSheetOpenCameraAndGallery(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (callBackListener == null && getParentFragment() instanceof CallBackListener) {
            callBackListener = (CallBackListener) getParentFragment();
        }
        View rootView = inflater.inflate(R.layout.bottom_sheet_camera_and_gallery, container, false);
        rootView.findViewById(R.id.camera_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackListener.openCamera();
            }
        });
        rootView.findViewById(R.id.gallery_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackListener.openGallery();
            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    public boolean getBottomSheetIsVisible() {
        return isShowing;
    }

    /**
     * Receives the user's choice of photo source.
     */
    public interface CallBackListener {

        void openCamera();

        void openGallery();
    }
}
