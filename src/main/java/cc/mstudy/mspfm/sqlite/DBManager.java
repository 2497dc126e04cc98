/*
 * Builds xUtils DbUtils handles for the app database mstudy.db at version 1, creating one shared
 * DaoConfig on first use and reusing it for every later call.
 */
package cc.mstudy.mspfm.sqlite;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DBManager {
    public static DbUtils.DaoConfig daoConfig;

    public static final int DB_VERSION = 1;//数据库版本
    public static final String DB_NAME = "mstudy.db";//数据库名


    public static DbUtils getDBUtils(Context context){
        // Only the first call builds the config, so the context passed then is the one given to
        // the shared config.
        if(daoConfig==null){
            daoConfig = new DbUtils.DaoConfig(context);
            daoConfig.setDbVersion(DB_VERSION); //设置数据库版本
            daoConfig.setDbName(DB_NAME);
            daoConfig.setDbUpgradeListener(dbUpgradeListener);
        }
        return DbUtils.create(daoConfig);
    }

    //数据库升级监听器
    private static DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            // Only the step from version 1 to 2 is handled, by dropping the whole database; other
            // version pairs change nothing and a failed drop is only printed.
            if(oldVersion==1 && newVersion == 2){
                try {
                    db.dropDb();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    };


}
