package th.or.galrilix.royaljitarsa.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import th.or.galrilix.royaljitarsa.R;

/**
 * One history row holding a date and a project name. There is no (Context, AttributeSet)
 * constructor, which layout inflation calls, so this view can only be built in code.
 */
public class JoinHistoryView extends LinearLayout {

    public String TAG = JoinHistoryView.class.getSimpleName();

    private String date = "", projectName = "";
    public TextView txtDate, txtProjectName;

    public Context context;
    private Activity activity;

    public JoinHistoryView(Context context) {
        super(context);
        // Inflate or Create Xml and connect xml layout to view class
        initInflate();

        this.context = context;
        setUI();
    }

    public JoinHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflate or Create Xml and connect xml layout to view class
        initInflate();

        setUI();
    }

    // Inflate or Create Xml and connect xml layout to view class
    private void initInflate() {
        inflate(getContext(), R.layout.fragment_me_history_list_item, this);
        txtDate = findViewById(R.id.txtDate);
        txtProjectName = findViewById(R.id.txtProject);
    }

    public void setUI() {

    }

    /**
     * The field keeps the value alongside what the TextView shows.
     */
    public void setDate(String date) {
        this.date = date;
        this.txtDate.setText(date);
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
        this.txtProjectName.setText(projectName);
    }


}
