/*
 * Shows a course's sections as groups and their chapters as child rows, and lets each chapter's
 * zipped content be downloaded, paused, resumed or updated through the shared DownloadManager.
 * Each chapter has one long-lived view holder, kept in a two-dimensional array in the same order
 * as sectionList. getChildView binds that holder to whichever recycled row currently shows its
 * position. Download callbacks reach the holder through a weak userTag and redraw it. After a
 * successful download the zip is renamed, unpacked and its xml, image and voice parts are moved
 * into the course directory. Then the update list and the download-all counters are adjusted and a
 * completion broadcast is sent.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.activity.UpdateDownAllInterface;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.model.Chapter;
import cc.mstudy.mspfm.model.Section;
import cc.mstudy.mspfm.service.DownloadInfo;
import cc.mstudy.mspfm.service.DownloadManager;
import cc.mstudy.mspfm.service.DownloadService;
import cc.mstudy.mspfm.sqlite.DBDaoFactory;
import cc.mstudy.mspfm.tools.CourseDataTools;
import cc.mstudy.mspfm.tools.FileTools;
import cc.mstudy.mspfm.utils.AdapterUtils;
import cc.mstudy.mspfm.utils.SizeUtils;
import cc.mstudy.mspfm.utils.ZipUtils;
import cc.mstudy.mspfm.view.DownloadView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadCourseVoiceAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "CourseChapterAdapter";
	private Context mContext;
	private List<Section> sectionList;
	private UpdateDownAllInterface downAllRst = null;
	/**
	 * Indexed [section][chapter], in the same order as sectionList and each section's chapter
	 * list. Holders last until update() rebuilds them, so a chapter's download state and its
	 * callback link survive row recycling.
	 */
	private DownloadItemViewHolder[][] listDownloadItemViewHolder = null;
	/**
	 * Chapter ids that have newer content. A holder whose stored record id appears here is marked
	 * isUpdate, and onSuccess removes the id again.
	 */
	List<Integer> updateList;
	/**
	 * Set by downloadAll(). DownloadSum counts the chapters it expects to finish and DownloadedSum
	 * counts successes, so onSuccess can report once both are equal.
	 */
	private boolean isAllDownload = false;
	private int DownloadSum;
	private int DownloadedSum;
	private DownloadManager downloadManager;
	public DownloadCourseVoiceAdapter( Context context,
			List<Section> sectionList,List<Integer> updateList,UpdateDownAllInterface downRst) {
		super();
		this.mContext = context;
		this.sectionList = sectionList;
		this.updateList = updateList;
		this.downAllRst = downRst;
		this.downloadManager = DownloadService.getDownloadManager(mContext);
		if(sectionList == null) return; // no sections stored yet (the chapter list has not come in): nothing to list
		// One holder row per section. Each row is sized by the section's chapter_num and filled
		// from its chapter list.
		listDownloadItemViewHolder = new DownloadItemViewHolder[sectionList.size()][];
		int i = 0;
		for(Section section:sectionList){
			listDownloadItemViewHolder[i] = new DownloadItemViewHolder[section.getChapter_num()];
			int j=0;
			for(Chapter chapter : section.getChapter_list()){
				listDownloadItemViewHolder[i][j] = new DownloadItemViewHolder(chapter);
				j++;
			}
			i++;
		}
	}
	@Override
	public int getGroupCount() {
		return sectionList == null ? 0 : sectionList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Section section = sectionList.get(groupPosition);
		List<Chapter> chapters = section.getChapter_list() ;
		return chapters == null ? 0 : chapters.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sectionList == null ? null :sectionList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Section section = sectionList.get(groupPosition);
		List<Chapter> chapters = section.getChapter_list();
		return chapters == null ? null : chapters.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.course_section_item_layout, parent,false);
		}
		// Group rows are plain headers with no arrow, numbered from one: group 0 shows "1".
		ImageView imgView = AdapterUtils.get(convertView, R.id.arrow_img);
		imgView.setVisibility(View.GONE);
		Section section = sectionList.get(groupPosition);
		TextView titleView = AdapterUtils.get(convertView, R.id.title_id);
		titleView.setText(section.getSection_name());
		TextView numView = AdapterUtils.get(convertView, R.id.num_text);
		numView.setText(String.valueOf(groupPosition+1));
		return convertView;
	}
	/**
	 * Starts every chapter that has audio, through its holder's toggleDownload, and counts the
	 * chapters not yet finished as the target for the "all done" report in onSuccess.
	 */
	public void downloadAll(){
		isAllDownload = true;
		DownloadSum =0;
		DownloadedSum = 0;
		int maxSectionNum = sectionList.size();
		int maxChapterNum =0;
		for (int i = 0; i < maxSectionNum; i++) {
			maxChapterNum = sectionList.get(i).getChapter_list().size();
			for(int j=0; j<maxChapterNum; j++){
				Chapter chapter = sectionList.get(i).getChapter_list().get(j);
				// An audio size of zero or less means there is nothing to download, so such
				// chapters are neither started nor counted.
				if(chapter.getAudioSize()>0){
					DownloadInfo downloadInfo = downloadManager.getDownloadInfo(chapter.getChapter_id());
					// a chapter already waiting or loading goes on: toggleDownload() would pause it
					if(downloadInfo==null||downloadInfo.getState()>HttpHandler.State.LOADING.ordinal())
						listDownloadItemViewHolder[i][j].toggleDownload(null);
					// Checked after the toggle. A chapter already at SUCCESS is not counted,
					// because toggleDownload leaves a SUCCESS record alone unless the holder is
					// marked isUpdate.
					if(!listDownloadItemViewHolder[i][j].isFinished()){
						DownloadSum++;
					}
				}
			}
		}
	}
	/**
	 * Stops every chapter whose manager record is waiting, started or loading, reading state from
	 * the manager rather than from the holders.
	 */
	public void stopAll(){
		for(Section section : sectionList){
			for(Chapter chapter : section.getChapter_list()){
				DownloadInfo downloadInfo = downloadManager.getDownloadInfo(chapter.getChapter_id());
				if(chapter.getAudioSize()>0&&downloadInfo!=null&&!downloadInfo.isFinished()){
					// The record keeps the state as an enum ordinal, and values()[ordinal] turns
					// it back into the enum.
					HttpHandler.State state = HttpHandler.State.values()[downloadInfo.getState()];
					if(state!=null)
					switch (state) {
					case WAITING:
					case STARTED:
					case LOADING:
						try {
							downloadManager.stopDownload(downloadInfo);
						} catch (DbException e) {
							LogUtils.e(e.getMessage(), e);
						}
						break;
					case CANCELLED:
					case FAILURE:
						break;
					case SUCCESS:
						break;
					default:
						break;
					}
					notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Chapter chapter = sectionList.get(groupPosition).getChapter_list().get(childPosition);
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.download_chapter_voice_item_layout, parent,false);
			// A fresh row gets the holder of its position. inject fills the holder's annotated
			// view fields and wires its OnClick method to the row's download layout.
			DownloadItemViewHolder holder = listDownloadItemViewHolder[groupPosition][childPosition];
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			holder.refresh(chapter);
		}else {
			// the row is this position's now: its former holder no longer draws into it
			DownloadItemViewHolder holder =(DownloadItemViewHolder) convertView.getTag();
			// The old holder is only unhooked if its title view still belongs to this row. A
			// holder that was already injected into another row keeps drawing there.
			if(holder.titleView == convertView.findViewById(R.id.title_id))
				holder.titleView = null;
			holder = listDownloadItemViewHolder[groupPosition][childPosition];
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			holder.refresh(chapter);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}


	/**
	 * A null list keeps the current sections and holders and only redraws. A new list rebuilds
	 * every holder, and each new holder reads its record from the manager again.
	 */
	public void update(List<Section> sectionSourse){
		if(sectionSourse != null){
			sectionList = sectionSourse;
			listDownloadItemViewHolder = new DownloadItemViewHolder[sectionList.size()][];
			for(int i=0;i<sectionList.size();i++){
				Section section = sectionList.get(i);
				listDownloadItemViewHolder[i] = new DownloadItemViewHolder[section.getChapter_num()];
				for(int j=0;j<section.getChapter_list().size();j++){
					listDownloadItemViewHolder[i][j] = new DownloadItemViewHolder(section.getChapter_list().get(j));
				}
			}
		}
		notifyDataSetChanged();
	}
	/**获取下载zip的url
	 */
	public String getDownVoiceUrl(int chapterId){
		// Integer division puts chapters in folders of a thousand ids: chapter 12345 gives folder
		// 12 and the path COURSE_DOWN_DIR/12/12345.zip.
		int mainID = chapterId/1000;
		return HttpConstant.DOWNLOAD.COURSE_DOWN_DIR+"/"+mainID+"/"+chapterId+".zip";
	}

	/**
	 * Owns one chapter's download record and draws it into whatever row views were last injected.
	 * When those views are null, drawing is skipped.
	 */
	private class DownloadItemViewHolder {

		@ViewInject(R.id.title_id)
		TextView titleView;
		@ViewInject(R.id.download_view)
		DownloadView downloadView;
		@ViewInject(R.id.download_view_text)
		TextView textView;
		@ViewInject(R.id.download_view_layout)
		View downloadLayout;
		@ViewInject(R.id.progress_id)
		TextView progressView;
		Chapter chapter;
		DownloadInfo downloadInfo;
		/**
		 * True while the chapter has a stored record but its id is listed in updateList. A tap
		 * then starts a fresh download instead of toggling the old one.
		 */
		boolean isUpdate = false;
		public DownloadItemViewHolder(Chapter chapter){
			this.chapter = chapter;
			downloadInfo = downloadManager.getDownloadInfo(chapter.getChapter_id());
			// Only chapters that already have a record can be updates, so a never-downloaded
			// chapter stays a plain download.
			if(downloadInfo!=null&&updateList!=null){
				for(int chapterId:updateList){
					if(downloadInfo.getDownloadId()== chapterId){
						isUpdate = true;
					}
				}
			}
		}
        /**
         * Reads the holder's cached record, which refresh() replaces with the manager's current
         * one.
         */
        public boolean isFinished(){
            if(downloadInfo!=null&&downloadInfo.getState()== HttpHandler.State.SUCCESS.ordinal()){
                return  true;
            }
            return false;
        }
		/**
		 * Called by a tap on the row or by downloadAll(). With no record, or for an update, it
		 * creates and queues a new download. Otherwise it pauses an active download or resumes a
		 * cancelled or failed one.
		 */
		@OnClick(R.id.download_view_layout)
		public void toggleDownload(View view) {
			//如果是更新处理，否则如下操作
			if(downloadInfo==null||isUpdate){
				downloadInfo = new DownloadInfo();
				int mainID = chapter.getChapter_id()/1000;
				// Saved as <download dir>/<id/1000>/<id>.zip.temp. onSuccess strips ".temp" once
				// the file is complete.
				File fileSavePath = new File(CourseDataTools.getDownLoadDir(mContext) + "/"+mainID,
                        chapter.getChapter_id()+".zip.temp" );
				downloadInfo.setDownloadId(chapter.getChapter_id());
				downloadInfo.setFileSavePath(fileSavePath.getAbsolutePath());
				downloadInfo.setFileLength(chapter.getAudioSize());
				downloadInfo.setDownloadUrl(getDownVoiceUrl(chapter.getChapter_id()));
                downloadInfo.setAutoRename(true);
                downloadInfo.setAutoResume(true);
                downloadInfo.setState(HttpHandler.State.CANCELLED.ordinal());
				downloadInfo.setFileName(chapter.getChapter_name());
				downloadInfo.setChapterVersion(chapter.getVersion());
				downloadInfo.setIsUpdate(isUpdate);
                try {
                    DownloadVoiceRequestCallBack callBack = new DownloadVoiceRequestCallBack();
                    callBack.setChapter(chapter);
                    downloadManager.addNewDownload(downloadInfo, callBack,isUpdate);
                    // the update has started: a next tap pauses it
                    isUpdate = false;
                } catch (DbException e) {
					e.printStackTrace();
                }
				// Hands the holder, weakly held, to the handler's callback so progress can redraw
				// this row without keeping the holder alive.
				HttpHandler<File> httpHandler = downloadInfo.getHandler();
				if (httpHandler != null) {
					DownloadManager.ManagerCallBack callBack = (DownloadManager.ManagerCallBack) httpHandler.getRequestCallBack();
					callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(this));
				}
				return;
			}
			// A SUCCESS record falls to a case that does nothing, so a finished chapter stays as
			// it is.
			HttpHandler.State state = HttpHandler.State.values()[downloadInfo.getState()];
			if(state!=null)
			switch (state) {
				case WAITING:
				case STARTED:
				case LOADING:
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					break;
				// Resuming uses a new callback that carries this chapter, so onSuccess knows which
				// chapter to unpack.
				case CANCELLED:
				case FAILURE:
					try {
						DownloadVoiceRequestCallBack callBack = new DownloadVoiceRequestCallBack();
						callBack.setChapter(chapter);
						downloadManager.resumeDownload(downloadInfo, callBack);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}

					notifyDataSetChanged();
					break;
				case SUCCESS:
					break;
				default:
					break;
			}else {
				try {
					DownloadVoiceRequestCallBack callBack = new DownloadVoiceRequestCallBack();
					callBack.setChapter(chapter);
					downloadManager.resumeDownload(downloadInfo, callBack);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}

		}

		public void remove(View view) {
			try {
				downloadManager.removeDownload(downloadInfo);
				notifyDataSetChanged();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * Draws progress, label and state from the cached record. It returns early when the holder
		 * is not bound to row views.
		 */
		public void updateData(){
			if(titleView == null || downloadView == null || downloadLayout == null
					|| textView == null || progressView == null){
				return;
			}
			progressView.setText(SizeUtils.getSize(downloadInfo.getProgress()) + "/"
					+ SizeUtils.getSize(downloadInfo.getFileLength()));
			long progress =downloadInfo.getProgress();
			long length = downloadInfo.getFileLength();
			// The percentage is progress over length: 512 of 2048 bytes gives 0.25 × 100 = 25.
			downloadView.setProgress((int)(progress/(length*1.0)*100));
			Log.i(TAG, "progress:" + (int)(progress/(length*1.0)*100));
			// A finished record ends any pending update and makes the button unclickable.
			if(downloadInfo.isFinished()) {
				isUpdate = false;
				textView.setText("完成");
				downloadView.setStatus(DownloadView.COMPLETE);
				downloadLayout.setClickable(false);
				return;
			}

			HttpHandler.State state = HttpHandler.State.values()[downloadInfo.getState()];

			if(state!=null)
			switch (state) {
				// Each label names what the next tap does: an active download shows the pause
				// label, a cancelled one the download label and a failed one the retry label.
				case WAITING:
					textView.setText("等待");
					downloadView.setStatus(DownloadView.WAIT);
					break;
				case STARTED:
					textView.setText("暂停");
					downloadView.setStatus(DownloadView.START);
					break;
				case LOADING:
					textView.setText("暂停");
					downloadView.setStatus(DownloadView.START);
					break;
				case CANCELLED:
					textView.setText("下载");
					downloadView.setStatus(DownloadView.PAUSE);
					break;
				case FAILURE:
					textView.setText("重试");
					downloadView.setStatus(DownloadView.PAUSE);
					break;
				case SUCCESS:
					textView.setText("完成");
                    downloadView.setStatus(DownloadView.COMPLETE);
					downloadLayout.setClickable(false);
					break;
				default:
					break;
			}else {
				textView.setText("暂停");
				downloadView.setStatus(DownloadView.START);
			}
		}
		/**
		 * Called on every bind. It re-reads the record from the manager first, so the row always
		 * reflects the manager's current state.
		 */
		public void refresh(Chapter chapter){
			this.chapter = chapter;
			downloadInfo = downloadManager.getDownloadInfo(chapter.getChapter_id());
			if(titleView == null || downloadView == null || downloadLayout == null
					|| textView == null || progressView == null){
				return;
			}
			titleView.setText(chapter.getChapter_name());
			// Without audio the row is greyed out and made unclickable, with empty progress text.
			if(chapter.getAudioSize()<=0){
				downloadView.setStatus(DownloadView.NOT_EXIST_DOWNLOAD);
				downloadLayout.setClickable(false);
				downloadView.setProgress(0);
				textView.setText("无资源");
				textView.setTextColor(Color.parseColor("#aaaaaa"));
				progressView.setText("");
			}
			else {
                downloadLayout.setClickable(true);
				textView.setTextColor(Color.parseColor("#69c2ee"));
				if(downloadInfo==null){
					downloadView.setStatus(DownloadView.PAUSE);
					textView.setText("下载");
					downloadView.setProgress(0);
					progressView.setText("0B/" + SizeUtils.getSize(chapter.getAudioSize()));
				}else {
					// An update shows zero progress against the new audio size, even though an
					// older record exists.
					if(isUpdate){
						downloadView.setStatus(DownloadView.PAUSE);
						textView.setText("更新");
						downloadView.setProgress(0);
						progressView.setText("0B/" + SizeUtils.getSize(chapter.getAudioSize()));
					}else updateData();
				}
			}
			// A download still running keeps its callback, so it is pointed at this holder, which
			// now owns the visible row.
			if(downloadInfo!=null) {
                //还原之前缓存的view中的callBack数据
                HttpHandler<File> httpHandler = downloadInfo.getHandler();
                if (httpHandler != null) {
                    DownloadManager.ManagerCallBack callBack = (DownloadManager.ManagerCallBack) httpHandler.getRequestCallBack();
                    callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(this));
                }
            }
		}
	}
	/**
	 * Forwards download events to the holder found in userTag, and on success installs the
	 * downloaded chapter content.
	 */
	public class DownloadVoiceRequestCallBack extends RequestCallBack<File> {
		Chapter chapter;
		public void setChapter(Chapter chapter){
			this.chapter = chapter;
		}
		/**
		 * Does nothing when no holder was attached or the holder has been collected.
		 */
		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				// The callback takes the holder's chapter, so the chapter used by onSuccess
				// follows the holder.
				chapter = holder.chapter;
				holder.updateData();

			}
		}
		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
			if(chapter!=null){
				Log.w(TAG,"下载成功");
				File f = new File(responseInfo.result.getPath());
				String fileName =f.getName();
				// Cuts the ".temp" suffix: "12345.zip.temp" becomes "12345.zip" in the same
				// folder.
				fileName = fileName.substring(0,fileName.length()-".temp".length());
				File originaNewzipFile = new File(f.getParentFile() ,fileName);
				f.renameTo(originaNewzipFile);
				//解压，解压后的文件 chapter.getChapterId()
				int chapterId = chapter.getChapter_id();
				try {
					//解压到同class下
					ZipUtils.upZipFile(originaNewzipFile, originaNewzipFile.getParent()+"/");
					// The zip unpacks into <folder>/<id>/. For chapter 12345 the parts move into
					// <course dir>/12/: xml/, image/12345 and voice/12345.
					int childrentDirNum = chapterId/1000;
					String fileSrcPath =  originaNewzipFile.getParent()+ "/" + chapterId + "/";
					String targetPath = CourseDataTools.getCourseDir(mContext)+"/"+childrentDirNum+"/";
					/*******************move xml文件夹**************/
					String originaltempxmlpath = fileSrcPath + chapterId;
					String targetxmlpath = targetPath + "xml/";
					// A failed move is only logged, and the remaining parts are still moved.
					boolean success = FileTools.moveFile(originaltempxmlpath, targetxmlpath);
					if(success)
						Log.i("xml File Move success",String.valueOf(chapterId));
					else
						Log.i("xml File Move error",String.valueOf(chapterId));

					/*******************move image文件夹**************/
					String originaltempimagepath = fileSrcPath + "/image";
					String targetimagepath = targetPath+"image"+"/"+chapterId;
					success = FileTools.moveDirectory(originaltempimagepath,targetimagepath);
					if(success)
						Log.i("image Move success",String.valueOf(chapterId));
					else
						Log.i("image Move error",String.valueOf(chapterId));

					/*******************move voice文件夹**************/
					String originaltempvoicepath = fileSrcPath + "/voice";
					String targetvoicepath = targetPath+"voice"+"/"+chapterId;
					success = FileTools.moveDirectory(originaltempvoicepath,targetvoicepath);
					if(success)
						Log.i("voice Move success",String.valueOf(chapterId));
					else
						Log.i("voice Move error",String.valueOf(chapterId));

				} catch (IOException e) {
					e.printStackTrace();
					// the content is missing: the chapter fails (重试) and is not counted, taken off the updates or announced
					DownloadInfo downloadInfo = downloadManager.getDownloadInfo(chapterId);
					if(downloadInfo!=null){
						downloadInfo.setState(HttpHandler.State.FAILURE.ordinal());
						DBDaoFactory.getDownloadInfoDao(mContext).saveOrUpdate(downloadInfo);
					}
					notifyDataSetChanged();
					return;
				}
				// 下载完删除更新 chapterId
				if(updateList!=null){
					// Drops this chapter's id from the pending updates. Once none are left, the
					// listener is told with DownloadAllRst(0).
					for(int i=0;i<updateList.size();i++){
						if(updateList.get(i).intValue()==chapterId){
							updateList.remove(i);
						}
					}
					if(updateList==null||updateList.size()==0){
						if(downAllRst!=null){
							downAllRst.DownloadAllRst(0);

						}
					}
				}
				// Counts every successful chapter. The download-all report fires only after
				// downloadAll() has run and the count reaches its target.
				DownloadedSum++;
				if(isAllDownload&&DownloadSum==DownloadedSum&&downAllRst!=null){
					downAllRst.DownloadAllRst(0);
				}
                // Tells other components which chapter finished, through the chapterId extra.
                Intent intent =new Intent("action_download_chapter_complete");
                intent.putExtra("chapterId",chapterId);
				mContext.sendBroadcast(intent);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Only redraws the bound row. The counters and updateList stay unchanged, so a failed
			// chapter is not counted as done.
			Log.w(TAG,"下载失败");
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
}
