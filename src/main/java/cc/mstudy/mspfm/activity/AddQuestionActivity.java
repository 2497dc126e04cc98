/*
 * Screen where a logged-in user writes a question: a title, a description, one question type, one
 * tag for that type and a gold reward, which are then posted to the server. Tapping the type row
 * picks a type id. Tapping the tag row takes that type's tags from a static cache or loads them
 * with a Volley POST, then opens a picker that sets the tag id. Tapping the gold row edits the
 * reward. onSubmit checks the fields and the chosen tag, then publishQuestion sends everything in
 * one POST, together with the user id from UserLoginTools. Loading, success and failure are shown
 * through SimpleHUD.
 */
package cc.mstudy.mspfm.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.QuestionTag;
import cc.mstudy.mspfm.tools.UserLoginTools;
import cc.mstudy.mspfm.utils.StringUtils;
import cc.mstudy.mspfm.view.simplehud.SimpleHUD;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖，发布问题
 */

public class AddQuestionActivity extends BaseActivity {

    private final static String TAG = "AddQuestionActivity";
    private static final int DEFAULT_MIN_GOLD_NUM = 10;
    /**
     * The reward starts at 10 gold until the user enters another number in the gold dialog.
     */
    private int mGoldNum = DEFAULT_MIN_GOLD_NUM;

    private EditText mTitleView, mDescView;
    private TextView mTagView, mTypeView, mGoldView;

    /**
     * Only one type name is offered; its index plus one becomes the type id, so the sole entry
     * maps to id 1, which is also the default of mCurTypeId.
     */
    private static final String[] mTypeArray = {"基础语言类"};
    /**
     * This field is static, so tags fetched for a type id stay cached across instances of this
     * screen for the life of the process. A type is fetched from the server only while its entry
     * is absent.
     */
    private static Map<Integer, List<QuestionTag>> mTagMap = new HashMap<>();
    private int mCurTypeId = 1;//类型ID
    /**
     * Stays 0 until a tag is picked in showTagDialog; onSubmit treats 0 as no tag chosen.
     */
    private int mCurTagId;//标签ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_question);
        initActionBar();
        mTitleView = (EditText) findViewById(R.id.title_edit_view);

        findViewById(R.id.question_type_layout).setOnClickListener(mOnLayoutOnClickListener);
        mTypeView = (TextView) findViewById(R.id.question_type);
        mTypeView.setText("基础语言类");

        findViewById(R.id.question_tag_layout).setOnClickListener(mOnLayoutOnClickListener);
        mTagView = (TextView) findViewById(R.id.question_tag);

        mDescView = (EditText) findViewById(R.id.content_edit_view);

        findViewById(R.id.question_gold_layout).setOnClickListener(mOnLayoutOnClickListener);
        mGoldView = (TextView) findViewById(R.id.gold_num);
        // Shows the starting 10-gold reward before any user edit.
        setGoldText();
        //进入页面时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // When the user is not logged in, the login screen opens on top, but this screen is not
        // finished, so it is still there after returning.
        if (!UserLoginTools.isLogin(this)) {
            Toast.makeText(this, "请先登陆", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void initActionBar() {
        findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * onclick event
     */
    private View.OnClickListener mOnLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.question_type_layout://问题类型
                    new AlertDialog.Builder(AddQuestionActivity.this)
                            .setTitle("请选择")
                            .setItems(mTypeArray, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mTypeView.setText(mTypeArray[which]);
                                    // List indexes start at 0 while type ids start at 1, so
                                    // picking index 0 sets id 1.
                                    mCurTypeId = which + 1;
                                }
                            })
                            .show();
                    break;
                case R.id.question_tag_layout: //标签

                    // The cache is looked up by the currently chosen type. On a miss a blocking
                    // loading HUD is shown and the fetch callback opens the picker once tags
                    // arrive.
                    List<QuestionTag> tags = mTagMap.get(mCurTypeId);
                    if (tags == null) {
                        SimpleHUD.showLoadingMessage(AddQuestionActivity.this, "正在加载该分类下的标签...", false);
                        getQuestionTags(mCurTypeId);
                    } else {
                        showTagDialog(tags);
                    }
                    break;
                case R.id.question_gold_layout:
                    final EditText edit = (EditText) LayoutInflater.from(AddQuestionActivity.this)
                            .inflate(R.layout.edit_text_layout, null, false);
                    new AlertDialog.Builder(AddQuestionActivity.this)
                            .setTitle("输入悬赏金币数量")
                            .setView(edit)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String goldNum = edit.getText().toString();
                                    // Input that is not all digits leaves the previous reward
                                    // unchanged; the keyboard is closed either way.
                                    if (StringUtils.isDigit(goldNum)) {
                                        try {
                                            mGoldNum = Integer.valueOf(goldNum);
                                            setGoldText();
                                        } catch (NumberFormatException e) {
                                            // 超出int范围的数字与非数字一样不采用
                                        }
                                    }
                                    closeInput(AddQuestionActivity.this);
                                }
                            })
                            .setNegativeButton("取消", null).show();
                    break;
            }
        }
    };


    /**
     * 获取标签
     *
     * @param type id
     */
    public void getQuestionTags(int type) {
        String url = HttpConstant.QUESTION.QUESTION_TAG_BY_TYPE;
        final Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(type));
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.i(TAG, "result:" + result);
                if (result != null) {
                    List<QuestionTag> cacheList = new ArrayList<>();
                    try {
                        // Expects a JSON array of objects with questiontag_id and
                        // questiontag_name. A parse error stops the loop but keeps the tags
                        // already read; for example, if the third object lacks a name, the first
                        // two are still used.
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            QuestionTag tag = new QuestionTag();
                            tag.setId(jsonObject.getInt("questiontag_id"));
                            tag.setName(jsonObject.getString("questiontag_name"));
                            cacheList.add(tag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty result is not cached, so the next tap on the tag row fetches again.
                    if (cacheList.size() == 0) {
                        SimpleHUD.showErrorMessage(AddQuestionActivity.this, "暂时没有该类型的标签，请选择其他类型的问题");
                    } else {
                        // Caches under the type selected now, and dismisses the loading HUD before
                        // the picker opens.
                        mTagMap.put(mCurTypeId, cacheList);
                        SimpleHUD.dismiss();
                        showTagDialog(cacheList);
                    }
                } else {
                    SimpleHUD.showErrorMessage(AddQuestionActivity.this, "获取失败，请检查网络连接");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The Volley error is turned into a code, then into a message that is appended to
                // the failure text.
                int erroCode = HttpHelper.getVolleyErrorCode(error);
                String errorMessage = HttpHelper.getErrorMessage(erroCode);
                SimpleHUD.showErrorMessage(AddQuestionActivity.this, "获取失败," + errorMessage);
            }
        };
        // Volley sends the map returned by getParams as the POST form body; the map is final so
        // this anonymous subclass can return it.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleyRequest.add(request, null);
    }

    private void closeInput(Activity act) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the given activity's decor view window token; HIDE_NOT_ALWAYS leaves the keyboard
        // up if it was shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showTagDialog(final List<QuestionTag> tagArray) {
        // Labels are built in the same order as tagArray, so the clicked index selects from both.
        // Picking the second label stores the id of tagArray.get(1).
        final String[] tagStringArray = new String[tagArray.size()];
        for (int i = 0; i < tagArray.size(); i++) {
            tagStringArray[i] = tagArray.get(i).getName();
        }
        new AlertDialog.Builder(AddQuestionActivity.this)
                .setTitle("请选择的标签")
                .setItems(tagStringArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCurTagId = tagArray.get(which).getId();
                        mTagView.setText(tagStringArray[which]);
                    }
                })
                .show();
    }

    private void setGoldText() {
        // The number is wrapped in HTML so that it is styled apart from the trailing gold label.
        mGoldView.setText(Html.fromHtml("<font color='0xff0000'>" + mGoldNum + "</font>金币"));
    }

    /**
     * 检查提交参数
     *
     * @param view
     */
    public void onSubmit(View view) {
        String title = mTitleView.getText().toString();
        String desc = mDescView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // The description is checked before the title, so when both are empty the title field,
        // assigned last, receives focus.
        if (TextUtils.isEmpty(desc)) {
            mDescView.setError("问题得描述不能为空");
            focusView = mDescView;
            cancel = true;
        }
        if (TextUtils.isEmpty(title)) {
            mTitleView.setError("问题得描述不能为空");
            focusView = mTitleView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else if (mCurTagId == 0) {
            Toast.makeText(this, "请先选择问题得标签", Toast.LENGTH_SHORT).show();
        } else {
            SimpleHUD.showLoadingMessage(this, "正在提交问题...", false);
            // The loading HUD stays until a publishQuestion callback replaces it with a success or
            // an error message.
            int userId = UserLoginTools.getUserId(this);
            publishQuestion(mCurTagId, mGoldNum, userId, title, desc);
        }
    }

    /**
     * add question
     *
     * @param questiontagId
     * @param reward
     * @param userId
     * @param title
     * @param content
     */
    public void publishQuestion(final int questiontagId, final int reward, final int userId, final String title, final String content) {
        final Map<String, String> map = new HashMap<>();
        map.put("questiontag_id", String.valueOf(questiontagId));
        // Every value goes into the POST form as a string; a reward of 10 becomes "10".
        map.put("reward", reward + "");
        map.put("user_id", String.valueOf(userId));
        map.put("title", title);
        map.put("content", content);
        String url = HttpConstant.QUESTION.QUESTION_PUBLISH;
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.i(TAG, "result:" + result);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Success requires the response to be a JSON object with an integer
                        // question_id. The id itself is not used, and any parse failure counts as
                        // a failed publish.
                        jsonObject.getInt("question_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SimpleHUD.showErrorMessage(AddQuestionActivity.this, "发布失败");
                        return;
                    }
                    SimpleHUD.showSuccessMessage(AddQuestionActivity.this, "发布成功");
                } else {
                    SimpleHUD.showErrorMessage(AddQuestionActivity.this, "发布失败");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int erroCode = HttpHelper.getVolleyErrorCode(error);
                String errorMessage = HttpHelper.getErrorMessage(erroCode);
                SimpleHUD.showErrorMessage(AddQuestionActivity.this, "发布失败:" + errorMessage);
            }
        };
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleyRequest.add(request, null);
    }
}
