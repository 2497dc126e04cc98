/*
 * Shows a course's sections and chapters in an expandable list. The list is filled from the local
 * database first, then replaced by a network request whose reply is also saved back locally. On
 * the first view creation, chapter versions are compared with stored download records, and any
 * outdated chapter ids go into updateList, which shows a header button leading to the download
 * screen. A receiver registered in onStart redraws the list when a chapter of this course finishes
 * downloading and removes that chapter from updateList. When updateList becomes empty it is set to
 * null and the button is hidden. Tapping a chapter opens the player for it.
 */
package cc.mstudy.mspfm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.activity.DownloadCourseActivity;
import cc.mstudy.mspfm.activity.PlayCourseActivity;
import cc.mstudy.mspfm.adapter.CourseChapterAdapter;
import cc.mstudy.mspfm.http.HttpCourseTools;
import cc.mstudy.mspfm.http.HttpDataListener;
import cc.mstudy.mspfm.model.Chapter;
import cc.mstudy.mspfm.model.CourseVersion;
import cc.mstudy.mspfm.model.Section;
import cc.mstudy.mspfm.service.DownloadInfo;
import cc.mstudy.mspfm.sqlite.DBCourseDao;
import cc.mstudy.mspfm.sqlite.DBDaoFactory;
import cc.mstudy.mspfm.sqlite.DownloadInfoDao;
import cc.mstudy.mspfm.view.TipView;

import com.android.volley.toolbox.StringRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @code
 * 章节列表fagment
 * 先加载本地的章节信息显示，然后在后台发出网络请求获取最新的章节信息
 */
public class ChapterFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String PARAM_COURSE_ID = "param_course_id";
    private static final String PARAM_COURSE_NAME = "param_course_name";
    private static final String PARAM_COURSE_DESC = "param_course_desc";

    /**
     * Kept so that onDestroy can cancel a reply that is still pending.
     */
    StringRequest chapterInfoRequest;
    CourseChapterAdapter adapter;
    ExpandableListView expandableListView;
    int courseId;
    String courseDesc;
    String courseName;
    TipView tipView;
    BroadcastReceiver mReceiver;
    DBCourseDao dbCourseDao;
    DownloadInfoDao downloadInfoDao;

    private TextView download_update = null;
    /**
     * Ensures checkUpdate runs once per fragment instance, even when the view is created again.
     */
    boolean hasUpdateChecked = false;
    /**
     * Null means nothing to update; checkUpdate and the receiver turn an empty list into null, so
     * callers test only for null.
     */
    List<Integer> updateList = null;

    /**
     * onCreate reads these arguments with getArguments(), so a fragment built without this factory
     * has no bundle and fails there.
     */
    public static ChapterFragment newInstance(int courseId, String courseName, String desc) {
        ChapterFragment fragment = new ChapterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_COURSE_ID, courseId);
        bundle.putString(PARAM_COURSE_NAME, courseName);
        bundle.putString(PARAM_COURSE_DESC, desc);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getArguments().getInt(PARAM_COURSE_ID);
        courseName = getArguments().getString(PARAM_COURSE_NAME);
        courseDesc = getArguments().getString(PARAM_COURSE_DESC);
        // Created in onCreate rather than onCreateView so its data outlives the view; onCreateView
        // uses its group count to tell a first load from a return.
        adapter = new CourseChapterAdapter(getActivity(), courseId);
        dbCourseDao = DBDaoFactory.getDBCourseDao(getActivity());
        downloadInfoDao = DBDaoFactory.getDownloadInfoDao(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chapter, container, false);
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandable_list_view);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Chapter chapter = (Chapter) adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(getActivity(), PlayCourseActivity.class);
                intent.putExtra("play_chapterId", chapter.getChapter_id());
                intent.putExtra("courseId", courseId);
                startActivity(intent);
                return true;
            }
        });
        // The header is added before setAdapter, which older platform versions require for list
        // headers.
        View headView = inflater.inflate(R.layout.fragment_course_chapter_header_layout, null, false);

        tipView = (TipView) headView.findViewById(R.id.tip_view);
        TextView textView = (TextView) headView.findViewById(R.id.course_desc);
        textView.setText(courseDesc);
        download_update = (TextView)headView.findViewById(R.id.download_update);

        expandableListView.addHeaderView(headView, null, false);
        expandableListView.setAdapter(adapter);
        // No groups means nothing has been shown yet, so the local rows are shown and the network
        // is asked. Otherwise the adapter still holds rows from an earlier view, and only the tip
        // is hidden.
        if (adapter.getGroupCount() == 0) {
            tipView.showLoading("正在加载章节信息", "请稍后");
            List<Section> sectionList = dbCourseDao.getSectionList(courseId);
            adapter.update(sectionList);
            // When the view is created again, the earlier updateList is reused instead of being
            // computed from the database again.
            if (!hasUpdateChecked){
                 updateList = checkUpdate(courseId,sectionList);
                 hasUpdateChecked = true;
            }
            if(updateList != null){
                download_update.setVisibility(View.VISIBLE);
                download_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent downIntent = new Intent(getActivity(), DownloadCourseActivity.class);
                        downIntent.putExtra("course_id",courseId);
                        downIntent.putExtra("course_name",courseName);
                        downIntent.putExtra("downloadOp",2);
                        // The click reads the field at click time, so chapters the receiver has
                        // already removed are not sent.
                        downIntent.putExtra("update_list",(Serializable) updateList);
                        startActivity(downIntent);
                    }
                });
            }
            else
                download_update.setVisibility(View.GONE);
            // Called after the local fill, so the reply replaces the database rows in the adapter.
            getChapterList();
        } else
            tipView.hide();
        return rootView;
    }

    /**
     * Collects the id of each chapter that has a download record with the same id and a lower
     * stored version. For example, chapter 12003 at version 3 with a record 12003 at version 2 is
     * added. Returns null if either list is null or nothing matches. Two stale records with one id
     * add that id twice.
     */
    private List<Integer> checkUpdate(int courseId,List<Section> sectionList){
        if(sectionList == null)
            return null;
        List<Integer> upList = new ArrayList<Integer>();
        List<DownloadInfo> downList = downloadInfoDao.getDownloadInfoByCid(courseId);
        if(downList == null){
            return null;
        }
        else{
            for(Section section : sectionList){
                    List<Chapter> chapterList = section.getChapter_list();
                    for(Chapter chapter:chapterList){
                        for(DownloadInfo downloadInfo : downList){
                            if(downloadInfo.getDownloadId() == chapter.getChapter_id() && chapter.getVersion() > downloadInfo.getChapterVersion()){
                                   upList.add(chapter.getChapter_id());
                            }
                        }
                    }
            }
            // An empty result becomes null, so the header button is shown only when there is work
            // to do.
            if(upList.size() == 0) upList = null;
        }
        return upList;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The filter is used only when the receiver is first registered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_download_chapter_complete");
        // registered once, at the first start; onDestroy unregisters it
        if (mReceiver == null) {
            mReceiver = new CourseBroadcastReceiver();
            getActivity().registerReceiver(mReceiver, intentFilter);
        }
        // Redraws the rows on every start, for example after returning from the player or the
        // download screen.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the receiver that onStart registered on its first run.
        getActivity().unregisterReceiver(mReceiver);
        // a reply after the screen has gone would find no activity
        if (chapterInfoRequest != null) chapterInfoRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts the course id. A successful reply replaces the adapter data and the stored sections,
     * showing an empty tip if there are no groups. An error goes to the tip when nothing is
     * listed, or to a toast over the existing rows. updateList is not recomputed from this reply.
     */
    public void getChapterList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("course_id", String.valueOf(courseId));
        chapterInfoRequest = HttpCourseTools.getCourseChapterList(new HttpDataListener<List<Section>>() {
            @Override
            public void onDataChanged(List<Section> data) {
                adapter.update(data);
                dbCourseDao.saveSectionList(data);
                if (adapter.getGroupCount() == 0) {
                    tipView.showEmpty("暂无章节信息", "");
                }else
                    tipView.hide();
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                if (adapter.getGroupCount() == 0)
                    tipView.showEmpty(errorMessage, "");
                else
                    Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_SHORT).show();
            }
        }, map, null);

    }

    private void getCourseVersion(){
        HttpDataListener dataListener = new HttpDataListener<CourseVersion>() {
            @Override
            public void onDataChanged(CourseVersion data) {
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
            }
        };
        HttpCourseTools.getCourseVersion(dataListener,courseId);
    }

    class CourseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver object could be registered for
            // other filters.
            if (intent != null && intent.getAction().equals("action_download_chapter_complete")){
                int id = intent.getIntExtra("chapterId",-1);
                // Treats the chapter id as the course id times 1000 plus a chapter number: 12003
                // gives course 12. The missing-extra default of -1 gives 0.
                int course_id = id/1000;
                if(course_id == courseId)
                    adapter.notifyDataSetInvalidated();
                // get(i) is unboxed, so the comparison is by value, not by Integer identity.
                if(updateList != null){
                   for(int i = 0;i < updateList.size();i++){
                        if(updateList.get(i) == id)
                            updateList.remove(i);
                   }
                   // Keeps the same null-for-empty rule as checkUpdate and hides the button once
                   // every outdated chapter has been downloaded.
                   if(updateList.size() == 0){
                       updateList = null;
                       download_update.setVisibility(View.GONE);
                   }

                }
            }
        }
    }

    /**
     * Returns the current outdated chapter ids, or null when there are none.
     */
    public List getUpdateList(){
        return updateList;
    }
}
