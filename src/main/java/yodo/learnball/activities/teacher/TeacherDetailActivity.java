/*
 * Shows one tutor's profile, fetched by the tutor_id extra, and lets a logged-in user send that
 * tutor an invitation for some of their children. onCreate starts two GET requests at once:
 * getTeacherDetails fills teacherModel and then the views, and getChild fills childList. The
 * invite popup reads both of them and keeps the chosen child ids in child_ids as comma-terminated
 * text; sendInviate posts them. Returning from BabyInfoActivity refetches the children and reopens
 * the popup through the isBabyInfoChanged flag.
 */
package yodo.learnball.activities.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.circle.DiscoverLocationActivity;
import yodo.learnball.activities.circle.ImagesCircleActivity;
import yodo.learnball.activities.mine.BabyInfoActivity;
import yodo.learnball.activities.mine.LoginActivity;
import yodo.learnball.model.ChildrenView;
import yodo.learnball.model.EvaluationModel;
import yodo.learnball.model.TeacherModel;
import yodo.learnball.utils.ListViewUtils;
import yodo.learnball.utils.ToastUtil;

public class TeacherDetailActivity extends BaseActivity {

	@ViewInject(R.id.llDetails)
	private LinearLayout  mLlDetails;
	@ViewInject(R.id.tv_name)
	private TextView mTvName;
	@ViewInject(R.id.tv_level)
	private TextView mTvLevel;
	@ViewInject(R.id.tv_distance)
	private TextView mTvDistance;
	@ViewInject(R.id.tv_category)
	private TextView mTvCategory;
	@ViewInject(R.id.tv_age)
	private TextView mTvAge;
	@ViewInject(R.id.tv_price)
	private TextView mTvPrice;
	@ViewInject(R.id.tv_inctrduce)
	private TextView mTvIntroduce;
	@ViewInject(R.id.iv_logo)
	private SimpleDraweeView mIvLogo;
	@ViewInject(R.id.tv_evalutionSize)
	private TextView mTvEvalutionSize;
	@ViewInject(R.id.tv_score)
	private TextView mTvScore;
	@ViewInject(R.id.tvCentification)
	private TextView mTvCentification;
	@ViewInject(R.id.evalution_listview)
	private ListView listview;
	
	/**
	 * Created in onCreate before any request, so initData can always add rows to it.
	 */
	EvalutionAdapter adapter;
	// 教练id，由启动本界面的Intent传入
	private int tutor_id;
	/**
	 * Stays null until the details request succeeds; the invite and address handlers return early
	 * while it is null.
	 */
	TeacherModel teacherModel=null;
	/**
	 * Set only in onActivityResult so that the next successful children fetch reopens the invite
	 * popup, and then cleared.
	 */
	private boolean isBabyInfoChanged=false;
	/**
	 * Each selected id is followed by a comma, for example "3,7,", so an empty string means no
	 * child is chosen.
	 */
	private String child_ids="";   //选中的孩子id
	private String contact="";   //联系方式
	/**
	 * Replaced by a new list on every getChild response; null until the first response arrives.
	 */
	private List<ChildrenView> childList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail);
		ViewUtils.inject(this);
		getTitleActionBar().setTitle("教练详情");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		getTitleActionBar().setRightTvCkick("邀请",new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 发送邀请
				if(LearnBallApplication.isLogin()){
				showInviatePopuWindow();
				}else{
					Intent  intent=new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// Read before the two requests below are started, because getTeacherDetails puts it into
		// its query string.
		tutor_id=getIntent().getIntExtra("tutor_id", 0);
		 adapter = new EvalutionAdapter(this);
		listview.setAdapter(adapter);
		// The two requests run in parallel and may finish in either order; each one writes only
		// its own field.
		getTeacherDetails();
		getChild();
		findViewById(R.id.llAddress).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap before the details arrive does nothing instead of opening the map with no
				// coordinates.
				if (teacherModel == null) {
					return;
				}
            	Intent _intent=new Intent(getApplicationContext(),DiscoverLocationActivity.class);
            	_intent.putExtra("lat", teacherModel.getLat());
            	_intent.putExtra("lng", teacherModel.getLng());
            	_intent.putExtra("discoverName",teacherModel.getName());
            	_intent.putExtra("discoverAddress", teacherModel.getAddress());
            	startActivity(_intent);
			}
		});
	}
	private void showInviatePopuWindow() {
		if (teacherModel == null) {
			return;
		}
		// Each popup starts with nothing selected, because its child rows are built fresh and show
		// no tick.
		child_ids="";
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.teacher_inviate_popu, null);
		ImageView mIvColse=(ImageView)view.findViewById(R.id.ivClose);
		TextView  tvCourse=(TextView)view.findViewById(R.id.tvCourse);
		tvCourse.setText(teacherModel.getCategory_name());
		TextView  tv_addbaby=(TextView)view.findViewById(R.id.tv_addbaby);
		final LinearLayout   ll_child=(LinearLayout)view.findViewById(R.id.ll_child);
		final TextView tv_changePhone=(TextView)view.findViewById(R.id.tv_changePhone);
		final EditText tv_phone=(EditText)view.findViewById(R.id.tv_phone);
		// The starting value is whatever the layout puts in the phone field; the invite button
		// reads the field again before checking.
		contact=tv_phone.getText().toString();
		// With no children loaded, the list stays as the layout defines it and only the add-baby
		// link is useful.
		if(childList!=null&&childList.size()!=0){
			ll_child.removeAllViews();
			int j = childList.size();
			for (int i = 0; i < j; i++) {
				View _view= LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.teacher_baby_item, null);
				TextView textview=(TextView)_view.findViewById(R.id.tvName);
				textview.setText(childList.get(i).getName());
				ll_child.addView(_view);
				ll_child.getChildAt(i);
				// Copied into a final local so each row's listener keeps its own index.
				final int position=i;
				ll_child.getChildAt(i).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TextView _tv=(TextView) ll_child.getChildAt(position).findViewById(R.id.tvName);
						ImageView _iv=(ImageView) ll_child.getChildAt(position).findViewById(R.id.iv_gou);
						// child_ids 形如 "1,12,"，按完整的 id 段匹配
						if(!(","+child_ids).contains(","+childList.get(position).getId()+",")){
							child_ids=child_ids+childList.get(position).getId()+",";
							_iv.setVisibility(View.VISIBLE);
							_tv.setSelected(true); 	
							_tv.setTextColor(getResources().getColor(R.color.white));
				          }else{
				        		// Removes one id: with "1,12,2," and id 12, ",1,12,2," becomes
				        		// ",1,2,", and substring(1) leaves "1,2,".
				        		child_ids=(","+child_ids).replace(","+childList.get(position).getId()+",", ",").substring(1);
							_iv.setVisibility(View.INVISIBLE);
							_tv.setSelected(false);  
							_tv.setTextColor(getResources().getColor(R.color.light_black));
				          }	
					}
				});
			}
		}
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置显示的位置
		popupWindow.showAtLocation(mLlDetails, Gravity.BOTTOM, 0, 0);
		// 动画效果
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// 获取焦点
		popupWindow.setFocusable(true);
		// 设置后触摸外面才有效
		popupWindow.setOutsideTouchable(true);
		// 刷新
		popupWindow.update();
		
		tv_addbaby.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent  intent=new Intent(getApplication(),BabyInfoActivity.class);
				// Request code 1 is the one onActivityResult checks; the popup is closed now and
				// reopened after the child list is reloaded.
				startActivityForResult(intent, 1);
				
			}
		});
		view.findViewById(R.id.line_bg).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});
		mIvColse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});
		Button  btn_inviate=(Button)view.findViewById(R.id.btn_inviate);
		btn_inviate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
              //发送邀请
				contact=tv_phone.getText().toString();
				// checkData guarantees child_ids is not empty, which sendInviate relies on when it
				// cuts off the trailing comma.
				if(checkData()){
					popupWindow.dismiss();
					sendInviate();
				}
			}
		});
		tv_changePhone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Works as a toggle: disabling locks the number in, and enabling clears the field
				// so a new number can be typed.
				if(tv_phone.isEnabled()){
					tv_phone.setEnabled(false);
					tv_changePhone.setText("更改");
				}else{
					tv_phone.setEnabled(true);
					tv_phone.setText("");
					tv_changePhone.setText("完成");
				}
				
			}
		});
	}
	/**
	 * Checks the children first, so with nothing chosen and an empty contact only the children
	 * message is shown.
	 */
	private boolean checkData() {
		boolean flag=false;
		//判断孩子是否选中
		if(child_ids.length()==0){
			showToast("请至少选择一个孩子");
		}else if(contact.length()==0){
			showToast("联系方式不能为空");
		}else{
			flag=true;
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 1; any other result, such as a cancelled BabyInfoActivity, leaves the
		// list and the flag as they are.
		if (1 == requestCode && 1 == resultCode) {
			isBabyInfoChanged=true;
			getChild();
		}
	}
	private void getTeacherDetails() {
		showProgressDialog();
		RequestParams params = new RequestParams();
		// Passes the app-wide location so the server can return a distance; the params object
		// built above is not used in this request.
		String uri="?tutor_id="+tutor_id+"&lng="+LearnBallApplication.getAll_lng()+"&lat="+LearnBallApplication.getAll_lat();
		HttpUtils _http = new HttpUtils();
		_http.configCookieStore(HttpClickURL.cookieStore);
		_http.send(HttpRequest.HttpMethod.GET, "http://app.backend.example:81/tutor/tutor_details"+uri
				, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getBoolean("status")) {
							    Gson   gson  =new Gson();
							     // Only the "data" object is mapped into TeacherModel; a false
							     // status leaves teacherModel null and the screen unfilled.
							     teacherModel=gson.fromJson(jsonObject.getJSONObject("data").toString(), TeacherModel.class);
								initData();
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
	private void initData() {
		mTvName.setText(teacherModel.getName());
		mTvLevel.setText(teacherModel.getRatings_name());
		// Distances above 1000 are shown in km with two decimals: 1234 gives 1.234 and prints as
		// "1.23"; exactly 1000 still shows in metres.
		if(teacherModel.getDistance()>1000){
			DecimalFormat df = new DecimalFormat("######0.00");   
             String distance=df.format(teacherModel.getDistance()/1000.0);
			mTvDistance.setText("相距"+distance+"km");
		}else{
			mTvDistance.setText("相距"+teacherModel.getDistance()+"m");
		}
		mTvCategory.setText(teacherModel.getCategory_name()+"课");
		mTvAge.setText(teacherModel.getAge_start()+"-"+teacherModel.getAge_end()+"岁");
		mTvPrice.setText(teacherModel.getCurriculum_price()+"");
		mTvIntroduce.setText(teacherModel.getIntroduction());
		// The server returns a path for the head image, and that path is appended to a fixed host.
		mIvLogo.setImageURI(Uri.parse("http://images.cdn.example"+teacherModel.getHeadUrl()));
		mTvEvalutionSize.setText(teacherModel.getEvaluationSize()+"条评价");
		if(teacherModel.getRatings_score()!=0){
		mTvScore.setText(teacherModel.getRatings_score()+"分");
		}else{
			mTvScore.setText("暂未评分");
		}
		// Rows are added to what the adapter already holds; this runs once per successful details
		// response.
		adapter._listData.addAll(teacherModel.getEvaluationList());
		adapter.notifyDataSetChanged();
		// Called after the data change so the height is measured with the new rows in place.
		ListViewUtils.setListViewHeightBasedOnChildren(listview);
		mTvCentification.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeacherDetailActivity.this, ImagesCircleActivity.class);
				// Commas in the certification list are turned into '#' before the list is handed
				// to the image viewer.
				intent.putExtra("images", teacherModel.getCertification_pic_url_().replaceAll(",", "#"));
				startActivity(intent);
			}
		});
	}
	// 获取宝宝列表
	private void getChild() {

		RequestParams params = new RequestParams();
		HttpUtils _http = new HttpUtils();
		_http.configCookieStore(HttpClickURL.cookieStore);
		 //不缓存请求数据
        _http.configCurrentHttpCacheExpiry(0);
        _http.configDefaultHttpCacheExpiry(0);
		_http.send(HttpRequest.HttpMethod.GET, "http://app.backend.example:81/family/childs",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							// Created before parsing, so a false status or bad JSON leaves an
							// empty list rather than the old one.
							childList=new LinkedList<ChildrenView>();
							jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getBoolean("status")) {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								int j = jsonArray.length();
								for (int i = 0; i < j; i++) {
									childList.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), ChildrenView.class));
									
								}
								// The popup reopens only after the fresh list is in place, so it
								// shows the new child.
								if(isBabyInfoChanged){
									showInviatePopuWindow();
								}
								isBabyInfoChanged=false;
							}
						} catch (JSONException e) {
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
					}
				});
	}
	// 发送邀请
	private void sendInviate() {
		showProgressDialog();
		RequestParams _params = new RequestParams();
		_params.addBodyParameter("user_id", ""+teacherModel.getUser_id());
		_params.addBodyParameter("tutor_id", ""+teacherModel.getTutor_id());
		// 去掉末尾的逗号
		_params.addBodyParameter("child_ids", child_ids.substring(0, child_ids.length()-1));
		_params.addBodyParameter("curriculum_id", ""+teacherModel.getCurriculum_id());
		_params.addBodyParameter("contact", contact);
		HttpUtils _http = new HttpUtils();
		_http.configCookieStore(HttpClickURL.cookieStore);
		_http.send(HttpRequest.HttpMethod.POST, "http://app.backend.example:81/tutor/tutor_invitation", _params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// 返回码410时跳转登录界面
							if (jsonObject.getInt("code")==410) {
								Intent  intent=new Intent(getApplicationContext(),LoginActivity.class);
								startActivity(intent);
							}else if (jsonObject.getBoolean("status")) {
								ToastUtil.showToast(getApplicationContext(), "发送成功");
							}else{
								// On any other failure the server's own msg text is shown to the
								// user.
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
	 * Holds the tutor's reviews in _listData, which initData fills directly; each row shows time,
	 * content, and course name with its hour count.
	 */
	class EvalutionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public EvalutionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public List<EvaluationModel> _listData = new ArrayList<EvaluationModel>();

		@Override
		public int getCount() {
			// _listData starts as an empty list, so the count is 0 until the details arrive.
			return _listData == null ? 0 : _listData.size();
		}

		@Override
		public Object getItem(int position) {
			return _listData == null ? null : _listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position itself is used as the id, because the rows have no stable key of their
			// own.
			return _listData == null ? 0 : position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when there is none to reuse; reused rows carry their
			// ViewHolder in the tag, which avoids findViewById on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.teacher_evalution_item,null);
				holder.tvTime=(TextView)convertView.findViewById(R.id.tvTime);
				holder.tvTitle=(TextView)convertView.findViewById(R.id.tvTitle);
				holder.tvContent=(TextView)convertView.findViewById(R.id.tvContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	         EvaluationModel evaluationModel=_listData.get(position);
			holder.tvTime.setText(evaluationModel.getCreate_time());
			holder.tvContent.setText(evaluationModel.getEvaluation_content());
			// Course name and hour count are joined with no separator, for example "课程：Swim8节".
			holder.tvTitle.setText("课程："+evaluationModel.getCurriculum_name()+evaluationModel.getCurriculum_hour()+"节");
			return convertView;
		}

		private final class ViewHolder {
			private TextView tvTime;
			private TextView tvTitle;
			private TextView tvContent;
		}
	}
}
