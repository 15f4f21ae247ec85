/*
 * Fills a detail screen from its argument bundle and wires its like, save and share actions to the
 * server. onCreateView reads the bundle, finds the views, fills the header, appends one block of
 * views per detail item and then sets click handlers. Each handler changes local flags and icons
 * and starts a fresh AsyncTask per tap. The like count changes only when the like reply has status
 * 200, while the save icon changes before its request is sent. favoriteID passes from the bundle
 * to the add-favorite reply and then to the delete request.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.connection.AddFavoriteAPI;
import th.or.galrilix.royaljitarsa.connection.DeleteFavoriteAPI;
import th.or.galrilix.royaljitarsa.connection.LikePostAPI;
import th.or.galrilix.royaljitarsa.connection.ShareAPI;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

/**
 * A project, news item or post in full, from the bundle its opener builds: a header (title, name,
 * poster, date, like count), then one block per index of the parallel detail lists (an image, a
 * YouTube link or HTML text). Any list may be null, and "id" is missing when opened from the older
 * home lists; like and save need an id and a member, so they are hidden then.
 */
public class FragmentAnnouncementDetail extends Fragment {

    private String TAG = getClass().getSimpleName();

    /**
     * Supplies the member's id, email and login token that every request sends, and the volunteer
     * and share-setting flags that hide buttons.
     */
    private AppPreference appPreference;
    private LikePostAPI likePostAPI;
    private AddFavoriteAPI addFavoriteAPI;
    private DeleteFavoriteAPI deleteFavoriteAPI;
    private ShareAPI shareAPI;

    private TextView txtTitle, txtName, txtPostName, txtDate, txtLike, btnShare;
    private ImageView btnLike, btnSave;
    private LinearLayout layoutLike, layoutDetail;

    /**
     * favoriteID starts as the bundle's value or "", and is replaced by the id that the
     * add-favorite reply returns.
     */
    private String title, id, name, postName, date, like, publicLink, favoriteID;
    /**
     * likeStatus true means the member has not liked it yet, as in the feed.
     */
    private boolean likeStatus, favoriteStatus;
    /**
     * Parallel lists in which index i of each describes the same detail item. typeIDList gives the
     * count; its values are not read here.
     */
    private ArrayList<String> imageList, youtubeList, descriptionList;
    private ArrayList<Integer> typeIDList;

    public FragmentAnnouncementDetail() {
        // Required empty public constructor
    }

    /**
     * The bundle becomes the fragment's arguments, so it survives recreation of the fragment;
     * initValue reads it back.
     */
    public static FragmentAnnouncementDetail newInstance(Bundle bundle) {
        FragmentAnnouncementDetail fragment = new FragmentAnnouncementDetail();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announcement_detail, container, false);
        // The order matters: setUI reads the fields that initValue fills, and setListener uses the
        // views that initUI finds.
        initValue();
        initUI(view);
        setUI();
        setListener();
        return view;
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());
        Bundle arguments = getArguments();
        title = arguments.getString("title", "");
        // id and postName are read with no default, so null marks them as absent and decides what
        // setUI hides.
        id = arguments.getString("id");
        name = arguments.getString("name", "");
        postName = arguments.getString("postName");
        date = arguments.getString("date", "");
        // Kept as a string and shown as sent, thousands commas included; the like reply strips the
        // commas before adding one.
        like = arguments.getString("like", "0");
        publicLink = arguments.getString("publicLink", "");
        // A missing boolean key reads as false.
        likeStatus = arguments.getBoolean("likeStatus");
        favoriteID = arguments.getString("favoriteID", "");
        favoriteStatus = arguments.getBoolean("favoriteStatus");
        imageList = arguments.getStringArrayList("imageList");
        youtubeList = arguments.getStringArrayList("youtubeList");
        descriptionList = arguments.getStringArrayList("descriptionList");
        typeIDList = arguments.getIntegerArrayList("typeIDList");
    }

    private void initUI(View view) {
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtPostName = (TextView) view.findViewById(R.id.txtPostName);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtLike = (TextView) view.findViewById(R.id.txtLike);
        btnShare = (TextView) view.findViewById(R.id.btnShare);
        btnLike = (ImageView) view.findViewById(R.id.btnLike);
        btnSave = (ImageView) view.findViewById(R.id.btnSave);
        layoutLike = (LinearLayout) view.findViewById(R.id.layoutLike);
        layoutDetail = (LinearLayout) view.findViewById(R.id.layoutDetail);
    }

    private void setUI() {
        txtTitle.setText(title);
        txtName.setText(fromHtml(name));
        // Only the feed lists send the poster's name.
        if (postName == null) {
            txtPostName.setVisibility(View.GONE);
        } else {
            txtPostName.setText(fromHtml(postName));
        }
        // The date goes through HTML and back to plain text, which drops tags and decodes
        // entities.
        txtDate.setText(fromHtml(date).toString());
        txtLike.setText(like);
        // love shows while the post can still be liked, and love_02 once it has been, in line with
        // the likeStatus meaning above.
        btnLike.setImageResource(likeStatus ? R.mipmap.love : R.mipmap.love_02);
        btnSave.setImageResource(favoriteStatus ? R.mipmap.save_02 : R.mipmap.save_01);

        // Members whose volunteer flag is "0", and items with no id, lose both the like row and
        // the save button; the share button is decided separately below.
        if (id == null || appPreference.getIsVolunteer().equals("0")) {
            layoutLike.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }
        // Share shows only when the share setting is on and the bundle held a non-empty public
        // link.
        if (!appPreference.getSettingShareFacebook() || publicLink.length() == 0) {
            btnShare.setVisibility(View.GONE);
        }

        // typeIDList decides how many blocks are added, and a null list gives none. Example: three
        // type ids with a two-entry imageList add an image to the first two blocks only, because
        // item() returns "" for the third.
        int count = typeIDList == null ? 0 : typeIDList.size();
        for (int i = 0; i < count; i++) {
            addDetailBlock(item(imageList, i), item(youtubeList, i), item(descriptionList, i));
        }
    }

    /**
     * One detail item: whichever of its image, YouTube link and text it holds, in that order.
     */
    private void addDetailBlock(String image, final String youtube, String description) {
        // Each empty part is skipped, so one item can produce from zero to three views.
        if (image.length() > 0) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // fitCenterTransform scales the image to the full width, and adjustViewBounds lets the
            // height follow its aspect ratio.
            Glide.with(this).load(image).apply(RequestOptions.fitCenterTransform()).into(imageView);
            layoutDetail.addView(imageView);
        }
        // The link is shown as plain text; a tap hands it to whatever app handles ACTION_VIEW for
        // that URI.
        if (youtube.length() > 0) {
            SukhumvitTextView txtYoutube = new SukhumvitTextView(getActivity());
            txtYoutube.setText(youtube);
            txtYoutube.setTextColor(getResources().getColor(R.color.colorPrimary));
            txtYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtube)));
                }
            });
            layoutDetail.addView(txtYoutube);
        }
        if (description.length() > 0) {
            SukhumvitTextView txtDescription = new SukhumvitTextView(getActivity());
            txtDescription.setText(fromHtml(description));
            // LinkMovementMethod makes the anchors in the HTML text clickable.
            txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
            layoutDetail.addView(txtDescription);
        }
    }

    private void setListener() {
        layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A post can be liked once: the flag turns false at the first tap.
                if (likeStatus) {
                    likeStatus = false;
                    // The flag stays false whatever the reply, so the row ignores further taps
                    // until the view is rebuilt from the bundle.
                    connectLikePostAPI();
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and the icon before the request, as the feed does.
                favoriteStatus = !favoriteStatus;
                btnSave.setImageResource(favoriteStatus ? R.mipmap.save_02 : R.mipmap.save_01);
                // Branches on the new value: true adds a favorite with the item's id, name and
                // date, and false deletes by favoriteID.
                if (favoriteStatus) {
                    connectAddFavorite();
                } else {
                    connectDeleteFavorite();
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quote is the name with its HTML removed. The link is publicLink, which setUI
                // has already checked is not empty before showing this button.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(fromHtml(name).toString())
                        .setContentUrl(Uri.parse(publicLink))
                        .build();
                ShareDialog.show(getActivity(), content);
                // The dialog opens either way, but the share is reported to the server only for
                // items that have an id.
                if (id != null) {
                    connectShareAPI();
                }
            }
        });
    }

    private void connectLikePostAPI() {
        likePostAPI = new LikePostAPI();
        // The member's id, email and login token identify who likes the post, and the item's id is
        // the topic.
        likePostAPI.setMemberID(appPreference.getUserID());
        likePostAPI.setEmail(appPreference.getEmail());
        likePostAPI.setToken(appPreference.getTokenLogin());
        likePostAPI.setTopicID(id);
        likePostAPI.setListener(new LikePostAPI.LikePostAPIListener() {
            @Override
            public void onLikePostAPIPreExecuteConcluded() {
            }

            @Override
            public void onLikePostAPIPostExecuteConcluded(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("status") == 200) {
                        btnLike.setImageResource(R.mipmap.love_02);
                        // Adds one to the number shown after removing commas. Example: "1,204"
                        // becomes 1205, which is shown without a comma.
                        txtLike.setText("" + (Integer.parseInt(txtLike.getText().toString().replace(",", "")) + 1));
                    } else {
                        // Any other status shows the server's status_detail as a toast, and the
                        // icon and count stay as they were.
                        Toast.makeText(getActivity(), jsonObject.optString("status_detail"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException: " + e.toString());
                }
            }
        });
        likePostAPI.execute("");
    }

    /**
     * Keeps the new favorite's id from the reply, so an unsave before leaving sends it.
     */
    private void connectAddFavorite() {
        addFavoriteAPI = new AddFavoriteAPI();
        addFavoriteAPI.setMemberID(appPreference.getUserID());
        addFavoriteAPI.setToken(appPreference.getTokenLogin());
        addFavoriteAPI.setNewsID(id);
        addFavoriteAPI.setNewsTitle(name);
        addFavoriteAPI.setNewsCreateDateTime(date);
        addFavoriteAPI.setListener(new AddFavoriteAPI.AddFavoriteAPIListener() {
            @Override
            public void onAddFavoriteAPIPreExecuteConcluded() {
            }

            @Override
            public void onAddFavoriteAPIPostExecuteConcluded(String result) {
                try {
                    // Only data.id is read; a reply with no data object leaves favoriteID
                    // unchanged.
                    JSONObject data = new JSONObject(result).optJSONObject("data");
                    if (data != null) {
                        favoriteID = data.optString("id");
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException: " + e.toString());
                }
            }
        });
        addFavoriteAPI.execute("");
    }

    /**
     * Sends favoriteID, taken from the bundle or from the last add reply. The reply to this
     * request is not read.
     */
    private void connectDeleteFavorite() {
        deleteFavoriteAPI = new DeleteFavoriteAPI();
        deleteFavoriteAPI.setMemberID(appPreference.getUserID());
        deleteFavoriteAPI.setToken(appPreference.getTokenLogin());
        deleteFavoriteAPI.setFavoriteID(favoriteID);
        deleteFavoriteAPI.setListener(new DeleteFavoriteAPI.DeleteFavoriteAPIListener() {
            @Override
            public void onDeleteFavoriteAPIPreExecuteConcluded() {
            }

            @Override
            public void onDeleteFavoriteAPIPostExecuteConcluded(String result) {
            }
        });
        deleteFavoriteAPI.execute("");
    }

    /**
     * Runs right after the share dialog opens, without waiting for its outcome, and its reply is
     * ignored.
     */
    private void connectShareAPI() {
        shareAPI = new ShareAPI();
        shareAPI.setMemberID(appPreference.getUserID());
        shareAPI.setEmail(appPreference.getEmail());
        shareAPI.setToken(appPreference.getTokenLogin());
        shareAPI.setTopicID(id);
        shareAPI.setListener(new ShareAPI.ShareAPIListener() {
            @Override
            public void onShareAPIPreExecuteConcluded() {
            }

            @Override
            public void onShareAPIPostExecuteConcluded(String result) {
            }
        });
        shareAPI.execute("");
    }

    /**
     * Entry i of a detail list, or "" when the list is null or shorter.
     */
    private static String item(ArrayList<String> list, int i) {
        // Example: for a two-entry list, item(list, 2) gives "", and so does a null entry, so
        // addDetailBlock can call length() on every part.
        return list == null || i >= list.size() || list.get(i) == null ? "" : list.get(i);
    }

    private static Spanned fromHtml(String html) {
        // From Android N the two-argument overload is used; FROM_HTML_MODE_LEGACY keeps block
        // spacing the same as the older call below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
