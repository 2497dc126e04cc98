/*
 * Shows one news item passed in as the "newsinfo" intent extra and lets a logged-in user add it to
 * or remove it from their favorites. onCreate fills the text views, then either asks the server
 * for the current favorite state through checkCollect or, when nobody is logged in, shows the
 * unfavorited icon at once. Tapping the favorite icon calls doFavorite with the opposite of
 * isCollect, or offers a Snackbar link to the login screen. Both requests hide the icon and show
 * the progress bar while waiting, and every callback path restores the icon, so it cannot be
 * tapped again mid-request.
 */
package cc.mstudy.mspfm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpDataListener;
import cc.mstudy.mspfm.http.HttpFavoriteTools;
import cc.mstudy.mspfm.model.FavoriteBean;
import cc.mstudy.mspfm.model.News;
import cc.mstudy.mspfm.tools.UserLoginTools;
import cc.mstudy.mspfm.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 资讯详情
 */
public class NewsDetialActivity extends BaseActivity {
    /**
     * Must arrive as the "newsinfo" extra; onCreate dereferences it immediately to fill the title,
     * time, content and author views.
     */
    News mNewsInfo;
    private ImageView mActionCollect;
    private ProgressBar mActionProgressBar;
    private View rootLayout;
    /**
     * Favorite state as last reported by the server; it decides whether a tap sends operate_type 0
     * (remove) or 1 (add).
     */
    private boolean isCollect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detial);
        mNewsInfo = (News) getIntent().getSerializableExtra("newsinfo");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(mNewsInfo.getInfo_title());
        TextView time = (TextView) findViewById(R.id.time);
        time.setText(DateUtils.friendlyTime(mNewsInfo.getSubmit_datetime()));
        TextView webview = (TextView) findViewById(R.id.web_view);

        // The content is HTML; Html.fromHtml turns it into styled text for an ordinary TextView
        // rather than loading it in a web view.
        webview.setText(Html.fromHtml(mNewsInfo.getInfo_cnt()));

        TextView author = (TextView) findViewById(R.id.author);
        author.setText(mNewsInfo.getAuthor());
        findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rootLayout = findViewById(R.id.rootLayout);

        mActionCollect = (ImageView) findViewById(R.id.action_collect);
        mActionCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserLoginTools.isLogin(NewsDetialActivity.this)) {
                    //已经登录能够进行收藏操作
                    int userId = UserLoginTools.getUserId(NewsDetialActivity.this);

                    // isCollect true sends 0 to remove the favorite, false sends 1 to add it.
                    doFavorite(userId, isCollect ? 0 : 1);
                } else {
                    //没有登录提示登陆
                    Snackbar.make(rootLayout, "您还没有登录，是否登陆？", Snackbar.LENGTH_SHORT).
                            setAction("是", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(NewsDetialActivity.this, LoginActivity.class));
                                }
                            }).show();
                }
            }
        });
        mActionProgressBar = (ProgressBar) findViewById(R.id.action_progressBar);

        // Logged-in users see the spinner until checkCollect's reply arrives; logged-out users get
        // the unfavorited icon straight away.
        if (UserLoginTools.isLogin(this)) {
            //初始化是否收藏
            checkCollect(UserLoginTools.getUserId(this));
        } else {
            isCollect = false;
            mActionCollect.setImageResource(R.drawable.action_uncollect);
            mActionCollect.setVisibility(View.VISIBLE);
            mActionProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 检测是否收藏了该资讯 并初始化收藏情况
     *
     * @param userId
     */
    private void checkCollect(int userId) {
        // Icon hidden and spinner shown until one of the two callbacks below swaps them back.
        mActionCollect.setVisibility(View.GONE);
        mActionProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> parmas = new HashMap<String, String>();
        // Both requests send the same type, user_id and related_id values, so the check and the
        // toggle refer to the same favorite record.
        parmas.put("type", String.valueOf(4));
        parmas.put("user_id", String.valueOf(userId));
        parmas.put("related_id", String.valueOf(mNewsInfo.getInfo_id()));

        HttpFavoriteTools.checkFavorite(new HttpDataListener<FavoriteBean>() {
            @Override
            public void onDataChanged(FavoriteBean data) {

                // Only codes 0 and 10008 change isCollect and the icon; -1, 10002 and any other
                // code leave both as they were, yet the icon is still made visible again below.
                switch (data.getError_code()) {
                    case -1://-1 解析数据错误
                        Toast.makeText(NewsDetialActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 0://0 已收藏
                        mActionCollect.setImageResource(R.drawable.action_collect);
                        isCollect = true;
                        break;
                    case 10002://10002 数据库异常
                        Toast.makeText(NewsDetialActivity.this, "数据库错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 10008://10008 未收藏
                        mActionCollect.setImageResource(R.drawable.action_uncollect);
                        isCollect = false;
                        break;
                }
                mActionCollect.setVisibility(View.VISIBLE);
                mActionProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                Toast.makeText(NewsDetialActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                // checkCollect only runs from onCreate, when isCollect is still false, so showing
                // the unfavorited image keeps icon and state in agreement.
                mActionCollect.setImageResource(R.drawable.action_uncollect);
                mActionCollect.setVisibility(View.VISIBLE);
                mActionProgressBar.setVisibility(View.GONE);
            }
        }, parmas, null);

    }

    /**
     * 进行收藏或是取消收藏
     *
     * @param userId
     * @param operate_type 0 取消收藏 1 收藏
     */
    private void doFavorite(final int userId, final int operate_type) {

        mActionCollect.setVisibility(View.GONE);
        mActionProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("type", String.valueOf(4));
        parmas.put("user_id", String.valueOf(userId));
        parmas.put("related_id", String.valueOf(mNewsInfo.getInfo_id()));
        parmas.put("operate_type", operate_type + "");
        HttpFavoriteTools.doFavorite(new HttpDataListener<FavoriteBean>() {
            @Override
            public void onDataChanged(FavoriteBean data) {

                // Any code other than 0 or 10002 is reported as the item having been deleted; each
                // message is worded by operate_type, remove or add.
                boolean isSuccess = false;
                //0 成功   10002 数据库异常   其他：该问答已被删除
                if (data.getError_code() == 0) {
                    isSuccess = true;
                } else if (data.getError_code() == 10002) {
                    if (operate_type == 0) {
                        Toast.makeText(NewsDetialActivity.this, "取消收藏失败:数据库异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NewsDetialActivity.this, "收藏失败:数据库异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (operate_type == 0) {
                        Toast.makeText(NewsDetialActivity.this, "取消收藏失败:该问答已被删除", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NewsDetialActivity.this, "收藏失败:该问答已被删除", Toast.LENGTH_SHORT).show();
                    }
                }

                // State and icon flip only on success; on failure isCollect is unchanged, so the
                // next tap retries the same operation.
                if (isSuccess) {
                    // 更新状态
                    if (operate_type == 0) {
                        //取消收藏
                        isCollect = false;
                        mActionCollect.setImageResource(R.drawable.action_uncollect);
                        Toast.makeText(NewsDetialActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        //收藏
                        isCollect = true;
                        mActionCollect.setImageResource(R.drawable.action_collect);
                        Toast.makeText(NewsDetialActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    }
                }
                mActionCollect.setVisibility(View.VISIBLE);
                mActionProgressBar.setVisibility(View.GONE);

            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                // A network failure leaves isCollect and the icon untouched and only appends the
                // server's message to the toast.
                if (operate_type == 0) {
                    Toast.makeText(NewsDetialActivity.this, "取消收藏失败" + errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewsDetialActivity.this, "收藏失败:" + errorMessage, Toast.LENGTH_SHORT).show();
                }
                mActionCollect.setVisibility(View.VISIBLE);
                mActionProgressBar.setVisibility(View.GONE);
            }
        }, parmas, null);
    }
}
