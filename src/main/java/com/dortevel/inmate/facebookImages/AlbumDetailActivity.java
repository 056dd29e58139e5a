/*
 * Shows either the full album list or one album's photos in R.id.container, chosen by the
 * "isViewMore" flag inside the "albumData" bundle extra. The aspect ratio from that bundle is
 * passed on to whichever fragment is shown. The toolbar's navigation button acts as back, and
 * restores the albums title when the album list is the bottom fragment.
 */
package com.dortevel.inmate.facebookImages;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.facebookImages.album.AlbumListFragment;
import com.dortevel.inmate.facebookImages.photoImages.PhotoListFragment;
import com.dortevel.inmate.util.Constant;

public class AlbumDetailActivity extends AppCompatActivity implements Constant {
    public Toolbar toolbar;
    private Bundle bundle;
    private boolean isViewMore;
    private AspectRatio aspectRatio;
    private final String ASPECT_RATIO = "aspect_ratio";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        toolbar = findViewById(R.id.toolbar);
        bundle = getIntent().getExtras();
        // Both the intent extras and the "albumData" bundle are required; if either is absent,
        // this line throws a NullPointerException.
        isViewMore = bundle.getBundle("albumData").getBoolean("isViewMore");
        aspectRatio = bundle.getBundle("albumData").getParcelable(ASPECT_RATIO);

        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment it already holds, and a second replace would discard that restored state.
        if (savedInstanceState == null) {
            if (isViewMore) {
                toolbar.setTitle(R.string.albums);
                AlbumListFragment albumListFragment = new AlbumListFragment();
                // This local bundle shadows the field. The album list receives only the aspect
                // ratio, not the whole albumData.
                Bundle bundle = new Bundle();
                bundle.putParcelable(ASPECT_RATIO, aspectRatio);
                albumListFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(
                                R.id.container,
                                albumListFragment)
                        .commitAllowingStateLoss();
            } else {
                PhotoListFragment photoListFragment = new PhotoListFragment();
                // The photo list gets the caller's albumData bundle as its arguments, so the keys
                // set there ("albumId", "count", "album_name", "position", aspect ratio) reach it
                // unchanged.
                photoListFragment.setArguments(bundle.getBundle("albumData"));
                getSupportFragmentManager().
                        beginTransaction().
                        replace(R.id.container, photoListFragment).
                        commitAllowingStateLoss();
            }
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When AlbumListFragment has added a PhotoListFragment on top, index 0 is still
                // the album list, so the title is reset before the back press pops the photos.
                // This assumes at least one fragment is attached.
                if (getSupportFragmentManager().getFragments().get(0) instanceof AlbumListFragment) {
                    toolbar.setTitle(R.string.albums);
                }
                onBackPressed();
            }
        });
    }

}
