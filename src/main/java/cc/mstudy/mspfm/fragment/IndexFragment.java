/*
 * Shows a home screen with a rotating ad header, three shortcut images and a list of recommended
 * courses. getCourseList asks the server for the list. A non-empty reply is reordered so
 * downloaded courses come first, then shown and saved to the local database. An empty reply, or an
 * error while the list is still empty, falls back to the stored recommended rows. A swipe, a tap
 * on the tip image, the first view creation with an empty adapter and a download or delete
 * broadcast each call getCourseList; the receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package cc.mstudy.mspfm.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.activity.CourseDetailActivity;
import cc.mstudy.mspfm.activity.NewsCenterActivity;
import cc.mstudy.mspfm.adapter.CourseListAdapter1;
import cc.mstudy.mspfm.http.HttpCourseTools;
import cc.mstudy.mspfm.http.HttpDataListener;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.model.DownloadedCourse;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.view.AdRotatorView;
import cc.mstudy.mspfm.view.TipView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.Collections;
import java.util.List;

public class IndexFragment extends BaseFragment implements View.OnClickListener{
	SwipeRefreshLayout swipeRefreshLayout;
	private TipView tipView;
	private CourseListAdapter1 adapter;
	private DbUtils dbUtils;
	BroadcastReceiver mReceiver;
	private OnClickMenuListener onClickMenuListener;
	/** Tag of this fragment's requests: onDestroy cancels those still pending. */
	private final String requestTag = "IndexFragment@" + hashCode();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here rather than in onCreateView so loaded rows outlive a view rebuild;
		// onCreateView then skips the fetch when the adapter already holds rows.
		adapter = new CourseListAdapter1(getActivity());
		dbUtils = DBManager.getDBUtils(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_download_course_complete");
		intentFilter.addAction("action_delete_course_complete");
		mReceiver = new DownloadBroadcastReceiver();
		// Registered on the host activity, so the matching unregisterReceiver in onDestroy must
		// stay or the receiver outlives the fragment.
		getActivity().registerReceiver(mReceiver, intentFilter );
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_index_1, container,
				false); 
		
		//设置刷新布局
		swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The tip only switches to its loading text while it is still visible, meaning no
				// list is shown yet; otherwise the swipe spinner alone shows progress.
				if(tipView.isShown()) {
					tipView.showLoading("正在加载推荐课程...", "");
				}
				getCourseList();
			} 
		});
		
		
		View headView=inflater.inflate(R.layout.fragment_index_head_layout, null, false);
		ListView listView = (ListView) rootView.findViewById(R.id.list_view);
		// Added as a non-selectable header, so list position 0 is the header and item positions
		// run one ahead of adapter indices.
		listView.addHeaderView(headView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts the header: list position 1 maps to adapter item 0.
				Course course = (Course) adapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(),
						CourseDetailActivity.class);
				intent.putExtra("course_id", course.getCourse_id());
				startActivity(intent);

			}
		});
		
		initAdView(headView);
		tipView = (TipView)headView.findViewById(R.id.tipView);
		tipView.setImageViewOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				swipeRefreshLayout.setRefreshing(true);
				tipView.showLoading("正在加载推荐课程", "");
				getCourseList();
			}
		});
		
		//绑定问答中心，课程中心，及 资讯中心事件
		headView.findViewById(R.id.course_center_image).setOnClickListener(this);
		headView.findViewById(R.id.question_center_image).setOnClickListener(this);
		headView.findViewById(R.id.news_image).setOnClickListener(this);
		
		
		// An empty adapter means nothing has loaded yet, so loading starts now; a rebuilt view
		// whose adapter already has rows keeps them and only hides the tip.
		if(adapter.getCount() == 0) {
			swipeRefreshLayout.setRefreshing(true);
			tipView.showLoading("正在加载推荐课程", "");
			getCourseList();
		} else {
			tipView.hide();
		}
		return rootView;

	}

	private void initAdView(View view) {
		AdRotatorView adRotatorView = (AdRotatorView) view.findViewById(R.id.id_ad_rotator_view);
		adRotatorView.addImage(R.drawable.ad_1);
		adRotatorView.addImage(R.drawable.ad_2);
		adRotatorView.addImage(R.drawable.ad_3);

		adRotatorView.setPointImage(R.drawable.point_selected, R.drawable.point_unselected);
	}
	
	

	public void getCourseList() {
		HttpCourseTools.getRecommdCourseList(new HttpDataListener<List<Course>>() {

			@Override
			public void onDataChanged(List<Course> data) {
				// A null or empty reply is not treated as an error: the stored recommended list is
				// shown instead.
				if (data == null || data.size() == 0) {
					swipeRefreshLayout.setRefreshing(false);
					// 获取本地推荐列表
					updateRecommandListFromLocal();
				} else {
					//调整已下载课程的位置
					resetRecommandList(data );
					swipeRefreshLayout.setRefreshing(false);
					adapter.update(data);
					try {
						// Storing the rows lets updateRecommandListFromLocal show them later when
						// the server returns nothing; a database failure is only logged and the
						// screen still updates.
						dbUtils.saveOrUpdateAll(data);
					} catch (DbException e) {
						e.printStackTrace();
					}
					tipView.hide();
				}

			}

			@Override
			public void onError(String errorMessage, int errorCode) {
				swipeRefreshLayout.setRefreshing(false);
				// With rows already on screen the old list stays and only the message is toasted;
				// with none, the local copy is tried.
				if (adapter.getCount() == 0) {
					// 获取本地推荐列表
					updateRecommandListFromLocal();

				} else {
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT)
							.show();
				}
			}

		}, requestTag);
	}
	
	private void updateRecommandListFromLocal() {
		List<Course> recommendCourse = null;
		try {
			// Reads the stored courses whose isRecommend value is above 0.
			recommendCourse = dbUtils.findAll(Selector.from(Course.class)
					.where("isRecommend", ">", String.valueOf(0)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A failed query leaves the rows as they are. The empty tip shows when no row is left,
		// else the tip is hidden.
		if (recommendCourse != null) {
			resetRecommandList(recommendCourse);
			adapter.update(recommendCourse);
		}
		if (adapter.getCount() == 0) {
			tipView.showEmpty("暂无推荐课程", "下拉可刷新");
		} else {
			tipView.hide();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnClickMenuListener, or this cast throws
		// ClassCastException during attach.
		onClickMenuListener = (OnClickMenuListener)activity;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.course_center_image:
			// Index 1 means the course center and 2 the question center; the host decides what
			// each index opens.
			onClickMenuListener.onClick(1);
			break;
		case R.id.question_center_image:
			onClickMenuListener.onClick(2);
			break;
		case R.id.news_image:
			startActivity(new Intent(getActivity(), NewsCenterActivity.class));
			break;
		}
	}
	
	/**调整推荐课表中，已下载课程的位置*/
	private void resetRecommandList(List<Course> data ) {
		List<DownloadedCourse> downCourseList = null;
		try {
			downCourseList = dbUtils.findAll(DownloadedCourse.class);
		}catch(Exception e) {
			e.printStackTrace();
		}
		// A failed query leaves the list in its current order.
		if(downCourseList!= null ) {
			int recordPos = 0;
			// recordPos is the next front slot, and each downloaded course found at i is swapped
			// into it. With [A,B,C,D] and B and D downloaded: i=1 gives [B,A,C,D], and i=3 swaps D
			// with A to give [B,D,C,A]. Downloaded courses keep their relative order, the others
			// may not. Each course scans the whole downloaded list.
			for(int i=0; i< data.size(); i++) {
				Course course = data.get(i);
				int cid = course.getCourse_id();
				boolean isFind = false;
				for(DownloadedCourse downloadedCourse : downCourseList) {
					if(downloadedCourse.getCourseId() == cid) {
						isFind = true;
						break;
					}
				}
				if(isFind == true) {
					if(recordPos == i) {
						recordPos++;
					} else {
						Collections.swap(data, i, recordPos);
						recordPos++;
					}
				}
			}
		}
	}

	/**
	 * Refetches on both download completion and deletion, so the front of the list follows the
	 * current set of downloaded courses.
	 */
	private class DownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//重新获取推荐课程列表
			getCourseList();
		}
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceiver);
		// a reply after the screen has gone would find no activity
		VolleyRequest.cancelAll(requestTag);
		super.onDestroy();
	}
	
	/**
	 * The host activity implements this; onClick passes menuIndex 1 or 2.
	 */
	public interface OnClickMenuListener {
		public void onClick(int menuIndex);
	}

}
