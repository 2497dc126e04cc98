/*
 * Shows a user loaded from the local database by the user_id extra: photo, name, company and
 * department, and masked phone. It lets the user edit these fields. Name and company edits go to
 * other activities through startActivityForResult, and onActivityResult applies the returned
 * values to the in-memory user and the views. A new photo goes camera or gallery, then the system
 * crop intent, then UploadPhotoThread, which saves the bitmap, posts it and reports through
 * mHandler so the UI thread updates the view and broadcasts the new URL. Logging out clears the
 * login flag, broadcasts ACTION_LOGIN_OUT and closes the screen.
 */
package cc.mstudy.mspfm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.model.User;
import cc.mstudy.mspfm.player.tools.SDCardTools;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.UserLoginTools;
import cc.mstudy.mspfm.tools.UserTools;
import cc.mstudy.mspfm.utils.StringUtils;
import cc.mstudy.mspfm.view.SelectPicPopupWindow;
import cc.mstudy.mspfm.view.simplehud.SimpleHUD;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * @ClassName: UserInfoActivity
 * @Description: 用户信息页面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG ="UserInfoActivity";
	/**
	 * File in SDCardTools.getTempDir() where the camera writes its image; tabePhoto and the
	 * REQUEST_CODE_TAKE_PIC branch of onActivityResult must use the same name.
	 */
	public final static String TAKE_PIC_NAME = "take_pic_name.jpg";
	private static final int REQUEST_CODE_NICK_NAME = 101;
	private static final int REQUEST_CODE_TAKE_PIC = 102;
	private static final int REQUEST_CODE_PICK_PIC = 103;
	private static final int REQUEST_CODE_ZOOM_PIC = 104;
	/**
	 * Shares the value 105 with MSG_WHAT_GET_USER_PHOTO, but one is a request code and the other a
	 * Handler what, so they never meet.
	 */
	public static final int REQUEST_CODE_COMPANY = 105;
	private static final int MSG_WHAT_GET_USER_PHOTO = 105;
	private static final int MSG_WHAT_TAKE_USER_PHOTO = 106;
	ImageView photoView;
	TextView userNameView;
	TextView companyView;
	TextView phoneView;
	private SelectPicPopupWindow mPicPopupWindow;
	User user;
	private Bitmap mUserPhotoBitmap;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_GET_USER_PHOTO:
				if (mUserPhotoBitmap != null) {
					photoView.setImageBitmap(mUserPhotoBitmap);
				}
				break;
				
			case MSG_WHAT_TAKE_USER_PHOTO:
				// arg1 is 0 for failure and 1 for success, as set by the upload thread, its catch
				// block and its callbacks.
				int result = msg.arg1;
				if (result == 0) {
					SimpleHUD.showErrorMessage(UserInfoActivity.this, "上传失败");
				}else{
					SimpleHUD.showSuccessMessage(UserInfoActivity.this, "上传成功");
					// mUserPhotoBitmap is assigned only in the upload's onSuccess, just before
					// nUrl is read here, so a set bitmap means nUrl holds the server's reply.
					if (mUserPhotoBitmap != null) {
						photoView.setImageBitmap(mUserPhotoBitmap);
						Intent intent = new Intent();
						intent.setAction("ACTION_UPDATE_USER_INFO");
						intent.putExtra("nUrl", nUrl);
						sendBroadcast(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Photo URL returned by the last successful upload; written in onSuccess and sent with
	 * ACTION_UPDATE_USER_INFO.
	 */
	String nUrl ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		this.findViewById(R.id.navigationBack).setOnClickListener(this);
		this.findViewById(R.id.photo_layout_id).setOnClickListener(this);
		this.findViewById(R.id.username_layout_id).setOnClickListener(this);
		
		
		this.findViewById(R.id.company_layout_id).setOnClickListener(this);
		this.findViewById(R.id.change_passwd_layout_id).setOnClickListener(this);
		this.findViewById(R.id.phone_layout_id).setOnClickListener(this);
		this.findViewById(R.id.login_out).setOnClickListener(this);
		
		// With no extra the id is -1; if findById yields nothing or throws, user stays null and
		// the else branch blanks all three text views.
		int userId = this.getIntent().getIntExtra("user_id", -1);
		DbUtils dbUtils = DBManager.getDBUtils(this);
		try {
			user = dbUtils.findById(User.class, userId);
		} catch (DbException e) {
			e.printStackTrace();
		}
		photoView = (ImageView) findViewById(R.id.photo_img_id);
		userNameView = (TextView) findViewById(R.id.user_name_view_id);
		companyView = (TextView) findViewById(R.id.company_view_id);
		phoneView = (TextView) findViewById(R.id.phone_view_id);
		if (user != null) {
			ImageLoader.getInstance()
					.displayImage(UserTools.getUserPhotoUrl(user.getPhoto_url()), photoView);
			userNameView.setText(user.getUser_name());
			// Company "A" with department "B" shows "A/B"; only a department shows "/B"; neither
			// shows the not-set text.
			StringBuffer companyText = new StringBuffer();
			if (!StringUtils.isEmpty(user.getUser_company())) {
				companyText.append(user.getUser_company());
			}
			if (!StringUtils.isEmpty(user.getUser_department())) {
				companyText.append("/"+user.getUser_department());
			}
			if (!StringUtils.isEmpty(companyText.toString())) {
				companyView.setText(companyText);
			} else {
				companyView.setText("未设置");
			}
			String phone = user.getUser_phone();
			// Phones shorter than 11 characters count as unset; longer ones have the range 3 to 6
			// replaced with '*' by StringUtils before display.
			if (TextUtils.isEmpty(phone) || phone.length() < 11) {
				phoneView.setText("未设置");
			}else {
				phoneView.setText(StringUtils.replaceRangeOfStringByChar(phone, 3, 6, '*'));
			}
			
		}else {
			userNameView.setText("");
			companyView.setText("");
			phoneView.setText("");
		}
		
		
	}
	
	
	/**
	 * Does nothing without a loaded user; otherwise sends the current company fields and id, and
	 * the reply is handled under REQUEST_CODE_COMPANY.
	 */
	private void alterCompany(){
		if (user == null) {
			return;
		}
		Intent intent = new Intent(this,UserInfoOrgActivity.class);
		intent.putExtra("department", user.getUser_department());
		intent.putExtra("company", user.getUser_company());
		intent.putExtra("type", user.getUser_company_type());
		intent.putExtra("user_id", user.getUser_id());
		startActivityForResult(intent, REQUEST_CODE_COMPANY);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigationBack:
			this.finish();
			break;
		case R.id.photo_layout_id:
			clickPhoto();
			break;
		case R.id.username_layout_id:
			startUserNameActivity();
			break;
		case R.id.company_layout_id:
			alterCompany();
			break;
		case R.id.change_passwd_layout_id:
			// 修改密码
			Intent intent = new Intent(this, ModifyPasswdActivity.class);
			startActivity(intent);
			break;
		case R.id.login_out:
				// The login flag is cleared before the logout broadcast goes out and this screen
				// closes.
				UserLoginTools.setLogin(this, false);
				Intent logoutIntent = new Intent();
				logoutIntent.setAction("ACTION_LOGIN_OUT");
				sendBroadcast(logoutIntent);
				this.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The new name comes back as the newNickName extra under REQUEST_CODE_NICK_NAME.
	 */
	private void startUserNameActivity(){
		if (user == null) {
			return;
		}
		Intent intent = new Intent(this,UserInfoNicknameActivity.class);
		intent.putExtra("user_name", user.getUser_name());
		intent.putExtra("user_id", user.getUser_id());
		startActivityForResult(intent, REQUEST_CODE_NICK_NAME);
	}

	/**
	 * @Title: clickPhoto
	 * @Description: 点击修改头像
	 * @return void
	 */
	private void clickPhoto() {
		if (user == null) {
			return;
		}
		// The popup and its listener are built once on first click and reused afterwards.
		if (mPicPopupWindow == null) {
			mPicPopupWindow = new SelectPicPopupWindow(this);
			mPicPopupWindow
					.setOnClickItemListener(new SelectPicPopupWindow.OnClickItemListener() {

						@Override
						public void tabePhoto() {
							mPicPopupWindow.dismiss();
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// An earlier capture is deleted first, because the camera branch of
							// onActivityResult only checks that this file exists before cropping
							// it.
							File file = new File(
									SDCardTools.getTempDir(),
									TAKE_PIC_NAME);
							if (file.exists()) {
								file.delete();
							}
							// EXTRA_OUTPUT makes the camera write its image to this file, not into
							// the result intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(file));
							startActivityForResult(intent,
									REQUEST_CODE_TAKE_PIC);
						}

						@Override
						public void pickPhoto() {
							mPicPopupWindow.dismiss();
							// The gallery picker returns the chosen image's Uri in data, which is
							// passed to startPhotoZoom.
							Intent picIntent = new Intent(
									Intent.ACTION_PICK, null);
							picIntent
									.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
							startActivityForResult(picIntent,
									REQUEST_CODE_PICK_PIC);
						}
					});
		}
		// The popup is anchored at the bottom centre of the main layout.
		mPicPopupWindow.showAtLocation(
				(View) findViewById(R.id.user_info_main_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// user is not null here, because startUserNameActivity opens the name editor only when a
		// user is loaded.
		if (requestCode == REQUEST_CODE_NICK_NAME && resultCode == RESULT_OK && data != null) {
			String nickName = data.getStringExtra("newNickName");
			userNameView.setText(nickName);
			user.setUser_name(nickName);
			Intent intent = new Intent();
			intent.putExtra("newNickName", nickName);
			intent.setAction("ACTION_UPDATE_USER_INFO_NICK_NAME");
			sendBroadcast(intent);
		}else if (requestCode == REQUEST_CODE_PICK_PIC && data != null) {
            // 相册中选取
            startPhotoZoom(data.getData());
        } else if (requestCode == REQUEST_CODE_TAKE_PIC) {
            // 利用系统自带的相机应用:拍照 
            File file = new File(SDCardTools.getTempDir(), TAKE_PIC_NAME);
            // This branch ignores resultCode and data; it crops only when the file exists, which
            // tabePhoto cleared before launching the camera.
            if (file.exists()) {
                startPhotoZoom(Uri.fromFile(file));
            }
        }else if (requestCode == REQUEST_CODE_ZOOM_PIC && data != null) {
            // 处理结果 
            setPhotoToView(data);
        }else if (requestCode == REQUEST_CODE_COMPANY && resultCode == RESULT_OK && data != null) {
			// type falls back to -1 if the result lacks it; the company text is rebuilt by the
			// same rule as in onCreate, and nothing is broadcast.
			user.setUser_company_type(data.getIntExtra("type", -1));
			user.setUser_company(data.getStringExtra("company"));
			user.setUser_department(data.getStringExtra("department"));
			StringBuffer companyText = new StringBuffer();
			if (!StringUtils.isEmpty(user.getUser_company())) {
				companyText.append(user.getUser_company());
			}
			if (!StringUtils.isEmpty(user.getUser_department())) {
				companyText.append("/"+user.getUser_department());
			}
			if (!StringUtils.isEmpty(companyText.toString())) {
				companyView.setText(companyText);
			} else {
				companyView.setText("未设置");
			}
		}
	}

	private void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 150 by 150, returned as a bitmap in the result extras
		// under "data" because of return-data, which setPhotoToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
	
		startActivityForResult(intent,REQUEST_CODE_ZOOM_PIC);
	}
	private void setPhotoToView(Intent data) {
        // The cropped bitmap is shown at once and a loading HUD is opened; the upload runs on its
        // own thread and ends the HUD through MSG_WHAT_TAKE_USER_PHOTO.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // 保存bitmap到文件上
            if (photo != null) {
                Log.i(TAG, "设置头像成功,开始上传头像到服务器");
                photoView.setImageBitmap(photo);
                SimpleHUD.showLoadingMessage(this, "正在上传头像...", false);
                new Thread(new UploadPhotoThread(user.getUser_id(),photo)).start();
            }
        }
	}
	private boolean uploadImag(){
		return true;
	}
	/**
	 * Holds the id and bitmap given at start; mUserID is sent as the user_id form field.
	 */
	class UploadPhotoThread implements Runnable{
		private Bitmap mPhotoBitmap;
		private int mUserID;
		public UploadPhotoThread(int userID,Bitmap photoBitmap) {
			mUserID = userID;
			mPhotoBitmap = photoBitmap;
		}

		@Override
		public void run() {
			// 上传图像
			Log.i(TAG, "正在上传头像");
			try {
				// The bitmap is saved as the id plus ".jpg" (id 42 gives "42.jpg") and then read
				// back from SDCardTools.getPhotoFileDir(); a missing file sends arg1 0.
				String fileName = user.getUser_id()+".jpg";
				SDCardTools.saveUserPhoto(mPhotoBitmap, fileName);
				// Used only when the saved file is missing; each HTTP callback obtains its own
				// message.
				final Message msg = mHandler.obtainMessage(MSG_WHAT_TAKE_USER_PHOTO);
				
				// The timeout of 60000 is passed to HttpUtils; the file and user_id go as body
				// parameters of the POST.
				HttpUtils httpUtils = new HttpUtils(60000);
				RequestParams requestParams=new RequestParams();
				File photoFile = new File(SDCardTools.getPhotoFileDir(), fileName);
				if (photoFile != null && photoFile.exists()) {
					requestParams.addBodyParameter("imgFile", photoFile);
					requestParams.addBodyParameter("user_id", String.valueOf(mUserID));
					httpUtils.send(HttpRequest.HttpMethod.POST, HttpConstant.USER.USER_UPDATE_IMAGE, requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException httpException, String errorMsg) {
							Log.i("httpUser", "上传头像失败");
							Message msg = mHandler.obtainMessage(MSG_WHAT_TAKE_USER_PHOTO);
							msg.arg1 = 0;
			 				msg.sendToTarget();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("httpUser", "上传头像成功");
							// The raw response body is taken as the new photo URL, stored on user
							// and saved locally; a database error is only printed and success is
							// still reported.
							nUrl = responseInfo.result;
							user.setPhoto_url(responseInfo.result);
							DbUtils dbUtils = DBManager.getDBUtils(UserInfoActivity.this);
							try {
								dbUtils.saveOrUpdate(user);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msg = mHandler.obtainMessage(MSG_WHAT_TAKE_USER_PHOTO);
							// Set before sending so handleMessage can show the bitmap and
							// broadcast nUrl.
							mUserPhotoBitmap = mPhotoBitmap;
							msg.arg1 = 1;
			 				msg.sendToTarget();
						}
					});
				}else{
					msg.arg1 = 0;
					msg.sendToTarget();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while saving or starting the upload reports failure with arg1 0,
				// so the loading HUD is still resolved.
				mHandler.obtainMessage(MSG_WHAT_TAKE_USER_PHOTO, 0, 0).sendToTarget();
			}
		
		}
	}
}
