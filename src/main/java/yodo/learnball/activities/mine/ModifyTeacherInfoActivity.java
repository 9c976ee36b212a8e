/*
 * Lets a tutor edit their profile. It loads the current details from the server, shows them in the
 * form, and posts the edited values back when the title bar's right action is tapped. onCreate
 * wires the title bar, sizes the sport indicator and calls getTeacherDetails, whose callback fills
 * the form through initData. ID card and certificate images come from the camera or gallery via
 * showPopWindow and return through onActivityResult. There they are previewed at once and uploaded
 * on a worker thread by UploadTheard. The shared field tag decides which slot a result belongs to,
 * and uploaded URLs land in idCardFront, idCardAfter and certificationPic, which updateTutorInfo
 * sends once isCheck passes.
 */
package yodo.learnball.activities.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.circle.MapActivity;
import yodo.learnball.model.TeacherModel;
import yodo.learnball.utils.FileManagerUtils;
import yodo.learnball.utils.FileNameUtils;
import yodo.learnball.utils.FilesUtils;
import yodo.learnball.utils.TimeUtils;
import yodo.learnball.utils.ToastUtil;
import main.java.com.UpYun;

/**
 * Screen state lives in fields shared by the UI callbacks and the upload thread; the sport, age
 * range, location and image URLs are collected here and read only when the form is submitted.
 */
public class ModifyTeacherInfoActivity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the map
	 * picker uses the literal 208 instead.
	 */
	public final static int IMAGES_ACTION_CAMERA = 1;      //拍照
    public final static int IMAGES_ACTION_SELECT_IMAGES = 2;   //选择图片
    /**
     * Filled from the details response; stays null if that request fails or reports a false
     * status, and then initData changes nothing.
     */
    TeacherModel teacherModel = null;

    @ViewInject(R.id.tvAge)private TextView tvAge;
    @ViewInject(R.id.ivLine)private ImageView mIvLine;
    @ViewInject(R.id.tvAddress)private TextView tvAddress;
    @ViewInject(R.id.ivCardFront)private SimpleDraweeView mIvCardFront;
    @ViewInject(R.id.ivCardAfter)private SimpleDraweeView mIvCardAfter;
	@ViewInject(R.id.tvPrice)private EditText tvPrice;
	@ViewInject(R.id.tvPhone)private EditText tvPhone;
	@ViewInject(R.id.tvIntroduce)private EditText tvIntroduce;
	@ViewInject(R.id.ivFootBall)private ImageView mIvFootBall;
	@ViewInject(R.id.ivBasketBall)private ImageView mIvBasketBall;
	@ViewInject(R.id.ivTennis)private ImageView mIvTennis;
	@ViewInject(R.id.ivPingPong)private ImageView mIvPingPong;
	@ViewInject(R.id.ivBadmin)private ImageView mIvBadmin;
	@ViewInject(R.id.llCenti)private LinearLayout llCenti;

    Animation animation = null;
    /**
     * Left margin of the indicator line; always 0 here, so the line starts under the first tab.
     */
    private int offset = 0;
    /**
     * One fifth of the screen width, set by initTabView; the unit of every indicator animation.
     */
    private int tabWidth = 0;
    /**
     * Tab index (0-4) where the indicator currently sits, used as the start of the next animation.
     */
    private int currIndex = 0;
    /**
     * Server id of the chosen sport: 1001 football, 1002 basketball, 1003 tennis, 1004 badminton,
     * 1005 table tennis; 1000 remains only if neither a load nor a click sets it.
     */
    private int category_id = 1000;
    /**
     * Local path of the latest camera or gallery image; for the camera it is written before the
     * photo is taken, for the gallery after the pick returns.
     */
    private String imagepath = "";
    /**
     * Remote path chosen by uploadFile for the upload in progress.
     */
    private String filePath = "";
    private PopupWindow popupWindow = null;
    /**
     * Which slot the next picked image fills: 1 front of ID card, 2 back, 3 a certificate.
     */
    int tag = 1;
    /**
     * Empty means not yet set, which isCheck rejects.
     */
    private String minAge = "";
    private String maxAge = "";
    private String mPrice = "0";
    private String mAddress;
    private String mContact;//联系电话
    /**
     * Start from the loaded model and are replaced by the map picker's result.
     */
    private double mLat;//地址定位
    private double mLng;
    /**
     * Remote URLs; the loaded value or the last successful upload for that slot wins.
     */
    private String idCardFront = "";
    private String idCardAfter = "";
    /**
     * Comma-joined URLs with a comma after each, e.g. "a,b,"; that trailing comma lets a delete
     * remove "url," as one piece and is stripped before posting.
     */
    private String certificationPic = "";
    private String[] pics;
    /**
     * Fields used as the loop counter and bound in initData.
     */
    private int index, count;
    private List<String> imageList = new ArrayList<String>();
    private String curriculum_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject must follow setContentView, since the @ViewInject fields are looked up
		// in the inflated layout and would stay null otherwise.
		this.setContentView(R.layout.mine_modify_teacher_info);
		ViewUtils.inject(this);

		getTitleActionBar().setTitle("老师信息修改");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Submission happens only when isCheck passes; a failed check just shows a toast.
		getTitleActionBar().setRightTvCkick("完成", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isCheck()){
					updateTutorInfo();
				}
			}
		});

		// tabWidth must be set before any moveAnimation call, including the one initData makes
		// when details arrive.
		initTabView();

		getTeacherDetails();
	}

	/**
	 * Sizes the underline beneath the five sport icons: width is screen width / 5 and height 4 px;
	 * on a 1080 px screen each tab and the line are 216 px, with integer division dropping any
	 * remainder.
	 */
	private void initTabView() {
		int tab_count = 5;
		int screenw = getWindowManager().getDefaultDisplay().getWidth();
		int w = screenw/tab_count;
		int h = 4;
		tabWidth = w;
		offset = 0;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		lp.setMargins(offset, 0, 0, 0);
		mIvLine.setLayoutParams(lp);
	}
	
	/**
	 * One handler for all listed views. Each clicked view is first marked selected. Card and
	 * certificate taps set tag and open the photo chooser. Sport icons move the indicator, set
	 * category_id and deselect the other four. Age opens the two-step age dialog and address opens
	 * the map picker. tvPhone has no case, so it is only marked selected.
	 */
	@OnClick({R.id.ivCardFront,R.id.ivCardAfter,R.id.ivFootBall,R.id.ivBasketBall,R.id.ivPingPong,R.id.ivTennis,
			R.id.ivBadmin,R.id.tvAge,R.id.tvAddress,R.id.tvPhone,R.id.tvCenti})
	private void eventClickTabBtns(View v){
		v.setSelected(true);
		switch(v.getId()){
		case R.id.ivCardFront:
			tag = 1;
			showPopWindow();
			break;
		case R.id.ivCardAfter:
			tag = 2;
			showPopWindow();
			break;
		case R.id.ivFootBall:
			// Animates from the old index before currIndex is updated, so the line slides from
			// where it is now.
			moveAnimation(currIndex,0);
			category_id = 1001;
			currIndex = 0;
			mIvPingPong.setSelected(false);
			mIvBadmin.setSelected(false);
			mIvBasketBall.setSelected(false);
			mIvTennis.setSelected(false);
			break;
		case R.id.ivBasketBall:
			moveAnimation(currIndex,1);
			category_id = 1002;
			currIndex = 1;
			mIvFootBall.setSelected(false);
			mIvPingPong.setSelected(false);
			mIvBadmin.setSelected(false);
			mIvTennis.setSelected(false);
			break;
		case R.id.ivPingPong:
			moveAnimation(currIndex,2);
			category_id = 1005;
			currIndex = 2;
			mIvFootBall.setSelected(false);
			mIvBadmin.setSelected(false);
			mIvBasketBall.setSelected(false);
			mIvTennis.setSelected(false);
			break;
		case R.id.ivTennis:
			moveAnimation(currIndex,3);
			category_id = 1003;
			currIndex = 3;
			mIvFootBall.setSelected(false);
			mIvPingPong.setSelected(false);
			mIvBadmin.setSelected(false);
			mIvBasketBall.setSelected(false);
			break;
		case R.id.ivBadmin:
			moveAnimation(currIndex,4);
			category_id = 1004;
			currIndex = 4;
			mIvFootBall.setSelected(false);
			mIvPingPong.setSelected(false);
			mIvBasketBall.setSelected(false);
			mIvTennis.setSelected(false);
			break;
		case R.id.tvAge:
			showMinAge();
			break;
		case R.id.tvAddress:
			Intent intent = new Intent(ModifyTeacherInfoActivity.this, MapActivity.class);
			// Result comes back in onActivityResult under request code 208 with address, lat and
			// lng extras.
			startActivityForResult(intent, 208);
			overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
			break;
		case R.id.tvCenti:
			tag = 3;
			showPopWindow();
			break;
		default:break;
		}
	}
	
	/**
	 * Slides the indicator by whole tab widths; with tabWidth 216, going from 1 to 3 translates x
	 * from 216 to 648. fillAfter keeps the line at the end, since its layout position stays at 0
	 * and each new animation starts at currentIndex * tabWidth.
	 */
	private void moveAnimation(int currentIndex,int toIndex){
		animation = new TranslateAnimation((tabWidth*currentIndex), tabWidth*toIndex, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(200);
		mIvLine.startAnimation(animation);
	}
	
    /**
     * Full-screen chooser shown at the bottom of personal_view. Camera and album buttons dismiss
     * it and then start their picker, while cancel and the background only dismiss. Callers set
     * tag first because onActivityResult reads it to route the image.
     */
    private void showPopWindow() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_pop_photo, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation(this.findViewById(R.id.personal_view), Gravity.BOTTOM, 0, 0);
		view.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				letCamera();
			}
		});
		view.findViewById(R.id.btn_photo_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				selectImages();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.line_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
	}
    
  //拍照
    protected void letCamera() {
        // Makes sure the target directory exists, names the file by the current millis, and passes
        // its file URI as EXTRA_OUTPUT so the camera writes the photo there; onActivityResult
        // reads it back from imagepath, not from the result intent.
        Intent _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String _strImgPath = FileManagerUtils.getAppPath("pplx/guide") + "/";
        String _strFileName = System.currentTimeMillis() +".jpg";
        File out = new File(_strImgPath);
        if (!out.exists()) {
            out.mkdirs();
        }
        out = new File(_strImgPath, _strFileName);
        _strImgPath = _strImgPath + _strFileName;

        imagepath = _strImgPath;
        Uri uri = Uri.fromFile(out);
        _intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(_intent, IMAGES_ACTION_CAMERA);
    }

    //选择照片
    protected void selectImages() {
        // Asks any openable image source for content; the returned content URI is turned into a
        // file path in onActivityResult.
        Intent _imgeIntent = new Intent(Intent.ACTION_GET_CONTENT);
        _imgeIntent.addCategory(Intent.CATEGORY_OPENABLE);
        _imgeIntent.setType("image/*");
        startActivityForResult(_imgeIntent, IMAGES_ACTION_SELECT_IMAGES);
    }

    /**
     * Runs on a worker thread started with UploadTheard and blocks on the remote write. The remote
     * name is today's path prefix, 8 random characters and ".jpg". Only on success is the URL
     * stored: tag 1 replaces the front, tag 2 the back, and tag 3 appends "url," to
     * certificationPic. A failed or throwing write leaves all three unchanged. synchronized keeps
     * parallel uploads from interleaving their writes to filePath and certificationPic.
     */
    private synchronized void uploadFile(int tag, String imagepath){
    	  UpYun upyun = new UpYun("YOUR_BUCKET", "YOUR_OPERATOR", "YOUR_PASSWORD");
    	  File file = new File(imagepath);
    	  filePath = TimeUtils.todayFilePathName() + FileNameUtils.getRandomNumOrLowerCaseStr(8) +".jpg";
    	  boolean isUpload = false;
    	  try {
			isUpload = upyun.writeFile(filePath, file, true);
		}catch (IOException e){
			e.printStackTrace();
		}
		  if(isUpload) {
			  if (tag == 1) {
				  idCardFront = "http://images.tutors.example" + filePath;
			  } else if (tag == 2) {
				  idCardAfter = "http://images.tutors.example" + filePath;
			  } else if (tag == 3) {
				  certificationPic = certificationPic + "http://images.tutors.example" + filePath + ",";
			  }
		  }
    }
    
    /**
     * Loads the tutor's current profile and hands it to initData; the progress dialog is shown
     * until the callback returns.
     */
    private  void getTeacherDetails(){
        showProgressDialog();

		RequestParams params = new RequestParams();
		// tutor_id comes from the starting intent, 0 if absent; lng and lat are app-wide values.
		String getUrl = "?tutor_id="+getIntent().getIntExtra("tutor_id", 0    )+
				"&lng="+ LearnBallApplication.getAll_lng()+"&lat="+LearnBallApplication.getAll_lat();
        HttpUtils http = new HttpUtils();
        // The shared cookie store sends the logged-in session, and expiry 0 turns off response
        // caching so each call returns fresh details.
        http.configCookieStore(HttpClickURL.cookieStore);
        http.configCurrentHttpCacheExpiry(0);
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET,
        		"http://app.tutors.example:81/tutor/tutor_details" + getUrl,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Only a true status is parsed; a false status or malformed JSON
                            // leaves teacherModel null and the form empty, and the dialog is
                            // closed either way.
                            if(jsonObject.getBoolean("status")){
                                Gson gson = new Gson();
                                teacherModel = gson.fromJson(jsonObject.getJSONObject("data").toString(), TeacherModel.class);
                                initData();
                            }
                        }
                       catch (JSONException e){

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
     * Copies the model into both the views and the fields that updateTutorInfo reads, so
     * submitting an untouched form posts the loaded values back.
     */
    private void initData(){
    	if(teacherModel != null) {
    		tvAge.setText(teacherModel.getAge_start() + "-" + teacherModel.getAge_end() + "岁");
    		tvPrice.setText(teacherModel.getCurriculum_price()+"");
    		tvAddress.setText(teacherModel.getAddress());
    		tvPhone.setText(teacherModel.getContact() + "");
    		tvIntroduce.setText(teacherModel.getIntroduction());
    		category_id = teacherModel.getCategory_id();
    		mLat = teacherModel.getLat(); //纬度
    		mLng = teacherModel.getLng();// 经度
    		minAge =  teacherModel.getAge_start()+"";
    		maxAge = teacherModel.getAge_end()+"";
    		// Appending "," gives the trailing-comma form that uploads and deletes rely on.
    		certificationPic = teacherModel.getCertification_pic_url_() + ",";
    		curriculum_id = teacherModel.getCurriculum_id() + "";

    		// The card URLs are only taken when present; otherwise the empty defaults remain.
    		if(teacherModel.getId_card_front_url_() != null) {
                mIvCardFront.setImageURI(Uri.parse(teacherModel.getId_card_front_url_()));
                idCardFront = teacherModel.getId_card_front_url_();
            }
    		if(teacherModel.getIid_card_after_url_() != null) {
                mIvCardAfter.setImageURI(Uri.parse(teacherModel.getIid_card_after_url_()));
                idCardAfter = teacherModel.getIid_card_after_url_();
             }

    		// split drops trailing empty strings: "a,b," gives [a, b], and "," alone gives an
    		// empty array, so no thumbnails are added. Arrays.asList returns a fixed-size list
    		// backed by pics.
    		pics = certificationPic.split(",");
    		imageList = Arrays.asList(pics);

			// One thumbnail per certificate URL. Each delete button captures its own row and url,
			// then removes the row and the "url," segment from certificationPic. replace removes
			// every occurrence, so duplicate URLs disappear together.
			for (index = 0, count = imageList.size(); index < count; index++) {
				final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_images_item, null);
				SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.images);
				FrameLayout fl_del = (FrameLayout) view.findViewById(R.id.fl_del_image);
                iv.setImageURI(Uri.parse(imageList.get(index)));
				final String url = imageList.get(index);
				fl_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						llCenti.removeView(view);
						certificationPic = certificationPic.replace(url + ",", "");
					}
				});
				llCenti.addView(view);
				llCenti.setVisibility(View.VISIBLE);
			}

    		// Selects the saved sport's icon and moves the indicator; any id other than 1001-1004
    		// takes the table-tennis branch, so category_id becomes 1005.
    		if(teacherModel.getCategory_id()==1001){
    			mIvFootBall.setSelected(true);
				moveAnimation(currIndex,0);
				category_id = 1001;
				currIndex = 0;
    		}else if(teacherModel.getCategory_id()==1002){
    			mIvBasketBall.setSelected(true);
				moveAnimation(currIndex,1);
				category_id = 1002;
				currIndex = 1;
    		}else	if(teacherModel.getCategory_id()==1003){
    			 mIvTennis.setSelected(true);
				moveAnimation(currIndex,3);
				category_id = 1003;
				currIndex = 3;
    		}else	if(teacherModel.getCategory_id()==1004){
    			 mIvBadmin.setSelected(true);
				moveAnimation(currIndex,4);
				category_id = 1004;
				currIndex = 4;
    		}else{
    			mIvPingPong.setSelected(true);
				moveAnimation(currIndex,2);
				category_id = 1005;
				currIndex = 2;
    		}
    		
    		
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
        case IMAGES_ACTION_CAMERA:
             // A cancelled camera shows and uploads nothing; imagepath still holds the unused
             // path.
             if (resultCode != RESULT_OK) {
                 break;
             }
             try {
                 // tag 1 previews the front card and tag 2 the back; any other value appends a new
                 // certificate thumbnail.
                 if(tag == 1){
                     mIvCardFront.setImageURI(Uri.parse("file://"+imagepath));
                 }else if(tag == 2) {
                     mIvCardAfter.setImageURI(Uri.parse("file://"+imagepath));
                 }else{
                	 llCenti.setVisibility(View.VISIBLE);
                	 final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_images_item, null);
     				 SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.images);
                     FrameLayout layout = (FrameLayout) view.findViewById(R.id.fl_del_image);
                     iv.setImageURI(Uri.parse("file://"+imagepath));
                     llCenti.addView(view);
                 }
                 // UploadTheard copies tag and imagepath when constructed, here on the UI thread,
                 // so a later pick cannot change what this thread uploads.
                 new Thread(new UploadTheard()).start();
               } catch (Exception e){
                e.printStackTrace();
            }
             break;
        case IMAGES_ACTION_SELECT_IMAGES:
            try {
                // FilesUtils turns the content URI into a path; any exception here, such as a
                // NullPointerException when data is null after a cancel, is caught and printed, so
                // nothing is shown or uploaded.
                imagepath = FilesUtils.getPath(this, data.getData());

                if(tag == 1){
                	mIvCardFront.setImageURI(Uri.parse("file://"+imagepath));
                }else if(tag == 2) {
                	mIvCardAfter.setImageURI(Uri.parse("file://"+imagepath));
                }else{
               	 llCenti.setVisibility(View.VISIBLE);
               	 	final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_images_item, null);
    				SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.images);
                    FrameLayout layout = (FrameLayout) view.findViewById(R.id.fl_del_image);
                    iv.setImageURI(Uri.parse("file://"+imagepath));
                    llCenti.addView(view);
                }
                new Thread(new UploadTheard()).start();
           } catch (Exception e) {
                e.printStackTrace();
            }
            break;
            case 208:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Takes the address text and coordinates from the map screen; missing coordinate
                // extras become 0.
                mAddress = data.getStringExtra("address");
                mLat = data.getDoubleExtra("lat", 0);
                mLng = data.getDoubleExtra("lng", 0);
                tvAddress.setText(mAddress);
                break;
        }
    }
    
    /**
     * First of two dialogs. An empty entry shows a toast and keeps the dialog open; otherwise
     * minAge is stored, the max-age dialog opens and this one closes. minAge stays even if the
     * second dialog is cancelled, while tvAge changes only after a max is confirmed.
     */
    private void showMinAge(){
    	View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_pupo, null);
    	((TextView) view.findViewById(R.id.tvTitle)).setText("最小年龄");
		((TextView) view.findViewById(R.id.tvMessage)).setText("请输入可教授的最小年龄");
    	final EditText etContent = ((EditText) view.findViewById(R.id.etContent));
    	final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation(this.findViewById(R.id.personal_view), Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// Making the already-shown window focusable, then calling update, applies the change so
		// the EditText can take keyboard input.
		popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

    	view.findViewById(R.id.line_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 popupWindow.dismiss();
			}
    	});
    	view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			popupWindow.dismiss();
    		}
    	});
    	view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			 if (etContent.getText().length() == 0) {
                     ToastUtil.showToast(getApplicationContext(), "请输入最小年龄");
                 } else {
                     minAge = etContent.getText().toString();
                     showMaxAge();
                     popupWindow.dismiss();
                 }
    		}
    	});
    }
    
    /**
     * Second dialog: a non-empty entry is stored in maxAge and tvAge shows the range, e.g. 6 then
     * 12 gives "6 - 12 岁". The two values are not compared.
     */
    private void showMaxAge(){
    	View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_pupo, null);
    	((TextView) view.findViewById(R.id.tvTitle)).setText("最大年龄");
		((TextView) view.findViewById(R.id.tvMessage)).setText("请输入可教授的最大年龄");
    	final EditText etContent = ((EditText) view.findViewById(R.id.etContent));
    	final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation(this.findViewById(R.id.personal_view), Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

    	view.findViewById(R.id.line_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 popupWindow.dismiss();
			}
    	});
    	view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			popupWindow.dismiss();
    		}
    	});
    	view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			 if (etContent.getText().length() == 0) {
                     ToastUtil.showToast(getApplicationContext(), "请输入最大年龄");
                 } else {
                     maxAge = etContent.getText().toString();
                     popupWindow.dismiss();
                     tvAge.setText(minAge+" - "+maxAge+" 岁");
                 }
    		}
    	});
    }
    
    /**
     * Checks age range, address, contact and introduction in that order and toasts only the first
     * missing one; price and images are not required.
     */
    private boolean isCheck(){
    	boolean valid = false;
        if (minAge.length() == 0 || maxAge.length() == 0) {
            ToastUtil.showToast(getApplicationContext(), "请输入年龄范围");
        }
        else if (tvAddress.getText().toString().length() == 0) { //地址
            ToastUtil.showToast(getApplicationContext(), "请选择上课地点");
        }
        else if (tvPhone.getText().toString().length() == 0) { //手机号
            ToastUtil.showToast(getApplicationContext(), "请输入联系方式");
        }
		else if(tvIntroduce.getText().toString().length()==0){
			   ToastUtil.showToast(getApplicationContext(), "请简单自我介绍");
        }else{
        	valid = true;
        }
		return valid;
    }

    /**
     * Runnable that uploads a single image off the UI thread.
     */
    class UploadTheard implements Runnable{
        /**
         * Field initializers run at construction, freezing the slot and path chosen at that
         * moment.
         */
        private final int mTag = tag;
        private final String mImagepath = imagepath;
        @Override
        public void run() {
            uploadFile(mTag, mImagepath);
        }
    }
    
    /**
     * Posts every form value. Ages come from the dialogs or the model, while price, contact and
     * introduction are read live from the views.
     */
    private void updateTutorInfo(){ //修改老师信息
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("idCardFront",idCardFront);
        params.addBodyParameter("idCardAfter",idCardAfter);
        params.addBodyParameter("category_id",category_id+"");
        params.addBodyParameter("age_start",minAge+"");
        params.addBodyParameter("age_end",maxAge+"");
        params.addBodyParameter("address_name",tvAddress.getText().toString());//地址
    	params.addBodyParameter("lng",mLng+"");
    	params.addBodyParameter("lat",mLat+"");
        params.addBodyParameter("curriculum_price",tvPrice.getText().toString()+"");//费用
        params.addBodyParameter("contact",tvPhone.getText().toString());//电话
        params.addBodyParameter("introduction",tvIntroduce.getText().toString());//简介
        // Sent only when non-empty, with the last trailing comma removed by the ",$" regex: "a,b,"
        // becomes "a,b".
        if (certificationPic.length()!=0)
        params.addBodyParameter("certificationPic",certificationPic.replaceAll(",$", ""));
        params.addBodyParameter("curriculum_id",curriculum_id+"");

        HttpUtils http = new HttpUtils();
        http.configCookieStore(HttpClickURL.cookieStore);
        http.configCurrentHttpCacheExpiry(0);
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST,
                "http://app.tutors.example:81/tutor/tutor_update",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // A true status closes the screen and shows a success toast; otherwise
                            // the screen stays open with the input intact and only the dialog
                            // closes.
                            if(jsonObject.getBoolean("status")){
                                finish();
                                ToastUtil.showToast(getApplicationContext(), "修改成功");
                            }
                        }
                        catch (JSONException e){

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
