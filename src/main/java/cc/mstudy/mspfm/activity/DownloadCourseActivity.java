/*
 * Lists a course's sections from the local course database in an expandable list and drives one
 * button that downloads or pauses all of them through DownloadCourseVoiceAdapter. The caller's
 * "downloadOp" extra picks the mode: 0 hides the button, 2 reads the "update_list" extra, passes
 * it to the adapter and uses update wording, and other values use plain download wording.
 * isDownloadingAll flips on each press, setButtonView relabels from it, and the adapter reports
 * completion through AllDownloadRst.
 */
package cc.mstudy.mspfm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.adapter.DownloadCourseVoiceAdapter;
import cc.mstudy.mspfm.model.Section;
import cc.mstudy.mspfm.service.DownloadManager;
import cc.mstudy.mspfm.service.DownloadService;
import cc.mstudy.mspfm.sqlite.DBCourseDao;
import cc.mstudy.mspfm.sqlite.impl.DBCourseDaoImpl;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class DownloadCourseActivity extends BaseActivity {
    int courseId;
    String courseName;
    @ViewInject(R.id.expanded_list_view)
    private ExpandableListView expandableListView;
    @ViewInject(R.id.download_all_voice)
    private TextView downloadAllVoice;
    @ViewInject(R.id.no_voice_download)
    private TextView noVoiceDownloadTip;
    @ViewInject(R.id.actionBarTitle)
    TextView titleView;

    private DownloadCourseVoiceAdapter adapter;

    DownloadManager downloadManager;

    DBCourseDao dbCourseDao;

    List<Integer> updateList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_course);
        // Fills the @ViewInject fields and binds the @OnClick methods; it must come after
        // setContentView and before titleView is used.
        ViewUtils.inject(this);
        downloadManager = DownloadService.getDownloadManager(this);
        dbCourseDao = new DBCourseDaoImpl(this);
        courseName=getIntent().getStringExtra("course_name");
        // Defaults to -1 when the extra is missing, and that id is used for the section lookup.
        courseId=getIntent().getIntExtra("course_id",-1);
        downloadOp = getIntent().getIntExtra("downloadOp",0);
        // Only mode 2 reads the list; in other modes updateList stays null when given to the
        // adapter.
        if(downloadOp == 2) {
            updateList = (List<Integer>) getIntent().getSerializableExtra("update_list");
        }
        titleView.setText(courseName);
        List<Section> sectionList = dbCourseDao.getSectionList(courseId);
        adapter = new DownloadCourseVoiceAdapter(this, sectionList,updateList,new AllDownloadRst());
        expandableListView.setAdapter(adapter);
        // The button is shown only when there is at least one section group. setButtonView below
        // still hides it in mode 0.
        if (adapter.getGroupCount() > 0) {
            noVoiceDownloadTip.setVisibility(View.GONE);
            downloadAllVoice.setVisibility(View.VISIBLE);
        } else {
            noVoiceDownloadTip.setVisibility(View.VISIBLE);
            noVoiceDownloadTip.setText("暂无数据包包下载");
            downloadAllVoice.setVisibility(View.GONE);
        }
        setButtonView();
    }

    /**
     * 返回键点击事件
     * @param view
     */
    @OnClick(R.id.navigationBack)
    private void onBackBtnClick(View view) {
        finish();
    }

    public boolean isDownloadingAll = false;
    int downloadOp =0; //0：无更新，1：首次下载更新，2：更新版本


    /**
     * 下载或停止所有音频数据
     * @param view
     */
    @OnClick(R.id.download_all_voice)
    private void downloadAllVoice(View view) {
        LogUtils.i("downloadAllVoice");
        // With no groups the press does nothing, and the flag does not flip.
        if (adapter.getGroupCount() > 0) {
            if (isDownloadingAll) {
                LogUtils.i("pause all");
                adapter.stopAll();
            } else {
                LogUtils.i("start all");
                adapter.downloadAll();
            }
            // Flipped after the adapter call, so the next press does the opposite and the relabel
            // shows the new state.
            isDownloadingAll = !isDownloadingAll;
            setButtonView();
        }
    }

    /**
     * 设置按钮显示
     */
    @SuppressWarnings("deprecation")
    private void setButtonView() {
        // Only case 0 changes visibility. Case 2 and the default only set text, so the visibility
        // chosen in onCreate stands.
        switch (downloadOp) {
            case 0:
                downloadAllVoice.setVisibility(View.GONE);
                break;
            case 2:
                if (isDownloadingAll) {
                    downloadAllVoice.setText("暂停更新");
                }
                else {
                    downloadAllVoice.setText("全部更新");
                }
                break;
            default:

                if (isDownloadingAll) {
                    downloadAllVoice.setText("暂停全部");
                } else {
                    downloadAllVoice.setText("下载全部");
                }
                break;
        }
    }

    /**
     * Passed to the adapter so that it can report the overall download result back to this screen.
     */
    public class AllDownloadRst implements UpdateDownAllInterface {

        @SuppressWarnings("deprecation")
        @Override
        public void DownloadAllRst(int rst) {
            // A result of 0 means everything finished: the button is greyed out and disabled, with
            // update or download wording by mode. Other values are ignored, and isDownloadingAll
            // is not reset.
            switch (rst) {
                case 0:
                    if(downloadOp ==2)
                        downloadAllVoice.setText("更新完成");
                    else
                   downloadAllVoice.setText("下载完成");
                    downloadAllVoice.setTextColor(getResources().getColor(R.color.gray));
                    downloadAllVoice.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }
}
