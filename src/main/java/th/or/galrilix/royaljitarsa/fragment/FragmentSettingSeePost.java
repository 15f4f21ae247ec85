/*
 * Lets the user pick who can see their posts, stored as two boolean preferences: a friend flag and
 * an all flag. Three rows act like radio buttons that map to flag pairs: only me (false, false),
 * me and friend (true, false), everyone (true, true). Two switches also write each flag on its
 * own. When the view is created, setUI reads both flags to set the switches and mark one row.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.customview.SwitchButton;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

public class FragmentSettingSeePost extends Fragment {
    // Init Value
    private AppPreference appPreference;
    // Init UI
    private SwitchButton switchFriend, switchAll;
    private RelativeLayout layoutOnlyMe, layoutMeAndFriend, layoutEveryOne;
    private ImageView btnOnlyMe, btnMeAndFriend, btnEveryOne;

    public static FragmentSettingSeePost newInstance() {
        FragmentSettingSeePost fragment = new FragmentSettingSeePost();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_see_post, container, false);
        // initValue must run before setUI, which reads appPreference; initUI must also run first
        // so the switches and icons exist.
        initValue();
        initUI(view);

        setUI();
        setListener();

        return view;
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());
    }

    private void initUI(View view) {
        switchFriend = (SwitchButton) view.findViewById(R.id.switchFriend);
        switchAll = (SwitchButton) view.findViewById(R.id.switchAll);
        layoutOnlyMe = (RelativeLayout) view.findViewById(R.id.layoutOnlyMe);
        layoutMeAndFriend = (RelativeLayout) view.findViewById(R.id.layoutMeAndFriend);
        layoutEveryOne = (RelativeLayout) view.findViewById(R.id.layoutEveryOne);
        btnOnlyMe = (ImageView) view.findViewById(R.id.btnOnlyMe);
        btnMeAndFriend = (ImageView) view.findViewById(R.id.btnMeAndFriend);
        btnEveryOne = (ImageView) view.findViewById(R.id.btnEveryOne);
    }

    private void setUI() {
        if (appPreference.getSettingSeePostFriend()) {
            switchFriend.setChecked(true);
        } else {
            switchFriend.setChecked(false);
        }
        if (appPreference.getSettingSeePostAll()) {
            switchAll.setChecked(true);
        } else {
            switchAll.setChecked(false);
        }
        // The all flag wins over the friend flag: with all true and friend false, Everyone is
        // marked. Only one icon is set here, so the other two keep the image set in the layout.
        if (appPreference.getSettingSeePostAll()) {
            btnEveryOne.setImageResource(R.mipmap.ic_check_01);
        } else if (appPreference.getSettingSeePostFriend()) {
            btnMeAndFriend.setImageResource(R.mipmap.ic_check_01);
        } else {
            btnOnlyMe.setImageResource(R.mipmap.ic_check_01);
        }


    }

    private void setListener() {
        // Each switch writes only its own flag and leaves the row icons as they are.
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
                // setCheck updates the icons first, then both flags are written, so the stored
                // pair always matches one of the three rows.
                appPreference.setSettingSeePostFriend(false);
                appPreference.setSettingSeePostAll(false);

            }
        });
        layoutMeAndFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheck(btnMeAndFriend);
                appPreference.setSettingSeePostFriend(true);
                appPreference.setSettingSeePostAll(false);

            }
        });
        layoutEveryOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheck(btnEveryOne);
                // Everyone also sets the friend flag to true, so setUI would still mark Everyone
                // because the all flag is checked first.
                appPreference.setSettingSeePostFriend(true);
                appPreference.setSettingSeePostAll(true);
            }
        });
    }

    /**
     * Resets all three icons to ic_check_02 and then marks only the tapped one with ic_check_01,
     * so exactly one row looks selected after any tap.
     */
    private void setCheck(ImageView imageView) {
        btnOnlyMe.setImageResource(R.mipmap.ic_check_02);
        btnMeAndFriend.setImageResource(R.mipmap.ic_check_02);
        btnEveryOne.setImageResource(R.mipmap.ic_check_02);
        imageView.setImageResource(R.mipmap.ic_check_01);
    }
}
