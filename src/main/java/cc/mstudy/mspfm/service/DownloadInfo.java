/*
 * Download record for one chapter, saved in download_info_tb. state holds the ordinal of
 * HttpHandler.State rather than the enum, and isFinished compares it with SUCCESS. The live
 * HttpHandler is Transient, so it exists only while this process runs the download and is absent
 * on records read back from the table. progress and fileLength take the counts reported by
 * onLoading, and autoResume and autoRename are passed straight to the download call.
 */
package cc.mstudy.mspfm.service;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个章节的下载记录，downloadId为章节id；state为HttpHandler.State的序号
 */
@Table(name="download_info_tb")
public class DownloadInfo {

	/**
	 * Has a getter only; DownloadManager.updateList matches table rows to in-memory records by
	 * this id.
	 */
	private long id;
	private int downloadId;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	private long progress;
	private long fileLength;
	private boolean autoResume;
	private boolean autoRename;
	private int state;
	/**
	 * chapterVersion and isUpdate carry no logic here and are only stored.
	 */
	private int chapterVersion;
	private boolean isUpdate;
	@Transient
	private HttpHandler<File> handler;

	public long getId() {
		return id;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getChapterVersion() {
		return chapterVersion;
	}

	public void setChapterVersion(int chapterVersion) {
		this.chapterVersion = chapterVersion;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	/**
	 * 下载成功（state为SUCCESS的序号）
	 */
	public boolean isFinished() {
		// For example, a record last saved while LOADING compares unequal and counts as not
		// finished.
		return state == HttpHandler.State.SUCCESS.ordinal();
	}
}
