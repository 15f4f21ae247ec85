/*
 * Shows a settings screen that restores two see-post switches from AppPreference and lets the user
 * pick one of three visibility levels for one topic, posting each pick to the server. onCreateView
 * reads the arguments, binds the views and paints the stored state, and only then attaches
 * listeners, so painting never triggers a write. The switches save straight to AppPreference. The
 * three rows share the permission field: a tap marks its row, sets permission and starts an
 * UpdatePermissionAPI request that carries topicID. When a FragmentViewComment has been set, each
 * finished request also leaves the chosen level in AppPreference.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.connection.UpdatePermissionAPI;
import th.or.galrilix.royaljitarsa.customview.SwitchButton;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

public class FragmentSettingSeePostByID extends Fragment {

    private FragmentViewComment fragmentViewComment;
    private AppPreference appPreference;

    private ProgressBar progressBar;
    private SwitchButton switchFriend, switchAll;
    private RelativeLayout layoutOnlyMe, layoutMeAndFriend, layoutEveryOne;
    private ImageView btnOnlyMe, btnMeAndFriend, btnEveryOne;

    private UpdatePermissionAPI updatePermissionAPI;
    /**
     * Visibility level: 1 is everyone, 2 is me and friends, 3 is only me. It starts at 3, so a
     * screen opened without arguments shows and sends only me.
     */
    private int permission = 3;

    /**
     * The topic the permission applies to. It keeps its initial value when no arguments are given,
     * and the request then carries that value.
     */
    private String topicID = "";

    public FragmentSettingSeePostByID() {
    }

    public static FragmentSettingSeePostByID newInstance() {
        return new FragmentSettingSeePostByID();
    }

    /**
     * Callers pass a Bundle holding the string entries "topicID" and "permission". initValue reads
     * both back as strings, not ints.
     */
    public static FragmentSettingSeePostByID newInstance(Bundle bundle){
        FragmentSettingSeePostByID fragmentSettingSeePostByID = new FragmentSettingSeePostByID();
        fragmentSettingSeePostByID.setArguments(bundle);
        return fragmentSettingSeePostByID;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_see_post, container, false);
        initValue();
        initUI(view);
        setUI();
        setListener();
        return view;
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());
        // The no-argument factory sets no arguments: the topic and permission keep their defaults.
        if (getArguments() == null) {
            return;
        }
        topicID = getArguments().getString("topicID");
        // The permission arrives as text, so "2" parses to 2. If the value is missing or not a
        // number, Integer.parseInt throws NumberFormatException and the view is never returned.
        permission = Integer.parseInt(getArguments().getString("permission"));
    }

    private void initUI(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        switchFriend = (SwitchButton) rootView.findViewById(R.id.switchFriend);
        switchAll = (SwitchButton) rootView.findViewById(R.id.switchAll);
        layoutOnlyMe = (RelativeLayout) rootView.findViewById(R.id.layoutOnlyMe);
        layoutMeAndFriend = (RelativeLayout) rootView.findViewById(R.id.layoutMeAndFriend);
        layoutEveryOne = (RelativeLayout) rootView.findViewById(R.id.layoutEveryOne);
        btnOnlyMe = (ImageView) rootView.findViewById(R.id.btnOnlyMe);
        btnMeAndFriend = (ImageView) rootView.findViewById(R.id.btnMeAndFriend);
        btnEveryOne = (ImageView) rootView.findViewById(R.id.btnEveryOne);
    }

    private void setUI() {
        if (appPreference.getSettingSeePostFriend())
            switchFriend.setChecked(true);
        else
            switchFriend.setChecked(false);

        if (appPreference.getSettingSeePostAll())
            switchAll.setChecked(true);
        else
            switchAll.setChecked(false);

        // Marks only the current row with ic_check_01 and leaves the other two at the layout's own
        // image. Any value other than 1 or 2, such as the default 3, falls through to the only-me
        // row.
        if (permission == 1) {
            btnEveryOne.setImageResource(R.mipmap.ic_check_01);
        } else if (permission == 2) {
            btnMeAndFriend.setImageResource(R.mipmap.ic_check_01);
        } else {
            btnOnlyMe.setImageResource(R.mipmap.ic_check_01);
        }
    }

    private void setListener() {
        switchFriend.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                appPreference.setSettingSeePostFriend(isChecked);
            }
        });

        switchAll.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                appPreference.setSettingSeePostAll(isChecked);
            }
        });

        layoutOnlyMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheck(btnOnlyMe);
                permission = 3;
                connectUpdatePermissionAPI();
            }
        });

        layoutMeAndFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheck(btnMeAndFriend);
                permission = 2;
                connectUpdatePermissionAPI();
            }
        });

        layoutEveryOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheck(btnEveryOne);
                permission = 1;
                connectUpdatePermissionAPI();
            }
        });
    }

    /**
     * Resets all three rows to ic_check_02 before marking the given one, so exactly one row shows
     * ic_check_01 after any tap.
     */
    private void setCheck(ImageView imageView) {
        btnOnlyMe.setImageResource(R.mipmap.ic_check_02);
        btnMeAndFriend.setImageResource(R.mipmap.ic_check_02);
        btnEveryOne.setImageResource(R.mipmap.ic_check_02);
        imageView.setImageResource(R.mipmap.ic_check_01);
    }

    private void connectUpdatePermissionAPI() {
        // Builds a new request object on every tap, taking the member ID, email and login token
        // from AppPreference at that moment.
        updatePermissionAPI = new UpdatePermissionAPI();
        updatePermissionAPI.setMemberID(appPreference.getUserID());
        updatePermissionAPI.setEmail(appPreference.getEmail());
        updatePermissionAPI.setToken(appPreference.getTokenLogin());
        updatePermissionAPI.setTopicID(topicID);
        // Sent as text through string concatenation, so permission 1 becomes "1".
        updatePermissionAPI.setPermission(permission + "");
        updatePermissionAPI.setListener(new UpdatePermissionAPI.UpdatePermissionAPIListener() {
            @Override
            public void onUpdatePermissionAPIPreExecuteConcluded() {
                // Disables the three rows while the request runs, so another tap cannot start a
                // second request or change permission before this one finishes.
                progressBar.setVisibility(View.VISIBLE);
                layoutOnlyMe.setEnabled(false);
                layoutMeAndFriend.setEnabled(false);
                layoutEveryOne.setEnabled(false);
            }

            @Override
            public void onUpdatePermissionAPIPostExecuteConcluded(String result) {
                // Re-enables the rows whatever the result string holds, so the screen does not
                // stay locked after any reply.
                progressBar.setVisibility(View.GONE);
                callbackUpdatePermissionAPI(result);
                layoutOnlyMe.setEnabled(true);
                layoutMeAndFriend.setEnabled(true);
                layoutEveryOne.setEnabled(true);
                // Only the comment screen that opened this one reads the choice back on return.
                if (fragmentViewComment != null) appPreference.setTempSeePostByIDPermisson(permission  + "");
            }
        });
        updatePermissionAPI.execute("");
    }

    private void callbackUpdatePermissionAPI(String result) {

    }

    /**
     * Must be set before a row is tapped for the finished request to store the temp permission.
     * Passing null turns that write off again.
     */
    public void setFragmentViewComment(FragmentViewComment fragmentViewComment) {
        this.fragmentViewComment = fragmentViewComment;
    }
}
