/*
 * Hosts the books and magazines screen by inflating a layout with a toolbar, installing that
 * toolbar as the action bar and placing the list fragment into the container view.
 */
package com.dortevel.inmate.bookandmagazines;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.RecommendedBookList;

import java.util.ArrayList;

public class BooksAndMagazinesAcitvity extends AppCompatActivity {
    private Toolbar toolbar;
    private ArrayList<RecommendedBookList> booksAndMagazinesList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books_magazines);
        toolbar = (Toolbar) findViewById(R.id.book_magazines_toolbar);
        setSupportActionBar(toolbar);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one, and replacing it again would swap in a new instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new BooksAndMagazinesFragment()).commitAllowingStateLoss();
        }
        // The toolbar's navigation icon closes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
