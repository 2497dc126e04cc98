/*
 * Drives playback of a chapter's pages, each holding paragraphs, into a PlayView, and reacts to
 * MenuView and SuspendView events. init must run before startPage, because it supplies the page
 * list and the chapter's image root. playPage resets the area and skin, then shows an exercise,
 * shows paragraphs at once or one by one in e-book mode, or in courseware mode optionally starts a
 * MediaPlayer for the page sound and reveals paragraphs through a chain of Handler-delayed
 * runnables. The page and paragraph indexes, ptype, mediaPlayer and the handler are shared by
 * every path; page changes cancel the pending runnable and release audio before replaying. Moving
 * past the last page reports complete to the listener.
 */
package cc.mstudy.mspfm.player;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cc.mstudy.mspfm.tools.CourseDataTools;
import cc.mstudy.mspfm.tools.UserLoginTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 播放器控制
 */
public class PlayerController {

    private static final String TAG = "PlayerController";
    private Context context;
    private Player player;
    private int courseId;
    private int chapterId;
    private OnPlayerControllerListener onPlayerControllerListener;
    /**
     * Null until init runs, so startPage before init fails with a NullPointerException in
     * isVaildPage.
     */
    List<CoursePage> coursePageList;
    private int curPageIndex;
    private int curParagraphIndex;
    /**
     * Non-null only while a page's sound is loaded in courseware voice mode; it is nulled on
     * completion, in destoryMedia, and on fast-forward past the last paragraph.
     */
    private MediaPlayer mediaPlayer;
    private PlayView playView;
    private MenuView menuView;
    private SuspendView suspendView;
    
	/**
	 * Page type of the current page: 1 and 2 count as exercises, and 4 switches to
	 * single-paragraph display and the bg_play background.
	 */
	private int ptype;
	
	//皮肤
 	private int skinWhich = 0;

    public PlayerController(Context context, Player player, int courseId,
                            OnPlayerControllerListener onPlayerControllerListener) {
        this.context = context;
        this.player = player;
        this.courseId = courseId;
        this.onPlayerControllerListener = onPlayerControllerListener;
        this.suspendView = player.suspendView;
        this.menuView = player.menuView;
        this.playView = player.playView;
        // The player's suspend, menu and play views must already exist, since listeners are
        // attached to them here.
        suspendView.setOnClickSuspendListener(new OnClickSuspendListener());
        menuView.setOnClickMenuListener(new OnClickMenuListener());
        
        skinWhich = UserLoginTools.getSkinWhich(context);
    }

    public void init(int chapterId, List<CoursePage> coursePageList) {
        this.chapterId = chapterId;
        this.coursePageList = coursePageList;
        // Images are resolved per chapter, so init must run again whenever the chapter changes.
        playView.setImageRootPath(CourseDataTools.getCourseImageFileRoot(context, chapterId));
    }

    /**
     * 播放第几页
     *
     * @param pageIndex
     */
    public void startPage(int pageIndex) {
        if (isVaildPage(pageIndex)) {
            this.curPageIndex = pageIndex;
            //开始播放
            playPage();
        } else {
            // An invalid index leaves curPageIndex unchanged and only reports the error.
            onPlayerControllerListener.errorPlayPage("播放页不存在");
        }
    }
    
    /**
     * 获取当前播放的段落
     * @return
     */
    private CourseParagraph getCourseParagraph(){
    	// Relies on curParagraphIndex being within the current page's paragraph list.
    	return coursePageList.get(curPageIndex).getParagraphList().get(curParagraphIndex);
    }
    
    /**
     * 开始播放本页
     */
    private void playPage() {
    	// This settingSkin call still sees the previous page's ptype; the call after ptype is read
    	// applies this page's background.
    	playView.clearPlayArealayout();
    	settingSkin();
    	//播放,菜单视图更新当页索引与总页数
    	menuView.setIndex(curPageIndex, coursePageList.size());
        
        // Every page starts from its first paragraph.
        curParagraphIndex = 0;
        CoursePage coursePage = coursePageList.get(curPageIndex);
        ptype = coursePage.getPtype();
        settingSkin();
        if (isExercise(ptype)) {//习题
            playView.playExercise(coursePage.getExercise());
        } else {
            String title = coursePage.getTitle();
            if (!TextUtils.isEmpty(title)) {
            	playView.addTitle(title);
            }
            else{
            	// A null or empty title still adds an empty title.
            	playView.addTitle("");
            }
            // E-book mode schedules no timer; paragraphs advance only through onFast.
            if (menuView.curMode == PlayerConstant.PLAY_MODE_DIANZISHU) {//电子书模式
                // For ptype 4 only the first paragraph is shown, with true passed to addParagraph.
                if (ptype == 4) {//点播模式
                    playView.addParagraph(getCourseParagraph(), true);
                } else {//其他一次性全部显示
                    playAllParagraph();
                }
            } else {//课件模式
                if (menuView.isVoice) { //有声
                    File file = CourseDataTools.getCourseVoiceFile(context, chapterId, coursePage.getSound());
                    try {
                        // Each page gets a new MediaPlayer. On completion it is released, and with
                        // FLAG_AUTO_PLAY or FLAG_AUTO_PAGE the pending paragraph timer is
                        // cancelled and the next page starts.
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                                PlayerController.this.mediaPlayer = null;
                                
                                //当前的播放标记为顺序或单句
                                if (menuView.flag == MenuView.FLAG_AUTO_PLAY || menuView.flag == MenuView.FLAG_AUTO_PAGE) {
                                	//取消定时器,下一页
                                	delayPlayHandler.removeCallbacks(delayPlayRunnable);
                                	playNextPage();
								}
                            }
                        });
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        // prepare is synchronous. On IOException the voice view is hidden and a
                        // toast is shown, but paragraphs still play below.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                    	menuView.hintVoiceView();
                    	//当前音频不存在
        	        	Toast.makeText(context, "当前音频不存在", Toast.LENGTH_SHORT).show();
        	        	
                        e.printStackTrace();
                    }
                }
                // Runs whether or not audio started.
                startParagraph();
            }
        }
    }

    /**
     * 播放当前段落
     */
    private void startParagraph() {
        playView.addParagraph(getCourseParagraph(), false);
        delayPlay();
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the paragraph runnable
     * runs on that thread.
     */
    private Handler delayPlayHandler = new Handler();

    /**
     * 延迟播放下一段落或者下一页
     */
    private void delayPlay() {
        // With voice, the paragraph's own delay is used. Otherwise type / 100000 picks the rule: 1
        // gives 500 + 100 per character (20 characters give 2500 ms), 2 gives 5000, 3 gives 8000,
        // and any other value gives 0, so the next paragraph follows at once.
        int delayTime = 0;
        CourseParagraph courseParagraph = coursePageList.get(curPageIndex).getParagraphList().get(curParagraphIndex);
        if (menuView.isVoice) {
            delayTime = courseParagraph.getDelay();
        } else {
            int paraType = courseParagraph.getType() / 100000;
            if (paraType == 1) { //根据字数定时
                int cntSize = courseParagraph.getCnt().length();
                delayTime = 500 + cntSize * 100;
            } else if (paraType == 2) { //5s
                delayTime = 5000;
            } else if (paraType == 3) { //8s
                delayTime = 8000;
            }
        }
        // Each firing calls playNextPragraph, which reschedules, so the chain runs until the last
        // paragraph.
        delayPlayHandler.postDelayed(delayPlayRunnable, delayTime);
    }

    private Runnable delayPlayRunnable = new Runnable() {
        @Override
        public void run() {
            playNextPragraph();
        }
    };

    /**
     * 播放下一个段落
     */
    private void playNextPragraph() {
        if (isVaildParagraphIndex(curParagraphIndex + 1)) {
            curParagraphIndex = curParagraphIndex + 1;
            playView.addParagraph(getCourseParagraph(), false);
            delayPlay();
        } else { //最后一段落
            // Exercise pages stop at the last paragraph. Voice pages also stop here, because their
            // page advance comes from the completion listener. Otherwise only FLAG_AUTO_PAGE moves
            // on.
            if (isExercise(ptype) || menuView.isVoice)
                return;
            //顺序播放时进入下一页
            if (menuView.flag == MenuView.FLAG_AUTO_PAGE) {
                playNextPage();
            }
        }
    }

    /**
     * 播放下一页
     */
    private void playNextPage() {
        // Past the last page, curPageIndex stays put and the chapter is reported complete.
        if (isVaildPage(curPageIndex + 1)) {
            curPageIndex = curPageIndex + 1;
            playPage();
        } else {
        	//播放完成
        	onPlayerControllerListener.complete(chapterId);
        }
    }

    /**
     * 全部展示
     */
    private void playAllParagraph() {
        List<CourseParagraph> paragraphList = coursePageList.get(curPageIndex).getParagraphList();
        if (paragraphList != null){
            for (int i = 0; i < paragraphList.size(); i++) {
                // Leaves curParagraphIndex at the last index. A null list shows nothing and leaves
                // it at 0.
                curParagraphIndex = i;
                playView.addParagraph(paragraphList.get(i), false);
            }
        }
    }

    /**
     * 是否有效段落Index
     *
     * @param paragraphIndex
     * @return
     */
    private boolean isVaildParagraphIndex(int paragraphIndex) {
        List<CourseParagraph> paragraphList = coursePageList.get(curPageIndex).getParagraphList();
        // Checks against the current page's list only.
        return paragraphIndex >= 0 && paragraphIndex < paragraphList.size();
    }

    /**
     * 是否是习题
     *
     * @param ptype
     * @return
     */
    private boolean isExercise(int ptype) {
        return ptype == 1 || ptype == 2;
    }

    /**
     * 是否有效页面Index
     *
     * @param pageIndex
     * @return
     */
    private boolean isVaildPage(int pageIndex) {
        return pageIndex >= 0 && pageIndex < coursePageList.size();
    }

    /**
     * 当前播放是否有声音
     *
     * @param isVoice
     */
    public void setHasVoice(boolean isVoice) {
        // Forwards to the menu view only and does not restart playback.
        menuView.setHasVoice(isVoice);
    }


    /**
     * errorPlayPage fires for an invalid startPage, over on back, onMenu on the menu button, and
     * complete when advancing past the last page.
     */
    public interface OnPlayerControllerListener {
        void errorPlayPage(String info);
        void over();
        void onMenu();
        void complete(int chapterId);
    }

    private class OnClickSuspendListener implements SuspendView.OnClickSuspendListener {
        /**
         * 快进
         */
        public void onFast(View v) {
            // In e-book mode, ptype 4 steps one paragraph and then moves to the next page; other
            // e-book pages jump straight to the next page.
            if (menuView.curMode == PlayerConstant.PLAY_MODE_DIANZISHU) {//点子数模式
                if (ptype == 4) {//点播模式
                    if (isVaildParagraphIndex(curParagraphIndex + 1)) {
                        curParagraphIndex = curParagraphIndex + 1;
                        playView.addParagraph(getCourseParagraph(), true);
                    } else {
                        playNextPage();
                    }
                } else {//点子数模式
                    playNextPage();
                    //播放下一页
                }
            } else { //课件模式
                // The pending timer is cancelled first so that a scheduled step cannot fire on top
                // of this manual one.
                delayPlayHandler.removeCallbacks(delayPlayRunnable);
                if (isExercise(ptype)) { //习题直接播放下一页
                    playNextPage();
                } else {
                    if (isVaildParagraphIndex(curParagraphIndex + 1)) {
                        if (menuView.isVoice) { //有声 延时时间相加
                            int delay = 0;
                            // The audio seeks to the sum of delays for paragraphs 0 through the
                            // current one, which is where the next paragraph starts; delays of
                            // 3000 and 4000 at index 1 seek to 7000 ms.
                            for (int i = 0; i <= curParagraphIndex; i++) {
                                CourseParagraph paragraph = coursePageList.get(curPageIndex).getParagraphList().get(i);
                                delay += paragraph.getDelay();
                            }
                            mediaPlayer.seekTo(delay); //设置播放点
                        }
                        curParagraphIndex = curParagraphIndex + 1;
                        if (ptype == 4) {
                            playView.addParagraph(getCourseParagraph(), true);
                        } else {
                            playView.addParagraph(getCourseParagraph(), false);
                        }
                        // Restarts the timer chain from the new paragraph.
                        delayPlay();
                    } else { //最后段落
                    	// At the last paragraph the page audio is stopped and released before any
                    	// page advance.
                    	if (menuView.isVoice && mediaPlayer!=null) {
                    		if (mediaPlayer.isPlaying()) {
                    			mediaPlayer.stop();
							}
							mediaPlayer.release();
                    		mediaPlayer = null;
						}
                        //顺序播放时进入下一页
                        if (menuView.flag == MenuView.FLAG_AUTO_PAGE) {
                            playNextPage();
                        }
                    }
                }
            }
        }
    }

    private class OnClickMenuListener implements MenuView.OnClickMenuListener {
        /**
         * 返回
         */
        public void onBack() {
            if (PlayerConstant.DEBUG) {
                Log.i(TAG, "onBack()");
            }

            // Audio is released before the listener closes the player.
            destoryMedia();

            onPlayerControllerListener.over();
        }

        /**
         * 目录
         */
        public void onMenu() {
            if (PlayerConstant.DEBUG) {
                Log.i(TAG, "onMenu()");
            }

            onPlayerControllerListener.onMenu();
        }

        /**
         * 播放模式事件
         *
         * @param mode 播放模式（ 0 电子书模式 ， 1 课件模式 ）
         */
        public void changedMode(int mode) {
            if (PlayerConstant.DEBUG) {
                Log.i(TAG, "changedMode(" + (mode == PlayerConstant.PLAY_MODE_DIANZISHU ? "电子书模式" : "课件模式") + ")");
            }
            // playPage reads menuView.curMode, so replaying the current page applies the new mode.
            repeatPlay();

        }

        /**
         * 课件播放标记事件
         *
         * @param mode 播放模式（ 0 电子书模式 ， 1 课件模式 ）
         * @param flag 事件标记（ 0 顺序 ， 1 单句 ）
         */
        public void changedFlag(int mode, int flag) {
            // Only logs; the flag takes effect when menuView.flag is read later.
            if (PlayerConstant.DEBUG) {
                Log.i(TAG, "changedFlag(" + (mode == PlayerConstant.PLAY_MODE_DIANZISHU ? "电子书模式" : "课件模式") + "," + flag + ")");
            }
        }

        /**
         * 左移
         */
        public void left() {
            if (PlayerConstant.DEBUG) {
                Log.i(TAG, "left()");
            }
            // The timer is cancelled and audio released before stepping back; on the first page
            // only a toast is shown.
            if (isVaildPage(curPageIndex - 1)) {

                delayPlayHandler.removeCallbacks(delayPlayRunnable);

                destoryMedia();

                curPageIndex = curPageIndex - 1;
                playPage();
            } else {
            	//已经是第一页
            	Toast.makeText(context, "已经是第一页", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 右移
         */
        public void right() {
            if (PlayerConstant.DEBUG) {
                Log.i(TAG, "right()");
            }

            // On the last page, playNextPage reports complete instead of moving.
            delayPlayHandler.removeCallbacks(delayPlayRunnable);

            destoryMedia();

            playNextPage();
        }

        /**
         * 重播
         */
        public void repeat(int mode) {
            if (PlayerConstant.DEBUG) {
                Log.i(TAG, "repeat(" + (mode == PlayerConstant.PLAY_MODE_DIANZISHU ? "电子书模式" : "课件模式") + ")");
            }
            repeatPlay();
        }

        /**
         * 喇叭
         */
        public void voice(boolean isVoice) {
            if (PlayerConstant.DEBUG) {
                Log.i(TAG, "voice(" + isVoice + ")");
            }
           
            // Turning voice on replays the page so its audio starts. Turning it off only releases
            // audio, and the paragraph timer keeps running.
            if (isVoice) {
                repeatPlay();
        	} else {
            	destoryMedia();
			}
         
        }

		@Override
		public void skin(int which) {
			// The choice is persisted and the current background is repainted at once.
			skinWhich = which;
			UserLoginTools.setSkinWhich(context, skinWhich);
			settingSkin();
		}
    }

    public void reStartPlay() {
        // Goes through startPage, so the index is validated again.
        startPage(curPageIndex);
    }

    /**
     * 取消播放
     */
    public void cancelDelayPlay() {
        delayPlayHandler.removeCallbacks(delayPlayRunnable);
    }

    /**
     * 销毁mediaplayer
     */
    public void destoryMedia() {
        // Returns at once when there is no player. stop is called only while it is playing, and
        // reset precedes release.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void settingSkin() {
		// 设置播放区皮肤
		InputStream cntBgIs = null;
		String bgFileName = "/bg_cnt.jpg";
		if (ptype == 4) {
			bgFileName = "/bg_play.jpg";
		}
		else {
			if (isExercise(ptype)) {
				bgFileName = "/bg_exe.jpg";
			}
		}
		try {
			// The asset path is skinWhich plus the file name; skin 0 on an exercise page opens
			// "0/bg_exe.jpg". On IOException the trace is printed and the old background stays.
			cntBgIs = context.getAssets().open(skinWhich + bgFileName);
			playView.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeStream(cntBgIs)));
			cntBgIs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Cancels the timer and releases audio so that playPage restarts the current page from
     * paragraph 0 without a leftover step or player.
     */
    private void repeatPlay(){
    	delayPlayHandler.removeCallbacks(delayPlayRunnable);
		//销毁MedisPlayer
		destoryMedia();
		playPage();
    }
}
