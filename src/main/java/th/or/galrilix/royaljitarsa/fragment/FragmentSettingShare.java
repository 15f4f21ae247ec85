/*
 * Shows two sharing switches whose on/off state lives in AppPreference. onCreateView creates the
 * preference helper, binds the switches, sets them from the stored values and only then attaches
 * listeners. After that, each toggle writes its new state straight back, so the preference keeps
 * the choice between visits.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.customview.SwitchButton;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

public class FragmentSettingShare extends Fragment {

    /**
     * Log tag set to the simple class name. The Facebook switch listener uses it.
     */
    private String TAG = FragmentSettingShare.class.getSimpleName();

    private AppPreference appPreference;

    private SwitchButton switchFacebook, switchTwitter;

    public FragmentSettingShare() {
    }

    public static FragmentSettingShare newInstance() {
        return new FragmentSettingShare();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_share, container, false);
        initValue();
        initUI(view);
        setUI();
        setListener();
        return view;
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());
    }

    private void initUI(View rootView) {
        switchFacebook = (SwitchButton) rootView.findViewById(R.id.switchFacebook);
        switchTwitter = (SwitchButton) rootView.findViewById(R.id.switchTwitter);
    }

    /**
     * Runs before setListener, so setting the starting checked state here reaches no listener and
     * does not rewrite the same value.
     */
    private void setUI() {
        if (appPreference.getSettingShareFacebook())
            switchFacebook.setChecked(true);
        else
            switchFacebook.setChecked(false);

        if (appPreference.getSettingShareTwitter())
            switchTwitter.setChecked(true);
        else
            switchTwitter.setChecked(false);
    }

    private void setListener() {
        switchFacebook.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Only the Facebook toggle is logged. Both toggles save at once, with no
                // confirmation step and no server call.
                Log.d(TAG, "Share Status: " + isChecked);
                appPreference.setSettingShareFacebook(isChecked);
            }
        });

        switchTwitter.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                appPreference.setSettingShareTwitter(isChecked);
            }
        });
    }
}
