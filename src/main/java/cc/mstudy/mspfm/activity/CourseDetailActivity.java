/*
 * Shows one course loaded from the local database by its "course_id" extra: its title, its logo
 * image and a three-tab pager of chapter, note and discussion fragments. onCreate also works out
 * downloadOp from the stored download record. The play button passes that mode to
 * DownloadCourseActivity, raised to 2 when the chapter page has updates. A favourite toggle keeps
 * isCollect and its icon in step with the server. checkCollect reads the state once on create when
 * logged in, and each tap calls doFavorite with the opposite operation. While either request runs,
 * the icon is hidden and a progress bar is shown, and every callback restores the icon.
 */
package cc.mstudy.mspfm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.fragment.ChapterFragment;
import cc.mstudy.mspfm.fragment.DiscussFragment;
import cc.mstudy.mspfm.fragment.NoteFragment;
import cc.mstudy.mspfm.http.HttpDataListener;
import cc.mstudy.mspfm.http.HttpFavoriteTools;
import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.model.DownloadedCourse;
import cc.mstudy.mspfm.model.FavoriteBean;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.tools.UserLoginTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程详情界面
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CourseDetailActivity";
    Course course;
    /**
     * Read from the "course_id" extra, and -1 when the extra is absent; it is the key for both
     * database lookups.
     */
    int courseId;
    /**
     * Tab titles, in the same order as fragmentArray, so getPageTitle(i) names the fragment that
     * getItem(i) returns.
     */
    private static final String[] menuArray={"章节","笔记","讨论"};
    /**
     * Filled once in onCreate. The pager adapter hands out these same instances, and onClick reads
     * index 0 as the ChapterFragment.
     */
    Fragment[] fragmentArray = new Fragment[3];
    private View rootLayout;
        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        // Must be assigned before the findById calls below use it.
        dbUtils = DBManager.getDBUtils(this);
        findViewById(R.id.navigationBack).setOnClickListener(this);
            rootLayout = findViewById(R.id.rootLayout);
        courseId = getIntent().getIntExtra("course_id", -1);
        try {
            course = dbUtils.findById(Course.class, courseId);
            // A DownloadedCourse row shares the course id as its key; a null result means nothing
            // of this course has been downloaded yet.
            DownloadedCourse downloadedCourse= dbUtils.findById(DownloadedCourse.class, courseId);
            if(downloadedCourse!=null){
                // Mode 0 (no update) needs the course's chapter count to be no larger than the
                // recorded chapter count, and that count to be no larger than the downloaded
                // count. Example: with course 5, record 5 and downloaded 5, the mode is 0. With
                // downloaded 3, or with course 6 against record 5, the mode is 1.
                if((course.getChapter_num()<=downloadedCourse.getChapterNum())&&(downloadedCourse.getChapterNum()<=downloadedCourse.getChpaterNumDown()))
                    downloadOp = 0;
                else
                    downloadOp = 1;
            } else {
                downloadOp = 1;
            }
        } catch (DbException e) {
            // On a DbException, downloadOp keeps its initial value 0.
            e.printStackTrace();
        }
        TextView courseName = (TextView) findViewById(R.id.course_title);
        courseName.setText(course.getCourse_name());

        // The default course image is used while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk, and EXIF orientation is applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_course_img)
                .showImageForEmptyUri(R.drawable.default_course_img)
                .showImageOnFail(R.drawable.default_course_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(HttpConstant.getCourseLogoPath(course.getCourse_id()), (ImageView) findViewById(R.id.course_img), options);

        // All three fragments are built eagerly from the course loaded above, so course must be
        // non-null by this point.
        fragmentArray[0] =ChapterFragment.newInstance(course.getCourse_id(),course.getCourse_name(),course.getCourse_desc());
        fragmentArray[1] =NoteFragment.newInstance(course.getCourse_id());
        fragmentArray[2] =DiscussFragment.newInstance(course.getCourse_id());

        tabLayout =(TabLayout)findViewById(R.id.id_tabbar_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        // FragmentStatePagerAdapter may drop and rebuild pages, but getItem always returns the
        // stored instance instead of creating a new one.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentArray[position];
            }

            @Override
            public int getCount() {
                return fragmentArray.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return menuArray[position];
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }
        } );
        // Builds the tabs from the adapter's count and getPageTitle, and keeps tab selection and
        // paging in sync.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.course_play_btn).setOnClickListener(this);

            mActionCollect = (ImageView) findViewById(R.id.action_collect);
            mActionCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login state is checked at tap time rather than cached, so a login made
                    // after the screen opened is picked up.
                    if (UserLoginTools.isLogin(CourseDetailActivity.this)) {
                        int userId = UserLoginTools.getUserId(CourseDetailActivity.this);
                        // operate_type 0 removes the favourite and 1 adds it, chosen from the
                        // current isCollect.
                        doFavorite(userId, isCollect ? 0 : 1);
                    } else {
                        // A guest gets a short prompt whose action opens LoginActivity; nothing is
                        // sent to the server.
                        Snackbar.make(rootLayout, "您还没有登录，是否登陆？", Snackbar.LENGTH_SHORT)
                                .setAction("是", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(CourseDetailActivity.this, LoginActivity.class));
                                    }
                                })
                                .show();
                    }
                }
            });
            mActionProgressBar = (ProgressBar) findViewById(R.id.action_progressBar);
            // Both views start hidden; either checkCollect's callbacks or the guest branch below
            // makes the icon visible.
            mActionCollect.setVisibility(View.GONE);
            mActionProgressBar.setVisibility(View.GONE);
            if (UserLoginTools.isLogin(this)) {
                checkCollect(UserLoginTools.getUserId(this));
            } else {
                isCollect = false;
                mActionCollect.setImageResource(R.drawable.action_uncollect);
                mActionCollect.setVisibility(View.VISIBLE);
                mActionProgressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Queries the server for whether this user has favourited this course. type 1 and
         * related_id identify the course as the favourited item.
         */
        private void checkCollect(int userId) {
        mActionCollect.setVisibility(View.GONE);
        mActionProgressBar.setVisibility(View.VISIBLE);
        Map<String,String> params = new HashMap<>();
        params.put("type", String.valueOf(1));
        params.put("user_id", String.valueOf(userId));
        params.put("related_id", String.valueOf(course.getCourse_id()));

        HttpFavoriteTools.checkFavorite(new HttpDataListener<FavoriteBean>() {
            @Override
            public void onDataChanged(FavoriteBean data) {
                // Code 0 means favourited and 10008 means not favourited. 10002 and -1 only show a
                // toast, and any other code changes nothing, so isCollect and the icon keep their
                // previous values.
                switch (data.getError_code()) {
                    case 10002:
                        Toast.makeText(CourseDetailActivity.this, "数据库错误", Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(CourseDetailActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 10008:
                        mActionCollect.setImageResource(R.drawable.action_uncollect);
                        isCollect = false;
                        break;
                    case 0:
                        mActionCollect.setImageResource(R.drawable.action_collect);
                        isCollect = true;
                        break;
                }
                // Runs for every code, so the button always comes back after the check.
                mActionCollect.setVisibility(View.VISIBLE);
                mActionProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                Toast.makeText(CourseDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                mActionCollect.setImageResource(R.drawable.action_uncollect);
                mActionCollect.setVisibility(View.VISIBLE);
                mActionProgressBar.setVisibility(View.GONE);
            }
        }, params, null);
    }

        /**
         * Sends the add or remove request. The icon is hidden until the reply, so it cannot be
         * tapped again while a request is in flight.
         */
        private void doFavorite(int userId,final int operate_type) {
        mActionCollect.setVisibility(View.GONE);
        mActionProgressBar.setVisibility(View.VISIBLE);
        Map<String,String> params = new HashMap<>();
        params.put("type", String.valueOf(1));
        params.put("user_id", String.valueOf(userId));
        params.put("related_id", String.valueOf(course.getCourse_id()));
        // Sent as "0" or "1"; the callbacks reuse operate_type to pick the messages and the new
        // state.
        params.put("operate_type", operate_type + "");

        HttpFavoriteTools.doFavorite(new HttpDataListener<FavoriteBean>() {
            @Override
            public void onDataChanged(FavoriteBean data) {
                // Only error_code 0 counts as success; isCollect and the icon change only then.
                boolean isSuccess = false;
                if (data.getError_code() == 0) {
                    isSuccess = true;
                } else if (data.getError_code() == 10002) {
                    if (operate_type == 0) {
                        Toast.makeText(CourseDetailActivity.this, "取消收藏失败:数据库异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CourseDetailActivity.this, "收藏失败:数据库异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any code other than 0 and 10002 is reported as the course having been
                    // deleted.
                    if (operate_type == 0) {
                        Toast.makeText(CourseDetailActivity.this, "取消收藏失败:该课程已被删除", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CourseDetailActivity.this, "收藏失败:该课程已被删除", Toast.LENGTH_SHORT).show();
                    }
                }
                if (isSuccess) {
                    if (operate_type == 0) {
                        isCollect = false;
                        mActionCollect.setImageResource(R.drawable.action_uncollect);
                        Toast.makeText(CourseDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        isCollect = true;
                        mActionCollect.setImageResource(R.drawable.action_collect);
                        Toast.makeText(CourseDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    }
                }
                mActionCollect.setVisibility(View.VISIBLE);
                mActionProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                // A network or request error keeps isCollect and the icon as they were.
                if (operate_type == 0) {
                    Toast.makeText(CourseDetailActivity.this, "取消收藏失败" + errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CourseDetailActivity.this, "收藏失败:" + errorMessage, Toast.LENGTH_SHORT).show();
                }
                mActionCollect.setVisibility(View.VISIBLE);
                mActionProgressBar.setVisibility(View.GONE);
            }
        },params,null);
    }

    /**
     * xUtils database handle from DBManager, assigned at the start of onCreate.
     */
    DbUtils dbUtils;
    TabLayout tabLayout;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.navigationBack:
                finish();
                break;
            // Playing needs a login. Mode 0 is raised to 2 only when the chapter page reports a
            // non-empty update list. DownloadCourseActivity reads "update_list" only in mode 2, so
            // each click in mode 2 passes the list again while it is not empty.
            case R.id.course_play_btn:
                //判断是否登陆
                if (!UserLoginTools.isLogin(this)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Intent intent = new Intent(this, DownloadCourseActivity.class);
                    intent.putExtra("course_id",course.getCourse_id());
                    intent.putExtra("course_name",course.getCourse_name());
                    if(downloadOp ==0 || downloadOp ==2) {
                        // Example: in mode 0, an update list with entries 3 and 7 sends downloadOp
                        // 2 along with that list. A null or empty list leaves the mode unchanged.
                        List<Integer> upList = ((ChapterFragment) fragmentArray[0]).getUpdateList();
                        if(upList!=null&& upList.size()>0) {
                            downloadOp = 2;
                            intent.putExtra("update_list", (Serializable)((ChapterFragment) fragmentArray[0]).getUpdateList());
                        }
                    }
                    // Mode 1 always passes through unchanged, with no update list.
                    intent.putExtra("downloadOp",downloadOp);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 0 means no update, 1 first download and 2 update version, as DownloadCourseActivity reads
     * it.
     */
    int downloadOp=0;
    private ImageView mActionCollect;
    /**
     * True only after the server confirms a favourite; the collect tap uses it to decide between
     * adding and removing.
     */
    private boolean isCollect = false;
    private ProgressBar mActionProgressBar;

    @Override
    protected void onResume() {
        super.onResume();
    }
}
