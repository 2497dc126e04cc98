/*
 * Plays one course chapter: play() reads the chapter's XML file on a background thread, decodes it
 * through desUtils, parses it into pages and posts a result code to MyHandler on the main thread.
 * Code 1 hides the loading view and starts page 0 once the player has been laid out; codes 0 (no
 * pages) and 2 (missing file) show a toast and close the screen. The activity also receives
 * PlayerController callbacks: at the end of a chapter complete() offers replay, next chapter or
 * finish, and playNextChapter picks the next id from the local Chapter table. Media is released on
 * pause and restarted on restart only after a successful load.
 */
package cc.mstudy.mspfm.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.model.Chapter;
import cc.mstudy.mspfm.player.CoursePage;
import cc.mstudy.mspfm.player.Player;
import cc.mstudy.mspfm.player.PlayerController;
import cc.mstudy.mspfm.player.tools.CourseXmlParse;
import cc.mstudy.mspfm.player.tools.PullCourseXmlPares;
import cc.mstudy.mspfm.service.DownloadInfo;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.CourseDataTools;
import cc.mstudy.mspfm.utils.DesUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class PlayCourseActivity extends BaseActivity implements PlayerController.OnPlayerControllerListener {
    private static final String TAG = "PlayCourseActivity";
    private Player player;
    private PlayerController playerController;
    private View loadLayout;
    private ProgressBar progressBar;
    private TextView loadTextView;


    private CourseXmlParse courseXmlParse;
    /**
     * Created in onCreate; the loader thread uses it to hand its result code to the main thread.
     */
    private MyHandler handler;

    /**
     * Chapter ids encode position: playNextChapter treats id % 10 as the place within a section
     * and id / 10 as the section, so 23 is place 3 of section 2.
     */
    private int playChapterId;

    private int courseId;
    /**
     * Set only when a chapter has loaded (message 1); onRestart checks it so a player that was
     * never initialized is not restarted.
     */
    private boolean isPlay = false;
    private DbUtils dbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_course);
        dbUtils = DBManager.getDBUtils(this);
        // Both ids fall back to -1 when the extra is absent.
        playChapterId = this.getIntent().getIntExtra("play_chapterId", -1);
        courseId = this.getIntent().getIntExtra("courseId", -1);
        courseXmlParse = new PullCourseXmlPares();
        handler = new MyHandler(this);

        player = (Player) findViewById(R.id.player_id);
        loadLayout = findViewById(R.id.player_load_layout_id);
        progressBar = (ProgressBar) findViewById(R.id.player_progress_id);
        loadTextView = (TextView) findViewById(R.id.player_load_text_id);
        // The controller must exist before play() runs, because the loader thread calls init and
        // setHasVoice on it.
        playerController = new PlayerController(this, player, courseId, this);

        play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerController.destoryMedia();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Media is released and any delayed play cancelled on every pause; onRestart calls
        // reStartPlay only if isPlay is set.
        playerController.destoryMedia();
        playerController.cancelDelayPlay();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isPlay)
            playerController.reStartPlay();
    }

    private void play() {
        // The loading view is shown on the main thread before the thread starts, and each of the
        // three result codes hides it again.
        setShowLoad(true);
        new Thread(new Runnable() {
            @Override
            public void run() {

                List<CoursePage> coursePageList = null;
                File configFile = CourseDataTools.getCourseXmlFile(PlayCourseActivity.this, courseId, playChapterId);
                // A missing file posts code 2; otherwise any exception while opening or parsing,
                // or a null stream, leaves coursePageList null and posts code 0.
                if (!configFile.exists()) {
                    handler.sendMessage(handler.obtainMessage(2));

                } else {
                    try {
                        InputStream is = desUtils.getdecryptFileInputStream(new FileInputStream(configFile.getAbsolutePath()));
                        if (is != null) {
                            coursePageList = courseXmlParse.parseCoursePage(is);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (coursePageList != null) {
                        // init and setHasVoice run on the background thread before message 1 is
                        // posted, so the controller is ready when startPage runs on the main
                        // thread.
                        playerController.init(playChapterId, coursePageList);
                        //根据下载是否完成判断是否有音频
                        DownloadInfo download = null;
                        try {
                            // Audio counts as present only when a DownloadInfo row whose
                            // downloadId equals the chapter id exists and is finished; a database
                            // error leaves download null, so the chapter plays without voice.
                            download = dbUtils.findFirst(Selector.from(DownloadInfo.class)
                                    .where("downloadId", "=", String.valueOf(playChapterId)));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (download != null && download.isFinished()) {
                            playerController.setHasVoice(true);
                        } else {
                            playerController.setHasVoice(false);
                        }
                        handler.sendMessage(handler.obtainMessage(1));
                    } else {
                        handler.sendMessage(handler.obtainMessage(0));
                    }
                }

            }
        }).start();
    }


    private class MyHandler extends Handler {
        WeakReference<PlayCourseActivity> activity;

        public MyHandler(PlayCourseActivity activity) {
            this.activity = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been garbage-collected are ignored.
            PlayCourseActivity target = activity.get();
            if (target != null) {
                switch (msg.what) {
                    case 0:
                        PlayCourseActivity.this.setShowLoad(false);
                        Toast.makeText(PlayCourseActivity.this, "解析xml资源失败", Toast.LENGTH_SHORT).show();
                        PlayCourseActivity.this.finish();
                        break;
                    case 1:
                        PlayCourseActivity.this.setShowLoad(false);
                        isPlay = true;
                        //开始播放：在播放区量好尺寸之后（页面的边距、图片大小由它算出）
                        player.post(new Runnable() {
                            @Override
                            public void run() {
                                playerController.startPage(0);
                            }
                        });
                        break;
                    case 2:
                        PlayCourseActivity.this.setShowLoad(false);
                        Toast.makeText(PlayCourseActivity.this, "资源文件不存在", Toast.LENGTH_SHORT).show();
                        PlayCourseActivity.this.finish();
                        break;
                }
            }

        }
    }

    private void setShowLoad(boolean isShow) {
        loadLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            loadTextView.setText("正在加载课程数据...");
        }
    }

    /**
     * As a field initializer this runs before onCreate, so desUtils is ready when play()'s thread
     * uses it.
     */
    DesUtils desUtils = new DesUtils("mstudycc");

    @Override
    public void onMenu() {

    }

    @Override
    public void errorPlayPage(String msg) {

    }

    @Override
    public void complete(int id) {
        // The chosen item's index goes to chapterOver; the fourth item (index 3) matches no case
        // there, so picking it only dismisses the dialog.
        new AlertDialog.Builder(this).setItems(
                new String[]{"重播本节", "播放下一节", "结束播放","返回"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        chapterOver(which);

                    }
                }).setTitle("本节播放结束").show();
    }

    public void chapterOver(int which) {
        switch (which) {
            case 0:
                // Replay re-runs play() with the same id, reloading the XML and re-reading the
                // download state.
                play();

                break;
            case 1:
                playNextChapter();
                break;
            case 2:
                finish();
                break;
        }
    }

    /**
     * 播放下一节
     */
    private void playNextChapter() {

        // Example: id 23 gives num 3, so chapter 24 is tried first; a Chapter row that is missing
        // or has resource_status 0 counts as not ready.
        int num = playChapterId % 10;
        //尝试播放下一节
        if (num + 1 < 10) {
            int nextChapterId = playChapterId + 1;
            //检测下一节资源制作的情况
            Chapter chapter = null;
            try {
                chapter = dbUtils.findById(Chapter.class, nextChapterId);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (chapter != null && chapter.getResource_status() != 0) {
                //已经有资源播放下一节
                playChapterId = nextChapterId;
                play();
            } else {
                //没有资源尝试播放下一章
                int nextSectionChapterId = (playChapterId / 10 + 1) * 10 + 1;
                chapter = null;
                try {
                    chapter = dbUtils.findById(Chapter.class, nextSectionChapterId);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (chapter != null && chapter.getResource_status() != 0) {
                    //已经有资源播放下一章
                    playChapterId = nextSectionChapterId;
                    play();
                } else {
                    // Neither the next place nor the next section is ready, so the screen closes
                    // after the notice.
                    Toast.makeText(this, "下一节制作中，敬请期待", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } else {
            //需要播放下一章，检测下一章的情况
            int nextChapterId = playChapterId + 2;
            //检测下一节资源制作的情况
            Chapter chapter = null;
            try {
                chapter = dbUtils.findById(Chapter.class, nextChapterId);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (chapter != null && chapter.getResource_status() != 0) {
                //已经有资源播放下一节
                playChapterId = nextChapterId;
                play();
            } else {
                Toast.makeText(this, "下一节制作中，敬请期待", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    @Override
    public void over() {
        // The controller's over callback simply closes the screen; onPause and onDestroy then
        // release the media.
        finish();
    }
}
