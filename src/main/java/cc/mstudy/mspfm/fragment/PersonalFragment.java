/*
 * Shows the current user's profile header (photo, nickname, gold and level), entries that lead to
 * the user's courses, questions, collections and notes, and a settings action in the options menu.
 * setUIData loads the user record from the local database by the logged-in id and fills the
 * header, or shows logged-out placeholders when no record is held. A receiver active between
 * onCreateView and onDestroyView updates the header on login, logout, nickname and photo
 * broadcasts. The user field is shared state: setUIData and the receiver write it, and the photo
 * tap reads its id. Every entry checks the login state at tap time and opens LoginActivity when
 * the user is logged out.
 */
package cc.mstudy.mspfm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.activity.CollectActivity;
import cc.mstudy.mspfm.activity.LoginActivity;
import cc.mstudy.mspfm.activity.MyCourseActivity;
import cc.mstudy.mspfm.activity.MyNoteActivity;
import cc.mstudy.mspfm.activity.MyQuestionActivity;
import cc.mstudy.mspfm.activity.SettingActivity;
import cc.mstudy.mspfm.activity.UserInfoActivity;
import cc.mstudy.mspfm.model.User;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.LevelTools;
import cc.mstudy.mspfm.tools.UserLoginTools;
import cc.mstudy.mspfm.tools.UserTools;
import cc.mstudy.mspfm.view.RoundImageView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    private RoundImageView photoImage;
    private TextView nickNameView;
    private TextView goldView;
    private TextView levelView;

    /**
     * Obtained once in onCreate and used only by setUIData for the user lookup.
     */
    private DbUtils dbUtils;
    /**
     * Cached user record: filled by setUIData, cleared by the logout broadcast, changed in memory
     * by the nickname and photo broadcasts, and read by the photo tap for its id.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        
        dbUtils = DBManager.getDBUtils(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_personal_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.action_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
            result = true;
        } else {
            // Any item other than settings is left to the default handling, whose result is
            // returned as is.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container,
                false);

        photoImage = (RoundImageView) view.findViewById(R.id.photo_img);
        photoImage.setOnClickListener(this);
        nickNameView = (TextView) view.findViewById(R.id.user_nickname_tv);
        goldView = (TextView) view.findViewById(R.id.user_gold_tv);
        levelView = (TextView) view.findViewById(R.id.user_level_tv);
        // Runs after the four header views are found, because setUIData writes into them.
        setUIData();

        view.findViewById(R.id.my_course_layout_id).setOnClickListener(this);
        view.findViewById(R.id.my_question_layout_id).setOnClickListener(this);
        view.findViewById(R.id.my_collect_layotu_id).setOnClickListener(this);
        view.findViewById(R.id.my_note_layotu_id).setOnClickListener(this);

        // The receiver tests each of these four actions separately; since an intent carries a
        // single action, at most one branch runs per broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_USER_LOGIN_SUCCESS");
        filter.addAction("ACTION_LOGIN_OUT");
        filter.addAction("ACTION_UPDATE_USER_INFO");
        filter.addAction("ACTION_UPDATE_USER_INFO_NICK_NAME");
        registerAppReceiver(filter);

        return view;
    }

    /**
     * Same version split as in NoteFragment: the not-exported flag is used from API 33 onward.
     */
    private void registerAppReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onCreateView, so each recreated view registers and
        // unregisters exactly once.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("ACTION_USER_LOGIN_SUCCESS".equals(intent
                        .getAction())) {
                    // A login reloads the record from the database under the newly stored user id.
                    setUIData();
                }

                if ("ACTION_LOGIN_OUT".equals(intent.getAction())) {
                    // Clearing the cache means a later setUIData while logged out finds no record
                    // and keeps the placeholders.
                    user = null;
                    setLoginOutState();
                }

                if ("ACTION_UPDATE_USER_INFO_NICK_NAME"
                        .equals(intent.getAction())) {
                    // Only the view and the in-memory record change here; no database write is
                    // made in this file.
                    String newUserName = intent.getStringExtra("newNickName");
                    nickNameView.setText(newUserName);
                    user.setUser_name(newUserName);
                }

                if ("ACTION_UPDATE_USER_INFO".equals(intent
                        .getAction())) {
                    // The new URL from the nUrl extra replaces the cached one and is passed
                    // through UserTools.getUserPhotoUrl before loading. The image is drawn with
                    // corners of radius 10 and cached in memory and on disk, the same options
                    // setUIData uses.
                    String newPhotoUrl = intent.getStringExtra("nUrl");
                    user.setPhoto_url(newPhotoUrl);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .displayer(new RoundedBitmapDisplayer(10))
                            .cacheInMemory(true).cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(
                            UserTools.getUserPhotoUrl(user.getPhoto_url()),
                            photoImage, options);
                }
            }
        }
    };

    /**
     * When logged in, the record is looked up by user id; a missing row gives null, which shows
     * the placeholders. A DbException is only printed, leaving user at its earlier value. When
     * logged out, the lookup is skipped, and the branch below uses whatever user already holds.
     */
    private void setUIData() {
        if (UserLoginTools.isLogin(getActivity())) {
            try {
                user = dbUtils.findById(User.class,
                        UserLoginTools.getUserId(getActivity()));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (user == null) {
            setLoginOutState();
        } else {
            
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(10)).cacheInMemory(true)
                    .cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(
                    UserTools.getUserPhotoUrl(user.getPhoto_url()),
                    photoImage, options);
            nickNameView.setText(user.getUser_name());
            // Appending "" turns the gold value into a string before it is passed to setText.
            goldView.setText(user.getUser_gold() + "");
            // The level shows as its name from LevelTools followed by a space and the number, so
            // level 3 shows as the name for 3, then " 3".
            levelView.setText(LevelTools.getLevelName(user.getUser_level())
                    + " " + user.getUser_level());
        }
    }

    /**
     * Resets only the views, to the default photo, the login prompt and zero counts; the user
     * field is left alone.
     */
    private void setLoginOutState() {
        photoImage.setImageResource(R.drawable.default_user_photo);
        nickNameView.setText("登陆/注册");
        goldView.setText("0");
        levelView.setText("0");
    }

    @Override
    public void onClick(View v) {
        // The login state is checked on each tap rather than cached, so a login or logout is
        // picked up without rebuilding the view.
        switch (v.getId()) {
        case R.id.photo_img:
            if (UserLoginTools.isLogin(getActivity())) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                // The id comes from the cached record, not from UserLoginTools.
                intent.putExtra("user_id", user.getUser_id());
                startActivity(intent);
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
            break;
        case R.id.my_course_layout_id:
            if (UserLoginTools.isLogin(getActivity())) {
                startActivity(new Intent(getActivity(), MyCourseActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
            break;
        case R.id.my_question_layout_id:
            if (UserLoginTools.isLogin(getActivity())) {
                startActivity(new Intent(getActivity(),
                        MyQuestionActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
            break;
        case R.id.my_collect_layotu_id:
            if (UserLoginTools.isLogin(getActivity())) {
                startActivity(new Intent(getActivity(), CollectActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
            break;
        case R.id.my_note_layotu_id:
            if (UserLoginTools.isLogin(getActivity())) {
                startActivity(new Intent(getActivity(), MyNoteActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
            break;
        }
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading. A URI already in
     * the list is shown without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static, so it is shared by all listener instances and lasts as long as the
         * class. The synchronized wrapper guards each single contains or add call.
         */
        final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was decoded, so there is nothing to animate and the URI
            // is not recorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
