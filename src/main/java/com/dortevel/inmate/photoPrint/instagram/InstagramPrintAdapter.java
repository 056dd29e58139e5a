/*
 * Shows a grid of Instagram images for photo printing and lets the user pick images to print,
 * keeping a selection list and the static image count in PhotoPrintActivity in step. The list
 * passed to the constructor holds the selected images, while the display list starts empty and is
 * filled through setImageList. Binding a row compares its URL with each selected entry's original
 * URL to restore its check mark. Tapping an image either removes it or, under the 20-image limit,
 * passes an optional price notice at the fifth image and a low-resolution warning before it is
 * selected. Selecting downloads the full image in the background into a temporary JPEG file,
 * points the item at that file and adds it to the front of the selection list.
 */
package com.dortevel.inmate.photoPrint.instagram;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.photoPrint.ImageClickCountListner;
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

public class InstagramPrintAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Items shown in the grid, in display order; this list only grows through setImageList, though
     * onBindViewHolder may replace an entry with its matching selected object.
     */
    private ArrayList<PhotoPrintSelectedImagesList> instagramItemArrayList;
    /**
     * Reset at the start of each bind and set once a row's URL matches a selected image.
     */
    private boolean isCheckedShow = false;
    /**
     * The caller's selection list, held as the same object, so additions and removals made here
     * show up for whoever passed it in.
     */
    private ArrayList<PhotoPrintSelectedImagesList> allInstagramSelectedImages;
    private ImageClickCountListner imageClickCountListner;
    /**
     * Busy indicator for an add in progress; onClick ignores taps while it is visible.
     */
    private ProgressBar progressBar;
    /**
     * Low-resolution warning dialog, kept across calls so a dialog already on screen is reused
     * rather than stacked.
     */
    private AlertDialog alertDialogBuilder;
    public InstagramPrintAdapter(ArrayList<PhotoPrintSelectedImagesList> instagramItemArrayList, ImageClickCountListner imageClickCountListner, ProgressBar progressBar) {
        this.imageClickCountListner = imageClickCountListner;
        // The constructor argument is not displayed; it becomes the selection list, and the grid
        // stays empty until setImageList is called.
        this.instagramItemArrayList = new ArrayList<>();
        allInstagramSelectedImages = instagramItemArrayList;
        this.progressBar = progressBar;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_print_gallery_list_image_item, viewGroup, false);
        return new GalleryImageViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < instagramItemArrayList.size()) {
            ((GalleryImageViewHolder)holder).imageWarningView.setVisibility(View.GONE);
            ((GalleryImageViewHolder)holder).imageWarningGradientView.setVisibility(View.GONE);
            // A half-size thumbnail is shown while the full image loads; rows with no URL get no
            // image load.
            if(instagramItemArrayList.get(position).getImageUrl()!=null)
            {
                GlideApp.with(((GalleryImageViewHolder)holder).galleryImageView.getContext().getApplicationContext())
                        .load(instagramItemArrayList.get(position).getImageUrl()).thumbnail((float) 0.5)
                        .into(((GalleryImageViewHolder)holder).galleryImageView);
            }

            isCheckedShow = false;
            // Restores the checked state for rows whose URL equals a selected image's original
            // Instagram URL; the loop stops at the first match.
            if(allInstagramSelectedImages!=null && allInstagramSelectedImages.size() >0)
            {
                for(int i = 0 ; i < allInstagramSelectedImages.size() ; i++ )
                {
                    if(instagramItemArrayList.get(position).getImageUrl() != null && instagramItemArrayList.get(position).getImageUrl().equals(allInstagramSelectedImages.get(i).getInstagramOriginalUrl())) {
                        ((GalleryImageViewHolder)holder).imageChecked.setVisibility(View.VISIBLE);
                        ((GalleryImageViewHolder)holder).view.setVisibility(View.VISIBLE);
                        ((GalleryImageViewHolder)holder).imageChecked.setBackgroundResource(R.drawable.ic_check);
                        ((GalleryImageViewHolder)holder).imageWarningView.setVisibility(View.GONE);
                        ((GalleryImageViewHolder)holder).imageWarningGradientView.setVisibility(View.GONE);
                        if(instagramItemArrayList.size() > 0)
                        {
                            if( !isCheckedShow ) {
                                // Swaps in the selected object itself, so later isSelected and
                                // low-resolution checks, and removal from the selection list, act
                                // on the same instance.
                                instagramItemArrayList.set(position, allInstagramSelectedImages.get(i));
                            }
                            isCheckedShow = true;
                        }

                        break;
                    }
                }
            }
            // Low-resolution images show the warning only while unselected; a selected one shows
            // its check mark instead.
            if(instagramItemArrayList.get(position).isIslowResolution() && !instagramItemArrayList.get(position).isSelected()) {
                ((GalleryImageViewHolder)holder).imageWarningView.setVisibility(View.VISIBLE);
                ((GalleryImageViewHolder)holder).imageWarningGradientView.setVisibility(View.VISIBLE);
            }
            // Only images not yet flagged are fetched as bitmaps and measured; once flagged, later
            // binds skip the fetch.
            if(!instagramItemArrayList.get(position).isIslowResolution()) {
                try {
                    GlideApp.with(((GalleryImageViewHolder) holder).galleryImageView.getContext())
                            .asBitmap()
                            .load(instagramItemArrayList.get(position).getImageUrl())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bit, Transition<? super Bitmap> transition) {
                                    if (bit != null) {
                                        // Counts whole 300-pixel blocks each way: 1080x1080 gives
                                        // 3*3=9, below 24, so it is flagged; 1800x1200 gives
                                        // 6*4=24, which passes.
                                        int height = bit.getHeight();
                                        int width = bit.getWidth();
                                        // Flag images too small to print well
                                        if ((width / 300) * (height / 300) < 24) {
                                            // The warning is not drawn over a checked image, but
                                            // the flag is still set so later taps go through the
                                            // low-resolution dialog.
                                            if (((GalleryImageViewHolder) holder).imageChecked.getVisibility() != View.VISIBLE) {
                                                ((GalleryImageViewHolder) holder).imageWarningView.setVisibility(View.VISIBLE);
                                                ((GalleryImageViewHolder) holder).imageWarningGradientView.setVisibility(View.VISIBLE);
                                            }

                                            instagramItemArrayList.get(position).setIslowResolution(true);
                                        } else {
                                            ((GalleryImageViewHolder) holder).imageWarningView.setVisibility(View.GONE);
                                            ((GalleryImageViewHolder) holder).imageWarningGradientView.setVisibility(View.GONE);
                                            instagramItemArrayList.get(position).setIslowResolution(false);
                                        }
                                    }
                                }
                            });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }



        }

    }

    @Override
    public int getItemCount() {
        if(instagramItemArrayList.size()==0){
            return 0;
        }
        return instagramItemArrayList.size();
    }

    /**
     * Appends to the current items rather than replacing them, then redraws the whole grid.
     */
    public void setImageList(ArrayList<PhotoPrintSelectedImagesList> fbItems) {

        instagramItemArrayList.addAll(fbItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView only reuses a
        // recycled holder for the same position.
        return position;
    }


    class GalleryImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        DynamicHeightImageView galleryImageView;
        CheckBox imageChecked;
        View view;
        ImageView imageWarningView;
        View imageWarningGradientView;

        public GalleryImageViewHolder(@NonNull View itemView) {
            super(itemView);
            galleryImageView = itemView.findViewById(R.id.gallery_item);
            imageChecked = itemView.findViewById(R.id.image_checked);
            view = itemView.findViewById(R.id.image_gradient_view);
            imageWarningGradientView = itemView.findViewById(R.id.image_warning_gradient_view);
            imageWarningView = itemView.findViewById(R.id.image_warning_view);
            // The check mark starts hidden and shows only its background drawable, set on
            // selection, in place of the checkbox button; taps are handled by the image.
            imageChecked.setVisibility(View.GONE);
            imageChecked.setButtonDrawable(null);
            galleryImageView.setAspectRatio(1.0f);
            galleryImageView.setOnClickListener(this);
        }

        /**
         * Completes a selection: marks the item selected with source 2, stores its remote URL as
         * the original URL used for matching in onBindViewHolder, raises and reports the count,
         * then starts the download. The progress bar stays visible and the image disabled until
         * the download finishes.
         */
        void dialogsuccessAddImage()
        {
            // A holder not bound to a position reports -1, in which case nothing is selected.
            if(getAdapterPosition() >=0) {
                if(instagramItemArrayList.get(getAdapterPosition()).isIslowResolution())
                {
                    imageWarningView.setVisibility(View.GONE);
                    imageWarningGradientView.setVisibility(View.GONE);
                }

                instagramItemArrayList.get(getAdapterPosition()).setSource(2);
                instagramItemArrayList.get(getAdapterPosition()).setSelected(true);
                imageChecked.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                imageChecked.setBackgroundResource(R.drawable.ic_check);
                String imageUrl = instagramItemArrayList.get(getAdapterPosition()).getImageUrl();
                instagramItemArrayList.get(getAdapterPosition()).setInstagramOriginalUrl(imageUrl);
                // The count is a static field, so it is shared across instances, and the limit
                // checks in onClick read it.
                PhotoPrintActivity.imageCount++;
                imageClickCountListner.imageCountDataToActivity(PhotoPrintActivity.imageCount);

                class ReteriveImages extends AsyncTask<String, Void, String> {
                    @Override
                    protected String doInBackground(String... strings) {
                        String localFileName="";
                        try {
                            URL url = new URL(strings[0]);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            try {
                                connection.setDoInput(true);
                                connection.connect();
                                Bitmap myBitmap;
                                try (InputStream input = connection.getInputStream()) {
                                    myBitmap = BitmapFactory.decodeStream(input);
                                }
                                File file = Utility.createTempImageFile();
                                try (FileOutputStream os = new FileOutputStream(file)) {
                                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                    os.flush();
                                }
                                localFileName = file.getAbsolutePath();
                            } finally {
                                // Disconnect runs whether or not saving worked; each stream is
                                // closed by its own try-with-resources block.
                                connection.disconnect();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            localFileName = "";
                        }
                        return localFileName;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // On success the item points at the local file as a file URI, while its
                        // original URL keeps the remote address for matching. On failure it keeps
                        // the remote URL but is still added below.
                        if(!s.isEmpty()) {
                            instagramItemArrayList.get(getAdapterPosition()).setImageUrl(String.valueOf(Uri.fromFile(new File(s))));
                        }
                        // Inserted at index 0, so the newest selection comes first.
                        allInstagramSelectedImages.add(0, instagramItemArrayList.get(getAdapterPosition()));
                        progressBar.setVisibility(View.GONE);
                        galleryImageView.setEnabled(true);
                    }
                }
                new ReteriveImages().execute(imageUrl);
            }

        }
        /**
         * Undoes a selection: clears the busy state, restores the low-resolution warning, unchecks
         * the row, removes the item from the selection list and lowers the shared count. Removal
         * goes through equals, so it finds the entry at least when it is the same instance, as
         * after the swap in onBindViewHolder.
         */
        void removeImageFromList()
        {
            progressBar.setVisibility(View.GONE);
            galleryImageView.setEnabled(true);
            if(instagramItemArrayList.get(getAdapterPosition()).isIslowResolution())
            {
                imageWarningView.setVisibility(View.VISIBLE);
                imageWarningGradientView.setVisibility(View.VISIBLE);
            }
            instagramItemArrayList.get(getAdapterPosition()).setSelected(false);
            view.setVisibility(View.GONE);
            imageChecked.setVisibility(View.GONE);
            allInstagramSelectedImages.remove(instagramItemArrayList.get(getAdapterPosition()));
            PhotoPrintActivity.imageCount--;
            imageClickCountListner.imageCountDataToActivity(PhotoPrintActivity.imageCount);
        }

        /**
         * Shown when exactly five images are selected, before the sixth is added; it has only an
         * Ok button and cannot be cancelled, so the flow always continues to the low-resolution
         * check or the add.
         */
        private void showAlertBox(View view) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
            alertDialogBuilder.setMessage("$" + Prefs.getInstance().getPhotoPrintPerPagePrice() + " will be charged for every new image after 5th image.")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(instagramItemArrayList.get(getAdapterPosition()).isIslowResolution())
                            {
                                createLowResImageDialogue();
                            }
                            else
                            {
                                dialogsuccessAddImage();
                            }
                        }
                    });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }

        private void   createLowResImageDialogue()
        {
            // A new dialog is created only when none is on screen; a showing dialog is reused and
            // its view replaced.
            if(alertDialogBuilder == null || !alertDialogBuilder.isShowing()) {
                alertDialogBuilder = new AlertDialog.Builder(galleryImageView.getContext()).create();
            }
            View dialogView = LayoutInflater.from(galleryImageView.getContext())
                    .inflate(R.layout.image_resolution_dialog, null);

            TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel_button);
            TextView continueButton = (TextView) dialogView.findViewById(R.id.continue_button);
            alertDialogBuilder.setView(dialogView);
            // Cancel leaves the item unselected and clears the busy state set in onClick, so the
            // image can be tapped again.
            cancelButton.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel hides the progress bar and re-enables the image view.
                    alertDialogBuilder.dismiss();
                    progressBar.setVisibility(View.GONE);
                    galleryImageView.setEnabled(true);
                }

            });

            continueButton.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogBuilder.dismiss();
                    // Continue accepts the low resolution and selects the image anyway.
                    dialogsuccessAddImage();
                }
            });
            alertDialogBuilder.show();
            // Outside taps and back are blocked, so only the two buttons close the dialog and
            // clear the busy state.
            alertDialogBuilder.setCanceledOnTouchOutside(false);
            alertDialogBuilder.setCancelable(false);
        }

        @Override
        public void onClick(View view) {
            // A visible progress bar means an add is still pending, so taps are ignored until it
            // finishes or is cancelled.
            if(progressBar.getVisibility()!= View.VISIBLE) {
                // New selections are allowed while fewer than 20 images are chosen; the image is
                // disabled and the progress bar shown until the flow ends.
                if (!instagramItemArrayList.get(getAdapterPosition()).isSelected() && PhotoPrintActivity.imageCount < 20) {
                    progressBar.setVisibility(View.VISIBLE);
                    galleryImageView.setEnabled(false);
                    // At exactly 5 selected the price notice comes first, then the same
                    // low-resolution check as the else branch.
                    if (PhotoPrintActivity.imageCount == 5) {
                        showAlertBox(view);
                    } else {
                        if(instagramItemArrayList.get(getAdapterPosition()).isIslowResolution())
                        {
                            createLowResImageDialogue();
                        }
                        else
                        {
                            dialogsuccessAddImage();
                        }
                    }
                } else if (!instagramItemArrayList.get(getAdapterPosition()).isSelected() && PhotoPrintActivity.imageCount >= 20) {
                    // At the 20-image limit a tap on an unselected image only shows the limit
                    // message.
                    Toast.makeText(this.view.getContext(), this.view.getContext().getResources().getString(R.string.images_add_limit), Toast.LENGTH_SHORT).show();
                    galleryImageView.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                } else {
                    // A tap on a selected image removes it, whatever the count.
                    removeImageFromList();
                }
            }

        }
    }
}
