/*
 * Opens the FAQ screen from the drawer and checks the first question loaded from the server. One
 * tap expands it to show its answer, and the next tap collapses it.
 */
package com.dortevel.inmate.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.cart.ShopHost;

import org.junit.Test;

public class FAQTest extends ShopHost {

    /** The questions from the server; a tapped question opens to its answer and closes again. */
    @Test
    public void questionsOpenToTheirAnswers() {
        FAQActivity faq = fromDrawer(R.id.ic_faq, FAQActivity.class);
        RecyclerView questions = faq.findViewById(R.id.faq_recycler_view);
        // The adapter is set only once the server's questions arrive, so its presence is what the
        // test waits for.
        waitFor("the questions", () -> questions.getAdapter() != null);
        assertEquals("What can I send?", rowText(questions, 0, R.id.faq_question_label));
        // The answer view is taken once and checked after each tap, so the same row view toggles
        // in place.
        View answer = row(questions, 0).itemView.findViewById(R.id.faq_answer_text_view);
        assertFalse(answer.isShown());
        tapRow(questions, 0, R.id.faq_container);
        assertTrue(answer.isShown());
        assertEquals("Postcards, letters with pictures, picture cards, photo prints, books and magazines.",
                rowText(questions, 0, R.id.faq_answer_text_view));
        tapRow(questions, 0, R.id.faq_container);
        assertFalse(answer.isShown());
    }
}
