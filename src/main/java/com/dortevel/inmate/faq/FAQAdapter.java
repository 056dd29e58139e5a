/*
 * Binds FAQ items to rows that expand and collapse when tapped. Each item's isShouldExpand flag
 * holds the row state: true means the answer is hidden and the next tap shows it. A tap toggles
 * the answer's visibility, the question and icon colours and the icon, flips the flag, and
 * animates the row's bounds change. Because the state lives in the FAQ objects, onBindViewHolder
 * can restore answer visibility when a row is bound again.
 */
package com.dortevel.inmate.faq;

import android.content.Context;
import android.graphics.Color;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.FAQ;

import java.util.ArrayList;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.ViewHolder> {

    private Context context;
    private ArrayList<FAQ> faqArrayList;
    private int currentPosition;

    // data is passed into the constructor
    public FAQAdapter(Context context, ArrayList<FAQ> faqArrayList) {
        this.context = context;
        this.faqArrayList = faqArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.faq_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Texts are set only when the list is non-empty. Answer visibility is then taken from the
        // item's flag, with true meaning hidden.
        if (faqArrayList != null && faqArrayList.size() > 0) {
            holder.questionTextView.setText(faqArrayList.get(position).getQuestion());
            holder.answerTextView.setText(faqArrayList.get(position).getAnswer());
        }

        if (faqArrayList.get(position).isShouldExpand()) {
            holder.answerTextView.setVisibility(View.GONE);
        }
        else {
            holder.answerTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return faqArrayList.size();
    }

    /**
     * Returning the position gives every row its own view type. RecyclerView pools holders by
     * type, so a holder is only reused for the same position, and the colours and icon set in
     * onClick stay with that row.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    // view holder class, which loads each item of recycler view
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ConstraintLayout container;
        ImageView expandCollapseButton;
        TextView questionTextView, answerTextView;
        int containerMaxHeight = 0;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.faq_container);
            expandCollapseButton = itemView.findViewById(R.id.faq_expand_description_icon);
            questionTextView = itemView.findViewById(R.id.faq_question_label);
            answerTextView = itemView.findViewById(R.id.faq_answer_text_view);

            container.setOnClickListener(this);
        }

        /**
         * Reads the flag at the holder's current adapter position. For example, an item with the
         * flag true becomes expanded, with its answer visible, primary-colour text and the remove
         * icon, and its flag becomes false; the next tap reverses all of this.
         */
        @Override
        public void onClick(View view) {
            final int currentPosition = getAdapterPosition();
            boolean shouldExpand = faqArrayList.get(currentPosition).isShouldExpand();
            final ChangeBounds transition = new ChangeBounds();
            transition.setDuration(125);

            if (shouldExpand) {
                answerTextView.setVisibility(View.VISIBLE);
                questionTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                expandCollapseButton.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
                expandCollapseButton.setImageResource(R.drawable.ic_remove);
                faqArrayList.get(currentPosition).setShouldExpand(false);
            }
            else {
                answerTextView.setVisibility(View.GONE);
                questionTextView.setTextColor(Color.BLACK);
                expandCollapseButton.setColorFilter(Color.BLACK);
                expandCollapseButton.setImageResource(R.drawable.ic_add);
                faqArrayList.get(currentPosition).setShouldExpand(true);
            }

            // The 125 ms ChangeBounds animates the container's size change on the next layout.
            // setActivated receives the value read before the toggle, so the container is
            // activated exactly when it has just been expanded.
            TransitionManager.beginDelayedTransition(container, transition);
            container.setActivated(shouldExpand);
        }
    }
}
