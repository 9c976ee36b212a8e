/*
 * Lets a user compose and publish a circle post of one of five kinds, chosen by a numeric typeId:
 * an organization recommendation, an activity, a help request, a chat topic or an exchange offer.
 * The post kinds come from a GET request into LableAdapter, and picking one swaps which form panel
 * is visible. Publishing checks the visible form, then uploads the chosen images to UpYun on a
 * worker thread. It then hands back to the main thread through a Handler, which POSTs the form
 * fields together with the uploaded paths. Photo, map and picture-list results come back through
 * onActivityResult and are kept in fields that publish reads later.
 */
package yodo.learnball.activities.circle;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.mine.LoginActivity;
import yodo.learnball.adapters.ImagesAdapter;
import yodo.learnball.adapters.LableAdapter;
import yodo.learnball.model.PostTypeView;
import yodo.learnball.mulphoto.SelectPhotoActivity;
import yodo.learnball.utils.DateUtils;
import yodo.learnball.utils.FileManagerUtils;
import yodo.learnball.utils.FileNameUtils;
import yodo.learnball.utils.PreferenceUtil;
import yodo.learnball.utils.TimeUtils;
import yodo.learnball.utils.ToastUtil;
import main.java.com.UpYun;
import yodo.learnball.widght.MyGridView;

public class PublishContentActivity extends BaseActivity {
	private LinearLayout publish_org_layout;
	private LinearLayout publish_activities_layout;
	private LinearLayout publish_help_layout;
	private LinearLayout publish_chat_layout;
	private LinearLayout publish_exchange_layout;

	private EditText ed_content;// 正文
	private EditText ed_title;// 标题
	private MyGridView gv_images; // GridView
	private MyGridView gv_type;// 类型GridView

	private ImagesAdapter imagesAdapter; // 图片适配器
	private LableAdapter lableAdapter; // 标签适配器

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult, one
	 * for camera capture and one for the album picker.
	 */
	public static final int IMAGES_ACTION_CAMERA = 1;
	public static final int IMAGES_ACTION_SELECT_IMAGES = 2;
	/**
	 * Request code for MapActivity; its result carries the address, lat and lng extras read in
	 * onActivityResult.
	 */
	private static final int RESULT_CHOOSE_POSITION = 205;
	private static int MAX_IMAGE_COUNT = 8; // 最多选择图片数量
	private int mCurrentCount = 0; // 当前图片数量
	/**
	 * Absolute path of the file the camera was told to write. letCamera sets it before the capture
	 * starts, because the capture result comes back without a path and onActivityResult adds this
	 * one instead.
	 */
	private String imagepath = "";

	/**
	 * Recreated on every showPopWindow call; the button listeners dismiss whichever instance is
	 * current.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * Selected post kind, 1 to 5. It starts at 1, is replaced by the first loaded label's type,
	 * and changes on each label tap; the publish button, hideLayout and publish all branch on it.
	 */
	private int typeId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_content);

		// Starts on the my-circle option, so publish sends the location stored in preferences
		// unless the nearby option is tapped.
		mFlagChoosedMyCircle = true;

		// 顶部标题栏
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Each kind has its own validator, and only when it passes is an upload thread started;
		// that thread ends by triggering publish. A typeId outside 1 to 5 matches no branch, so
		// the tap then does nothing.
		getTitleActionBar().setRightTvCkick("发布", new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (typeId == 1)
				{
					if (orgCheckData()) {
						new Thread(new UploadTheard()).start();
					}
				}
				if (typeId == 2)
				{
					if (activityCheckData()) {
						new Thread(new UploadTheard()).start();
					}
				}
				if (typeId == 3)
				{
					if (helpCheckData()) {
						new Thread(new UploadTheard()).start();
					}
				}
				if (typeId == 4)
				{
					if (chatCheckData()) {
						new Thread(new UploadTheard()).start();
					}
				}
				if (typeId == 5)
				{
					if (exchangeCheckData()) {
						new Thread(new UploadTheard()).start();
					}
				}
			}
		});

		// One calendar shared by both pickers: the date dialog writes year, month and day into it
		// and the time dialog adds hour and minute, so the shown text is built from a single
		// value.
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeZone(TimeZone.getDefault());
		
		// Must run before the map listeners set up further down, because initView is what assigns
		// org_address_layout and activity_address_layout.
		initView();
		
		ed_title = (EditText) findViewById(R.id.ed_title);
		ed_content = (EditText) findViewById(R.id.ed_content);
		gv_images = (MyGridView) findViewById(R.id.gv_images);
		imagesAdapter = new ImagesAdapter(getApplicationContext());
		// A single blank entry stands in the list from the start; getPics drops any entry that
		// trims to empty, so it is never uploaded.
		imagesAdapter._listData.add(" ");
		gv_images.setAdapter(imagesAdapter);

		gv_type = (MyGridView) findViewById(R.id.gv_type);
		lableAdapter = new LableAdapter(this);
		gv_type.setAdapter(lableAdapter);
		lableAdapter.notifyDataSetChanged();

		// Asynchronous; the labels and the starting typeId are filled in only when the response
		// arrives.
		getCategoryList();

		// 切换发布类型
		gv_type.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped label's type becomes typeId, and hideLayout then shows the matching
				// form panel.
				lableAdapter.select(position); // 改变label当前项的选中状态
				typeId = lableAdapter._listData.get(position).getType();
				hideLayout();
			}
		});

		// 添加事件
		gv_images.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a tap on the first cell opens the image source popup; other cells do
				// nothing.
				if (position == 0) {
					showPopWindow();
				}
			}
		});

		mIvMyCircleOption = (ImageView) findViewById(R.id.ivMyCircleOption);
		mIvMyCircleNearbyOption = (ImageView) findViewById(R.id.ivMyNearbyCircleOption);
		mTvMyCircleOption = (TextView) findViewById(R.id.tvMyCircleOption);
		mTvMyCircleNearbyOption = (TextView) findViewById(R.id.tvMyNearbyCircleOption);
		mIvMyCircleOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The guard makes a tap on the already active option a no-op. The two listeners
				// flip the flag between them and swap the blue background and the white and black
				// text colors.
				if (!mFlagChoosedMyCircle) {
					mFlagChoosedMyCircle = true;

					mIvMyCircleOption
							.setImageResource(R.drawable.circle_publish_bg_blue);
					mIvMyCircleNearbyOption
							.setImageResource(R.drawable.common_label_nomal);

					mTvMyCircleNearbyOption.setTextColor(Color.BLACK);
					mTvMyCircleOption.setTextColor(Color.WHITE);
				}
			}
		});

		// 友圈圈和附近圈的选择
		mIvMyCircleNearbyOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFlagChoosedMyCircle) {
					mFlagChoosedMyCircle = false;

					mIvMyCircleOption
							.setImageResource(R.drawable.common_label_nomal);
					mIvMyCircleNearbyOption
							.setImageResource(R.drawable.circle_publish_bg_blue);

					mTvMyCircleOption.setTextColor(Color.BLACK);
					mTvMyCircleNearbyOption.setTextColor(Color.WHITE);
				}
			}
		});
		
		// Both the organization and the activity address rows open MapActivity with the same
		// request code, so one result branch fills whichever address fields exist.
		org_address_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent(getApplicationContext(),
						MapActivity.class);
				startActivityForResult(_intent, RESULT_CHOOSE_POSITION);
			}
		});	
		
		activity_address_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent(getApplicationContext(),
						MapActivity.class);
				startActivityForResult(_intent, RESULT_CHOOSE_POSITION);
			}
		});	
	}
	
	private ImageView mIvMyCircleOption, mIvMyCircleNearbyOption;
	private TextView mTvMyCircleOption, mTvMyCircleNearbyOption;
	/**
	 * True sends the location saved in preferences for my circle; false sends the application-wide
	 * current location.
	 */
	private boolean mFlagChoosedMyCircle;
	
	/******机构**********/
	private EditText ed_orgName;	//机构名字
	private TextView org_Address;	//机构地址
	private LinearLayout org_address_layout;	//地图
	private EditText org_content;	//推荐概况
	private EditText et_qq;			//QQ
	private EditText et_wechat;		//微信
	private EditText et_phone;		//手机号
	private LinearLayout conact_layout;
	
	/*******活动*********/
	private EditText activity_title;
	private EditText activity_content;
	private LinearLayout activity_address_layout;
	private	TextView activity_address;
	private LinearLayout activity_time_layout;
	private	TextView activity_time;
	private	EditText activity_peopleCount;
	private	EditText activity_fee;

	/******帮忙**********/
	private EditText help_title;
	private EditText help_content;
	
	/******交流**********/
	private EditText chat_title;
	private EditText chat_content;

	/******置换**********/
	private EditText exchange_title;
	private EditText exchange_content;
	private LinearLayout exchange_goods_layout;
	private ImageView exchange_good_image;
	private LinearLayout exchange_price_layout;
	private ImageView exchange_price_image;
	private EditText exchange_price;
	
	/**
	 * Longitude and latitude from the last MapActivity result. publish sends them for both the
	 * organization and the activity form, with longitude at index 0 and latitude at index 1.
	 */
	double org_lat;
	double org_lng;
	
	//初始化控件
	private void initView()
	{
		publish_org_layout=(LinearLayout)findViewById(R.id.publish_org_layout);
		publish_activities_layout=(LinearLayout)findViewById(R.id.publish_activities_layout);
		publish_help_layout=(LinearLayout)findViewById(R.id.publish_help_layout);
		publish_chat_layout=(LinearLayout)findViewById(R.id.publish_chat_layout);
		publish_exchange_layout=(LinearLayout)findViewById(R.id.publish_exchange_layout);
		conact_layout=(LinearLayout)findViewById(R.id.conact_layout);
		
		ed_orgName=(EditText)findViewById(R.id.ed_orgName);
		org_Address=(TextView)findViewById(R.id.org_Address);
		org_address_layout=(LinearLayout)findViewById(R.id.org_address_layout);
		org_content=(EditText)findViewById(R.id.org_content);
		et_qq=(EditText)findViewById(R.id.et_qq);
		et_wechat=(EditText)findViewById(R.id.et_wechat);
		et_phone=(EditText)findViewById(R.id.et_phone);
		
		activity_title=(EditText)findViewById(R.id.activity_title);
		activity_content=(EditText)findViewById(R.id.activity_content);
		activity_address_layout=(LinearLayout)findViewById(R.id.activity_address_layout);
		activity_address=(TextView)findViewById(R.id.activity_address);
		activity_time_layout=(LinearLayout)findViewById(R.id.activity_time_layout);
		activity_time=(TextView)findViewById(R.id.activity_time);
		activity_peopleCount=(EditText)findViewById(R.id.activity_peopleCount);
		activity_fee=(EditText)findViewById(R.id.activity_fee);
		
		/*选择时间*/
		activity_time_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both dialogs are created on the first tap and reused after that, so their
				// starting values come from mCalendar as it was at that first tap.
				if (null == mDatePickerDlg) {
					mDatePickerDlg = new DatePickerDialog(
							PublishContentActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker datePicker,
										final int year,
										final int monthOfYear,
										final int dayOfMonth) {
									// When dialog box is closed, below method
									// will be called.
									mCalendar.set(year, monthOfYear, dayOfMonth);
									// The time dialog opens only from the date callback, so a time
									// is always chosen after a date.
									if (null == mTimePickerDlg) {
										mTimePickerDlg = new TimePickerDialog(
												PublishContentActivity.this,
												new OnTimeSetListener() {

													@Override
													public void onTimeSet(
															TimePicker view,
															int hourOfDay,
															int minute) {
														mCalendar.set(
																Calendar.HOUR_OF_DAY,
																hourOfDay);
														mCalendar.set(
																Calendar.MINUTE,
																minute);

														// Seconds are not picked; they are read from the
														// current clock, so the text takes the form
														// year-month-day hour:minute:second. Calendar.MONTH
														// counts from 0, hence the +1: a month index of 0 is
														// shown as 1.
														String second = new SimpleDateFormat(
																"ss")
																.format(new Date());
														activity_time
																.setText(mCalendar.get(Calendar.YEAR)
																		+ "-"
																		+ DateUtils.getFormatString(mCalendar.get(Calendar.MONTH) + 1)
																		+ "-"
																		+ DateUtils.getFormatString(mCalendar.get(Calendar.DAY_OF_MONTH))
																		+ " "
																		+ DateUtils.getFormatString(hourOfDay)
																		+ ":"
																		+ DateUtils.getFormatString(minute)
																		+ ":"
																		+ second);

													}
												},
												mCalendar.get(Calendar.HOUR_OF_DAY),
												mCalendar.get(Calendar.MINUTE),
												true);

									}
									mTimePickerDlg.show();
								}
							}, mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH));
				}
				mDatePickerDlg.show();
			}
		});
		
		help_title=(EditText)findViewById(R.id.help_title);
		help_content=(EditText)findViewById(R.id.help_content);
		
		chat_title=(EditText)findViewById(R.id.chat_title);
		chat_content=(EditText)findViewById(R.id.chat_content);
		
		exchange_title=(EditText)findViewById(R.id.exchange_title);
		exchange_content=(EditText)findViewById(R.id.exchange_content);
		exchange_goods_layout=(LinearLayout)findViewById(R.id.exchange_goods_layout);
		exchange_good_image=(ImageView)findViewById(R.id.exchange_good_image);
		exchange_price_layout=(LinearLayout)findViewById(R.id.exchange_price_layout);
		exchange_price_image=(ImageView)findViewById(R.id.exchange_price_image);
		exchange_price=(EditText)findViewById(R.id.exchange_price);
		
		// Choosing a goods swap ticks its box, unticks the price option and disables the price
		// field, so no price can be typed in.
		exchange_goods_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isGoodExchange=true;
				exchange_good_image.setImageResource(R.drawable.chechbox_press);
				exchange_price_image.setImageResource(R.drawable.checkbox_nomarl);
				exchange_price.setEnabled(false);
			}
		});
		
		// Choosing a priced exchange re-enables the price field; exchangeCheckData then requires a
		// price and publish sends it.
		exchange_price_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isGoodExchange=false;
				exchange_price.setEnabled(true);
				exchange_good_image.setImageResource(R.drawable.checkbox_nomarl);
				exchange_price_image.setImageResource(R.drawable.chechbox_press);
			}
		});
	}

	//控制显示不同类型的布局
	private void hideLayout()
	{
		// For typeId 1 to 5 exactly one of the five panels is visible. The shared contact block is
		// hidden only for 4, which matches chatCheckData, the one validator without a contact
		// rule. Any other value leaves visibility as it was.
		if (typeId == 1)
		{
			publish_org_layout.setVisibility(View.VISIBLE);
			publish_activities_layout.setVisibility(View.GONE);
			publish_help_layout.setVisibility(View.GONE);
			publish_chat_layout.setVisibility(View.GONE);
			publish_exchange_layout.setVisibility(View.GONE);
			conact_layout.setVisibility(View.VISIBLE);
		}else if (typeId == 2)
		{
			publish_org_layout.setVisibility(View.GONE);
			publish_activities_layout.setVisibility(View.VISIBLE);
			publish_help_layout.setVisibility(View.GONE);
			publish_chat_layout.setVisibility(View.GONE);
			publish_exchange_layout.setVisibility(View.GONE);
			conact_layout.setVisibility(View.VISIBLE);
		}else if (typeId == 3)
		{
			publish_org_layout.setVisibility(View.GONE);
			publish_activities_layout.setVisibility(View.GONE);
			publish_help_layout.setVisibility(View.VISIBLE);
			publish_chat_layout.setVisibility(View.GONE);
			publish_exchange_layout.setVisibility(View.GONE);
			conact_layout.setVisibility(View.VISIBLE);
		}else if (typeId == 4)
		{
			publish_org_layout.setVisibility(View.GONE);
			publish_activities_layout.setVisibility(View.GONE);
			publish_help_layout.setVisibility(View.GONE);
			publish_chat_layout.setVisibility(View.VISIBLE);
			publish_exchange_layout.setVisibility(View.GONE);
			conact_layout.setVisibility(View.GONE);
		}else if (typeId == 5)
		{
			publish_org_layout.setVisibility(View.GONE);
			publish_activities_layout.setVisibility(View.GONE);
			publish_help_layout.setVisibility(View.GONE);
			publish_chat_layout.setVisibility(View.GONE);
			publish_exchange_layout.setVisibility(View.VISIBLE);
			conact_layout.setVisibility(View.VISIBLE);
		}
	}
	
	//验证机构数据
	private boolean orgCheckData()
	{
		// Checks run in order and stop at the first failure, so the user sees one toast at a time.
		// Text is trimmed first, so input made only of spaces counts as empty.
		if (ed_orgName.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入教练姓名");
			return false;
		}
		if (org_Address.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请选择授课地址");
			return false;
		}
		if (org_content.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入推荐概况");
			return false;
		}
		
		// At least one of QQ, WeChat or phone must be filled; the other two may stay blank.
		if (et_qq.getText().toString().equals("") && et_wechat.getText().toString().equals("") && et_phone.getText().toString().equals(""))
		{
			ToastUtil.showToast(getApplicationContext(), "请输入至少一种联系方式");
			return false;
		}
		return true;
	}
	
	//验证活动数据
	private boolean activityCheckData()
	{
		if (activity_title.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入活动主题");
			return false;
		}
		if (activity_content.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入活动正文");
			return false;
		}
		// Address and time are text views filled only by the map result and the date and time
		// pickers, so they stay empty until those steps have run.
		if (activity_address.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请选择活动地点");
			return false;
		}
		if (activity_time.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请选择活动时间");
			return false;
		}
		if (activity_peopleCount.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入活动人数");
			return false;
		}
		if (activity_fee.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入活动费用");
			return false;
		}
		if (et_qq.getText().toString().equals("") && et_wechat.getText().toString().equals("") && et_phone.getText().toString().equals(""))
		{
			ToastUtil.showToast(getApplicationContext(), "请输入至少一种联系方式");
			return false;
		}
		return true;
	}

	//验证帮忙数据
	private boolean helpCheckData()
	{
		if (help_title.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入帮忙主题");
			return false;
		}
		if (help_content.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入帮助内容");
			return false;
		}
		if (et_qq.getText().toString().equals("") && et_wechat.getText().toString().equals("") && et_phone.getText().toString().equals(""))
		{
			ToastUtil.showToast(getApplicationContext(), "请输入至少一种联系方式");
			return false;
		}
		return true;
	}
	
	//验证交流数据
	private boolean chatCheckData()
	{
		// No contact rule here, in line with hideLayout hiding the contact block for this kind.
		if (chat_title.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入交流主题");
			return false;
		}
		if (chat_content.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入交流正文");
			return false;
		}
		return true;
	}
	
	/**
	 * True for swapping goods, false for a priced exchange. Because it starts true, a price is
	 * required only after the price option has been tapped.
	 */
	boolean isGoodExchange=true;
	
	//验证置换数据
	private boolean exchangeCheckData()
	{
		if (exchange_title.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入置换标题");
			return false;
		}
		if (exchange_content.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入物品描述");
			return false;
		}
		if (isGoodExchange==false && exchange_price.getText().toString().trim().length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入价格");
			return false;
		}
		
		if (et_qq.getText().toString().equals("") && et_wechat.getText().toString().equals("") && et_phone.getText().toString().equals(""))
		{
			ToastUtil.showToast(getApplicationContext(), "请输入至少一种联系方式");
			return false;
		}
		return true;
	}


	// 添加图片的弹出框
	private void showPopWindow() {
		// The popup fills the screen, is anchored to the bottom of personal_view and slides in
		// with popwin_anim_style. Each button dismisses it before acting, and a tap on line_bg
		// closes it as well.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_pop_photo, null);
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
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
				Intent intent = new Intent(getApplicationContext(), SelectPhotoActivity.class);
				// The album result is matched by this request code, or else arrives with result
				// code 5 and a pic list in onActivityResult.
				startActivityForResult(intent, IMAGES_ACTION_SELECT_IMAGES);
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

	// 调取拍照
	protected void letCamera() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Each capture gets a new file named from the current millisecond time inside the app's
		// pplx/guide folder, which is created first if missing.
		String strImgPath = FileManagerUtils.getAppPath("pplx/guide") + "/";
		String fileName = System.currentTimeMillis() + ".jpg";
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		File outFile = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;
		imagepath = strImgPath;
		Uri uri = Uri.fromFile(outFile);
		// With EXTRA_OUTPUT the camera writes the image to this Uri, which is why the path is kept
		// in imagepath.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, IMAGES_ACTION_CAMERA);
	}

	// 系统图库获取
	protected void selectImages() {
		// Opens the system content picker limited to openable images, using the same request code
		// as the album activity.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, IMAGES_ACTION_SELECT_IMAGES);
	}

	// 获取标签列表
	private void getCategoryList() {
		// The progress dialog is dismissed after a success, after a JSON error, and on failure, so
		// it cannot stay up after the request ends.
		showProgressDialog();
		HttpUtils _http = new HttpUtils();
		_http.configCookieStore(HttpClickURL.cookieStore);
		_http.configCurrentHttpCacheExpiry(0);
		_http.configDefaultHttpCacheExpiry(0);
		_http.send(HttpMethod.GET,
				"http://api.publish.example:81/circle/getPostTypeList",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getBoolean("status")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								for (int i = 0, length = jsonArray.length(); i < length; i++) {
									 // Entries at indexes 2 and 4 are skipped: from six entries,
									 // indexes 0, 1, 3 and 5 become labels.
									 if (i==2 || i==4) {
									 continue; } // 跳过第3和第5项
									lableAdapter._listData
											.add(new Gson()
													.fromJson(jsonArray
															.getJSONObject(i)
															.toString(),
															PostTypeView.class));
								}
								// The first kept label's type becomes typeId, so the initial kind
								// follows the server order instead of the default 1.
								if (lableAdapter._listData.size() > 0) {
									typeId = lableAdapter._listData.get(0)
											.getType();
								}
								lableAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
						}
						dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
					}
				});
	}

	// 发布
	private void publish() {
		RequestParams _params = new RequestParams(); 
		_params.addBodyParameter("comment", "");
		PreferenceUtil _pref = PreferenceUtil
				.getInstance(getApplicationContext());
		// Address, lng and lat come from the preferences for my circle, or from
		// LearnBallApplication for the nearby option; the numbers are turned into strings by
		// concatenation.
		if (mFlagChoosedMyCircle) {
			_params.addBodyParameter("address", _pref.getMyCircleLocationAddress());
			_params.addBodyParameter("lng", _pref.getMyCircleLocationLng());
			_params.addBodyParameter("lat", _pref.getMyCircleLocationLat());
		} else {
			_params.addBodyParameter("address",
					LearnBallApplication.getAddress());
			_params.addBodyParameter("lng",
					""+LearnBallApplication.getAll_lng());
			_params.addBodyParameter("lat",
					""+LearnBallApplication.getAll_lat());
		}
		// 去掉末尾的逗号
		if(picsPath.trim().length()>0){
			picsPath = picsPath.subSequence(0, picsPath.length()-1).toString();
		}
		_params.addBodyParameter("pics", picsPath);
		_params.addBodyParameter("type", typeId+"");
		
		//机构：
		if(typeId==1)
		{
			_params.addBodyParameter("recommendPostForm.orgName",ed_orgName.getText().toString());
			_params.addBodyParameter("recommendPostForm.orgAddress",org_Address.getText().toString());
			// Longitude goes at index 0 and latitude at index 1, both taken from the last map
			// result.
			_params.addBodyParameter("recommendPostForm.orgLoc[0]",String.valueOf(org_lng));
			_params.addBodyParameter("recommendPostForm.orgLoc[1]",String.valueOf(org_lat));
			_params.addBodyParameter("content",org_content.getText().toString());
			_params.addBodyParameter("title","推荐机构："+ed_orgName.getText().toString());
			
			// QQ, WeChat and phone always use slots 0, 1 and 2 with type codes 1, 2 and 3. An
			// empty field leaves its slot out, so filling only the phone sends slot 2 alone.
			if(!et_qq.getText().toString().equals("")){
				_params.addBodyParameter("recommendPostForm.contactWays[0].type","1");
				_params.addBodyParameter("recommendPostForm.contactWays[0].content",et_qq.getText().toString());
			}
			if(!et_wechat.getText().toString().equals("")){
				_params.addBodyParameter("recommendPostForm.contactWays[1].type","2");
				_params.addBodyParameter("recommendPostForm.contactWays[1].content",et_wechat.getText().toString());
			}
			if(!et_phone.getText().toString().equals("")){
				_params.addBodyParameter("recommendPostForm.contactWays[2].type","3");
				_params.addBodyParameter("recommendPostForm.contactWays[2].content",et_phone.getText().toString());
			}
		}
		
		//活动
		if(typeId==2)
		{
			// The activity location reuses org_lng and org_lat, the fields that any MapActivity
			// result fills.
			_params.addBodyParameter("activityPostForm.activityAddress",activity_address.getText().toString());
			_params.addBodyParameter("activityPostForm.activityLoc[0]",String.valueOf(org_lng));
			_params.addBodyParameter("activityPostForm.activityLoc[1]",String.valueOf(org_lat));
			_params.addBodyParameter("activityPostForm.count",activity_peopleCount.getText().toString());
			_params.addBodyParameter("title",activity_title.getText().toString());
			_params.addBodyParameter("content",activity_content.getText().toString());
			_params.addBodyParameter("activityPostForm.activityTime",activity_time.getText().toString());
			_params.addBodyParameter("activityPostForm.fee",activity_fee.getText().toString());
			
			// Same slot scheme as the organization form, under the activityPostForm prefix.
			if(!et_qq.getText().toString().equals("")){
				_params.addBodyParameter("activityPostForm.contactWays[0].type","1");
				_params.addBodyParameter("activityPostForm.contactWays[0].content",et_qq.getText().toString());
			}
			if(!et_wechat.getText().toString().equals("")){
				_params.addBodyParameter("activityPostForm.contactWays[1].type","2");
				_params.addBodyParameter("activityPostForm.contactWays[1].content",et_wechat.getText().toString());
			}
			if(!et_phone.getText().toString().equals("")){
				_params.addBodyParameter("activityPostForm.contactWays[2].type","3");
				_params.addBodyParameter("activityPostForm.contactWays[2].content",et_phone.getText().toString());
			}
		}
		
		//帮忙
		if(typeId==3)
		{
			_params.addBodyParameter("title",help_title.getText().toString());
			_params.addBodyParameter("content",help_content.getText().toString());
			
			// Same slot scheme again, under the helpPostForm prefix.
			if(!et_qq.getText().toString().equals("")){
				_params.addBodyParameter("helpPostForm.contactWays[0].type","1");
				_params.addBodyParameter("helpPostForm.contactWays[0].content",et_qq.getText().toString());
			}
			if(!et_wechat.getText().toString().equals("")){
				_params.addBodyParameter("helpPostForm.contactWays[1].type","2");
				_params.addBodyParameter("helpPostForm.contactWays[1].content",et_wechat.getText().toString());
			}
			if(!et_phone.getText().toString().equals("")){
				_params.addBodyParameter("helpPostForm.contactWays[2].type","3");
				_params.addBodyParameter("helpPostForm.contactWays[2].content",et_phone.getText().toString());
			}
		}
		
		//交流
		if(typeId==4)
		{
			_params.addBodyParameter("title",chat_title.getText().toString());
			_params.addBodyParameter("content",chat_content.getText().toString());
		}

		//置换
		if(typeId==5)
		{
			_params.addBodyParameter("title",exchange_title.getText().toString());
			_params.addBodyParameter("content",exchange_content.getText().toString());
			
			// goodsType 1 is a goods swap and sends no price; goodsType 2 also sends the price
			// text.
			if(isGoodExchange){
				_params.addBodyParameter("exchangePostForm.goodsType","1");
			}else {
				_params.addBodyParameter("exchangePostForm.goodsType","2");
				_params.addBodyParameter("exchangePostForm.goodsPrice",exchange_price.getText().toString());
			}
			
			// Same slot scheme, under the exchangePostForm prefix.
			if(!et_qq.getText().toString().equals("")){
				_params.addBodyParameter("exchangePostForm.contactWays[0].type","1");
				_params.addBodyParameter("exchangePostForm.contactWays[0].content",et_qq.getText().toString());
			}
			if(!et_wechat.getText().toString().equals("")){
				_params.addBodyParameter("exchangePostForm.contactWays[1].type","2");
				_params.addBodyParameter("exchangePostForm.contactWays[1].content",et_wechat.getText().toString());
			}
			if(!et_phone.getText().toString().equals("")){
				_params.addBodyParameter("exchangePostForm.contactWays[2].type","3");
				_params.addBodyParameter("exchangePostForm.contactWays[2].content",et_phone.getText().toString());
			}
		}
		
		
		HttpUtils _http = new HttpUtils();
		_http.configCookieStore(HttpClickURL.cookieStore);
		_http.configCurrentHttpCacheExpiry(0);
		_http.configDefaultHttpCacheExpiry(0);
		// On success the response JSON decides the outcome: a true status refreshes and closes the
		// screen, code 410 opens LoginActivity, and any other failure shows the server's msg text.
		_http.send(HttpMethod.POST,
				"http://api.publish.example:81/circlepost", _params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getBoolean("status")) {
								// Subscribers to this string event reload the circle list, and
								// finish then closes the screen, so the new post shows up in that
								// list.
								EventBus.getDefault().post(
										"needToRefreshCircleList");
								finish();
							} else {
								if (jsonObject.getInt("code") == 410) {
									Intent intent = new Intent(PublishContentActivity.this,
											LoginActivity.class);
									startActivity(intent);
								} else {
									ToastUtil.showToast(
											getApplicationContext(),
											jsonObject.getString("msg"));
								}
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Runs uploadFile off the main thread, because Android does not allow network I/O on the UI
	 * thread.
	 */
	class UploadTheard implements Runnable {
		@Override
		public void run() {
			uploadFile();
		}
	}

	// 又拍云上传图片
	String picsPath = "";

	private void uploadFile() {
		// Reset first, so a second publish attempt does not append to the paths of the first one.
		picsPath = "";
		for (int i = 0, length = getPics().size(); i < length; i++) {
			UpYun upyun = new UpYun("YOUR_BUCKET", "YOUR_OPERATOR", "YOUR_PASSWORD");
			File file = new File(getPics().get(i));
			// The remote path joins TimeUtils.todayFilePathName(), eight characters from
			// FileNameUtils and a .jpg suffix.
			String filePath = TimeUtils.todayFilePathName()
					+ FileNameUtils.getRandomNumOrLowerCaseStr(8)
					+ ".jpg";
			try {
				// Only images that upload successfully are added to picsPath. A false result or an
				// IOException skips that image, and the loop goes on with the next one.
				if (upyun.writeFile(filePath, file, true)) {
					picsPath += filePath + ",";
				}
			} catch (IOException e) { 
				e.printStackTrace();
			}
		}
		// Sent even when every upload has failed, so the post still goes out, then with an empty
		// pics value.
		handler.sendEmptyMessage(1);
	}

	// 获取图片列表
	private List<String> getPics() {
		// Copies the adapter's entries that are not blank, which leaves out the blank placeholder.
		List<String> _listData = new ArrayList<String>();
		for (int i = 0, length = imagesAdapter._listData.size(); i < length; i++) {
			if (imagesAdapter._listData.get(i).trim().length() > 0) {
				_listData.add(imagesAdapter._listData.get(i));
			}
		}
		return _listData;
	}

	/**
	 * Created with no arguments while the activity is built, so it runs on the main thread's
	 * looper; that lets publish touch views and start the POST after the worker thread finishes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				publish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGES_ACTION_CAMERA: // 拍照
				// The list holds photo paths plus one trailing blank entry. The blank is removed
				// (or the list cleared when it holds only the blank), the new path is added, and a
				// blank is added back unless the list then reaches MAX_IMAGE_COUNT. For example, 6
				// photos plus a blank become 7 photos plus a blank, and 7 photos plus a blank
				// become 8 photos with no blank.
				if (imagesAdapter._listData.size() == 1) {
					imagesAdapter._listData.clear();
				} else {
					imagesAdapter._listData.remove(" ");
				}
				if (imagepath.length() != 0) {
					if (imagesAdapter._listData.size() == MAX_IMAGE_COUNT - 1) {
						imagesAdapter._listData.add(imagepath);
					} else {
						imagesAdapter._listData.add(imagepath);
						imagesAdapter._listData.add(" ");
					}
					++mCurrentCount;
					imagesAdapter.notifyDataSetChanged();
				}
				break;
			case IMAGES_ACTION_SELECT_IMAGES: // 从相册获取
				break;
			case 12:
				publish();
				break;

			// Address text goes to the organization field whenever it is present. The coordinates,
			// and the copy to the activity address, are applied only when a lat extra exists.
			case RESULT_CHOOSE_POSITION:
				Bundle _bundle = data.getExtras();
				if (org_Address!=null && data.hasExtra("address")) {
					org_Address.setText(_bundle.getString("address"));
				}
				if (data.hasExtra("lat")) { 
					org_lat = _bundle.getDouble("lat");
					org_lng = _bundle.getDouble("lng");
					if (activity_address!=null && data.hasExtra("address")) {
						activity_address.setText(_bundle.getString("address"));
					}
				}
				break;

			default:
				break;
			}
		} else if (resultCode == 5) {
			List<String> pics = data.getStringArrayListExtra("pic");
			for (int i = 0; i < pics.size(); i++) {
				imagesAdapter._listData.add(pics.get(i));
			}
			imagesAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Built on the first tap on the time row and kept for the life of the activity.
	 */
	private TimePickerDialog mTimePickerDlg;
	private DatePickerDialog mDatePickerDlg;
	private Calendar mCalendar;

}
