/*
 * Shows the notes screen with a back arrow, and always displays the empty tip, because onCreate
 * loads no notes into the list.
 */
package cc.mstudy.mspfm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.view.TipView;

/**
 * “我的笔记” activity
 * */
public class MyNoteActivity extends BaseActivity {

    TipView tipView;//提示view

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_note);
        findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyNoteActivity.this.finish();
            }
        });


        ListView listView= (ListView) findViewById(R.id.list_view);
        tipView=(TipView)findViewById(R.id.tip_view);
        // The empty state is set directly, with no loading step before it.
        tipView.showEmpty("暂无笔记内容","");
    }
}
