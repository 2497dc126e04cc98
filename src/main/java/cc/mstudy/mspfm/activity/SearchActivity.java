/*
 * Runs keyword searches over courses, questions and news, with mCurCategoryIndex as the shared
 * state that picks the highlighted tab, the request sent, the adapter used for item clicks and the
 * category stored with each history row. A tab click goes through selectCategoryMenu, which shows
 * the history and hot-keyword panel. A search goes through search, which opens a loading HUD and
 * dispatches to one of three request methods. Each of these posts for the first 50 results, fills
 * its adapter, swaps the result list into the frame and saves a history row.
 */
package cc.mstudy.mspfm.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.adapter.CourseListAdapter1;
import cc.mstudy.mspfm.adapter.NewsInfoAdapter;
import cc.mstudy.mspfm.adapter.QuestionCenterAdapter;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.model.News;
import cc.mstudy.mspfm.model.Question;
import cc.mstudy.mspfm.model.SearchHistoryItem;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.CourseTools;
import cc.mstudy.mspfm.tools.NewsTools;
import cc.mstudy.mspfm.tools.QuestionTools;
import cc.mstudy.mspfm.view.FlowLayout;
import cc.mstudy.mspfm.view.SearchInitView;
import cc.mstudy.mspfm.view.simplehud.SimpleHUD;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "SearchFragment";
	
	/**
	 * Passed to the history panel every time it is shown, whatever the category.
	 */
	private static final String[] sHotKeywords = {"C语言","java","二级","android",
		"ios","数据库"};
	
	/**
	 * These values double as positions in mCategoryList and as the category stored in each
	 * SearchHistoryItem, so they must match the order in which onCreate adds the tabs.
	 */
	private static final int CATEGORY_COURSE = 0;
	private static final int CATEGORY_QUESTION = 1;
	private static final int CATEGORY_INFOS = 2;
	
	
	/**
	 * Length in milliseconds of the slide played when the keyword box turns empty or non-empty.
	 */
	private static final int ANIMATION_DURATION = 400;
	
	/**
	 * The history and hot-keyword panel; it and mSearchResultListView take turns as the only child
	 * of mFrameLayout.
	 */
	private SearchInitView mSearchInitView;
	
	private FrameLayout mFrameLayout;
	private List<TextView> mCategoryList;
	private ListView mSearchResultListView;
	private ImageView mSearchBtnImage;
	private EditText mSearchKeyword;
	
	private CourseListAdapter1 mCourseAdapter;
	private QuestionCenterAdapter mQuestionAdapter;
	private NewsInfoAdapter mNewsAdapter;
	
	private DbUtils dbUtils;
	
	/**
	 * -1 means no tab chosen yet; selectCategoryMenu skips resetting an old tab in that case, and
	 * search only dismisses the HUD.
	 */
	private int mCurCategoryIndex = -1;
	
	private FlowLayoutItemClickListener mFlowLayoutItemClickListener = 
			new FlowLayoutItemClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Used both for the search history table and for caching courses returned by searchCourse.
		dbUtils = DBManager.getDBUtils(this);
		findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCourseAdapter = new CourseListAdapter1(this);
		mQuestionAdapter = new QuestionCenterAdapter(this);
		mNewsAdapter = new NewsInfoAdapter(this);
		mCategoryList = new ArrayList<TextView>();
		mSearchBtnImage = (ImageView) findViewById(R.id.search_fragmen_search_btn);
		mSearchBtnImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG,"点击了检索的按钮");
				String keywords = mSearchKeyword.getText().toString();
				// The listener reads mSearchKeyword at click time, so it can be registered before
				// that field is assigned below.
				search(keywords);
			}
		});
		// The button starts disabled; SearchEditTextWatcher enables it when the box gains text and
		// disables it when the box is cleared.
		mSearchBtnImage.setClickable(false);
		mSearchKeyword = (EditText) findViewById(R.id.search_keyword);
		mSearchKeyword.setHint("检索课程");
		mSearchKeyword.setOnEditorActionListener(new EditActionListener());
		mSearchKeyword.addTextChangedListener(new SearchEditTextWatcher());
		
		TextView searchCategotyCourse = (TextView) findViewById(R.id.search_category_course);
		searchCategotyCourse.setOnClickListener(this);
		mCategoryList.add(searchCategotyCourse);
		TextView searchCategotyQuestion = (TextView) findViewById(R.id.search_category_question);
		searchCategotyQuestion.setOnClickListener(this);
		mCategoryList.add(searchCategotyQuestion);
		TextView searchCategotyInfos = (TextView) findViewById(R.id.search_category_infos);
		searchCategotyInfos.setOnClickListener(this);
		mCategoryList.add(searchCategotyInfos);
		mFrameLayout = (FrameLayout) findViewById(R.id.search_result_container);
		// Inflated without a parent; it is attached only when showResultList swaps it into the
		// frame.
		mSearchResultListView =  (ListView) LayoutInflater.from(this).inflate(R.layout.list_view_layout, null, false);
		mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is chosen by the current tab; switching tabs shows the history
				// panel, so result rows are only tappable while that tab's results are on screen.
				if(mCurCategoryIndex == CATEGORY_COURSE){
					Course course = (Course) mCourseAdapter.getItem(position);
					if(course != null){
						Intent intent = new Intent(SearchActivity.this,
								CourseDetailActivity.class);
						intent.putExtra("course_id", course.getCourse_id());
						startActivity(intent);
					}
				}else if (mCurCategoryIndex == CATEGORY_INFOS) {
					News newsInfo = (News) mNewsAdapter.getItem(position);
					Intent intent = new Intent(SearchActivity.this,
							NewsDetialActivity.class);
					intent.putExtra("newsinfo", newsInfo);
					startActivity(intent);
				}else if (mCurCategoryIndex == CATEGORY_QUESTION) {
					Question question = (Question) mQuestionAdapter.getItem(position);
					Intent intent = new Intent(SearchActivity.this,
							QuestionDetailActivity.class);
					intent.putExtra("question", question);
					startActivity(intent);
				}
			}
		});
	
		mSearchInitView = (SearchInitView) LayoutInflater.from(this)
				.inflate(R.layout.search_history_layout, null, false);
		// The footer clears every stored history row of the current category, then rebuilds the
		// panel so the list reflects the deletion.
		mSearchInitView.setOnListFooterViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dbUtils.delete(SearchHistoryItem.class, WhereBuilder.b(
							"mCategory", "=",mCurCategoryIndex));
				} catch (DbException e) {
					e.printStackTrace();
				}
				showSearchHistoryView();
			}
		});
		// At this point mCurCategoryIndex is still -1; the selectCategoryMenu call at the end of
		// onCreate reloads the panel for the course tab.
		mSearchInitView.setData(mCurCategoryIndex,sHotKeywords);
		mFrameLayout.addView(mSearchInitView);//默认为课程
		// A hot keyword only fills the box, which also runs the text watcher's slide, while a
		// history entry below fills the box and searches at once.
		mSearchInitView.setOnClickHotKeysItemListener(new
				SearchInitView.OnClickHotKeysItemListener() {
					
					@Override
					public void onClick(String keyword) {
						mSearchKeyword.setText(keyword);
					}
				});
		
		mSearchInitView.setOnClickSearchHistoryItemListener(new
				SearchInitView.OnClickSearchHistoryItemListener() {
					@Override
					public void onClick(String keyword) {
						mSearchKeyword.setText(keyword);
						search(keyword);
					}
				});
		// Must run last, after every tab view and the panel exist: moving from -1 to the course
		// tab highlights it and shows the history panel.
		selectCategoryMenu(CATEGORY_COURSE);
	}
	
	/**
	 * Each branch sets a HUD dismiss listener that cancels requests under the same tag its request
	 * method uses, so dismissing the HUD drops the pending search. With no tab chosen, the default
	 * branch just closes the HUD.
	 */
	private void search(String keywords){
		SimpleHUD.showLoadingMessage(SearchActivity.this, "正在检索...", true);
		switch (mCurCategoryIndex) {
		case CATEGORY_COURSE:
			SimpleHUD.setDissmissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					VolleyRequest.cancelAll("search_course");
				}
			});
			searchCourse(keywords);
			break;
		case CATEGORY_QUESTION:
			SimpleHUD.setDissmissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					VolleyRequest.cancelAll("search_question");
				}
			});
			searchQuestion(keywords);
			break;
		case CATEGORY_INFOS:
			SimpleHUD.setDissmissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					VolleyRequest.cancelAll("search_info");
				}
			});
			searchNews(keywords);
			break;
		default:
			SimpleHUD.dismiss();
			break;
		}
	}
	
	/**
	 * Posts info_name with page 1 and page size 50. A zero totalcount only shows a toast and
	 * leaves the current view in place, but the history row is still saved with a count of 0. A
	 * missing key raises JSONException, which shows the parse-error toast and saves no history.
	 */
	private void searchNews(String name) {
		String url = HttpConstant.NEWS_INFO.SEARCH_NEWS_INFO;
		Log.i(TAG, "url:"+url);
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String respone) {
				SimpleHUD.dismiss();
				if (respone != null) {
					try {
						JSONObject object = new JSONObject(respone);
						int totalcount = object.getInt("totalcount");
						if(totalcount == 0){
							Toast.makeText(SearchActivity.this, "结果为空", Toast.LENGTH_SHORT).show();
						}else{
							String jsonArray = object.getString("infoList");
							List<News> cacheList = NewsTools.parserNewsList(jsonArray);
							mNewsAdapter.update(cacheList);
							mSearchResultListView.setAdapter(mNewsAdapter);
							showResultList();
						}
						
						SearchHistoryItem item = new SearchHistoryItem();
						// The category is read when the response arrives, so a tab switch while
						// the request is pending records the row under the new tab.
						item.setCategory(mCurCategoryIndex);
						item.setResultNum(totalcount);
						item.setKeyword(name);
						try {
							dbUtils.saveOrUpdate(item);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						Toast.makeText(SearchActivity.this, "数据解析出错", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SearchActivity.this, "服务器异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SimpleHUD.dismiss();
				String message = HttpHelper.getErrorMessage(HttpHelper
						.getVolleyErrorCode(error));
				Toast.makeText(SearchActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		};
		VolleyRequest.add(new StringRequest(Request.Method.POST, url, listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				param.put("info_name", name);
				param.put("pageno", "1");
				param.put("pagesize", "50");
				Log.i(TAG, "参数:" + param);
				return param;
			}
		}, "search_info");
	}
	
	/**
	 * Same flow as searchNews, but it sends ques_name, reads the quesList array and uses the
	 * search_question tag.
	 */
	private void searchQuestion(String name) {
		String url = HttpConstant.QUESTION.SEARCH_QUESTION;
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String respone) {
				Log.i(TAG, "检索问答:" + respone);
				SimpleHUD.dismiss();
				if (respone != null) {
					try {
						JSONObject object = new JSONObject(respone);
						int totalCount = object.getInt("totalcount");
						if(totalCount == 0){
							Toast.makeText(SearchActivity.this, "结果为空", Toast.LENGTH_SHORT).show();
						}else{
							String jsonArray = object.getString("quesList");
							List<Question> cacheList = QuestionTools.parserQuestionList(jsonArray);
							mQuestionAdapter.update(cacheList);
							mSearchResultListView.setAdapter(mQuestionAdapter);
							showResultList();
						}
						SearchHistoryItem item = new SearchHistoryItem();
						item.setCategory(mCurCategoryIndex);
						item.setResultNum(totalCount);
						item.setKeyword(name);
						try {
							dbUtils.saveOrUpdate(item);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						Toast.makeText(SearchActivity.this, "数据解析出错", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
	
				} else {
					Toast.makeText(SearchActivity.this, "服务器异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SimpleHUD.dismiss();
				String message = HttpHelper.getErrorMessage(HttpHelper
						.getVolleyErrorCode(error));
				Toast.makeText(SearchActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		};
		StringRequest request = new StringRequest(Request.Method.POST, url, listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				param.put("ques_name", name);
				param.put("pageno", "1");
				param.put("pagesize", "50");
				Log.i(TAG, "参数:" + param);
				return param;
			}
		};
		// A Volley debug marker only; cancellation relies on the tag given to VolleyRequest.add
		// below.
		request.addMarker("search");
		VolleyRequest.add(request, "search_question");
	}
	
	/**
	 * Like searchNews, but it sends course_name and reads courseList. It also stores the parsed
	 * courses in the local database before showing them; a database failure is only logged and the
	 * results are still displayed.
	 */
	private void searchCourse(String name){
		String url = HttpConstant.COURSE.SEARCH_COURSE;
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String respone) {
				Log.i(TAG, "检索课程:"+respone);
				SimpleHUD.dismiss();
				if(respone != null){
					try {
						JSONObject jsonObject = new JSONObject(respone);
						int totalCount = jsonObject.getInt("totalcount");
						if(totalCount == 0){
							Toast.makeText(SearchActivity.this, "结果为空", Toast.LENGTH_SHORT).show();
						}else{
							String jsonArray = jsonObject.getString("courseList");
							List<Course> courseList = CourseTools.parserCourse(jsonArray);
							try {
								dbUtils.saveOrUpdateAll(courseList);
							} catch (DbException e) {
								e.printStackTrace();
							}
							mCourseAdapter.update(courseList);
							mSearchResultListView.setAdapter(mCourseAdapter);
							showResultList();
						}
						SearchHistoryItem item = new SearchHistoryItem();
						item.setCategory(mCurCategoryIndex);
						item.setResultNum(totalCount);
						item.setKeyword(name);
						try {
							dbUtils.saveOrUpdate(item);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						Toast.makeText(SearchActivity.this, "数据解析出错", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					
				}else{
					Toast.makeText(SearchActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SimpleHUD.dismiss();
				String message = HttpHelper.getErrorMessage(HttpHelper.getVolleyErrorCode(error));
				Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		};
		
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> param = new HashMap<String, String>();
				param.put("course_name", name);
				param.put("pageno", "1");
				param.put("pagesize", "50");
				Log.i(TAG, "参数:"+param);
				return param;
			}
		};
		request.addMarker("search");
		VolleyRequest.add(request, "search_course");
	}

	/**
	 * Clearing the frame first keeps it at a single child. setData then reloads the panel for the
	 * current category, which is needed after a tab switch or a history deletion.
	 */
	private void showSearchHistoryView(){
		mFrameLayout.removeAllViews();
		mFrameLayout.addView(mSearchInitView);
		mSearchInitView.setData(mCurCategoryIndex, sHotKeywords);
	}
	
	private void showResultList(){
		mFrameLayout.removeAllViews();
		mFrameLayout.addView(mSearchResultListView);
	}
	
	/**
	 * Each tab sets its own hint before switching; clicks from any other view fall through and do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.search_category_course:
			mSearchKeyword.setHint("检索课程");
			selectCategoryMenu(CATEGORY_COURSE);
			break;
		case R.id.search_category_question:
			mSearchKeyword.setHint("检索问答");
			selectCategoryMenu(CATEGORY_QUESTION);
			break;
		case R.id.search_category_infos:
			mSearchKeyword.setHint("检索资讯");
			selectCategoryMenu(CATEGORY_INFOS);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clicking the already selected tab does nothing. Otherwise the old tab gets back the plain
	 * colour and white background, and the new one gets the selected style. Example: the first
	 * call moves from -1 to 0, skips the reset and highlights the course tab.
	 */
	private void selectCategoryMenu(int categoryType){
		if(categoryType != mCurCategoryIndex){//已经改变了
			if(mCurCategoryIndex >=0){
				TextView curTextView = mCategoryList.get(mCurCategoryIndex);
				curTextView.setTextColor(getResources().getColor(R.color.search_categoty_text));
				curTextView.setBackgroundColor(Color.WHITE);
			}
			TextView selectTextView = mCategoryList.get(categoryType);
			selectTextView.setTextColor(getResources().getColor(R.color.search_categoty_text_selected));
			selectTextView.setBackgroundResource(R.drawable.search_type_bg);
			mCurCategoryIndex = categoryType;
			showSearchHistoryView();
		}
	}
	
	/**
	 * On the keyboard's search key it hides the soft keyboard and returns true to consume the
	 * action; any other action returns false so default handling continues.
	 */
	class EditActionListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_SEARCH){//搜索键
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Copies the tapped item's text into the keyword box; the cast assumes every flow item is a
	 * TextView.
	 */
	class FlowLayoutItemClickListener implements
			FlowLayout.OnFlowlayoutItemClickListener{
		@Override
		public void onItemClick(View view, int pos) {
			mSearchKeyword.setText(((TextView) view).getText());
		}
	}
	
	/**
	 * Animates only when the box changes between empty and non-empty, not on every keystroke.
	 */
	class SearchEditTextWatcher implements TextWatcher{
		private boolean beforeEmpty = true;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Captured before each edit so afterTextChanged can compare the old and new states.
			beforeEmpty = TextUtils.isEmpty(mSearchKeyword.getText());
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			boolean isLoadAnim = false;
			boolean isLeft = false;
			
			boolean isEmpty = TextUtils.isEmpty(mSearchKeyword.getText());
			// Example: typing "j" into an empty box enables the button, slides the button from 0
			// to the box's width, and slides the box from 0 to minus the button's width. Typing
			// "ja" next triggers nothing.
			if(beforeEmpty&&!isEmpty){//右到左
				isLoadAnim = true;
				isLeft = false;
				mSearchBtnImage.setClickable(true);
			}else if(!beforeEmpty&&isEmpty){//左到右
				isLoadAnim = true;
				isLeft = true;
				mSearchBtnImage.setClickable(false);
			}
			
			if(isLoadAnim){
				ObjectAnimator searchBtnAnim;
				ObjectAnimator editAnin;
				if(isLeft){
					searchBtnAnim = ObjectAnimator.ofFloat(mSearchBtnImage, "translationX",
							mSearchKeyword.getWidth(),0);
					editAnin = ObjectAnimator.ofFloat(mSearchKeyword, "translationX", 
							-mSearchBtnImage.getWidth(),0);
				}else{
					searchBtnAnim = ObjectAnimator.ofFloat(mSearchBtnImage, "translationX",
							0,mSearchKeyword.getWidth());
					editAnin = ObjectAnimator.ofFloat(mSearchKeyword, "translationX", 
							0,-mSearchBtnImage.getWidth());
				}
				AnimatorSet animSet = new AnimatorSet().setDuration(ANIMATION_DURATION);
				animSet.playTogether(searchBtnAnim,editAnin);
				animSet.start();
			}
		}
	}
}
