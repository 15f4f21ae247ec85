/*
 * Reads the image URL list once from the intent and gives it to an ImageImpressionAdapter in a
 * ViewPager with a dot indicator. The only way on is Skip, which sets a stored flag and replaces
 * this screen with Home.
 */
package th.or.galrilix.royaljitarsa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import th.or.galrilix.royaljitarsa.adapter.ImageImpressionAdapter;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

/**
 * The impression images (extra "imageList") as a full-screen pager with its indicator. Skip goes on
 * to Home and remembers that the intro was skipped.
 */
public class ImageImpression extends AppCompatActivity {

    private ViewPager viewPager;
    private CircleIndicator indicator;
    private View txtSkip;

    private ArrayList<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_impression);

        initValue();
        initUI();
        setUI();
        setListener();
    }

    private void initValue() {
        imageList = getIntent().getStringArrayListExtra("imageList");
        // A missing extra becomes an empty list, so the adapter gets a non-null list and shows no
        // pages.
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
    }

    private void initUI() {
        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.indicator);
        txtSkip = findViewById(R.id.txtSkip);
        // This layout's download button is hidden; here the screen offers only Skip.
        findViewById(R.id.btnDownload).setVisibility(View.GONE);
    }

    private void setUI() {
        viewPager.setAdapter(new ImageImpressionAdapter(this, imageList));
        // Bound after the adapter is set, so the indicator can take its dot count from the pager's
        // pages.
        indicator.setViewPager(viewPager);
    }

    private void setListener() {
        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreference.getInstance(getApplicationContext()).setSkipHowToPlay(true);
                startActivity(new Intent(ImageImpression.this, Home.class));
                // Finishing removes this screen from the stack, so Back from Home does not return
                // to it.
                finish();
            }
        });
    }
}
