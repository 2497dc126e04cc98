/*
 * Implements download-record storage over the shared DbUtils, keyed by the downloadId column.
 * Every method catches DbException, so reads return null and writes do nothing on failure;
 * getAllDownloadInfo logs through LogUtils while the others print the stack trace.
 */
package cc.mstudy.mspfm.sqlite.impl;

import android.content.Context;

import cc.mstudy.mspfm.service.DownloadInfo;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.sqlite.DownloadInfoDao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class DownloadInfoImpl implements DownloadInfoDao {
    /**
     * Built from DBManager, so it shares the same DaoConfig as DBCourseDaoImpl.
     */
    DbUtils dbUtils;

    public DownloadInfoImpl(Context context) {
        this.dbUtils = DBManager.getDBUtils(context);
    }

    public List<DownloadInfo> getAllDownloadInfo() {
        List<DownloadInfo> downloadInfoList = null;
        try {
            downloadInfoList = dbUtils.findAll(Selector.from(DownloadInfo.class));
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return downloadInfoList;
    }

    public DownloadInfo getDownloadInfo(int id) {
        DownloadInfo downloadInfo = null;
        try {
            // Returns the first row whose downloadId equals id, or null when the query throws.
            downloadInfo = dbUtils.findFirst(Selector.from(DownloadInfo.class).where("downloadId", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return downloadInfo;
    }

    public void saveOrUpdate(DownloadInfo downloadInfo) {
        try {
            dbUtils.saveOrUpdate(downloadInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delete(DownloadInfo downloadInfo) {
        try {
            dbUtils.delete(downloadInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveBindingId(DownloadInfo downloadInfo) {
        try {
            dbUtils.saveBindingId(downloadInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdateAll(List<DownloadInfo> downloadInfoList) {
        try {
            dbUtils.saveOrUpdateAll(downloadInfoList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finished means a stored row exists and its int state equals the ordinal of
     * HttpHandler.State.SUCCESS, so state is kept as an ordinal; a missing row or failed lookup
     * gives false.
     */
    public boolean checkIsDownload(int downloadId){
        DownloadInfo info = getDownloadInfo(downloadId);
        return  (info!=null) && (info.getState() ==  HttpHandler.State.SUCCESS.ordinal());
    }


    /**
     * Example: cid 7 gives the LIKE pattern 7___, matching ids of exactly four characters such as
     * 7001 but not 70 or 70012; a failed query returns null.
     */
    @Override
    public List<DownloadInfo> getDownloadInfoByCid(int cid) {
        List<DownloadInfo> downloadInfoList = null;
        try {
            // download ids are the course id followed by three more characters
            downloadInfoList = dbUtils.findAll(Selector.from(DownloadInfo.class).where("downloadId", "like", cid+"___").orderBy("downloadId", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return downloadInfoList;
    }
}
