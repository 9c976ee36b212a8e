/*
 * Collects a tutoring application (ID card front and back photos, optional certificate photos, a
 * sport category, a teachable age range, a map-picked address, a price, a contact and an
 * introduction) and posts it to the backend as a form. A photo tap sets tag and opens a picker
 * popup; the camera or gallery result comes back through onActivityResult, which shows a preview
 * and starts a background thread that uploads the file to UpYun and stores the resulting URL in
 * the field chosen by tag. Sport tabs slide an indicator line and set category_id, and the age
 * label chains two input popups. Submit runs isCheck, which needs both ID card URLs to be set by
 * finished uploads, and then applyTutor.
 */
package yodo.learnball.activities.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.activities.circle.MapActivity;
import yodo.learnball.utils.Bimp;
import yodo.learnball.utils.FileManagerUtils;
import yodo.learnball.utils.FileNameUtils;
import yodo.learnball.utils.FilesUtils;
import yodo.learnball.utils.TimeUtils;
import yodo.learnball.utils.ToastUtil;
import main.java.com.UpYun;

/**
 * The view fields below are filled by ViewUtils.inject in onCreate and are null until then.
 */
public class ApplyTeacherActivity extends BaseActivity {
	@ViewInject(R.id.ivCardFront)
	private SimpleDraweeView mIvCardFront;
	@ViewInject(R.id.ivCardAfter)
	private SimpleDraweeView mIvCardAfter;
	@ViewInject(R.id.ivFootBall)
	private ImageView 		mIvFootBall;
	@ViewInject(R.id.ivBasketBall)
	private ImageView 		mIvBasketBall;
	@ViewInject(R.id.ivPingPong)
	private ImageView 		mIvPingPong;
	@ViewInject(R.id.ivTennis)
	private ImageView 		mIvTennis;
	@ViewInject(R.id.ivBadmin)
	private ImageView 		mIvBadmin;
	@ViewInject(R.id.ivLine)
	private ImageView 		mIvLine;
	@ViewInject(R.id.tvAge)
	private TextView 		mTvAge;
	@ViewInject(R.id.tvPrice)
	private EditText 		mTvPrice;
	@ViewInject(R.id.tvAddress)
	private TextView 		mTvAddress;
	@ViewInject(R.id.tvPhone)
	private EditText 		mTvPhone;
	@ViewInject(R.id.etIntroduce)
	private EditText 		mEtIntroduce;
	@ViewInject(R.id.llCenti)
	private LinearLayout	llCenti;
	
	/**
	 * Holds the most recently started indicator slide; each tab change replaces it.
	 */
	Animation animation = null;
	/**
	 * Left margin of the indicator line; it stays 0, and all movement comes from the translate
	 * animation.
	 */
	private int offset = 0;
	/**
	 * Width of one sport tab in pixels: the screen width divided by the five tabs.
	 */
	private int tabWidth = 0;
	/**
	 * Index of the selected sport tab, used as the start point of the next slide.
	 */
	private int currIndex = 0;
	/**
	 * Absolute path of the latest captured or picked image; upload threads copy it when they are
	 * constructed.
	 */
	private String imagepath = "";
	/**
	 * Remote key of the latest upload, overwritten on each call to uploadFile.
	 */
	private String filePath = "";
	private PopupWindow popupWindow = null;
	/**
	 * Chooses which URL field a finished upload fills; it is copied into each UploadTheard at
	 * construction.
	 */
	int tag=1; //1:正面照 2:反面照 3:才能证明照
	private String minAge = "";	//最小年龄
	private String maxAge = "";	//最大年龄
	private String mAddress;	//详细地址
	private String mContact;	//联系方式
	private String mPrice = "0";
	/**
	 * Both stay empty until an upload succeeds, and isCheck treats empty as not uploaded.
	 */
	private String idCardFront="";	//身份证正面照
	private String idCardAfter="";	//身份证反面照
	/**
	 * Defaults to the first tab's category, matching currIndex 0.
	 */
	private int category_id = 1001; //项目分类ID
	/**
	 * Both stay 0.0 until the map screen returns a location.
	 */
	private double mLat;		//地址维度
	private double mLng;		//地址经度	
	/**
	 * Comma-terminated list: every successful certificate upload appends its URL plus ",", and
	 * applyTutor cuts the last comma before sending.
	 */
	private String certificationPic="";//资格证明照
	//图片选择返回值
	public static final int IMAGES_ACTION_CAMERA = 1;
	public static final int IMAGES_ACTION_SELECT_IMAGES = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_apply_teacher);
		// Must follow setContentView, since injection looks up the annotated ids in the inflated
		// layout.
		ViewUtils.inject(this);
		
		//标题
		getTitleActionBar().setTitle("申请当家教");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Runs after injection because it resizes mIvLine.
		initTabView();
	}
	
	
	/**
	 * Sizes the indicator to one tab wide and 4 px high; on a 1080 px screen each tab and the line
	 * are 216 px wide.
	 */
	private void initTabView() {
		int tab_count = 5;
		int screenw = getWindowManager().getDefaultDisplay().getWidth();
		int w = screenw/tab_count;
		int h = 4;
		tabWidth = w;
		offset = 0;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		// A zero margin places the line under the first tab, which matches currIndex 0.
		lp.setMargins(offset, 0, 0, 0);
		mIvLine.setLayoutParams(lp);
	}


	/**
	 * Single handler for every annotated click. The five sport icons are deselected before the
	 * clicked view is selected, so at most one sport icon shows as selected, and clicks on other
	 * views also clear them.
	 */
	@OnClick({R.id.btn_commit,R.id.ivCardFront,R.id.ivCardAfter,R.id.ivFootBall,R.id.ivBasketBall,
		R.id.ivPingPong,R.id.ivTennis,R.id.ivBadmin,R.id.tvAge,R.id.tvAddress,R.id.tvCenti})
	private void eventClickTabBtns(View v){
		mIvBadmin.setSelected(false);
		mIvBasketBall.setSelected(false);
		mIvFootBall.setSelected(false);
		mIvPingPong.setSelected(false);
		mIvTennis.setSelected(false);
		v.setSelected(true);
		switch (v.getId()) {
		case R.id.btn_commit: //提交
			// isCheck shows a toast for the first missing item, so nothing is sent until every
			// check passes.
			if(isCheck()){
				applyTutor();
			}
			break;
		case R.id.ivCardFront: //正面照
			// tag must be set before the popup opens, because the picker result and the upload
			// read it later.
			tag=1;
			showPopWindow();
			break;
		case R.id.ivCardAfter://反面照
			tag=2;
			showPopWindow();
			break;
		case R.id.ivFootBall:
			// moveAnimation gets the old currIndex before it is updated, so the slide starts from
			// the previously selected tab.
			moveAnimation(currIndex, 0);category_id = 1001;
			currIndex = 0;
			break;
		case R.id.ivBasketBall:
			moveAnimation(currIndex, 1);category_id = 1002;
			currIndex = 1;
			break;
		case R.id.ivPingPong:
			// Category IDs do not follow tab order: tab 2 sends 1005, tab 3 sends 1003 and tab 4
			// sends 1004.
			moveAnimation(currIndex, 2);category_id = 1005;
			currIndex = 2;
			break;
		case R.id.ivTennis:
			moveAnimation(currIndex, 3);category_id = 1003;
			currIndex = 3;
			break;
		case R.id.ivBadmin:
			moveAnimation(currIndex, 4);category_id = 1004;
			currIndex = 4;
			break;
		case R.id.tvAge:
			showMinAge();
			break;
		case R.id.tvAddress:
			Intent intent = new Intent(this, MapActivity.class);
			// The result is handled at the end of onActivityResult, which reads the address, lat
			// and lng extras.
			startActivityForResult(intent, 0xD0);
			break;
		case R.id.tvCenti:
			tag=3;
			showPopWindow();
			break;
		default:
			break;
		}
	}
	//图表动画
	private void moveAnimation(int currentIndex, int toIndex) {
		// Slides from currentIndex*tabWidth to toIndex*tabWidth; with tabWidth 216 and a move from
		// tab 1 to tab 3, the line travels from x=216 to x=648.
		animation = new TranslateAnimation(tabWidth * currentIndex,
					tabWidth * toIndex, 0, 0);
		// The layout margin never changes, so without fill-after the line would snap back under
		// the first tab when the animation ends.
		animation.setFillAfter(true);
		animation.setDuration(200);
		mIvLine.startAnimation(animation);
	}

	//获取照片
	private void showPopWindow() {
		// Shows a full-screen chooser anchored to personal_view; the camera and album buttons
		// dismiss it before launching, and the caller has already set tag.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_pop_photo,null);

		// Kept in a field so the anonymous listeners can dismiss it; each call replaces the
		// previous window.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation(findViewById(R.id.personal_view),Gravity.BOTTOM, 0, 0);
		
		view.findViewById(R.id.btn_camera).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
                letCamera();
			}
		});
		
		view.findViewById(R.id.btn_photo_album).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				selectImages();
			}
		});
		
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		//点击其他地方，菜单消失
		view.findViewById(R.id.line_bg).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
	//相机照相
	protected void letCamera() {
		// Builds a timestamped target file under the app directory, and the camera writes the
		// photo there through EXTRA_OUTPUT.
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String strImgPath = FileManagerUtils.getAppPath("pplx/guide") + "/";
		String fileName = System.currentTimeMillis() + ".jpg";
		File out = new File(strImgPath);
		// Creates the directory first, since the camera app cannot write into a folder that does
		// not exist.
		if (!out.exists()) {
			out.mkdirs();
		}
		
		out = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;// 该照片的绝对路径
		// Saved before launch because onActivityResult reads the file from imagepath when the
		// camera returns.
		imagepath = strImgPath;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, IMAGES_ACTION_CAMERA);

	}
	
	// 选择相册
	protected void selectImages() {
		// Returns a content Uri, which onActivityResult turns into a file path through
		// FilesUtils.getPath.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, IMAGES_ACTION_SELECT_IMAGES);
	}
	
	//启动子线程上传文件
	class UploadTheard implements Runnable{
		/**
		 * Copies tag and imagepath on the UI thread at construction, so a later pick that changes
		 * those fields does not change which image this thread uploads or which slot it fills.
		 */
		private final int mTag = tag;
		private final String mImagepath = imagepath;
		@Override
		public void run() {
			uploadFile(mTag, mImagepath);
		}
	}
		
	//upyun上传文件
	private synchronized void uploadFile(int tag, String imagepath) {
		// Synchronized on the activity, so upload threads run one at a time and do not interleave
		// their use of filePath or the URL fields.
		UpYun upyun = new UpYun("classimage","YOUR_UPYUN_OPERATOR","YOUR_UPYUN_PASSWORD");
		File file = new File(imagepath);
		// Remote name is today's path prefix plus 8 random characters plus ".jpg".
		filePath = TimeUtils.todayFilePathName()+FileNameUtils.getRandomNumOrLowerCaseStr(8)+".jpg";
		boolean isUpload=false;
		try {
			isUpload = upyun.writeFile(filePath, file, true); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On success the public URL is the bucket domain plus filePath. Tags 1 and 2 overwrite, so
		// a re-upload replaces the earlier photo, while tag 3 appends.
		if(isUpload){
			if(tag==1){
				idCardFront="http://classimage.b0.upaiyun.com"+filePath;
			}else if(tag==2){
				idCardAfter="http://classimage.b0.upaiyun.com"+filePath;
			}else if(tag==3){
				certificationPic=certificationPic+"http://classimage.b0.upaiyun.com"+filePath+",";
			}
		}
	}
	
	//获取图片路径 响应startActivityForResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 如果是直接从相册获取
		case IMAGES_ACTION_SELECT_IMAGES:
			// If getPath or the preview throws, the catch skips the upload thread too, so nothing
			// is sent for that pick.
			try {
				imagepath = FilesUtils.getPath(this, data.getData());
				if(tag==1){
					mIvCardFront.setImageURI(Uri.parse("file://" + imagepath));
				}else if(tag==2){
					mIvCardAfter.setImageURI(Uri.parse("file://" + imagepath));
				}else{
					llCenti.setVisibility(View.VISIBLE);
					ImageView imageView = new ImageView(getApplicationContext());
					// Converts 80dp to pixels; at density 3.0 this gives 240 px.
					int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
					LayoutParams lp = new LayoutParams(px,px);
					lp.setMargins(10, 0, 0, 0);
					imageView.setLayoutParams(lp);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.setImageBitmap(Bimp.revitionImageSize(imagepath));
					llCenti.addView(imageView);
				}
				// The preview appears before the upload ends, so a visible image does not mean its
				// URL field is set yet.
				new Thread(new UploadTheard()).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 如果是调用相机拍照时
		case IMAGES_ACTION_CAMERA:
			// The camera returns no data intent here; the photo sits at the imagepath saved in
			// letCamera.
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				if(tag==1){
					mIvCardFront.setImageURI(Uri.parse("file://" + imagepath));
				}else if(tag==2){
					mIvCardAfter.setImageURI(Uri.parse("file://" + imagepath));
				}else if(tag==3){
					llCenti.setVisibility(View.VISIBLE);
					ImageView imageView = new ImageView(getApplicationContext());
					int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
					LayoutParams lp = new LayoutParams(px,px);
					lp.setMargins(10, 0, 0, 0);
					imageView.setLayoutParams(lp);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.setImageBitmap(Bimp.revitionImageSize(imagepath));
					llCenti.addView(imageView);
				}
				new Thread(new UploadTheard()).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
		// Checked outside the switch, because 0xD0 has no case there; missing lat or lng extras
		// fall back to 0.0.
		if(resultCode == RESULT_OK && requestCode == 0xD0){
			mAddress=data.getStringExtra("address");
			mLat = data.getDoubleExtra("lat", 0.0f);
			mLng = data.getDoubleExtra("lng", 0.0f);
			mTvAddress.setText(mAddress);
		}
	}
	
	/**
	 * First of two chained popups. OK needs non-empty text, stores minAge and opens showMaxAge;
	 * cancelling keeps any previous minAge.
	 */
	private void showMinAge(){
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_pupo,null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("最小年龄");
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText("请输入可教授的最小年龄");
		final EditText etContent = (EditText) view.findViewById(R.id.etContent);
		final PopupWindow popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation(findViewById(R.id.personal_view),Gravity.BOTTOM, 0, 0);
		
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Focus is enabled and applied with update after showing, so the EditText can take
        // keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); 
        popupWindow.update();
		
		view.findViewById(R.id.line_bg).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(etContent.getText().length()==0){
					ToastUtil.showToast(getApplicationContext(), "请输入最小年龄");
				}else{
					minAge = etContent.getText().toString();
					showMaxAge();
					popupWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * Second age step. The label changes only after a non-empty maximum is entered; both values
	 * are kept as the entered strings, so entering 6 and then 12 shows "6 - 12 岁".
	 */
	private void showMaxAge(){
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_pupo,null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("最大年龄");
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText("请输入可教授的最大年龄");
		final EditText etContent = (EditText) view.findViewById(R.id.etContent);
		final PopupWindow popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation(findViewById(R.id.personal_view),Gravity.BOTTOM, 0, 0);
		
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); 
        popupWindow.update();
		
		view.findViewById(R.id.line_bg).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(etContent.getText().length()==0){
					ToastUtil.showToast(getApplicationContext(), "请输入最大年龄");
				}else{
					maxAge = etContent.getText().toString();
					popupWindow.dismiss();
					mTvAge.setText(minAge+" - "+maxAge+" 岁");
				}
			}
		});
	}
	
	
	private void showPricePopu(){
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_pupo,null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("课程价格");
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText("请输入每节课价格(按小时计算)");
		final EditText etContent = (EditText) view.findViewById(R.id.etContent);
		final PopupWindow popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation(findViewById(R.id.personal_view),Gravity.BOTTOM, 0, 0);
		
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); 
        popupWindow.update();
		
		view.findViewById(R.id.line_bg).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(etContent.getText().length()==0){
					mPrice = "0";
					mTvPrice.setText("面议");
				}else{
					mPrice = etContent.getText().toString();
					mTvPrice.setText(etContent.getText().toString());
				}
				popupWindow.dismiss();
			}
		});
	}
	
	private void showPhonePopu(){
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_pupo,null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("联系方式");
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText("请输入联系方式");
		final EditText etContent = (EditText) view.findViewById(R.id.etContent);
		final PopupWindow popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation(findViewById(R.id.personal_view),Gravity.BOTTOM, 0, 0);
		
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); 
        popupWindow.update();
		
		view.findViewById(R.id.line_bg).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(etContent.getText().length()==0){
					ToastUtil.showToast(getApplicationContext(), "联系方式不能为空");
				}else{
					mContact = etContent.getText().toString();
					mTvPhone.setText(mContact);
					popupWindow.dismiss();
				}
			}
		});
	}
	
	//表单验证
	private boolean isCheck(){
		boolean result = false;
		
		if(idCardFront.length()==0){
			ToastUtil.showToast(getApplicationContext(),"请上传身份证正面照!");
		}else if(idCardAfter.length()==0){
			ToastUtil.showToast(getApplicationContext(),"请上传身份证反面照!");
		}else if(minAge.length()==0||maxAge.length()==0){
			ToastUtil.showToast(getApplicationContext(),"请输入年龄范围");
		}else if(mAddress==null||mAddress.length()==0){
			ToastUtil.showToast(getApplicationContext(),"请选择上课地点");
		}else if(mTvPhone.getText().toString().length()==0){
			ToastUtil.showToast(getApplicationContext(),"请输入联系方式");
		}else if(mEtIntroduce.getText().toString().length()==0){
			ToastUtil.showToast(getApplicationContext(),"请随便写点什么吧~");
		}else{
			result = true;
		}
		
		return result;
	}
	
	//提交信息到后台
	private void applyTutor(){
		// The progress dialog is dismissed in both callbacks below.
		showProgressDialog();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("idCardFront", idCardFront);
		params.addBodyParameter("idCardAfter", idCardAfter);
		params.addBodyParameter("category_id", ""+category_id);
		params.addBodyParameter("age_start", minAge);
		params.addBodyParameter("age_end", maxAge);
		// Sends the raw price text, which may be empty.
		params.addBodyParameter("curriculum_price", mTvPrice.getText().toString());
		params.addBodyParameter("address_name", mAddress);
		// Doubles become strings by concatenation; for example, 116.4 is sent as "116.4", and 0.0
		// if no location was picked.
		params.addBodyParameter("lng",	""+mLng);
		params.addBodyParameter("lat", ""+mLat);
		params.addBodyParameter("contact", mTvPhone.getText().toString());
		params.addBodyParameter("introduction",mEtIntroduce.getText().toString());
		// For two certificate uploads the field holds "A,B," and "A,B" is sent; the field is
		// omitted when none succeeded.
		if(certificationPic.length()!=0){
			params.addBodyParameter("certificationPic",certificationPic.substring(0, certificationPic.length()-1));
		}
		
		HttpUtils http = new HttpUtils();
		// Shares the app-wide cookie store, so the logged-in session goes with the request.
		http.configCookieStore(HttpClickURL.cookieStore);
		http.send(HttpRequest.HttpMethod.POST, "http://app.example:81/tutor/tutor_apply", params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// On status true the caller gets result code 2 and the screen closes; the
					// toast uses the application context, so it still shows after finish.
					if(jsonObject.getBoolean("status")){
						setResult(2, new Intent());
						finish();
						ToastUtil.showToast(getApplicationContext(), jsonObject.getString("msg"));
					}else{
						ToastUtil.showToast(getApplicationContext(), jsonObject.getString("msg"));
					}
				} catch (JSONException e) { }
				dismissProgressDialog();
			}
			// A network failure only hides the dialog and shows no message.
			public void onFailure(HttpException e, String msg) {
				dismissProgressDialog();
			}
		});
	}

}
