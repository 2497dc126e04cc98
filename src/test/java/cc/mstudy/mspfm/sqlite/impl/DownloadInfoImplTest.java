/*
 * Checks that the download DAO counts a chapter as downloaded only when its saved record has the
 * SUCCESS state; a LOADING record and an id that was never saved both read as not downloaded.
 */
package cc.mstudy.mspfm.sqlite.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.http.HttpHandler;

import org.junit.Test;

import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.service.DownloadInfo;
import cc.mstudy.mspfm.sqlite.DBDaoFactory;
import cc.mstudy.mspfm.sqlite.DownloadInfoDao;

public class DownloadInfoImplTest extends ServerTestCase {

    @Test
    public void onlyASuccessfulDownloadCountsAsDownloaded() {
        DownloadInfoDao dao = DBDaoFactory.getDownloadInfoDao(context);
        assertFalse(dao.checkIsDownload(101011));
        dao.saveBindingId(info(101011, HttpHandler.State.SUCCESS));
        dao.saveBindingId(info(101012, HttpHandler.State.LOADING));

        assertTrue(dao.checkIsDownload(101011));
        assertFalse(dao.checkIsDownload(101012));
        assertFalse(dao.checkIsDownload(101021));
    }

    private static DownloadInfo info(int chapterId, HttpHandler.State state) {
        DownloadInfo info = new DownloadInfo();
        info.setDownloadId(chapterId);
        // The record keeps the state as the ordinal of HttpHandler.State.
        info.setState(state.ordinal());
        return info;
    }
}
