/*
 * Lets the signed-in user edit their profile (name, nickname, parent role and avatar), lists
 * linked children, invites a family member from a picked contact, and logs out. onCreate injects
 * views, wires the title bar in initView, then fills the form from the UserInfoView extra in
 * initData. Saving has two paths: with a pending image, a worker thread uploads it and posts
 * message 1 to the handler, which runs updateUserInfo on the UI thread; without one,
 * updateUserInfo runs at once. The imagepath, filePath, parentType and cellphone fields carry
 * state between pickers, onActivityResult and the server calls.
 */
package yodo.learnball.activities.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.model.ChildrenView;
import yodo.learnball.model.LinkUserView;
import yodo.learnball.model.UserInfoView;
import yodo.learnball.utils.FileManagerUtils;
import yodo.learnball.utils.FileNameUtils;
import yodo.learnball.utils.FilesUtils;
import yodo.learnball.utils.PreferenceUtil;
import yodo.learnball.utils.TimeUtils;
import yodo.learnball.utils.ToastUtil;
import main.java.com.UpYun;

/**
 * Ends with result code 1 after a successful save or logout.
 */
public class PersonalHomeActivity extends BaseActivity {
	
	@ViewInject(R.id.iv_logo)
	private SimpleDraweeView mIvLogo;
	@ViewInject(R.id.tv_month)
	private TextView mTvMonth;
	@ViewInject(R.id.ed_name)
	private EditText mEtName;
	@ViewInject(R.id.ed_nickname)
	private EditText mEtNickName;
	@ViewInject(R.id.line_family_info)
	private LinearLayout line_family_info;
	/**
	 * Built on the first logout click and reused on later clicks.
	 */
	private AlertDialog mDlgExit;
	/**
	 * Role code 1, 2 or 3, matching the three radio buttons in showParentType and the three labels
	 * in initFamilyInfo; it reaches the server only when the user saves.
	 */
	private int parentType = 1;
	@ViewInject(R.id.iv_family)
	private ImageView iv_family;
	@ViewInject(R.id.tv_addbaby)
	private TextView tv_addbaby;
	/**
	 * True while the family list is expanded; flipped by each click on iv_family.
	 */
	private boolean  isFamily =false;
	/**
	 * Local path of a newly chosen avatar; empty means no new image, so the save action skips the
	 * upload.
	 */
	private String imagepath ="";
	/**
	 * Request codes that onActivityResult switches on.
	 */
	public  static final int IMAGES_ACTION_CAMERA = 1,
			IMAGES_ACTION_SELECT_IMAGES = 2;
	private static final int SELECTPHONE = 3;
	/**
	 * Remote path built by uploadFile and sent as headPic; stays empty until an upload is
	 * attempted.
	 */
	private String filePath ="";
	/**
	 * Phone number read from the picked contact, posted by bindInviate.
	 */
	private String cellphone ="";

	UserInfoView userInfoView;
	/**
	 * Created by the field initializer while the activity is built on the main thread, so it
	 * belongs to that thread's looper; a message sent from the upload thread therefore runs
	 * updateUserInfo where views may be read and dialogs shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				updateUserInfo(); 
			}
		}
	};
	/**
	 * override method start
	 * ============================
	 * ============================
	 * ============================
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_home);
		// Must come before initView and initData, which use the injected fields; it also binds the
		// @OnClick handler.
		ViewUtils.inject(this);
		initView();
		initData();
		// Registered only after the list container exists, so onEventMainThread can add rows;
		// onDestroy unregisters so a finished activity stops receiving events.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * method init start
	 * ============================
	 * ============================
	 * ============================
	 */
	private void initData() {
		// The caller must pass the profile as a serializable extra under "userInfo".
		userInfoView = (UserInfoView) getIntent().getExtras().getSerializable("userInfo");
		if(userInfoView!=null){
			if(userInfoView.getHeadUrl()!=null){
				// The stored head URL is relative and gets the image host prepended.
				mIvLogo.setImageURI(Uri.parse("http://img.example"+userInfoView.getHeadUrl()));
			}
			mEtName.setText(userInfoView.getUserBasic().getNickName()==null?"":userInfoView.getUserBasic().getNickName());
			mEtNickName.setText(userInfoView.getNickName()==null?"":userInfoView.getNickName());
			// A role of 0 is treated as unset and falls back to 1.
			parentType=userInfoView.getParentType()==0?1:userInfoView.getParentType();
			initFamilyInfo(parentType);
			// Each linked user becomes one row inserted at index 0, so the list shows in reverse
			// order: users A, B, C appear as C, B, A. Gender 1 gets the boy icon; every other
			// value gets the girl icon.
			for (int i = 0; i < userInfoView.getLinkUser().size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.common_babyinfo_item, null);
				LinearLayout line_baby_info = (LinearLayout) view.findViewById(R.id.line_baby_info);
				ImageView iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
				if(userInfoView.getLinkUser().get(i).getGender()==1){
					iv_logo.setImageResource(R.drawable.personal_information_boy);
				}else{
					iv_logo.setImageResource(R.drawable.personal_information_girl);
				}
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				// The tag stores the row's index in the linked-user list.
				line_baby_info.setTag(i);
				tv_name.setText(userInfoView.getLinkUser().get(i).getNickName());
				line_baby_info.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				line_family_info.addView(view, 0);
			}
		}
	}

	/**
	 * method init start
	 * ============================
	 * ============================
	 * ============================
	 */
	private void initView() {
		getTitleActionBar().setTitle("\u4e2a\u4eba\u4e3b\u9875");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Long-pressing the family arrow opens the contacts picker, handled under SELECTPHONE;
		// returning true consumes the press so the expand/collapse click does not also fire.
		iv_family.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI), SELECTPHONE);
				return true;
			}
		});
		// The save action: a pending image is uploaded off the main thread because it is network
		// I/O, and updateUserInfo follows only if the upload reports success; otherwise the form
		// is submitted directly.
		getTitleActionBar().setRightTvCkick("\u4fee\u6539", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imagepath.trim().length()>0){
					new Thread(new UploadTheard()).start();
				}else{
					updateUserInfo();	 
				}
				 
			}
		});
	}

	/*** view click start ============================ ============================
	 * ============================
	 */
	@OnClick({ R.id.rlAddChild, R.id.iv_family,R.id.iv_logo,R.id.tv_month,R.id.update_password,R.id.btn_logout })
	private void clickEvent(View view) {
		switch (view.getId()) {
		case R.id.iv_logo:
			showPopWindow();
			break;
		case R.id.tv_month:
			showParentType();
			break;
		case R.id.rlAddChild:
			Intent intent = new Intent(this,BabyInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_family:
			// Toggles the family list between shown and hidden and swaps the arrow icon to match.
			if (!isFamily) {
				line_family_info.setVisibility(View.VISIBLE);
				iv_family.setImageResource(R.drawable.icon_red_top);
				isFamily=true;
			} else {
				line_family_info.setVisibility(View.GONE);
				iv_family.setImageResource(R.drawable.icon_red_down);
				isFamily=false;
			}
			break;
		case R.id.update_password:
			startActivity(new Intent(getApplicationContext(),UpdatePasswordActivity.class));
			break;
		case R.id.btn_logout:
			// The confirm button triggers logout; the cancel button only closes the dialog.
			if (mDlgExit == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						logout();
					}
				});
				builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
				builder.setTitle("\u63d0\u793a");
				builder.setMessage("\u60a8\u786e\u8ba4\u8981\u9000\u51fa\u767b\u5f55\u5417");
				mDlgExit = builder.create();
			}
			mDlgExit.show();
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	public void onEventMainThread(ChildrenView childrenView) {
		View view = LayoutInflater.from(this).inflate(R.layout.common_babyinfo_item, null);
		LinearLayout line_baby_info = (LinearLayout) view.findViewById(R.id.line_baby_info);
		ImageView iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
		if(childrenView.getGender()==1){
			iv_logo.setImageResource(R.drawable.personal_information_boy);
		}else{
			iv_logo.setImageResource(R.drawable.personal_information_girl);
		}
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(childrenView.getName());
		line_baby_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		line_family_info.addView(view, 0);
	}
	
	/*
	 * =========================== method
	 * start =========================== ===========================
	 * ===========================
	 */
	private void showParentType() {
		// Full-screen role chooser: the radio matching parentType is preselected, confirm writes
		// the checked role back and refreshes the label, and the top area, bottom area and cancel
		// all close it without change.
		View view = LayoutInflater.from(this).inflate(R.layout.common_parent_type, null);
		final PopupWindow popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation(findViewById(R.id.personal_view),Gravity.CENTER, 0, 0);
		// These settings are applied after the window is already showing, so update() is called to
		// make them take effect.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		final RadioButton rb_dad  = (RadioButton) view.findViewById(R.id.rb_dad);
		final RadioButton rb_month  = (RadioButton) view.findViewById(R.id.rb_month);
		final RadioButton rb_other  = (RadioButton) view.findViewById(R.id.rb_other);
		if(parentType==1){
			rb_dad.setChecked(true);
		}else if(parentType==2){
			rb_month.setChecked(true);
		}else if(parentType==3){
			rb_other.setChecked(true);
		}
		LinearLayout line_top = (LinearLayout) view.findViewById(R.id.line_top);
		line_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		LinearLayout line_button = (LinearLayout) view.findViewById(R.id.line_button);
		line_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no radio is checked, parentType keeps its previous value.
				if(rb_dad.isChecked()){
					parentType=1;
				}else if(rb_month.isChecked()){
					parentType=2;
				}else if(rb_other.isChecked()){
					parentType=3;
				}
				// Only the label changes here; the new role is sent by updateUserInfo on save.
				initFamilyInfo(parentType);
				popupWindow.dismiss();
			}
		});
	}
	
	/*
	 * =========================== upvate peosonal images
	 * start =========================== ===========================
	 * ===========================
	 */
	private void showPopWindow() {
		// Photo source popup anchored at the bottom; each choice dismisses it before starting the
		// camera or gallery intent.
		View  view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_pop_photo, null);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation(findViewById(R.id.personal_view), Gravity.BOTTOM, 0, 0);
		view.findViewById(R.id.btn_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				letCamera();
			}
		});
		view.findViewById(R.id.btn_photo_album).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				selectImages();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.line_bg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Runs uploadFile on a worker thread started by the save action.
	 */
	class UploadTheard implements Runnable {
		@Override
		public void run() {
			uploadFile();
		}
	}

	/**
	 * Posts to the logout endpoint with the shared cookie store. Once the reply parses as JSON,
	 * the stored user id, name, password and circle location are cleared, the app is marked logged
	 * out, result 1 is set and the activity finishes; its content is not checked. On failure only
	 * the progress dialog closes.
	 */
	private void logout(){
		showProgressDialog();
		HttpUtils http = new HttpUtils();
		http.configCookieStore(HttpClickURL.cookieStore);
		http.send(HttpRequest.HttpMethod.POST, "http://app.example:81/logout",null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					PreferenceUtil.getInstance(getApplicationContext()).setUserid(0);
					PreferenceUtil.getInstance(getApplicationContext()).setUserName("");
					PreferenceUtil.getInstance(getApplicationContext()).setPassword("");
					PreferenceUtil.getInstance(getApplicationContext()).setMyCircleLocationAddress("");
					PreferenceUtil.getInstance(getApplicationContext()).setMyCircleLocationLng("");
					PreferenceUtil.getInstance(getApplicationContext()).setMyCircleLocationLat("");
					LearnBallApplication.setIsLogin(false);
					LearnBallApplication.setAddress("");
					setResult(1, new Intent());
					finish();
				} catch (JSONException e) {
				}
				dismissProgressDialog();
			} 

			@Override
			public void onFailure(HttpException e, String s) {
				dismissProgressDialog();
			}

		});
	}
	
	
	
	/**
	 * 初始化家庭成员信息
	 */

	private  void initFamilyInfo(int parentType){
		// Picks the label and left icon for the role; setCompoundDrawables draws nothing without
		// bounds, hence setBounds to each drawable's minimum size. A code outside 1 to 3 leaves
		// the label unchanged.
		Resources res=getResources();
         Drawable images_dad=res.getDrawable(R.drawable.icon_dad);
         Drawable images_month=res.getDrawable(R.drawable.icon_month);
         Drawable images_other=res.getDrawable(R.drawable.icon_other);
         images_dad.setBounds(0, 0, images_dad.getMinimumWidth(),images_dad.getMinimumHeight()); 
         images_month.setBounds(0, 0, images_month.getMinimumWidth(),images_month.getMinimumHeight()); 
         images_other.setBounds(0, 0, images_other.getMinimumWidth(),images_other.getMinimumHeight()); 
         
		if(parentType==1){
	         mTvMonth.setText("\u7238\u7238");
	         mTvMonth.setCompoundDrawables(images_dad,null, null, null);
		}else if(parentType==2){
			 mTvMonth.setText("\u5988\u5988");
	         mTvMonth.setCompoundDrawables(images_month,null, null, null);
		}else if(parentType==3){
			 mTvMonth.setText("\u5176\u4ed6");
	         mTvMonth.setCompoundDrawables(images_other,null, null, null);
		}
	}
	
	/**
	 * 上传头像
	 */
	
	 private void  uploadFile(){
		 String bulket ="YOUR_BUCKET";
		 String operator ="YOUR_OPERATOR";
		 String password ="YOUR_PASSWORD";
		 // The upload client is built from a bucket name, operator and password.
		 UpYun upyun = new UpYun(bulket, operator, password );
		 File file  = new File(imagepath);
		 // Remote name is the TimeUtils date-based prefix plus 8 random characters plus ".jpg",
		 // e.g. prefix + "a3k9x0qz.jpg"; it is assigned before the write, so filePath holds it
		 // even if the write fails.
		 filePath = TimeUtils.todayFilePathName()+FileNameUtils.
				 getRandomNumOrLowerCaseStr(8)+".jpg";
		 boolean isUpload = false;
		try {
			// An IOException leaves isUpload false, so no save follows.
			isUpload = upyun.writeFile(filePath, file, true);
			
		} catch (IOException e) {
			e.printStackTrace();
			
		}
		
		if(isUpload){
			// Still on the worker thread; message 1 hands control to the handler on the UI thread.
			handler.sendEmptyMessage(1);
		}
		 
	 }
	 
	
	 
	 protected void letCamera(){
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
			// The photo goes under the app's "pplx/guide" directory, created if absent, named by
			// the current time in milliseconds, e.g. 1500000000000.jpg.
			String strImgPath = FileManagerUtils.getAppPath("pplx/guide") + "/";
			String fileName = System.currentTimeMillis() + ".jpg";
			File out = new File(strImgPath);
			if (!out.exists()) {
				out.mkdirs();
			}
			out = new File(strImgPath, fileName);
			strImgPath = strImgPath + fileName;
			// Stored before launching so onActivityResult and the later upload know where the
			// camera wrote the image.
			imagepath = strImgPath;
			Uri uri = Uri.fromFile(out);
			// EXTRA_OUTPUT makes the camera save the full image to this file instead of returning
			// a thumbnail.
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			startActivityForResult(imageCaptureIntent, IMAGES_ACTION_CAMERA);
			
	 }
	 protected void selectImages() {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, IMAGES_ACTION_SELECT_IMAGES);
	 }
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case IMAGES_ACTION_CAMERA:
				// A cancelled capture clears imagepath so the save action skips the upload.
				if (resultCode != RESULT_OK) {
					imagepath = "";
					break;
				}
				try {
					mIvLogo.setImageURI(Uri.parse("file://" + imagepath));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case IMAGES_ACTION_SELECT_IMAGES:
				try {
					// FilesUtils turns the returned content URI into a file path; if the picker
					// returns no data, the exception is caught and imagepath keeps its earlier
					// value.
					imagepath = FilesUtils.getPath(this, data.getData());
					mIvLogo.setImageURI(Uri.parse("file://" + imagepath));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SELECTPHONE:
				try {
					// The picked contact's URI yields one row; its phone number is read and an
					// invite is sent straight away.
					Cursor cursor = managedQuery(data.getData(), null, null, null, null);
					cursor.moveToFirst();
					cellphone = getContactPhone(cursor);
					bindInviate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		private String getContactPhone(Cursor cursor) {
			// Reads the contact's has-phone flag; with no number the method returns an empty
			// string.
			int phoneColumn = cursor.getColumnIndex(Phone.HAS_PHONE_NUMBER);
			int hasPhoneNumber = cursor.getInt(phoneColumn);
			String result = "";
			if (hasPhoneNumber > 0) {
				// 获得联系人的ID号
				int idColumn = cursor.getColumnIndex(Phone._ID);
				String contactId = cursor.getString(idColumn);
				// 获得联系人的电话号码的cursor;
				Cursor phones = getContentResolver().query(Phone.CONTENT_URI,null, Phone.CONTACT_ID + "=" + contactId,null, null);
				if (phones.moveToFirst()) {
					// Every phone row overwrites result, so the last number wins: a contact with
					// two numbers returns the second.
					while (!phones.isAfterLast()) {
						int index = phones.getColumnIndex(Phone.DATA1);
						int typeindex = phones.getColumnIndex(Phone.DATA2);
						int phone_type = phones.getInt(typeindex);
						result = phones.getString(index);
						phones.moveToNext();
					}
					if (!phones.isClosed()) {
						phones.close();
					}
				}
			}
			return result;
		}

		
		
		/**
		 * Posts the contact's number as a family invite; a true status reloads the profile to
		 * rebuild the family list, otherwise the server's msg is toasted.
		 */
		private  void bindInviate(){
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.addBodyParameter("cellphone",cellphone);
			HttpUtils http = new HttpUtils();
			http.configCookieStore(HttpClickURL.cookieStore);
			http.send(HttpRequest.HttpMethod.POST, "http://app.example:81/family/bind/invite",params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if(jsonObject.getBoolean("status")){
							getUserInfo();
						}else{
							ToastUtil.showToast(getApplicationContext(), jsonObject.getString("msg"));
						}
						
					} catch (JSONException e) {
					}
					dismissProgressDialog();
				}

				@Override
				public void onFailure(HttpException e, String s) {
					dismissProgressDialog();
				}

			});
		}
		
		
		
		/**
		 * Reloads the profile after an invite; no progress dialog is shown here.
		 */
		private  void getUserInfo(){
			
			HttpUtils http = new HttpUtils();
			http.configCookieStore(HttpClickURL.cookieStore);
			// Zero expiry keeps this GET from being answered from the xUtils cache, so the new
			// family member appears.
			http.configCurrentHttpCacheExpiry(0);
			http.configDefaultHttpCacheExpiry(0);
			http.send(HttpRequest.HttpMethod.GET, "http://app.example:81/user/getUserInfo",null, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("useinfo", responseInfo.result);
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						if(jo.getBoolean("status")){

							if(line_family_info.getChildCount()>0){
								// Clears existing rows, then rebuilds them as initData does, in
								// reverse order with index tags; the name fields are left
								// untouched.
								line_family_info.removeAllViews();
							}
							
							
							Gson gson = new Gson();
							// Replaces the profile held by the activity with the server's data
							// object.
							userInfoView = gson.fromJson(jo.getJSONObject("data").toString(), UserInfoView.class);
							for (int i = 0; i < userInfoView.getLinkUser().size(); i++) {
								View view = LayoutInflater.from(PersonalHomeActivity.this).inflate(R.layout.common_babyinfo_item, null);
								LinearLayout line_baby_info = (LinearLayout) view.findViewById(R.id.line_baby_info);
								ImageView iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
								if(userInfoView.getLinkUser().get(i).getGender()==1){
									iv_logo.setImageResource(R.drawable.personal_information_boy);
								}else{
									iv_logo.setImageResource(R.drawable.personal_information_girl);
								}
								TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
								line_baby_info.setTag(i);
								tv_name.setText(userInfoView.getLinkUser().get(i).getNickName());
								line_baby_info.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
								line_family_info.addView(view, 0);
							}
						}else{
							ToastUtil.showToast(getApplicationContext(), jo.getString("msg"));
						}

					} catch (JSONException e) {
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					Log.i("userinfo", s);
				}

			});
		}

		
		
		/**
		 * Submits name, nickname and role as form fields; a true status sets result 1 and
		 * finishes, otherwise the server's msg is toasted.
		 */
		private void updateUserInfo() {
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", mEtName.getText().toString());
			params.addBodyParameter("nickName", mEtNickName.getText().toString());
			// Sent as a decimal string, e.g. "2".
			params.addBodyParameter("parentType", parentType+"");
			// headPic is included only once uploadFile has assigned a remote path.
			if(filePath.trim().length()>0){
				params.addBodyParameter("headPic", filePath);
			}
			HttpUtils http = new HttpUtils();
			http.configCookieStore(HttpClickURL.cookieStore);
			http.send(HttpRequest.HttpMethod.POST,"http://app.example:81/user/updateUserInfo", params,new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						if (jo.getBoolean("status")) {
							setResult(1, new Intent());
							finish();
						} else {
							ToastUtil.showToast(getApplicationContext(), jo.getString("msg"));
						}
					} catch (JSONException e) {
					}
					dismissProgressDialog();
				}

				@Override
				public void onFailure(HttpException e, String s) {
					dismissProgressDialog();
				}

			});
		}
		
}
