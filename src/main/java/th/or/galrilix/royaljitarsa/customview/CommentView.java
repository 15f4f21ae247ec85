/*
 * Comment row that inflates comment_view, shows the author avatar, name, message and date, and
 * owns a toggleable menu under a report icon. The host supplies the comment and poster IDs. It
 * also supplies the other rows' menu buttons through setOtherButtonReport, then calls setReport to
 * wire the icon. When the menu opens, its label depends on whether the poster ID matches the
 * logged-in user in AppPreference. Every sibling menu is hidden so only one stays open.
 */
package th.or.galrilix.royaljitarsa.customview;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.connection.DeleteCommentAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

public class CommentView extends LinearLayout {

    private String TAG = CommentView.class.getSimpleName();

    /**
     * Kept for reading string resources in the click handler; assigned after initInflate, which
     * uses getContext() instead.
     */
    private Context context;
    /**
     * Source of the logged-in user's ID, compared against postNameID to choose the menu label.
     */
    private AppPreference appPreference;

    //Component
    public ImageView imageView;
    private ImageView btnReport;

    private TextView txtName;
    private TextView txtMessage;
    private TextView txtDate;
    public TextView btnReportMenu;

    /**
     * Menu buttons of the other comment rows; setOtherButtonReport must be called before the icon
     * is tapped, because the click handler iterates this list.
     */
    private ArrayList<TextView> buttonReportList;

    // Proxy
    private DeleteCommentAPI deleteCommentAPI;

    // Property
    private String topicCommentID = "";
    /**
     * ID of the comment's author; compared with the stored user ID, so an empty default never
     * matches a real user.
     */
    private String postNameID = "";

    public CommentView(Context context) {
        super(context);
        initInflate();
        this.context = context;
        appPreference = new AppPreference(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        this.context = context;
        appPreference = new AppPreference(context);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
        this.context = context;
        appPreference = new AppPreference(context);
    }
    private void initInflate() {
        inflate(getContext(), R.layout.comment_view, this);
        imageView = (ImageView)findViewById(R.id.imageView);
        btnReport = (ImageView)findViewById(R.id.btnReport);
        txtName = (TextView)findViewById(R.id.txtName);
        txtMessage = (TextView)findViewById(R.id.txtMessage);
        txtDate = (TextView)findViewById(R.id.txtDate);
        btnReportMenu = (TextView) findViewById(R.id.btnReportMenu);
    }

    public void setTopicCommentID(String topicCommentID) {
        this.topicCommentID = topicCommentID;
    }

    public void setPostNameID(String postNameID) {
        this.postNameID = postNameID;
    }

    /**
     * Asynchronous circle-cropped avatar load; the launcher icon shows while loading and if the
     * load fails.
     */
    public void setImageView(String image) {
        Glide.with(getContext())
                .load(image)
                .apply(RequestOptions
                        .circleCropTransform()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    public void setName(String name) {
        txtName.setText(name);
    }

    public void setMessage(String message) {
        txtMessage.setText(message);
    }

    public void setDate(String date) {
        txtDate.setText(date);
    }

    public void setOtherButtonReport(ArrayList<TextView> buttonReportList) {
        this.buttonReportList = buttonReportList;
    }

    /**
     * Call after setPostNameID and setOtherButtonReport, since the handler reads both when tapped.
     */
    public void setReport(final FragmentTransaction fragmentTransaction) {
        btnReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnReport.setOnClickListener");
                // A second tap on the icon closes an open menu without touching the other rows.
                if (btnReportMenu.getVisibility() == VISIBLE) {
                    btnReportMenu.setVisibility(GONE);
                } else {
                    // Own comments can be deleted, others can only be reported
                    if (postNameID.equals(appPreference.getUserID())) {
                        // The label is chosen on every open, so a later setPostNameID call takes
                        // effect on the next tap.
                        btnReportMenu.setText(context.getText(R.string.fragment_report_btn_delete));
                    } else {
                        btnReportMenu.setText(context.getText(R.string.fragment_report_btn_comment_report));
                    }
                    // Closes every other row's menu first so at most one menu is visible in the
                    // list; this list may include this row's own button, which is re-shown below.
                    for (int i = 0; i < buttonReportList.size(); i++) {
                        buttonReportList.get(i).setVisibility(GONE);
                    }

                    btnReportMenu.setVisibility(VISIBLE);
                }

            }
        });
    }

    /**
     * Lets the host attach the delete or report action to the menu label.
     */
    public TextView getButtonReport() {
        return btnReportMenu;
    }

    public void goToProfile() {

    }


    private void connectDeleteCommentAPI() {
        deleteCommentAPI = new DeleteCommentAPI();
        deleteCommentAPI.setMemberID(appPreference.getUserID());
        deleteCommentAPI.setEmail(appPreference.getEmail());
        deleteCommentAPI.setToken(appPreference.getTokenLogin());
        deleteCommentAPI.setCommentID(topicCommentID);
        deleteCommentAPI.setListener(new DeleteCommentAPI.DeleteCommentAPIListener() {
            @Override
            public void onDeleteCommentAPIPreExecuteConcluded() {

            }

            @Override
            public void onDeleteCommentAPIPostExecuteConcluded(String result) {
                callbackDeleteCommentAPI(result);
            }
        });
        deleteCommentAPI.execute("");
    }

    private void callbackDeleteCommentAPI(String result) {

    }
}
