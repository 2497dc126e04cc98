/*
 * Keeps one DownloadManager for the whole process in a static field, and keeps this started
 * service alive alongside it so downloads can continue after the screens that asked for them are
 * gone. getDownloadManager starts the service while the running flag is false and creates the
 * manager on first use. The flag is set by onCreate and cleared by onDestroy, which first saves
 * the manager's download list.
 */
package cc.mstudy.mspfm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务：持有唯一的DownloadManager，使下载在界面关闭后继续
 */
public class DownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;

	private static boolean running = false;

	public static DownloadManager getDownloadManager(Context appContext) {
		if (!DownloadService.isServiceRunning(appContext)) {
			Intent downloadSvr = new Intent(appContext, DownloadService.class);
			appContext.startService(downloadSvr);
		}
		if (DownloadService.DOWNLOAD_MANAGER == null) {
			// The manager is built from the application context, so a static reference never pins
			// the calling activity.
			DownloadService.DOWNLOAD_MANAGER = new DownloadManager(appContext.getApplicationContext());
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}

	@Override
	public void onDestroy() {
		if (DOWNLOAD_MANAGER != null) {
			DOWNLOAD_MANAGER.backupDownloadInfoList();
		}
		running = false;
		super.onDestroy();
	}

	/**
	 * 服务是否已创建且未销毁
	 */
	public static boolean isServiceRunning(Context context) {
		// The context argument is not read; the answer comes only from the static flag.
		return running;
	}
}
