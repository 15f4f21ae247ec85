/*
 * Shows the signed-in member's avatar, name and a relative form of the topic date, then sends the
 * typed comment for that topic through CommentCreateAPI. The topic id and date come from the
 * fragment arguments in initValue, which has to run before setUI reads the date and before any
 * send uses topicID. A send shows the progress bar and passes the server's JSON to
 * callbackCommentCreateAPI. On status 200 that sets isGoToPostFinishPage and opens a one-button
 * dialog whose OK triggers the activity's back action. If the fragment resumes after that, the
 * flag makes onResume pop it from the back stack.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.PostFinishPage;
import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.connection.CommentCreateAPI;
import th.or.galrilix.royaljitarsa.connection.IncorrectCommentAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.FirebaseLogTracking;
import th.or.galrilix.royaljitarsa.utils.Utils;

public class FragmentComment extends Fragment {
    private String TAG = getClass().getSimpleName();

    /**
     * Kept across onCreateView calls, so the layout is inflated and set up once per fragment
     * instance and later calls return the same view.
     */
    View rootView;

    private Utils utils;
    private AppPreference appPreference;
    private CommentCreateAPI commentCreateAPI;
    private IncorrectCommentAPI incorrectCommentAPI;

    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView txtName, txtDate, btnSendComment;
    private EditText inputComment;

    /**
     * Both are replaced by argument values in initValue; the empty defaults hold only before that
     * runs.
     */
    private String topicID = "", date = "";
    public FragmentComment fragmentComment;

    /**
     * Set only after the server accepts a comment; read in onResume.
     */
    private boolean isGoToPostFinishPage = false;

    public FragmentComment() {
        // Required empty public constructor
    }

    public static FragmentComment newInstance() {
        FragmentComment fragment = new FragmentComment();
        return fragment;
    }

    public static FragmentComment newInstance(Bundle bundle) {
        FragmentComment fragment = new FragmentComment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on first inflation, so the analytics log and the click listener are not
        // added a second time when the view is requested again.
        if(rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_comment, container, false);
            addLog();
            initValue();
            initUI(rootView);
            setUI();
            setListener();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "isGoToPostFinishPage: "+isGoToPostFinishPage);
        // Once a comment has been accepted, coming back to this fragment removes it instead of
        // showing the form again.
        if(isGoToPostFinishPage){
            Log.d(TAG, "getActivity().onBackPressed();");
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void addLog(){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        new FirebaseLogTracking(firebaseAnalytics).addLogActivity(getText(R.string.log_param_home).toString());
    }

    private void initValue() {
        utils = new Utils(getActivity());
        appPreference = new AppPreference(getActivity());

        // Requires arguments carrying these keys, so only the Bundle form of newInstance fits this
        // fragment.
        topicID = getArguments().getString("topicID");
        date = getArguments().getString("date");
        fragmentComment = this;
    }

    private void initUI(View view) {
        progressBar = view.findViewById(R.id.progressBar);

        imageView = view.findViewById(R.id.imageView);
        txtName = view.findViewById(R.id.txtName);
        txtDate = view.findViewById(R.id.txtDate);
        btnSendComment = view.findViewById(R.id.btnSendComment);
        inputComment = view.findViewById(R.id.inputComment);
    }

    private void setUI(){
        // Loads the stored profile image cropped to a circle, and the launcher icon covers both
        // loading and failure.
        Glide.with(getContext())
                .load(appPreference.getProfileImage())
                .apply(RequestOptions.circleCropTransform()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .priority(Priority.HIGH)
                ).into(imageView);

        txtName.setText(appPreference.getFullname());
        // The date may hold HTML entities or markup, so it is reduced to plain text first; the
        // overload that takes a mode exists from API 24 (N), and older versions use the
        // one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            txtDate.setText(formatToYesterdayOrToday(Html.fromHtml(date, Html.FROM_HTML_MODE_LEGACY).toString()));
        } else {
            txtDate.setText(formatToYesterdayOrToday(Html.fromHtml(date).toString()));
        }
    }

    private void setListener() {
        btnSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = inputComment.getText().toString();
                // The emptiness check removes only plain spaces: "   " becomes "" and sends
                // nothing, while text containing a tab or newline still counts.
                if(comment.replace(" ", "").length() > 0){
                    connectCommentCreateAPI(comment);
                }
            }
        });
    }

    /**
     * Input lacking the space, or lacking any of the dash or colon fields, throws when indexed, is
     * caught below, and is returned unchanged.
     */
    public String formatToYesterdayOrToday(String date) {
        try {
            // expects "yyyy-MM-dd HH:mm:ss"
            String datePart = date.split(" ")[0];
            String timePart = date.split(" ")[1];
            String year = datePart.split("-")[0];
            String month = datePart.split("-")[1];
            String day = datePart.split("-")[2];
            String hours = timePart.split(":")[0];
            String minutes = timePart.split(":")[1];
            String seconds = timePart.split(":")[2];

            String timeInput = year + month + day + hours + minutes + seconds;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date pastDate = dateFormat.parse(timeInput);
            Calendar today = Calendar.getInstance();
            // This relative span is only computed and logged; the returned text comes from
            // calculateDateTimeAgo.
            CharSequence dateTime = DateUtils.getRelativeTimeSpanString(pastDate.getTime(), today.getTimeInMillis(), DateUtils.DAY_IN_MILLIS);

            Log.d(TAG, "dateTime: "+dateTime.toString());

            Calendar cal = Calendar.getInstance();
            // Calendar months count from zero, so the parsed month is reduced by one; seconds are
            // not passed, so the calendar keeps the seconds it got from getInstance.
            cal.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day), Integer.parseInt(hours), Integer.parseInt(minutes));

            return utils.calculateDateTimeAgo(cal);
        }catch (Exception e){
            Log.d(TAG, "Exception: "+e.toString());
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Builds a new request object for each send, filled with the stored member id and login token;
     * the pre and post callbacks show the progress bar before the request and hide it after.
     */
    private void connectCommentCreateAPI(String comment) {
        commentCreateAPI = new CommentCreateAPI();
        commentCreateAPI.setMemberID(appPreference.getUserID());
        commentCreateAPI.setToken(appPreference.getTokenLogin());
        commentCreateAPI.setTopicID(topicID);
        commentCreateAPI.setComment(comment);
        commentCreateAPI.setListener(new CommentCreateAPI.CommentCreateAPIListener() {
            @Override
            public void onCommentCreateAPIPreExecuteConcluded() {
                try {
                    progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCommentCreateAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                callbackCommentCreateAPI(result);
            }
        });
        commentCreateAPI.execute("");
    }

    private void callbackCommentCreateAPI(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt yields 0 when status is missing, which falls to the toast branch.
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");

            if(status == 200){
                // Set before the dialog so that a later onResume pops this fragment.
                isGoToPostFinishPage = true;

                Intent intent = new Intent(getActivity(), PostFinishPage.class);
                intent.putExtra("message", message);

                resultDialog(message);
            }else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resultDialog(String message){
        final Dialog dialog = new Dialog(getActivity());
        // Reuses the login dialog layout; hiding the cancel button leaves OK as the only visible
        // button.
        dialog.setContentView(R.layout.dialog_login);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnOK = (TextView) dialog.findViewById(R.id.btnOK);
        txtTitle.setText(message);
        btnOK.setText(R.string.post_finish_page_btn_ok);
        btnCancel.setVisibility(View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Dismisses the dialog first, then asks the activity to go back, which leaves the
                // comment screen.
                getActivity().onBackPressed();
            }
        });

        dialog.show();
    }
}
