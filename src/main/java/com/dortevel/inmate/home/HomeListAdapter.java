/*
 * Builds the home list as a fixed set of seven rows once data is announced: an offer banner pager,
 * four product cards, a recommended books strip and an offer strip. getItemViewType picks the row
 * kind from the position, and onCreateViewHolder inflates the matching holder. The adapter holds
 * none of the fetched data; each holder hands its inner views to a HomeComponentListener, which
 * attaches the pager and list adapters and handles taps. Card rows show fixed images and texts
 * with prices read from Prefs, and get margins that set them out as pairs in the two-column grid.
 */
package com.dortevel.inmate.home;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.HomeData;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.widget.BannerViewPager;
import com.dortevel.inmate.widget.CircleIndicator;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = HomeListAdapter.class.getSimpleName();
    private final int BANNER_VIEW_TYPE = 0;
    private final int CARD_VIEW_TYPE = 1;
    private final int RECOMMENDED_BOOK_VIEW_TYPE = 2;
    /**
     * Receives every row's setup and tap callbacks; it is supplied once, through the constructor.
     */
    private HomeComponentListener homeComponentListener;
    /**
     * Stays zero until homeListFetched runs, so the list shows nothing before data arrives.
     */
    private int listSize = 0;
    private HomeData homeData;


    public HomeListAdapter(HomeComponentListener homeComponentListener) {
        this.homeComponentListener = homeComponentListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        View view;
        // Any view type other than the three constants, in practice the 6 that getItemViewType
        // returns for the last row, builds the offer list row.
        if (viewType == BANNER_VIEW_TYPE) {
            view = inflater.inflate(R.layout.home_offer_banner, parent, false);
            holder = new BannerViewHolder(view);
        } else if (viewType == CARD_VIEW_TYPE) {
            view = inflater.inflate(R.layout.home_card_type_item, parent, false);
            holder = new CardTypeViewHolder(view);
        } else if (viewType == RECOMMENDED_BOOK_VIEW_TYPE) {
            view = inflater.inflate(R.layout.home_recommended_books, parent, false);
            holder = new RecommendedBooksViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.home_offer_horizontal_list, parent, false);
            holder = new OfferListViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).setViewPager();
            // The banner, recommended and offer rows are marked full span so each fills both grid
            // columns, while card rows keep a single column. The cast assumes the list uses a
            // StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else if (holder instanceof CardTypeViewHolder)
            ((CardTypeViewHolder) holder).setImages(position);
        else if (holder instanceof RecommendedBooksViewHolder) {
            ((RecommendedBooksViewHolder) holder).setListAdapter();
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else {
            ((OfferListViewHolder) holder).setListAdapter();
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    @Override
    public int getItemCount() {
        return listSize;
    }

    public void homeListFetched() {
        // The count is fixed at seven, positions 0 to 6 as mapped in getItemViewType, and is not
        // taken from the size of any fetched list.
        listSize = 7;
        notifyDataSetChanged();
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        BannerViewPager bannerViewPager;
        CircleIndicator circleIndicator;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            bannerViewPager = itemView.findViewById(R.id.home_banner_view_pager);
            circleIndicator = itemView.findViewById(R.id.home_banner_circle_indicator);
        }

        public void setViewPager() {
            bannerViewPager.setAspectRatio(1.774f);
            // The listener builds the pager adapter from its own data and links the indicator to
            // the pager.
            homeComponentListener.setOfferBannerViewPagerAdapter(bannerViewPager, circleIndicator);
        }
    }

    /**
     * Changes the given margin params in place and returns the same object: dimension_10 on the
     * left, dimension_5 on the right and on top, each truncated from the float pixel value that
     * getDimension returns. setRightCardLayoutParams mirrors the left and right margins.
     */
    private ViewGroup.LayoutParams setLeftCardLayoutParams(ViewGroup.MarginLayoutParams layoutParams, Context context) {
        Resources resources = context.getResources();
        layoutParams.leftMargin = (int) resources.getDimension(R.dimen.dimension_10);
        layoutParams.rightMargin = (int) resources.getDimension(R.dimen.dimension_5);
        layoutParams.topMargin = (int) resources.getDimension(R.dimen.dimension_5);
        return layoutParams;

    }

    private ViewGroup.LayoutParams setRightCardLayoutParams(ViewGroup.MarginLayoutParams layoutParams, Context context) {
        Resources resources = context.getResources();
        layoutParams.leftMargin = (int) resources.getDimension(R.dimen.dimension_5);
        layoutParams.rightMargin = (int) resources.getDimension(R.dimen.dimension_10);
        layoutParams.topMargin = (int) resources.getDimension(R.dimen.dimension_5);
        return layoutParams;
    }

    private class CardTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView cardTypeImageView;
        TextView cardTypeTextView;
        TextView cardPriceTextView;
        View itemView;

        public CardTypeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cardTypeImageView = itemView.findViewById(R.id.card_type_image_view);
            cardTypeTextView = itemView.findViewById(R.id.card_type_text_view);
            cardPriceTextView = itemView.findViewById(R.id.card_type_price_text_view);
            itemView.setOnClickListener(this);
        }

        public void setImages(int position) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // Odd positions 1 and 3 get the left-style margins and even positions 2 and 4 the
            // right-style ones, so the two cards in each pair mirror their spacing; other
            // positions never reach this holder.
            switch (position) {
                case 1:
                    cardTypeImageView.setImageResource(R.drawable.postcard_image);
                    cardTypeTextView.setText(cardTypeTextView.getContext().getString(R.string.post_card));
                    itemView.setLayoutParams(setLeftCardLayoutParams(layoutParams, cardTypeImageView.getContext()));
                    // Each price comes from the Prefs singleton and is formatted into the shared
                    // card_price string.
                    cardPriceTextView.setText(String.format(cardPriceTextView.getContext().getString(R.string.card_price),
                            Prefs.getInstance().getPostcardPrice()));
                    break;
                case 2:
                    cardTypeImageView.setImageResource(R.drawable.picture_card_image);
                    cardTypeTextView.setText(cardTypeTextView.getContext().getString(R.string.picture_cards));
                    itemView.setLayoutParams(setRightCardLayoutParams(layoutParams, cardTypeImageView.getContext()));
                    cardPriceTextView.setText(String.format(cardPriceTextView.getContext().getString(R.string.card_price),
                            Prefs.getInstance().getSingleSidePictureCardPrice()));
                    break;
                case 3:
                    cardTypeImageView.setImageResource(R.drawable.letter_image);
                    cardTypeTextView.setText(cardTypeTextView.getContext().getString(R.string.picture_letters));
                    itemView.setLayoutParams(setLeftCardLayoutParams(layoutParams, cardTypeImageView.getContext()));
                    cardPriceTextView.setText(String.format(cardPriceTextView.getContext().getString(R.string.card_price),
                            Prefs.getInstance().getPictureLetterColorBasePrice()));
                    break;
                case 4:
                    cardTypeImageView.setImageResource(R.drawable.photo_print_image);
                    cardTypeTextView.setText(cardTypeTextView.getContext().getString(R.string.high_quality_print));
                    itemView.setLayoutParams(setRightCardLayoutParams(layoutParams, cardTypeImageView.getContext()));
                    cardPriceTextView.setText(String.format(cardPriceTextView.getContext().getString(R.string.card_price),
                            Prefs.getInstance().getPhotoPrintPrice()));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Reports the card's current adapter position, 1 to 4, which the listener maps to a
            // screen; if the holder has no position, -1 is passed on.
            homeComponentListener.onCardClickListener(getAdapterPosition());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Worked example: 0 gives the banner, 1 to 4 give cards, 5 gives the recommended row, and
        // 6 falls through to return 6 itself, which matches no constant, so onCreateViewHolder
        // builds an offer row.
        if (position == 0)
            return BANNER_VIEW_TYPE;
        else if (position >= 1 && position <= 4) {
            return CARD_VIEW_TYPE;
        } else if (position == 5) {
            return RECOMMENDED_BOOK_VIEW_TYPE;
        } else return position;

    }

    private class RecommendedBooksViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recommendedBookList;
        TextView viewAllBooks;


        public RecommendedBooksViewHolder(@NonNull View itemView) {
            super(itemView);
            recommendedBookList = itemView.findViewById(R.id.recommended_books_recycler_view);
            viewAllBooks = itemView.findViewById(R.id.view_all_button);
            // The view-all button only forwards the tap to the listener.
            viewAllBooks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeComponentListener.onViewAllBooksCalled();
                }
            });
        }

        public void setListAdapter() {
            homeComponentListener.setRecommendedHorizontalList(recommendedBookList);
        }
    }

    private class OfferListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView offerList;

        public OfferListViewHolder(@NonNull View itemView) {
            super(itemView);
            offerList = itemView.findViewById(R.id.offer_list_recycler_view);
        }

        public void setListAdapter() {
            homeComponentListener.setOfferHorizontalList(offerList);
        }
    }

    /**
     * Implemented by HomeFragment: the three set methods receive an inner view to fill from the
     * fetched data, and the two remaining methods report a tap on a card position or on the
     * view-all button.
     */
    public interface HomeComponentListener {
        void setOfferBannerViewPagerAdapter(ViewPager viewPager, CircleIndicator circleIndicator);

        void setRecommendedHorizontalList(RecyclerView recyclerView);

        void setOfferHorizontalList(RecyclerView recyclerView);

        void onCardClickListener(int position);

        void onViewAllBooksCalled();
    }
}
