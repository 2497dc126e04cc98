/*
 * Shows the courses of one catalog, whose id comes from the fragment argument "id", in a
 * swipe-to-refresh list. onCreateView first fills the adapter from the local database and then
 * starts one network load. getCourseList replaces the adapter contents with the reply, writes a
 * non-empty reply back to the database so the next opening has a cached list, and ends the refresh
 * spinner. The adapter and database handle are made in onCreate and shared by the view setup, both
 * reply callbacks and the item click listener, which opens the detail screen for the tapped
 * course.
 */
package cc.mstudy.mspfm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.activity.CourseDetailActivity;
import cc.mstudy.mspfm.adapter.CourseListAdapter;
import cc.mstudy.mspfm.adapter.OnClickItemListener;
import cc.mstudy.mspfm.http.HttpCourseTools;
import cc.mstudy.mspfm.http.HttpDataListener;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.view.DividerItemDecoration;
import cc.mstudy.mspfm.view.TipView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseListFragment extends BaseFragment {

    DbUtils dbUtils;
    /**
     * Created once in onCreate, so it outlives a recreated view; the click listener, the view
     * setup and both reply callbacks all read it.
     */
    CourseListAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    TipView tipView;
    /** Tag of this fragment's requests: onDestroy cancels those still pending. */
    private final String requestTag = "CourseListFragment@" + hashCode();

    /**
     * Maps a tapped row back to its Course through the adapter position and passes only the
     * course_id to CourseDetailActivity.
     */
    private OnClickItemListener onClickItemListener = new OnClickItemListener() {
        @Override
        public void onClickItem(View view, int positon) {
            Course course = adapter.getItem(positon);
            Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
            intent.putExtra("course_id", course.getCourse_id());
            startActivity(intent);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter=new CourseListAdapter(getActivity(),onClickItemListener);
        // The same handle reads the cache in onCreateView and writes it after a non-empty reply.
        dbUtils=DBManager.getDBUtils(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  rootView=inflater.inflate(R.layout.refresh_recycle_view_layout,container,false);
        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.id_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCourseList();
            }
        });
        RecyclerView recyclerView=(RecyclerView)rootView.findViewById(R.id.id_list_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.line_color)).sizeResId(R.dimen.line_height).build());
        recyclerView.setAdapter(adapter);
        List<Course> recommendCourse=null;
        try{
            // SQL LIKE with two underscores matches the catalog id followed by exactly two more
            // characters: for id 3 the pattern is "3__", which matches course ids 301 or 399 but
            // not 3 or 3001. A DbException leaves recommendCourse null.
            recommendCourse= dbUtils.findAll(Selector.from(Course.class).where("course_id","like",getArguments().getInt("id")+"__"));
        }catch (DbException e){
            e.printStackTrace();
        }
        adapter.update(recommendCourse);
        tipView=(TipView)rootView.findViewById(R.id.tip_view);
        // With no cached rows the empty tip stays up under the spinner until the reply arrives;
        // with cached rows it is hidden just below.
        tipView.showEmpty("暂无该类课程","下拉可刷新");
        // Exactly one network load starts either way: with no cached rows this branch sets
        // refreshing, which makes the check below false; with cached rows the tip is hidden and
        // the check below starts the load.
        if(adapter.getItemCount()==0){
            swipeRefreshLayout.setRefreshing(true);
            getCourseList();
        }else{
            tipView.hide();
        }
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
            getCourseList();
        }
        return rootView;
    }


    /**
     * Requests only page 1 with a page size of 100, and nothing here asks for later pages; each
     * reply replaces the whole adapter list.
     */
    private void getCourseList(){
        Map<String,String> param=new HashMap<>();
        param.put("course_catalog",getArguments().getInt("id")+"");
        param.put("pageIndex",String.valueOf(1));
        param.put("pageSize",String.valueOf(100));
        HttpCourseTools.getCourseList(new HttpDataListener<List<Course>>() {
            @Override
            public void onDataChanged(List<Course> data ) {
                adapter.update(data);
                // An empty reply is not written to the database, so rows cached earlier stay there
                // while the list shows none. saveOrUpdateAll only adds or overwrites rows, so
                // courses missing from a reply are not removed from the cache.
                if(adapter.getItemCount()==0){
                    tipView.showEmpty("暂无该类课程","下拉可刷新");
                }else{
                    try {
                        dbUtils.saveOrUpdateAll(data);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    tipView.hide();
                }
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                // The spinner stops first; on failure the current rows stay, and the message goes
                // into the tip only when there is nothing to show, otherwise a toast reports it
                // over the list.
                swipeRefreshLayout.setRefreshing(false);
                if(adapter.getItemCount()==0){
                    tipView.showEmpty(errorMessage,"");
                }else{
                    Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_SHORT).show();
                }
            }
        },param,requestTag);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,  savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // a reply after the screen has gone would find no activity
        VolleyRequest.cancelAll(requestTag);
        super.onDestroy();
    }

}
