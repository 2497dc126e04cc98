/*
 * Receives broadcasts but does no work in onReceive; its DbUtils field starts as null.
 */
package cc.mstudy.mspfm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.DbUtils;

public class BootReceiver extends BroadcastReceiver {
	DbUtils dbUtils = null;
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
	

}
