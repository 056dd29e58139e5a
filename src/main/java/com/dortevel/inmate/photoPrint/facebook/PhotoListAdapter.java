/*
 * Shows album photos in a grid where a tap selects or deselects a photo for printing, keeping the
 * selection in a list shared with the caller and a running total in the static
 * PhotoPrintActivity.imageCount. A tap first measures the image's pixel size through Glide, and
 * images below the size threshold go through a warning dialog; picking the sixth image first shows
 * a price notice. A selected image is downloaded to a temporary JPEG whose file URI replaces the
 * remote URL before the item is put at the front of the shared list. The progressBar frame also
 * serves as a busy flag: while it is visible, taps are ignored.
 */
package com.dortevel.inmate.photoPrint.facebook;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.photoPrint.PhotoPrintActivity;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.DynamicHeightImageView;
import com.dortevel.inmate.widget.GlideApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.ViewHolder> {

    /**
     * Rows shown by the grid, filled only through addInList; during binding an entry may be
     * swapped for the matching instance from allSelectedImages.
     */
    private ArrayList<PhotoPrintSelectedImagesList> albumImages;
    private PhotoClickListener photoClickListener;
    /**
     * Shared with the caller and changed in place: new picks are inserted at index 0 and
     * deselected items are removed.
     */
    private ArrayList<PhotoPrintSelectedImagesList> allSelectedImages;
    /**
     * Kept between taps so that a dialog already on screen is reused instead of opening a second
     * one.
     */
    private AlertDialog alertDialogBuilder;
    /**
     * Reset at each bind so that when several selected entries share an image id, only the first
     * one replaces the row's item.
     */
    private boolean isCheckedShow = false;
    /**
     * Visible while a selection is in progress; onClick ignores taps until a finished download, a
     * failed load or a dialog cancel hides it again.
     */
    private FrameLayout progressBar;

    public interface PhotoClickListener {
        void onClick(int position);
    }

    public PhotoListAdapter(PhotoClickListener photoClickListener, ArrayList<PhotoPrintSelectedImagesList>
            photoPrintSelectedImagesLists,FrameLayout frameLayout) {
        this.albumImages = new ArrayList<>();
        this.photoClickListener = photoClickListener;
        this.allSelectedImages = photoPrintSelectedImagesLists;
        this.progressBar = frameLayout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.photo_print_gallery_list_image_item, viewGroup, false);
        ViewHolder viewHolder= new ViewHolder(view);
        // With recycling off, a holder is not rebound to another position, so a Glide callback
        // started in onBindViewHolder updates the views of the row it was started for.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull  ViewHolder viewHolder, int i) {
        // Every overlay is hidden first so no state from an earlier bind remains; the checks below
        // turn on only what applies.
        viewHolder.view.setVisibility(View.GONE);
        viewHolder.imageWarningView.setVisibility(View.GONE);
        viewHolder.imageWarningGradientView.setVisibility(View.GONE);
        viewHolder.imageChecked.setVisibility(View.GONE);
        if (albumImages.get(i).getImageUrl() != null) {
            // thumbnail(0.5f) shows a half-size version while the full image loads, and the
            // application context ties the load to the app rather than to the screen.
            GlideApp.with(viewHolder.photoImageView.getContext().getApplicationContext()).load(albumImages.get(i).getImageUrl())
                    .thumbnail(0.5f)
                    .into(viewHolder.photoImageView);
        }
        isCheckedShow = false;
        if(allSelectedImages!=null && allSelectedImages.size()>0) {
            for (int j = 0; j < allSelectedImages.size(); j++) {
                // An item counts as selected when its image id equals the id of any entry in the
                // shared selection list, so a freshly fetched album entry is matched to the one
                // picked earlier.
                if (albumImages.get(i).getImageId().equals(allSelectedImages.get(j).getImageId())) {
                    viewHolder.imageChecked.setVisibility(View.VISIBLE);
                    viewHolder.imageChecked.setBackgroundResource(R.drawable.ic_check);
                    viewHolder.view.setVisibility(View.VISIBLE);
                    viewHolder.imageWarningView.setVisibility(View.GONE);
                    viewHolder.imageWarningGradientView.setVisibility(View.GONE);
                    if (albumImages.size() > 0) {
                        if (!isCheckedShow) {
                            // The row's item is replaced by the selected instance, so the click
                            // code reads that instance's selected flag, local file URL and
                            // resolution flag.
                            albumImages.set(i, allSelectedImages.get(j));
                        }
                        isCheckedShow = true;
                    }


                }
            }
        }
        // A low-resolution flag that is already set shows the warning at once, unless the item is
        // selected, in which case the check mark shows instead.
        if(albumImages.get(i).isIslowResolution() && !albumImages.get(i).isSelected()){
            viewHolder.imageWarningView.setVisibility(View.VISIBLE);
            viewHolder.imageWarningGradientView.setVisibility(View.VISIBLE);
        }

        //check resolution issue per image
        if(!albumImages.get(i).isIslowResolution()) {
            // Only items not yet flagged as low resolution are measured, so an item is not checked
            // again once flagged.
            try {
                GlideApp.with(viewHolder.photoImageView.getContext()).asBitmap().load(albumImages.get(i).getImageUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            // Width and height are each divided by 300 with integer division and
                            // the results multiplied; a product under 24 means low resolution. For
                            // example, 1200 by 1800 gives 4 times 6, which is 24 and passes, while
                            // 1199 by 1800 gives 3 times 6, which is 18 and is flagged.
                            int resultHeight = resource.getHeight() / 300;
                            int resultWidth = resource.getWidth() / 300;
                            int area = resultHeight * resultWidth;
                            if (area < 24) {
                                viewHolder.imageWarningView.setVisibility(View.VISIBLE);
                                viewHolder.imageWarningGradientView.setVisibility(View.VISIBLE);
                                // The callback writes through the index i captured at bind time.
                                albumImages.get(i).setIslowResolution(true);
                            } else {
                                viewHolder.imageWarningView.setVisibility(View.GONE);
                                viewHolder.imageWarningGradientView.setVisibility(View.GONE);
                                albumImages.get(i).setIslowResolution(false);
                            }

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public int getItemCount() {
        return albumImages.size();

    }

    public void addInList(ArrayList<PhotoPrintSelectedImagesList> photoPrintSelectedImagesLists){
        // Appends instead of replacing, so pages from the presenter add up; addAll copies the
        // element references out of the given list.
        this.albumImages.addAll(photoPrintSelectedImagesLists);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      DynamicHeightImageView photoImageView;
      CheckBox imageChecked;
      View  view,imageWarningGradientView;
      ImageView imageWarningView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Clicks are received by photoImageView, not by the whole row.
            photoImageView = (DynamicHeightImageView) itemView.findViewById(R.id.gallery_item);
            imageChecked = (CheckBox) itemView.findViewById(R.id.image_checked);
            view = itemView.findViewById(R.id.image_gradient_view);
            imageWarningGradientView = itemView.findViewById(R.id.image_warning_gradient_view);
            imageWarningView = (ImageView) itemView.findViewById(R.id.image_warning_view);
            imageWarningGradientView.setVisibility(View.GONE);
            imageChecked.setVisibility(View.GONE);
            // With the button drawable removed, only the background shows, and it is set to the
            // check icon when the item is selected.
            imageChecked.setButtonDrawable(null);
            photoImageView.setAspectRatio(1.0f);
            photoImageView.setOnClickListener(this);
        }

        /**
         * Marks the item at the holder's current position as selected, shows the check and raises
         * the shared count at once, then downloads the image in the background; the item joins
         * allSelectedImages and the busy frame is hidden only when the download ends.
         */
        void dialogsuccessAddImage(){
            if (albumImages.get(getAdapterPosition()).isIslowResolution()){
                imageWarningView.setVisibility(View.GONE);
                imageWarningGradientView.setVisibility(View.GONE);
            }
            albumImages.get(getAdapterPosition()).setSource(1);
            albumImages.get(getAdapterPosition()).setSelected(true);
            imageChecked.setVisibility(View.VISIBLE);
            imageChecked.setBackgroundResource(R.drawable.ic_check);
            view.setVisibility(View.VISIBLE);
            PhotoPrintActivity.imageCount=PhotoPrintActivity.imageCount+1;
            String imageUrl = albumImages.get(getAdapterPosition()).getImageUrl();

                //download the image into a temp file in the background
                class ReteriveImages extends AsyncTask<String, Void, String> {
                    public ReteriveImages() {

                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        // An empty path is returned on any failure, including a bitmap that does
                        // not decode, and onPostExecute then keeps the remote URL.
                        String tmpImg = "";
                        HttpURLConnection conn = null;
                        try {
                            URL url = new URL(strings[0]);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            Bitmap myBitmap;
                            // try-with-resources closes the stream after decoding; the connection
                            // is closed in the finally block.
                            try (InputStream is = conn.getInputStream()) {
                                myBitmap = BitmapFactory.decodeStream(is);
                            }
                            File photo = Utility.createTempImageFile();
                            try (FileOutputStream fos = new FileOutputStream(photo)) {
                                // The file from Utility.createTempImageFile receives a JPEG
                                // written at quality 100.
                                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            }
                            tmpImg = photo.getAbsolutePath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                        return tmpImg;
                    }

                    @Override
                    protected void onPostExecute(String fileName) {
                        super.onPostExecute(fileName);
                        // The item is added only while the shared list holds fewer than 20
                        // entries, and it goes in at index 0 so the newest pick comes first.
                        if(allSelectedImages.size() < 20) {
                            if (!fileName.isEmpty()) {
                                // getAdapterPosition is read when the download ends, so the item
                                // updated is whichever one is at the holder's position at that
                                // moment.
                                albumImages.get(getAdapterPosition()).setImageUrl(String.valueOf(Uri.fromFile(new File(fileName))));
                            }
                            allSelectedImages.add(0,albumImages.get(getAdapterPosition()));
                        }
                        // Hiding the frame here allows taps on every row again, since onClick
                        // checks its visibility.
                        progressBar.setVisibility(View.GONE);
                        photoImageView.setEnabled(true);
                    }
                }

                new ReteriveImages().execute(imageUrl);



        }

        /**
         * Undoes a selection: clears the flag and the check, removes the item from the shared list
         * with List.remove(Object), which matches by equals, and lowers the count; a
         * low-resolution item gets its warning back.
         */
        void removeImageFromList(){
            progressBar.setVisibility(View.GONE);
            photoImageView.setEnabled(true);
            albumImages.get(getAdapterPosition()).setSelected(false);
            imageChecked.setVisibility(View.INVISIBLE);
            view.setVisibility(View.GONE);
            allSelectedImages.remove(albumImages.get(getAdapterPosition()));
            if (albumImages.get(getAdapterPosition()).isIslowResolution()) {
                imageWarningView.setVisibility(View.VISIBLE);
                imageWarningGradientView.setVisibility(View.VISIBLE);
            }
            PhotoPrintActivity.imageCount = PhotoPrintActivity.imageCount - 1;
        }

        /**
         * Price notice shown before the sixth image is added, with the per-page price taken from
         * Prefs. The dialog cannot be cancelled and has only an Ok button, which runs the same
         * resolution check as onClick.
         */
        private void  showAlertBox(View view){
            AlertDialog.Builder alertDialogBuilderUserAgreement = new AlertDialog.Builder(view.getContext());
            alertDialogBuilderUserAgreement.setMessage("$"+ Prefs.getInstance().getPhotoPrintPerPagePrice()+ " will be charged for every new image after 5th image.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //check pixel for the every selected image
                    GlideApp.with(photoImageView.getContext()).asBitmap().load(albumImages.get(getAdapterPosition()).getImageUrl()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                int resultHeight = resource.getHeight() / 300;
                                int resultWidth = resource.getWidth() / 300;
                                int area = resultHeight * resultWidth;
                                if (area < 24) {
                                    createLowResImageDialogue();
                                } else {
                                    dialogsuccessAddImage();
                                }

                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            progressBar.setVisibility(View.GONE);
                            photoImageView.setEnabled(true);
                        }
                    });
                }
            });

            AlertDialog alert11 = alertDialogBuilderUserAgreement.create();
            alert11.show();
        }

        /**
         * Warns that the image is small: Cancel drops the pick and clears the busy frame, while
         * Continue selects the image anyway through dialogsuccessAddImage.
         */
        private void createLowResImageDialogue() {
            // A new dialog is created unless the stored one is already showing, in which case its
            // content is replaced by the newly inflated layout.
            if (alertDialogBuilder == null || !alertDialogBuilder.isShowing()) {
                alertDialogBuilder = new AlertDialog.Builder(photoImageView.getContext()).create();

            }
            LayoutInflater inflater = LayoutInflater.from(photoImageView.getContext());
            final View dialogLayout = inflater.inflate(R.layout.image_resolution_dialog, null);
            TextView cancelBtn = dialogLayout.findViewById(R.id.cancel_button);
            TextView connectBtn = dialogLayout.findViewById(R.id.continue_button);
            alertDialogBuilder.setView(dialogLayout);
            cancelBtn.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogBuilder.dismiss();
                   progressBar.setVisibility(View.GONE);
                   photoImageView.setEnabled(true);
                }
            });
            connectBtn.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogsuccessAddImage();
                    alertDialogBuilder.dismiss();
                }
            });
            alertDialogBuilder.show();
            // With outside touches and back turned off, the dialog closes only through one of its
            // two buttons, and each of them leads to the busy state ending.
            alertDialogBuilder.setCanceledOnTouchOutside(false);
            alertDialogBuilder.setCancelable(false);

        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while the busy frame is visible, so only one selection or dialog
            // runs at a time.
            if (progressBar.getVisibility()!= View.VISIBLE) {
                // Three cases: an unselected item under the 20-image limit is added, an unselected
                // item at or above the limit shows a toast, and a selected item is removed.
                if (!albumImages.get(getAdapterPosition()).isSelected() && PhotoPrintActivity.imageCount < 20) { //add new image to selected list
                    progressBar.setVisibility(View.VISIBLE);
                    photoImageView.setEnabled(false);
                    // With exactly five images chosen, the next pick shows the price notice first;
                    // going from 5 to 6 triggers it, but going from 6 to 7 does not.
                    if (PhotoPrintActivity.imageCount == 5) {
                        showAlertBox(v);
                    } else {
                        //check pixel for the every selected image
                        GlideApp.with(photoImageView.getContext()).asBitmap().load(albumImages.get(getAdapterPosition()).getImageUrl()).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    int resultHeight = resource.getHeight() / 300;
                                    int resultWidth = resource.getWidth() / 300;
                                    int area = resultHeight * resultWidth;
                                    if (area < 24) {
                                        createLowResImageDialogue();
                                    } else {
                                        dialogsuccessAddImage();
                                    }

                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // A failed load leaves the item unselected and clears the busy
                                // state, so the row can be tapped again.
                                progressBar.setVisibility(View.GONE);
                                photoImageView.setEnabled(true);
                            }
                        });

                    }

                } else if(!albumImages.get(getAdapterPosition()).isSelected() && PhotoPrintActivity.imageCount >= 20){
                    // The toast takes its context from the row's gradient view.
                    Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.images_add_limit), Toast.LENGTH_SHORT).show();
                    photoImageView.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                } else {         //remove selected image from list
                    // Removal skips the resolution check and the download and takes effect at
                    // once.
                    removeImageFromList();

                }
            }

        }
    }
}
