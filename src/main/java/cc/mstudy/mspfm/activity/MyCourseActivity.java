/*
 * Lists the courses recorded as downloaded in the local database and lets the user open one or
 * delete it. Tapping a row starts CourseDetailActivity with that row's course_id. Long-pressing
 * offers a single delete action, after which the list is reloaded from the database and the empty
 * tip is shown or hidden. Deletion removes the course row, its cached section, chapter and
 * download rows by id prefix, and matching files in the course and voice directories. It then
 * broadcasts and refreshes a running DownloadService.
 */
package cc.mstudy.mspfm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.adapter.MyCourseAdapter;
import cc.mstudy.mspfm.model.DownloadedCourse;
import cc.mstudy.mspfm.service.DownloadService;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.CourseDataTools;
import cc.mstudy.mspfm.view.TipView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.List;

/**
 * “我的课程” activity
 *
 * */
public class MyCourseActivity extends BaseActivity {

	MyCourseAdapter adapter;
	DbUtils dbUtils;
	TipView tipView;// 提示view

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_course);
        findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCourseActivity.this.finish();
            }
        });

		dbUtils=DBManager.getDBUtils(this);
		tipView=(TipView)findViewById(R.id.tipView);
		tipView.showLoading("加载中...","");


		ListView listView= (ListView) findViewById(R.id.list_view);
		// The adapter field is assigned further down in onCreate; this listener reads it only when
		// a row is tapped, after onCreate has finished.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//跳转到课程详情
				int course_id = adapter.getItem(position).getCourseId();
				Intent intent=new Intent(MyCourseActivity.this,CourseDetailActivity.class);
				intent.putExtra("course_id",course_id);
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final DownloadedCourse item=adapter.getItem(position);
				AlertDialog.Builder builder=new AlertDialog.Builder(MyCourseActivity.this);
				String[] items=new String[]{"删除"};
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The single delete item has index 0. After deletion the whole table is
						// read again rather than one row being removed, so the adapter shows
						// exactly what the database now holds.
						if (which == 0) {
							//删除课程
							deleteCourse(item);
							List<DownloadedCourse> downloadedCourses=null;
							try {
								downloadedCourses=dbUtils.findAll(DownloadedCourse.class);
							} catch (DbException e) {
								e.printStackTrace();
							}
							adapter.update(downloadedCourses);

							if(adapter.getCount()==0){
								tipView.showEmpty("您还没有下载的内容","");
							}else{
								tipView.hide();
							}
						}
					}
				}).show();

                // Returning true consumes the long press, so the row's normal click does not also
                // open the detail screen.
                return true;
            }
        });

		adapter=new MyCourseAdapter(this);
		listView.setAdapter(adapter);
		// findAll runs on the main thread; if it throws, null is passed to update.
		List<DownloadedCourse> downloadedCourses=null;
		try {
			downloadedCourses=dbUtils.findAll(DownloadedCourse.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter.update(downloadedCourses);

		// The count is taken after update, so the tip reflects the rows just loaded.
		if(adapter.getCount()==0){
			tipView.showEmpty("您还没有下载的内容","");
		}else{
			tipView.hide();
		}
	}

	//删除目录及文件
	public static void deleteDir(File dirFile) {
		// Children are removed first because File.delete does not remove a directory that still
		// has entries. Plain files and empty directories fall straight through to the delete.
		if(dirFile.isDirectory()&&dirFile.listFiles().length>0){
			for(File file:dirFile.listFiles()){
				deleteDir(file);
			}
		}
		dirFile.delete();
	}

	private void deleteFileByMatch(File file, String match) {
		if(file.isDirectory()){
			for (File child : file.listFiles()) {
				String name = child.getName();
				// String.matches must match the whole name. So for course 12, the pattern
				// 12(\D.*)? takes 12 and 12_a.mp3 but not 123.
				if(name.matches(match)){
					deleteDir(child);
				}
			}
		}


	}

	private void deleteCourse(DownloadedCourse item) {
		// In the LIKE patterns each _ matches exactly one character. For course 12, sections match
		// 12 plus two characters, while chapters and downloads match 12 plus three. All steps
		// share one try, so a DbException from a database step skips every later step, including
		// the file deletion and the broadcast.
		try {
			//1. 删除已下载课程记录
			dbUtils.delete(item);

			//2. 删除数据库中缓存的与该课程相关的“节”记录
			dbUtils.execNonQuery("delete from tb_section where section_id like '"+item.getCourseId()+"__'");

			//3. 删除数据库中缓存的与该课程相关的“章”记录
			dbUtils.execNonQuery("delete from tb_chapter where chapter_id like '"+item.getCourseId()+"___'");

			//4.删除数据库中该课程对应的download_info_tb表记录
			dbUtils.execNonQuery("delete from download_info_tb where downloadId like '"+item.getCourseId()+"___'");

			//5. 删除课程目录下以该课程id开头的数据（id后不再接数字，以免删掉id以它开头的其他课程）
			deleteFileByMatch(CourseDataTools.getCourseDir(this), item.getCourseId() + "(\\D.*)?");

			//6. 删除课程目录下以该课程id命名的数据
			deleteFileByMatch(CourseDataTools.getCourseDir(this),""+item.getCourseId());

			//7.删除语音目录下与该课程相关的文件
			deleteFileByMatch(CourseDataTools.getVoiceDir(this),item.getCourseId()+"(\\D.*)?");

			//8. 发广播，通知课程列表更新
			Intent intent=new Intent("action_delete_course_complete");
			sendBroadcast(intent);

			// Checked first, so the download manager is reached only while the service runs.
			if(DownloadService.isServiceRunning(this)){
				//更新service中的list
				DownloadService.getDownloadManager(this).updateList();
			}


		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
