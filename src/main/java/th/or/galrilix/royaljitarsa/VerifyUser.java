/*
 * Acts as the VerifyUserView of its presenter. Save shows the progress bar and sends the two
 * numbers, and the presenter answers through onSuccess or onError, both of which hide the bar. On
 * status 200 the five fields, read again at that moment, go as extras to JitarsaData and this
 * screen closes.
 */
package th.or.galrilix.royaljitarsa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import th.or.galrilix.royaljitarsa.retrofit2.interfaceviews.VerifyUserView;
import th.or.galrilix.royaljitarsa.retrofit2.presenter.VerifyUserPresenter;
import th.or.galrilix.royaljitarsa.retrofit2.request.VerifyUserRequest;
import th.or.galrilix.royaljitarsa.retrofit2.response.VerifyUserResponse;
import th.or.galrilix.royaljitarsa.utils.Utils;

/**
 * First registration step. The identity card and laser code are checked with the server, then the
 * five identity fields go on to JitarsaData.
 */
public class VerifyUser extends AppCompatActivity implements VerifyUserView {
    private String TAG = VerifyUser.class.getSimpleName();

    private ProgressBar progressBar;
    private EditText inputCitizenID, inputLaserCode, inputFirstname, inputLastname, inputBirthDate;
    private TextView btnSave, btnCancel;

    private VerifyUserPresenter verifyUserPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_user);

        initValue();
        initUI();
        setListener();
    }

    private void initValue() {
        // The presenter keeps this activity as its view, so its callbacks land on this instance.
        verifyUserPresenter = new VerifyUserPresenter(this);
    }

    private void initUI() {
        progressBar = findViewById(R.id.progressBar);
        inputCitizenID = findViewById(R.id.inputCitizenID);
        inputLaserCode = findViewById(R.id.inputLaserCode);
        inputFirstname = findViewById(R.id.inputFirstname);
        inputLastname = findViewById(R.id.inputLastname);
        inputBirthDate = findViewById(R.id.inputBirthDate);
        btnSave = findViewById(R.id.btnSave);
        btnCancel = findViewById(R.id.btnCancel);
    }

    private void setListener() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // Only the identity card and laser code are sent; the name and birth date are not
                // checked at this step.
                verifyUserPresenter.verify_user(new VerifyUserRequest(inputCitizenID.getText().toString(),
                        inputLaserCode.getText().toString()));
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess(VerifyUserResponse mVerifyUserResponse) {
        progressBar.setVisibility(View.GONE);
        // A null response or any status other than 200 is treated as an error, passing along the
        // server's message when there is one.
        if (mVerifyUserResponse == null || mVerifyUserResponse.getStatus() != 200) {
            onError(mVerifyUserResponse == null ? null : mVerifyUserResponse.getMessage());
            return;
        }

        Intent intent = new Intent(VerifyUser.this, JitarsaData.class);
        // The fields are read when the answer arrives, so text changed while the request was
        // running is what gets passed on.
        intent.putExtra("identificationID", inputCitizenID.getText().toString());
        intent.putExtra("laserCode", inputLaserCode.getText().toString());
        intent.putExtra("firstname", inputFirstname.getText().toString());
        intent.putExtra("lastname", inputLastname.getText().toString());
        intent.putExtra("birthdate", inputBirthDate.getText().toString());
        startActivity(intent);
        // Finishing here means Back from JitarsaData skips this form.
        finish();
    }

    @Override
    public void onError(String err) {
        progressBar.setVisibility(View.GONE);
        // A null message falls back to this screen's own error text.
        Utils.showAlertMessage(VerifyUser.this, err == null ? getString(R.string.verify_user_alert_error) : err, null);
    }
}
