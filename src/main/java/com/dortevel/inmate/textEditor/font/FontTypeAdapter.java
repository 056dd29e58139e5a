/*
 * Shows font names in a list, drawing each row in one of four bundled typefaces picked by row
 * position and highlighting the selected row. The list starts empty until setFontTypefaceArrayList
 * replaces it. A tap records the new selection, tells the ItemClickListener and rebinds every row,
 * so only the tapped row keeps the primary colour. Each position has its own view type, so a
 * holder is only reused for its own position.
 */
package com.dortevel.inmate.textEditor.font;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.FontTypeface;

import java.util.ArrayList;

public class FontTypeAdapter extends RecyclerView.Adapter<FontTypeAdapter.ViewHolder> {

    private ArrayList<FontTypeface> fontTypefaceArrayList;
    private ItemClickListener itemClickListener;
    /**
     * Index of the row drawn in colorPrimary; it comes from the constructor and then from taps.
     */
    private int selectedPosition = 0;

    public FontTypeAdapter(ItemClickListener itemClickListener, int fontPositon) {
        this.itemClickListener = itemClickListener;
        selectedPosition = fontPositon;
        fontTypefaceArrayList = new ArrayList<>();
    }

    @androidx.annotation.NonNull
    @Override
    public ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fontfamily_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ViewHolder holder, int position) {

        Context context = holder.itemView.getContext();
        FontTypeface fontTypeface = fontTypefaceArrayList.get(position);
        holder.mFontFamilyTextview.setText(fontTypeface.getFontName());

        // The typeface follows the row position, not the FontTypeface: rows 0 to 3 get the four
        // bundled fonts and any later row keeps the layout's default. Row 3 also hides its
        // divider.
        switch (position) {

            case 0: {
                holder.mFontFamilyTextview.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_font));
                break;
            }
            case 1: {
                holder.mFontFamilyTextview.setTypeface(ResourcesCompat.getFont(context, R.font.comic_sans_ms_font));
                break;
            }
            case 2: {
                holder.mFontFamilyTextview.setTypeface(ResourcesCompat.getFont(context, R.font.raleway_font));
                break;
            }
            case 3: {
                holder.mFontFamilyTextview.setTypeface(ResourcesCompat.getFont(context, R.font.snell_roundhand_font));
                holder.mDivider.setVisibility(View.GONE);
                break;
            }

        }
        // Both branches set a colour so that a row's highlight is undone when the selection moves.
        // With selection 0 and a tap on row 2, the rebind draws row 0 black and row 2 in
        // colorPrimary.
        if (selectedPosition == position) {
            setSelectedFontTextColor(context, holder.mFontFamilyTextview);
        } else {
            unSelectedFontTextColor(context, holder.mFontFamilyTextview);
        }

    }

    @Override
    public int getItemCount() {
        return fontTypefaceArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mFontFamilyTextview;
        View mDivider;

        public ViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            mFontFamilyTextview = itemView.findViewById(R.id.fontfamilytextview);
            mDivider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) during layout changes. Such taps are
            // ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // selectedPosition is updated before notifyDataSetChanged so that rebinding every row
            // moves the highlight to the tapped row.
            selectedPosition = position;
            itemClickListener.fontItemClickListener(position);
            notifyDataSetChanged();
        }
    }

    public interface ItemClickListener {
        void fontItemClickListener(int position);
    }

    private void setSelectedFontTextColor(Context context, TextView mFontNameTextview) {
        mFontNameTextview.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    private void unSelectedFontTextColor(Context context, TextView mFontNameTextview) {
        mFontNameTextview.setTextColor(ContextCompat.getColor(context, android.R.color.black));
    }

    public void setFontTypefaceArrayList(ArrayList<FontTypeface> typefaceArrayList) {
        // The reference is kept as given, so the adapter and the fragment's typefaceArrayList
        // index the same list.
        this.fontTypefaceArrayList = typefaceArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type keeps the divider hidden on row 3 from carrying
        // over to a holder shown at another row.
        return position;
    }

}
