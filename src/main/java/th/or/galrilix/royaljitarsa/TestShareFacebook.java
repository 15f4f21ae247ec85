/*
 * Activity that, on a button tap, opens the Facebook share dialog with a link and a quote. The
 * application ID is set on the SDK before the layout is inflated, and the dialog is shown from the
 * click listener with this activity as its host.
 */
package th.or.galrilix.royaljitarsa;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class TestShareFacebook extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        setContentView(R.layout.test_share_facebook);

        final ImageView img = findViewById(R.id.imgEx);
        Button  btn = findViewById(R.id.btnShared);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("Button Clicked","Yes");
                ((BitmapDrawable) img.getDrawable()).getBitmap();

                new ShareHashtag.Builder()
                        .setHashtag("#testshared")
                        .build();
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote("image test")
                        .setContentUrl(Uri.parse("https://share.example/image"))
                        .build();

                // The shared content carries only the URL and the quote set above.
                ShareDialog.show(TestShareFacebook.this,content);



            }
        });


    }
}
