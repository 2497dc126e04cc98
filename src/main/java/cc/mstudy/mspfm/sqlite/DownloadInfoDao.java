/*
 * Persistence contract for download records: look them up by id, by course id or all at once, save
 * or update, delete, and check whether one has finished.
 */
package cc.mstudy.mspfm.sqlite;

import cc.mstudy.mspfm.service.DownloadInfo;

import java.util.List;

public interface DownloadInfoDao {

    List<DownloadInfo> getDownloadInfoByCid(int id);

	List<DownloadInfo> getAllDownloadInfo();

    DownloadInfo getDownloadInfo(int id);

    void saveOrUpdate(DownloadInfo downloadInfo);

	void delete(DownloadInfo downloadInfo);

    void saveBindingId(DownloadInfo downloadInfo);

    void saveOrUpdateAll(List<DownloadInfo> downloadInfoList);

    boolean checkIsDownload(int downloadId);

}
