/*
 * Starts, stops, resumes and removes chapter downloads, keeping an in-memory list in step with
 * download_info_tb through DownloadInfoDao. Each download runs through a ManagerCallBack that
 * records state and progress before passing every event to the caller's callback. Its save writes
 * only records still in the list, so a removed or replaced download no longer touches the table.
 * When a listed download succeeds, saveDownloadedCourse counts the course's finished chapters,
 * writes a DownloadedCourse row and broadcasts action_download_course_complete.
 */
package cc.mstudy.mspfm.service;

import android.content.Context;
import android.content.Intent;

import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.model.DownloadedCourse;
import cc.mstudy.mspfm.sqlite.DBDaoFactory;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.sqlite.DownloadInfoDao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节包的下载：每章一条DownloadInfo（downloadId为章节id），状态（HttpHandler.State的序号）、进度、
 * 长度存于mstudy.db的download_info_tb，章节列表和播放器从那里读取。
 * 内存中的列表持有正在下载的DownloadInfo及其HttpHandler。
 */
public class DownloadManager {

	/**
	 * Records loaded from the table plus those added since; records loaded from the table have no
	 * handler until they are resumed.
	 */
	private List<DownloadInfo> downloadInfoList;

	/**
	 * Passed to each new HttpUtils as its request thread pool size.
	 */
	private int maxDownloadThread = 3;

	private Context mContext;
	private DownloadInfoDao downloadInfoDao;

	/**
	 * Package-private, so instances come only from this package. The context is kept for the DAO,
	 * the DbUtils lookup and the broadcast.
	 */
	DownloadManager(Context appContext) {
		mContext = appContext;
		downloadInfoDao = DBDaoFactory.getDownloadInfoDao(mContext);
		downloadInfoList = downloadInfoDao.getAllDownloadInfo();
		// A null result from the DAO becomes an empty list, so the rest of the class can iterate
		// without null checks.
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
	}

	/**
	 * 章节的下载信息，没有时为null
	 */
	public DownloadInfo getDownloadInfo(int chapterId) {
		// Linear search: the first record with the chapter id wins, and null is returned when none
		// matches.
		for (DownloadInfo downloadInfo : downloadInfoList) {
			if (downloadInfo.getDownloadId() == chapterId) {
				return downloadInfo;
			}
		}
		return null;
	}

	/**
	 * 开始一个新的下载；isUpdate时先替换同一章节原有的下载信息
	 */
	public void addNewDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback, boolean isUpdate) throws DbException {
		// Replacing cancels and deletes the old record first, so the old and new records do not
		// both stay for the chapter and the old callbacks stop saving.
		if (isUpdate) {
			DownloadInfo old = getDownloadInfo(downloadInfo.getDownloadId());
			if (old != null) {
				removeDownload(old);
			}
		}
		// The request starts at once; its handler and its initial state are recorded on the object
		// before the object is listed and saved.
		HttpHandler<File> handler = download(downloadInfo, callback);
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState().ordinal());
		// The record must be in the list for ManagerCallBack.save and the onSuccess course count
		// to act on it.
		downloadInfoList.add(downloadInfo);
		// saveBindingId inserts the row and binds the generated id back onto the record;
		// updateList later matches rows on that id.
		downloadInfoDao.saveBindingId(downloadInfo);
	}

	/**
	 * 继续下载（已下载的部分保留）
	 */
	public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
		// Nothing is added to the list here, so the record must already be listed or its callbacks
		// will not save.
		HttpHandler<File> handler = download(downloadInfo, callback);
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState().ordinal());
		downloadInfoDao.saveOrUpdate(downloadInfo);
	}

	private HttpHandler<File> download(DownloadInfo downloadInfo, RequestCallBack<File> callback) {
		HttpUtils http = new HttpUtils();
		http.configRequestThreadPoolSize(maxDownloadThread);
		// The URL, save path, autoResume and autoRename come from the record, and the
		// ManagerCallBack wrapper ties every event to this record.
		return http.download(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(),
				downloadInfo.isAutoResume(), downloadInfo.isAutoRename(), new ManagerCallBack(downloadInfo, callback));
	}

	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// Only a live handler that is not yet cancelled gets cancelled; records loaded from the
		// table have no handler.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		// Once the record leaves the list, its later callbacks skip save, so the deleted row is
		// not written again.
		downloadInfoList.remove(downloadInfo);
		downloadInfoDao.delete(downloadInfo);
	}

	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// Without a live handler no callback records the cancel, so CANCELLED is set directly
		// before saving.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			downloadInfo.setState(HttpHandler.State.CANCELLED.ordinal());
		}
		// Written even if the record is not listed, unlike the callback path.
		downloadInfoDao.saveOrUpdate(downloadInfo);
	}

	/**
	 * 数据库中的记录被删除后，重新读取列表；仍在的记录保留内存中的对象（及其下载）
	 */
	public void updateList() {
		// Rows still in the table come back as new objects.
		List<DownloadInfo> list = downloadInfoDao.getAllDownloadInfo();
		if (list == null) {
			list = new ArrayList<DownloadInfo>();
		}
		for (DownloadInfo downloadInfo : downloadInfoList) {
			boolean kept = false;
			// A match by id swaps the new row for the in-memory object, keeping its handler and
			// live state. For example, table ids 1 and 3 with in-memory ids 1, 2 and 3 keep
			// objects 1 and 3 and drop 2.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId() == downloadInfo.getId()) {
					list.set(i, downloadInfo);
					kept = true;
				}
			}
			HttpHandler<File> handler = downloadInfo.getHandler();
			// A record whose row is gone has its running download cancelled, and because it leaves
			// the list its callbacks stop saving.
			if (!kept && handler != null && !handler.isCancelled()) {
				handler.cancel();
			}
		}
		// The new list also holds rows found in the table but not in memory, as loaded objects
		// without handlers.
		downloadInfoList = list;
	}

	/**
	 * 保存各下载的当前状态
	 */
	public void backupDownloadInfoList() {
		// Where a handler exists, its current state overrides the stored ordinal; then all records
		// are written in one call.
		for (DownloadInfo downloadInfo : downloadInfoList) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState().ordinal());
			}
		}
		downloadInfoDao.saveOrUpdateAll(downloadInfoList);
	}

	/**
	 * 保存下载信息；已被移出列表的（删除或被更新替换的）不再写回
	 */
	private void save(DownloadInfo downloadInfo) {
		// DownloadInfo does not override equals, so contains checks for this exact object, not for
		// a record with the same chapter.
		if (downloadInfoList.contains(downloadInfo)) {
			downloadInfoDao.saveOrUpdate(downloadInfo);
		}
	}

	/**
	 * 记录课程已下载（已下载的章节数），并通知课程列表
	 */
	private void saveDownloadedCourse(int courseId) {
		DbUtils dbUtils = DBManager.getDBUtils(mContext);
		DownloadedCourse downloadedCourse = new DownloadedCourse();
		downloadedCourse.setCourseId(courseId);
		int chapterNumDown = 0;
		for (DownloadInfo downloadInfo : downloadInfoList) {
			// A chapter id divided by 1000 gives its course id; for example, chapter 12003 belongs
			// to course 12. Only SUCCESS records are counted.
			if (downloadInfo.getDownloadId() / 1000 == courseId && downloadInfo.isFinished()) {
				chapterNumDown++;
			}
		}
		downloadedCourse.setChpaterNumDown(chapterNumDown);
		try {
			// The name and chapter total come from the cached Course row; if that row is missing,
			// they stay null and 0.
			Course course = dbUtils.findById(Course.class, courseId);
			if (course != null) {
				downloadedCourse.setCourseName(course.getCourse_name());
				downloadedCourse.setChapterNum(course.getChapter_num());
			}
			// saveOrUpdate keys on courseId, so each finished chapter rewrites the same row with a
			// new count.
			dbUtils.saveOrUpdate(downloadedCourse);
		} catch (DbException e) {
			// A database error is only logged, and the broadcast below is sent either way.
			LogUtils.e(e.getMessage(), e);
		}
		mContext.sendBroadcast(new Intent("action_download_course_complete"));
	}

	/**
	 * 把下载的状态、进度写入数据库，再交给调用者的回调
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		/**
		 * The record this callback updates, and the caller's callback, which may be null; every
		 * method checks it before forwarding.
		 */
		private DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		/**
		 * Private, so only download creates one, one for each request.
		 */
		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		/**
		 * 调用者的回调读取自己的userTag，所以转给它
		 */
		@Override
		public void setUserTag(Object userTag) {
			// With no caller callback, the tag is dropped.
			if (baseCallBack == null) return;
			baseCallBack.setUserTag(userTag);
		}

		@Override
		public void onStart() {
			// Each event sets the matching state ordinal, saves through save and then forwards the
			// event, so the table already holds the new state when the caller is told.
			downloadInfo.setState(HttpHandler.State.STARTED.ordinal());
			save(downloadInfo);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			downloadInfo.setState(HttpHandler.State.LOADING.ordinal());
			// total and current overwrite fileLength and progress on every tick, and every tick
			// writes the row.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			save(downloadInfo);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			downloadInfo.setState(HttpHandler.State.SUCCESS.ordinal());
			save(downloadInfo);
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
			// Checked after the caller's onSuccess has run, which may have removed the record; a
			// removed record updates no course count.
			if (downloadInfoList.contains(downloadInfo)) {
				saveDownloadedCourse(downloadInfo.getDownloadId() / 1000);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failure is only recorded and forwarded; nothing here retries.
			downloadInfo.setState(HttpHandler.State.FAILURE.ordinal());
			save(downloadInfo);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			downloadInfo.setState(HttpHandler.State.CANCELLED.ordinal());
			save(downloadInfo);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
