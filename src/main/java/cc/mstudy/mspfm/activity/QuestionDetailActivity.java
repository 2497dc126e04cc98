/*
 * Shows one question passed in the launching intent, with a paged list of its replies, a reply box
 * and a favorite toggle. onCreate reads the question extra and wires the back and favorite
 * buttons, then initView builds the header, footer and loading tip and starts the first reply-page
 * request and the favorite check. Reply pages come back through getQuestionRelayList, which
 * replaces, appends or rebuilds the current page using mCurPage and bReplayReplay, which it shares
 * with sendReplyContent. The isCollect flag is set by checkCollect and doFavorite and read by the
 * favorite button to choose the next operation.
 */
package cc.mstudy.mspfm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.mstudy.mspfm.AppConstant;
import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.adapter.QuestionReplyAdapter;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpDataListener;
import cc.mstudy.mspfm.http.HttpFavoriteTools;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.http.HttpQuestionTools;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.FavoriteBean;
import cc.mstudy.mspfm.model.Question;
import cc.mstudy.mspfm.model.QuestionReplyBean;
import cc.mstudy.mspfm.tools.UserLoginTools;
import cc.mstudy.mspfm.tools.UserTools;
import cc.mstudy.mspfm.view.ListFooterView;
import cc.mstudy.mspfm.view.TipView;
import cc.mstudy.mspfm.view.simplehud.SimpleHUD;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "QuestionDetailActivity";
	protected static final int WHAT_MSG_REPLY_LIST = 0;
	protected static final int WHAT_MSG_SEND_REPLY_SUCCESS = 1;
	protected static final int WHAT_MSG_SEND_REPLY_FAIL = 2;
	/**
	 * Trimmed content longer than this is collapsed to its first 100 characters, with a toggle to
	 * expand it.
	 */
	private static final int MAX_SHOW_NUM = 100;// 问题内容显示的最长字数
	/**
	 * With a value of 1, only an empty reply is rejected by attempteSend.
	 */
	private static final int MIN_LENTH_REPLY_QUESTION = 1;
	private ListView mListView;
	private QuestionReplyAdapter mAdapter;
	private LinearLayout mHeadView;
	private TextView mQuestionTitle;
	private TextView mQuestionContent;
	private RelativeLayout mShowMoreLayout;
	private TextView mShowMoreTextView;
	private ImageView mShowMoreTextImg;
	/**
	 * false means the question content is shown truncated; the show_more click flips it.
	 */
	private boolean mIsShowMore;
	private Question mQuestionBean;
	private ListFooterView mFootView;// 加载更多
	private EditText mReplyEditView;
	private View roorView;
	/**
	 * True once the server reports this question as favorited; the favorite button sends
	 * operate_type 0 (remove) when true and 1 (add) when false.
	 */
	boolean isCollect = false;
	private ImageView mActionCollect;
	private ProgressBar mActionProgressBar;
	private TipView tipView;
	private ImageView userPhoto;
	/**
	 * Set after a reply is sent so the next page response rebuilds mCurPage in place instead of
	 * advancing; cleared once that response is handled.
	 */
	private boolean bReplayReplay = false;
	/**
	 * Highest reply page loaded so far; the footer asks for mCurPage + 1, and the value only moves
	 * when a non-empty page arrives.
	 */
	private int mCurPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		mAdapter = new QuestionReplyAdapter(this);
		// Must be a Question extra; initView reads its fields without a null check.
		mQuestionBean = (Question) getIntent().getSerializableExtra("question");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionCollect = (ImageView) findViewById(R.id.action_collect);
		mActionCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserLoginTools.isLogin(QuestionDetailActivity.this)) {
					int userId = UserLoginTools.getUserId(QuestionDetailActivity.this);
					// Example: isCollect true gives operate_type 0, so a tap on a favorited
					// question removes it.
					doFavorite(userId, isCollect ? 0 : 1);// 若已经是收藏，点击则取消收藏
				} else {
					// When not logged in, nothing is sent; the snackbar only offers to open the
					// login screen.
					Snackbar.make(roorView, "您还没有登录，是否进行登陆?", Snackbar.LENGTH_SHORT)
							.setAction("是", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(QuestionDetailActivity.this, LoginActivity.class));
								}
							}).show();
				}
			}
		});
		mActionProgressBar = (ProgressBar) findViewById(R.id.action_progressBar);
		initView();
	}

	private void initView() {
		roorView = findViewById(R.id.rootView);
		mListView = (ListView) findViewById(R.id.list_view);
		mHeadView = (LinearLayout) getLayoutInflater().inflate(R.layout.question_detail_head_layout, null, false);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(mHeadView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				boolean isShowList = false;
				// Position 0 is the header, so reply positions are offset by one: long-pressing
				// the first reply gives position 1 and adapter item 0.
				if (position != 0) {
					new AlertDialog.Builder(QuestionDetailActivity.this)
							.setItems(new String[]{"回复"}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										QuestionReplyBean bean = (QuestionReplyBean) mAdapter.getItem(position - 1);
										Log.i(TAG, "bean:" + bean.getContent());
										// Prefills the reply box with a prefix naming the
										// replied-to user; attempteSend sends this text unchanged.
										mReplyEditView.setText("回复//" + bean.getUser_name() + "/:");
										mReplyEditView.requestFocus();
									}
								}
							}).show();
					isShowList = true;
				}
				// Returning true consumes the long press; the header returns false and shows no
				// dialog.
				return isShowList;
			}
		});

		mFootView = new ListFooterView(this);
		mListView.addFooterView(mFootView);
		// The footer stays hidden until the first non-empty page arrives.
		mFootView.setVisibility(View.GONE);
		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFootView.showProgress("正在加载更多...");
				// Because mCurPage only advances on success, a failed load leaves the next footer
				// tap retrying the same page.
				getQuestionRelayList(mCurPage + 1);
			}
		});

		mQuestionContent = (TextView) mHeadView.findViewById(R.id.question_content);
		mQuestionTitle = (TextView) mHeadView.findViewById(R.id.question_title);
		mQuestionTitle.setText(mQuestionBean.getTitle());
		mShowMoreLayout = (RelativeLayout) mHeadView.findViewById(R.id.show_more);
		// Example: 150 trimmed characters shows the toggle and 100 characters of text; exactly 100
		// shows the whole content with no toggle.
		if (mQuestionBean.getContent().trim().length() > MAX_SHOW_NUM) {
			mShowMoreLayout.setVisibility(View.VISIBLE);
			mShowMoreLayout.setOnClickListener(this);
			mShowMoreTextView = (TextView) mHeadView.findViewById(R.id.show_more_text);
			mShowMoreTextImg = (ImageView) mHeadView.findViewById(R.id.show_more_img);
			mIsShowMore = false;
			setShowMoreStyle();
		} else {
			mQuestionContent.setText(mQuestionBean.getContent());
			mShowMoreLayout.setVisibility(View.GONE);
		}
		TextView userName = (TextView) mHeadView.findViewById(R.id.question_author);
		userName.setText(mQuestionBean.getUser_name());
		userName.setTextColor(getResources().getColor(R.color.app_main_color));
		TextView questionTime = (TextView) mHeadView.findViewById(R.id.question_time);
		questionTime.setText(mQuestionBean.getUpdate_datetime());
		userPhoto = (ImageView) mHeadView.findViewById(R.id.user_photo);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_photo)
				.showImageForEmptyUri(R.drawable.default_user_photo).showImageOnFail(R.drawable.default_user_photo).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		ImageLoader.getInstance().displayImage(UserTools.getUserPhotoUrl(mQuestionBean.getPhoto_url()), userPhoto, options);
		mReplyEditView = (EditText) findViewById(R.id.edit_reply);
		findViewById(R.id.send).setOnClickListener(this);

		tipView = (TipView) mHeadView.findViewById(R.id.tipView);
		tipView.setImageViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipView.showLoading("请稍后", "正在加载回复列表...");
				getQuestionRelayList(1);
			}
		});
		// An empty adapter shows the loading tip and requests page 1; otherwise the tip is hidden.
		if (mAdapter.getCount() == 0) {
			tipView.showLoading("请稍后", "正在加载回复列表...");
			getQuestionRelayList(1);
		} else {
			tipView.hide();
		}
		// -----------------收藏相关------------------//
		if (UserLoginTools.isLogin(this)) {
			// The favorite state is only queried for a logged-in user; otherwise it is taken as
			// not favorited.
			checkCollect(UserLoginTools.getUserId(this));// 若有登录，则检查是否是收藏
		} else {
			isCollect = false;
			mActionCollect.setImageResource(R.drawable.action_uncollect);// 没的登陆则用户恒为未收藏
			mActionCollect.setVisibility(View.VISIBLE);
			mActionProgressBar.setVisibility(View.GONE);
		}
	}

	private void checkCollect(int userId) {
		// The button stays hidden until the callback restores it, so it can't be tapped before
		// isCollect is known.
		mActionCollect.setVisibility(View.GONE);
		mActionProgressBar.setVisibility(View.VISIBLE);// 开始检查后就不显示收藏按钮
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(2)); // 2表示问答
		params.put("user_id", String.valueOf(userId));
		params.put("related_id", String.valueOf(mQuestionBean.getQuestion_id()));
		HttpFavoriteTools.checkFavorite(new HttpDataListener<FavoriteBean>() {
			@Override
			public void onDataChanged(FavoriteBean data) {
				// 0 means favorited and 10008 means not favorited; 10002 and -1 only show a toast
				// and leave the icon and isCollect as they were.
				switch (data.getError_code()) {
					case 0:// 表示已经收藏
						mActionCollect.setImageResource(R.drawable.action_collect);
						isCollect = true;// 供用户点击时判断去拿个方法
						break;
					case 10008:// 表示未收藏
						mActionCollect.setImageResource(R.drawable.action_uncollect);
						isCollect = false;// 供用户点击时判断去拿个方法
						break;
					case 10002:
						Toast.makeText(QuestionDetailActivity.this, "数据库错误", Toast.LENGTH_SHORT).show();
						break;
					case -1:
						Toast.makeText(QuestionDetailActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
				// Both the data and error callbacks end by showing the button again and hiding the
				// progress bar.
				mActionCollect.setVisibility(View.VISIBLE);
				mActionProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(String errorMessage, int errorCode) {
				Toast.makeText(QuestionDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				// On a request error the icon is shown as not favorited.
				mActionCollect.setImageResource(R.drawable.action_uncollect);// 出错则显示为未收藏
				mActionCollect.setVisibility(View.VISIBLE);
				mActionProgressBar.setVisibility(View.GONE);
			}
		}, params, null);
	}

	@Override
	protected void onDestroy() {
		// Cancels the reply-list requests, which are tagged with TAG, so their callbacks don't
		// touch the views of a destroyed activity.
		VolleyRequest.cancelAll(TAG);
		unregisterForContextMenu(mListView);
		super.onDestroy();
	}

	/**
	 * Requests one page of AppConstant.PAGE_SIZE replies. Errors and null results are shown in the
	 * footer when rows already exist, and in the header tip otherwise.
	 */
	private void getQuestionRelayList(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("question_id", String.valueOf(mQuestionBean.getQuestion_id()));
		params.put("pageIndex", String.valueOf(page));
		params.put("pageSize", String.valueOf(AppConstant.PAGE_SIZE));
		HttpQuestionTools.getQuestionReplyList(new HttpDataListener<List<QuestionReplyBean>>() {
			@Override
			public void onDataChanged(List<QuestionReplyBean> replyBeans) {
				// A null list means the response failed; an empty list means there are no replies,
				// or no more of them.
				if (replyBeans == null) {
					if (mAdapter.getCount() > 0)
						mFootView.showMessage("服务器异常，点击重试!");
					else
						tipView.showError("加载回复列表失败", "点击重试");
				} else if (replyBeans.size() == 0) {
					if (mAdapter.getCount() == 0)
						tipView.showError("该问题暂时还没有回复", "");
					else
						mFootView.showMessage("已到最后");
				} else {
					// After a reply is sent, the rows of this page are removed and reloaded so the
					// new reply shows. Example: with mCurPage 2, page 2 is deleted and appended
					// again while page 1 is kept, and mCurPage stays 2.
					if (bReplayReplay) {
						mAdapter.deletePage(page);
						mAdapter.updateAppend(replyBeans);
						bReplayReplay = false;
					} else {
						// Page 1 replaces every row, as on the first load or on a retry from the
						// tip view.
						if (page == 1)
							mAdapter.update(replyBeans);// 更新，表示整体刷新，适合于第一页
						else
							mAdapter.updateAppend(replyBeans);// 追加
						// mCurPage is only recorded in this normal-load branch, never in the
						// refresh-after-send branch.
						mCurPage = page;
					}
					tipView.hide();
					mFootView.setVisibility(View.VISIBLE);
					// Any non-empty page offers more, even a short one; "已到最后" only appears when
					// the next request returns an empty list.
					mFootView.showMessage("点击加载更多");
				}

			}

			@Override
			public void onError(String errorMessage, int errorCode) {
				if (mAdapter.getCount() > 0)
					mFootView.showMessage("加载回复列表失败:" + errorMessage);
				else
					tipView.showError("加载回复列表失败", errorMessage);

			}
		}, params, TAG);
	}

	/**
	 * 根据是否展开显示全部或截断的问题内容
	 */
	private void setShowMoreStyle() {
		if (mIsShowMore) {// 让显示全部
			mQuestionContent.setText(mQuestionBean.getContent());
			mShowMoreTextView.setText("收起问题");
			mShowMoreTextImg.setImageResource(R.drawable.ic_close_up);
		} else {
			// Safe to take 100 characters here: this branch is only reached when the trimmed
			// content is longer than MAX_SHOW_NUM, because show_more only gets its listener in
			// that case.
			mQuestionContent.setText(mQuestionBean.getContent().trim().subSequence(0, MAX_SHOW_NUM));
			mShowMoreTextView.setText("展开更多");
			mShowMoreTextImg.setImageResource(R.drawable.ic_pull_down);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send:
				// 直接将内容发送到服务器
				attempteSend();
				break;
			case R.id.show_more:
				// Each tap switches between truncated and full content.
				mIsShowMore = !mIsShowMore;
				setShowMoreStyle();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks login first, then length, and only then shows the HUD and sends.
	 */
	private void attempteSend() {
		if (!UserLoginTools.isLogin(this)) {
			Snackbar.make(roorView, "您还没有登录，是否进行登陆?", Snackbar.LENGTH_SHORT)
					.setAction("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(QuestionDetailActivity.this, LoginActivity.class));
						}
					}).show();
			return;
		}
		String content = mReplyEditView.getText().toString();
		// Length is not trimmed, so a reply of spaces only passes this check.
		if (content.length() < MIN_LENTH_REPLY_QUESTION)
			Toast.makeText(this, "输入字符至少为" + MIN_LENTH_REPLY_QUESTION + "个字符", Toast.LENGTH_SHORT).show();
		else {
			SimpleHUD.showLoadingMessage(this, "正在发送...", true);
			// Dismissing the HUD cancels every request tagged "sendQuestionContent", the tag
			// sendReplyContent uses.
			SimpleHUD.setDissmissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					VolleyRequest.cancelAll("sendQuestionContent");
				}
			});
			sendReplyContent(content);
		}
	}

	/**
	 * 发送回复，成功后刷新当前页
	 */
	private void sendReplyContent(final String content) {
		// Final because the getParams override returns this map as the POST form body.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("question_id", String.valueOf(mQuestionBean.getQuestion_id()));
		map.put("user_id", String.valueOf(UserLoginTools.getUserId(this)));
		map.put("reply_cnt", content);
		Log.i(TAG, "发送回复到服务器");
		Log.i(TAG, "url:" + HttpConstant.QUESTION.QUESTION_REPLAY_CONTENT);
		Log.i(TAG, "参数为:" + map.toString());
		VolleyRequest.add(new StringRequest(Request.Method.POST, HttpConstant.QUESTION.QUESTION_REPLAY_CONTENT,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "发送回复内容成功:" + response);
						// The HUD is dismissed before parsing, so its dismiss listener cancels
						// requests with a tag whose request has already completed.
						SimpleHUD.dismiss();
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								// A missing error_code throws JSONException, which is reported as
								// a failed send.
								int errorCode = obj.getInt("error_code");
								if (errorCode == 0) {
									SimpleHUD.showSuccessMessage(QuestionDetailActivity.this, "发送成功");
									obj.getInt("replyId");
									// The flag must be set before the reload so that
									// getQuestionRelayList rebuilds mCurPage instead of appending
									// it.
									bReplayReplay = true;
									getQuestionRelayList(mCurPage);// 强制刷新显示内容
									mReplyEditView.setText("");// 清楚原文
								} else {
									SimpleHUD.showErrorMessage(QuestionDetailActivity.this, "发送失败");
								}
							} catch (JSONException e) {
								SimpleHUD.showErrorMessage(QuestionDetailActivity.this, "发送失败");
								e.printStackTrace();
							}
						} else {
							SimpleHUD.showErrorMessage(QuestionDetailActivity.this, "发送失败");
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SimpleHUD.dismiss();
				Log.i(TAG, "发送回复内容失败:" + error.getMessage());
				error.printStackTrace();
				// The failure text is looked up from the Volley error's code by HttpHelper.
				String errorMSG = HttpHelper.getErrorMessage(HttpHelper.getVolleyErrorCode(error));
				Toast.makeText(QuestionDetailActivity.this, "发送失败:" + errorMSG, Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			}
		}, "sendQuestionContent");
	}

	/**
	 * operate_type 1 adds a favorite and 0 removes it. Only error code 0 changes isCollect; 10002
	 * is a database error, and every other code is reported as a deleted question.
	 */
	private void doFavorite(int userId, final int operate_type) {
		mActionCollect.setVisibility(View.GONE);
		mActionProgressBar.setVisibility(View.VISIBLE);// 开始检查后就不显示收藏按钮
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(2)); // 2表示问答
		params.put("user_id", String.valueOf(userId));
		params.put("related_id", String.valueOf(mQuestionBean.getQuestion_id()));
		params.put("operate_type", operate_type + "");// 加入操作类型
		HttpFavoriteTools.doFavorite(new HttpDataListener<FavoriteBean>() {
			@Override
			public void onDataChanged(FavoriteBean data) {
				boolean isSuccess = false;
				int rst = data.getError_code();
				if (rst == 0) {
					isSuccess = true;
				} else if (rst == 10002) {
					if (operate_type == 0) {
						Toast.makeText(QuestionDetailActivity.this, "取消收藏失败:数据库异常", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(QuestionDetailActivity.this, "收藏失败:数据库异常", Toast.LENGTH_SHORT).show();
					}

				} else { // 表示该问答已被删除
					if (operate_type == 0) {
						Toast.makeText(QuestionDetailActivity.this, "取消收藏失败:该问答已被删除", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(QuestionDetailActivity.this, "收藏失败:该问答已被删除", Toast.LENGTH_SHORT).show();
					}

				}
				// When the request fails, isCollect and the icon keep their previous state.
				if (isSuccess) { // 表示收藏或者取消成功，不成功就用原来的样式就可以了
					if (operate_type == 0) {
						isCollect = false;
						mActionCollect.setImageResource(R.drawable.action_uncollect);
						Toast.makeText(QuestionDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();

					} else {
						isCollect = true;
						mActionCollect.setImageResource(R.drawable.action_collect);
						Toast.makeText(QuestionDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
				}
				mActionCollect.setVisibility(View.VISIBLE);
				mActionProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(String errorMessage, int errorCode) {
				// A network error also keeps the previous state and only restores the button.
				if (operate_type == 0) {
					Toast.makeText(QuestionDetailActivity.this, "取消收藏失败" + errorMessage, Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(QuestionDetailActivity.this, "收藏失败:" + errorMessage, Toast.LENGTH_SHORT).show();
				}
				mActionCollect.setVisibility(View.VISIBLE);
				mActionProgressBar.setVisibility(View.GONE);

			}
		}, params, null);
	}
}
