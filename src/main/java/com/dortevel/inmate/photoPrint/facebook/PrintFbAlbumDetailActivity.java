/*
 * Hosts either the list of albums or the photos of a single album, chosen by the "isViewMore" flag
 * inside the "albumData" bundle of the intent extras. The aspect ratio from that bundle is passed
 * on to the chosen fragment. The toolbar is public so PhotoListFragment can set the album name as
 * its title. Both the navigation button and any menu item go back.
 */
package com.dortevel.inmate.photoPrint.facebook;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.facebookImages.album.AlbumListFragment;
import com.dortevel.inmate.photoPrint.ImageClickCountListner;
import com.dortevel.inmate.util.Constant;

public class PrintFbAlbumDetailActivity extends AppCompatActivity implements Constant {

    /**
     * Public so the hosted PhotoListFragment can set its title.
     */
    public Toolbar toolbar;
    private Bundle bundle;
    private boolean isViewMore;
    private AspectRatio aspectRatio;
    private final String ASPECT_RATIO = "aspect_ratio";
    private ImageClickCountListner listner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);

        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.crop_menu);

        bundle = getIntent().getExtras();
        // Requires intent extras holding an "albumData" bundle; without them these calls throw.
        isViewMore = bundle.getBundle("albumData").getBoolean("isViewMore");
        aspectRatio = bundle.getBundle("albumData").getParcelable(ASPECT_RATIO);


        // Only on first creation; after a restore the fragment manager brings back the existing
        // fragment, which a replace would swap for a fresh one.
        if (savedInstanceState == null) {
            if (isViewMore) {
                toolbar.setTitle(R.string.albums);

                AlbumListFragment fragment = new AlbumListFragment();
                // This local bundle hides the field inside this branch and carries only the aspect
                // ratio.
                Bundle bundle = new Bundle();
                bundle.putParcelable(ASPECT_RATIO, aspectRatio);

                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();

            } else {
                PhotoListFragment photoListFragment = new PhotoListFragment();
                // Here bundle is the field, so the fragment gets the whole "albumData" bundle,
                // including the "album_name" and "aspect_ratio" it reads.
                photoListFragment.setArguments(bundle.getBundle("albumData"));
                getSupportFragmentManager().beginTransaction().replace(R.id.container, photoListFragment).commitAllowingStateLoss();
            }
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is reset before going back when the first fragment in the manager is
                // the album list.
                if (getSupportFragmentManager().getFragments().get(0) instanceof AlbumListFragment) {
                    toolbar.setTitle(R.string.albums);
                }
                onBackPressed();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onBackPressed();
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }
}
