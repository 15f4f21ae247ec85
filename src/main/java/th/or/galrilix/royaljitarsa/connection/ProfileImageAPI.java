/*
 * Sends the member's new profile picture as one multipart POST on a background thread. The caller
 * sets the listener, member ID, token and image list, then calls execute(). onPreExecute makes the
 * HTTP client and notifies the listener, doInBackground builds the form from the fields and
 * returns the reply text, and onPostExecute passes that text to the listener on the UI thread.
 * setImageList stores the caller's list reference, so the files it names must still exist when the
 * request body is written.
 */
package th.or.galrilix.royaljitarsa.connection;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Uploads the picked photo as the member's new profile image: member_id and token as form parts,
 * each file of the image list as a "profile_image" file part. The reply's data.profile_image is the
 * image's URL. Use a new instance per request.
 */
public class ProfileImageAPI extends AsyncTask<String, Void, String> {
    public static final MediaType IMAGE = MediaType.parse("image/*");
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_WRITE+MyConfiguration.VERSION+MyConfiguration.URL_PROFILE_IMAGE;
    private Activity activity;
    private String memberID = "";
    private String token = "";
    /**
     * Starts empty, so without setImageList the request carries only member_id and token. Passing
     * null replaces the list and makes the loop in doInBackground throw.
     */
    private ArrayList<File> imageList = new ArrayList<>();
    private OkHttpClient okHttpClient;
    private ProfileImageAPIListener mListener;

    public final void setListener(ProfileImageAPIListener listener) {
        this.mListener = listener;
    }

    /**
     * The screen that asks for the upload; the upload itself does not need it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setImageList(ArrayList<File> imageList) {
        this.imageList = imageList;
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread just before doInBackground needs it, so every execute() of a
        // fresh instance gets its own client.
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onProfileImageAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token);
        // Every file goes under the same part name, so a list of two files sends two profile_image
        // parts in list order.
        for (File file : imageList) {
            builder.addFormDataPart("profile_image", file.getName(), RequestBody.create(IMAGE, file));
        }
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(builder.build())
                .build();
        // A file that cannot be read ends in an IOException too, and the listener gets "".
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + result);
            } else {
                Log.d(TAG, "response.Fail: " + response.body().string());
            }
        } catch (IOException e) {
        }
        // The reply text on a 2xx answer; after a non-2xx reply or any IOException it is still "".
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener!=null) {
            mListener.onProfileImageAPIPostExecuteConcluded(result);
        }
    }

    public interface ProfileImageAPIListener {
        void onProfileImageAPIPreExecuteConcluded();
        void onProfileImageAPIPostExecuteConcluded(String result);
    }
}
