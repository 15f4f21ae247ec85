/*
 * Shows a message passed in the launching intent's extras and closes itself when OK is tapped,
 * returning to whatever screen is below it.
 */
package th.or.galrilix.royaljitarsa;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;

public class PostFinishPage extends AppCompatActivity {
    private static final String TAG = "PostFinishPage";

    private SukhumvitTextView txtMessage;
    private SukhumvitTextView btnOK;

    private Bundle extras;
    private String title = "";
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.post_finish_page);

        // initValue must run before setUI, which displays the message it reads; initUI must run
        // before setUI and setListener, which use the views.
        initValue();
        initUI();
        setUI();
        setListener();
    }

    private void initValue() {
        // The launching intent must carry extras, since getExtras is used without a check.
        extras = getIntent().getExtras();
        title = extras.getString("title");
        message = extras.getString("message");
    }

    private void initUI() {
        txtMessage = findViewById(R.id.txtMessage);
        btnOK = findViewById(R.id.btnOK);
    }

    private void setUI() {
        txtMessage.setText(message);
    }

    private void setListener() {
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so the screen below only sees that this one
                // ended.
                finish();
            }
        });
    }
}
