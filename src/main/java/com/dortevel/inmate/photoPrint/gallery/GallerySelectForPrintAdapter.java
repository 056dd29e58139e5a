/*
 * Shows a grid of gallery images that the user taps to pick for printing, keeping picks in a list
 * shared with the caller and a running count in PhotoPrintActivity.imageCount. Items arrive
 * through addInList and are drawn by onBindViewHolder, which marks items whose image id is already
 * in the picked list and flags images whose pixel size is too small. A tap goes through
 * ViewHolder.onClick, which may show a price notice at a count of 5 or a low-resolution notice
 * before dialogsuccessAddImage adds the item, while tapping a picked item removes it. The progress
 * bar acts as a busy flag: taps are ignored while it is visible, and the add, remove, limit and
 * cancel paths hide it again.
 */
package com.dortevel.inmate.photoPrint.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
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
import com.dortevel.inmate.widget.DynamicHeightImageView;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class GallerySelectForPrintAdapter extends RecyclerView.Adapter<GallerySelectForPrintAdapter.ViewHolder> {
    private Activity activity;
    private Cursor mCursor;
    /**
     * Items shown in the grid, appended by addInList; onBindViewHolder may swap an entry for the
     * matching object from the picked list.
     */
    private ArrayList<PhotoPrintSelectedImagesList> printSelectedImagesListsItems=new ArrayList<>();
    private ImageClickCountListner imageClickCountListner;
    private boolean isCheckedShow=false;
    /**
     * Shared by every holder; a new dialog is built unless this one is still showing.
     */
    private  AlertDialog alertDialogBuilder;
    /**
     * Picked list handed in by the caller; new picks go to index 0 and removals are by object.
     */
    private ArrayList<PhotoPrintSelectedImagesList> printSelectedImagesLists;
    public boolean isShowFirstTime = Boolean.FALSE;
    ProgressBar progressBar;

    public GallerySelectForPrintAdapter(Activity activity, ArrayList<PhotoPrintSelectedImagesList> printSelectedImagesLists, ImageClickCountListner imageClickCountListner,ProgressBar progressBar) {
        this.activity = activity;
        this.imageClickCountListner = imageClickCountListner;
        this.printSelectedImagesLists=printSelectedImagesLists;
        this.progressBar=progressBar;
    }

    /**
     * Each holder handles its own tile's tap and dialogs, finding its item through
     * getAdapterPosition at the time of the call.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        DynamicHeightImageView galleryImageView;
        CheckBox imageChecked;
        View view;
        ImageView imageWarningView;
        View imageWarningGradientView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            galleryImageView = itemView.findViewById(R.id.gallery_item);
            imageChecked = itemView.findViewById(R.id.image_checked);

            view = itemView.findViewById(R.id.image_gradient_view);
            imageWarningGradientView = itemView.findViewById(R.id.image_warning_gradient_view);
            imageWarningView = itemView.findViewById(R.id.image_warning_view);
            // The checkbox loses its button drawable and starts hidden; a selected tile shows it
            // with the check drawable as its background.
            imageChecked.setVisibility(View.GONE);
            imageChecked.setButtonDrawable(null);
            galleryImageView.setAspectRatio(1);
            galleryImageView.setOnClickListener(this);

        }

         /**
          * Marks the item selected, shows the check overlay, inserts the item at the front of the
          * picked list, then raises the shared count and passes it to the listener.
          */
         void dialogsuccessAddImage(){
             Log.d("Count Add", String.valueOf(PhotoPrintActivity.imageCount));
             // getAdapterPosition returns -1 when the holder has no current position, and in that
             // case nothing is added.
             if (getAdapterPosition() >= 0) {
                 if (printSelectedImagesListsItems.get(getAdapterPosition()).isIslowResolution()) {
                     // A picked image hides its low-resolution warning; removeImageFromList shows
                     // it again.
                     imageWarningView.setVisibility(View.GONE);
                     imageWarningGradientView.setVisibility(View.GONE);
                 }

                 printSelectedImagesListsItems.get(getAdapterPosition()).setSource(0);
                 printSelectedImagesListsItems.get(getAdapterPosition()).setSelected(true);
                 imageChecked.setVisibility(View.VISIBLE);
                 imageChecked.setBackgroundResource(R.drawable.ic_check);
                 view.setVisibility(View.VISIBLE);
                 printSelectedImagesLists.add(0,printSelectedImagesListsItems.get(getAdapterPosition()));
                 PhotoPrintActivity.imageCount++;
                 imageClickCountListner.imageCountDataToActivity(PhotoPrintActivity.imageCount);
                 progressBar.setVisibility(View.GONE);
             }
        }

        /**
         * Undoes dialogsuccessAddImage: clears the selection and overlays, drops the item from the
         * picked list and lowers the count.
         */
        void removeImageFromList(){
            progressBar.setVisibility(View.GONE);
            Log.d("Count Remove", String.valueOf(PhotoPrintActivity.imageCount));
            if (printSelectedImagesListsItems.get(getAdapterPosition()).isIslowResolution()) {
                imageWarningView.setVisibility(View.VISIBLE);
                imageWarningGradientView.setVisibility(View.VISIBLE);
            }

            printSelectedImagesListsItems.get(getAdapterPosition()).setSelected(false);
            imageChecked.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            // This remove matches the instance that onBindViewHolder copied from the picked list,
            // so the object in the picked list is the one removed.
            printSelectedImagesLists.remove(printSelectedImagesListsItems.get(getAdapterPosition()));
            PhotoPrintActivity.imageCount--;
            imageClickCountListner.imageCountDataToActivity(PhotoPrintActivity.imageCount);

        }
        /**
         * Shown when the sixth image is being added. For example, at a count of 5 a tap on an
         * unpicked tile opens this notice, and Ok continues to the low-resolution check or the
         * add, ending at a count of 6. The dialog cannot be cancelled, so Ok is the only way out.
         */
        private void showAlertBox(View v){
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setMessage("$"+ Prefs.getInstance().getPhotoPrintPerPagePrice()+" will be charged for every new image after 5th image.")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (printSelectedImagesListsItems.get(getAdapterPosition()).isIslowResolution()) {
                                createLowResImageDialogue();
                            } else {
                               dialogsuccessAddImage();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        /**
         * Asks before adding a low-resolution image: Continue adds it and Cancel or the back key
         * only hides the progress bar. A fresh content view is inflated on every call even when
         * the dialog object is reused.
         */
        private void createLowResImageDialogue() {
            if (alertDialogBuilder == null || !alertDialogBuilder.isShowing()) {
                alertDialogBuilder = new AlertDialog.Builder(galleryImageView.getContext()).create();
            }
            View alertDialogView = LayoutInflater.from(galleryImageView.getContext()).inflate(R.layout.image_resolution_dialog, null);
            TextView cancelButton = alertDialogView.findViewById(R.id.cancel_button);
            TextView continueButton = alertDialogView.findViewById(R.id.continue_button);

            alertDialogBuilder.setView(alertDialogView);
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            // Looking up a view's own id on itself returns that same view, so this sets the
            // listener on cancelButton.
            cancelButton.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogBuilder.dismiss();
                    progressBar.setVisibility(View.GONE);
                }
            });

            continueButton.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The add runs before the dismiss, so the count is already updated when the
                  // dialog closes.
                  dialogsuccessAddImage();
                    alertDialogBuilder.dismiss();
                }
            });

            alertDialogBuilder.show();
            // Called after show; touches outside do nothing, but the back key still cancels and
            // reaches the cancel listener above.
            alertDialogBuilder.setCanceledOnTouchOutside(false);
        }
        /**
         * Cases: an unpicked tile with a count under 20 starts an add, routed through the price
         * notice at exactly 5; an unpicked tile at 20 or more shows the limit toast; a picked tile
         * is always removed, so at 20 it drops back to 19.
         */
        @Override
        public void onClick(View view) {
            if(progressBar.getVisibility()!=View.VISIBLE){
                if (!printSelectedImagesListsItems.get(getAdapterPosition()).isSelected() && (PhotoPrintActivity.imageCount < 20)) {
                    progressBar.setVisibility(View.VISIBLE);
                    if(PhotoPrintActivity.imageCount==5){
                       showAlertBox(view);
                        }else {
                        if (printSelectedImagesListsItems.get(getAdapterPosition()).isIslowResolution()) {
                            createLowResImageDialogue();
                        } else {
                            dialogsuccessAddImage();
                        }
                    }
                } else {
                    if (!printSelectedImagesListsItems.get(getAdapterPosition()).isSelected() && (PhotoPrintActivity.imageCount >= 20)) {
                        Log.d("Count Message", String.valueOf(PhotoPrintActivity.imageCount));
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(this.view.getContext(), this.view.getContext().getResources().getString(R.string.images_add_limit), Toast.LENGTH_SHORT).show();
                    } else {
                        removeImageFromList();
                    }
                }
            }
        }
    }

    /**
     * Holders are kept out of recycling, and with getItemViewType returning the position each tile
     * keeps its own holder.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_print_gallery_list_image_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.setIsRecyclable(false);
        return holder;
    }

    /**
     * Queries the DATA column for the uri and returns the first row's value; the cursor is closed
     * in finally even when the lookup throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            String result = null;
                if (context != null) {
                    cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                }
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * All overlays are hidden first, so a repeat bind of the same holder, such as after
     * notifyDataSetChanged, starts clean and only the checks below turn them back on.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.view.setVisibility(View.GONE);
        viewHolder.imageWarningView.setVisibility(View.GONE);
        viewHolder.imageWarningGradientView.setVisibility(View.GONE);
        viewHolder.imageChecked.setVisibility(View.GONE);
        if( position < printSelectedImagesListsItems.size()) {
            GlideApp.with(viewHolder.galleryImageView.getContext().getApplicationContext())
                    .load(printSelectedImagesListsItems.get(position).getImageUrl())
                    .thumbnail(0.5f)
                    .into(viewHolder.galleryImageView);

             // Reset on each bind so that only the first picked entry with a matching id replaces
             // the displayed item; later matches only set the overlays.
             isCheckedShow = false;
            if (printSelectedImagesLists != null && printSelectedImagesLists.size() > 0) {
                for (int i = 0; i < printSelectedImagesLists.size(); i++) {
                    if (printSelectedImagesListsItems.get(position).getImageId().equals(printSelectedImagesLists.get(i).getImageId())) {
                        viewHolder.imageWarningView.setVisibility(View.GONE);
                        viewHolder.imageWarningGradientView.setVisibility(View.GONE);
                        viewHolder.imageChecked.setVisibility(View.VISIBLE);
                        viewHolder.imageChecked.setBackgroundResource(R.drawable.ic_check);
                        viewHolder.view.setVisibility(View.VISIBLE);
                        if (printSelectedImagesListsItems.size() > 0) {
                            if (!isCheckedShow) {
                                printSelectedImagesListsItems.set(position, printSelectedImagesLists.get(i));

                            }
                            isCheckedShow = true;

                        }
                    }
                }
            }
            // The warning appears only for items that are flagged low resolution and not picked.
            if (printSelectedImagesListsItems.get(position).isIslowResolution()) {
                if (!printSelectedImagesListsItems.get(position).isSelected()) {
                    viewHolder.imageWarningView.setVisibility(View.VISIBLE);
                    viewHolder.imageWarningGradientView.setVisibility(View.VISIBLE);
                }
            }
        }
        // Only items not yet flagged are measured; once a load flags an item, later binds skip the
        // bitmap load.
        if (!printSelectedImagesListsItems.get(position).isIslowResolution()) {
            try {
                GlideApp.with(viewHolder.galleryImageView.getContext().getApplicationContext()).asBitmap().load(printSelectedImagesListsItems.get(position).getImageUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        if (bitmap != null) {
                            int height = bitmap.getHeight();
                            int width = bitmap.getWidth();
                            // Each side is divided by 300 with integer division and the quotients
                            // are multiplied. For example, 1800x1200 gives 6*4=24 and passes,
                            // while 1799x1200 gives 5*4=20 and is flagged.
                            int i = 300;
                            int finalheigh =height/i;

                            int finalwidth=  width/i;
                            int finalInch = finalheigh*finalwidth;
                            if (finalInch < 24) {
                                if (!printSelectedImagesListsItems.get(position).isSelected()) {
                                    viewHolder.imageWarningView.setVisibility(View.VISIBLE);
                                    viewHolder.imageWarningGradientView.setVisibility(View.VISIBLE);
                                    // A picked item is not flagged here, while a large enough
                                    // image always has its flag cleared.
                                    printSelectedImagesListsItems.get(position).setIslowResolution(true);
                                }
                            } else {
                                viewHolder.imageWarningView.setVisibility(View.GONE);
                                viewHolder.imageWarningGradientView.setVisibility(View.GONE);
                                printSelectedImagesListsItems.get(position).setIslowResolution(false);
                            }

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the list's size, or 0 if the list is null.
     */
    @Override
    public int getItemCount() {
        if (printSelectedImagesListsItems == null) {
            return 0;
        } else {
            return printSelectedImagesListsItems.size();
        }
    }
    /**
     * Appends to the displayed items and redraws the whole grid; the picked list is left
     * unchanged.
     */
    public void addInList(ArrayList<PhotoPrintSelectedImagesList> printSelectedImagesLists){
        this.printSelectedImagesListsItems.addAll(printSelectedImagesLists);
        notifyDataSetChanged();
    }

    /**
     * Every position gets its own view type, so RecyclerView never gives a holder made for one
     * position to another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
