/*
 * Shows one student's schedule events in a swipe-to-delete list. The student arrives as a
 * serialized "students" extra. Its user id drives a GET for events in a fixed date range, sent
 * with the cookie store held in HttpClickURL.cookieStore, and the parsed EventModel objects
 * replace the adapter's list. Swiping a row and tapping delete records that row's position and
 * event id in fields, then delEvent removes the row once the server confirms. An EventBus string
 * "refreshEvent", delivered on the main thread, reloads the list, and the plus button opens
 * AddEventActivity for the same student.
 */
package yodo.learnball.activities.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.model.EventModel;
import yodo.learnball.model.StudentModel;
import yodo.learnball.utils.ToastUtil;

public class ScheduleActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	private SwipeMenuListView listview;
	
	/**
	 * event_id and position are set together by the delete menu and read by delEvent's callback to
	 * remove the same row.
	 */
	private int event_id;
	
	int position;
	
	StudentModel studentModel;
	
	ListDataAdapter listDataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_schedule);
		ViewUtils.inject(this);
		
		// getEventList reads studentModel.getUser().getId(), so the activity expects this extra to
		// be present.
		studentModel=(StudentModel) getIntent().getSerializableExtra("students");
		
		getTitleActionBar().setTitle("日程");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		getTitleActionBar().getRightBtn2().setVisibility(View.VISIBLE);
		getTitleActionBar().getRightTv().setVisibility(View.GONE);
		getTitleActionBar().setRightImagesbtn2(R.drawable.icon_add, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(ScheduleActivity.this,AddEventActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("students", studentModel);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// The adapter must exist before getEventList runs, because its callback fills _listData.
		listDataAdapter = new ListDataAdapter(getApplicationContext());

		listview.setAdapter(listDataAdapter);
		
		getEventList();
		
		// Registered here and unregistered in onDestroy, so refresh events arrive only while the
		// screen exists.
		EventBus.getDefault().register(this);
		
		// Gives each row one red delete item, 140 wide; its index 0 is what the click listener
		// below switches on.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

	        @Override
	        public void create(SwipeMenu menu) {

	            // create "delete" item
	            SwipeMenuItem deleteItem = new SwipeMenuItem(
	                    getApplicationContext());
	            // set item background
	            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xEE, 0x00,
	                    0x00)));
	            // set item width
	            deleteItem.setWidth(140);

	            // set item title
	            deleteItem.setTitle("删除");

	            // set item title fontsize
	            deleteItem.setTitleSize(18);

	            // set item title font color
	            deleteItem.setTitleColor(Color.WHITE);

	            // add to menu
	            menu.addMenuItem(deleteItem);

	        }
	    };
	    
	    listview.setMenuCreator(creator);
	    
	    listview.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置去掉点击默认背景颜色

		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					
					// Stored in fields because delEvent's asynchronous callback needs the row to
					// remove after the server answers.
					ScheduleActivity.this.position=position;
					
					event_id=listDataAdapter._listData.get(position).getId();
					
					delEvent();

					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}



	/**
	 * EventBus calls this for posted String events; any string other than "refreshEvent" is
	 * ignored.
	 */
	public void onEventMainThread(String msg) {
		if(msg.equals("refreshEvent")){
			
			getEventList();
		}
	}
	
	//获取日程
		private void getEventList() {

			showProgressDialog();
			
			 // Fixed start and end dates are sent, so the client does not narrow the list to any
			 // current period.
			 String uri="tutor/tutor_event_list?student_user_id="+studentModel.getUser().getId()+"&date_start=1970-01-01&date_end=2050-07-31";
			
			HttpUtils _http = new HttpUtils();

			_http.configCookieStore(HttpClickURL.cookieStore);
	        // Zero cache expiry makes xUtils fetch fresh data each time, so a reload after adding
	        // or deleting an event shows the change.
	        _http.configCurrentHttpCacheExpiry(0);
	        _http.configDefaultHttpCacheExpiry(0);
	        
			_http.send(HttpRequest.HttpMethod.GET, "http://api.server.example:81/" + uri,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							try {

								JSONObject jsonObject = new JSONObject(
										responseInfo.result);

								if (jsonObject.getBoolean("status")) {
									
									// Old entries are cleared only after a true status, so a false
									// status leaves the previous list showing, without a toast.
									if (listDataAdapter._listData.size() != 0) {

										listDataAdapter._listData.clear();
									}

									JSONArray jsonArray = jsonObject.getJSONArray("data");

									int len = jsonArray.length();

									for (int i = 0; i < len; i++) {

										Gson gson = new Gson();

										listDataAdapter._listData.add(gson.fromJson(jsonArray.getJSONObject(i)
												.toString(), EventModel.class));
									}
									
									// Called once after every element is added, so the list
									// redraws a single time.
									listDataAdapter.notifyDataSetChanged();
								}

							} catch (JSONException e) {

							}

							dismissProgressDialog();
						}

						@Override
						public void onFailure(HttpException e, String msg) {

							dismissProgressDialog();
						}
					});
		}
		
		private void delEvent() {

			String uri="tutor/tutor_event_delete?event_id="+event_id;
			
			HttpUtils _http = new HttpUtils();

			_http.configCookieStore(HttpClickURL.cookieStore);
	        _http.configCurrentHttpCacheExpiry(0);
	        _http.configDefaultHttpCacheExpiry(0);
	        
			_http.send(HttpRequest.HttpMethod.GET, "http://api.server.example:81/" + uri,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							try {

								JSONObject jsonObject = new JSONObject(
										responseInfo.result);

								// The row is removed locally only on a confirmed delete; a false
								// status shows the server's msg instead.
								if (jsonObject.getBoolean("status")) {
									
									listDataAdapter._listData.remove(position);

									listDataAdapter.notifyDataSetChanged();
								}else{
									ToastUtil.showToast(getApplicationContext(),jsonObject.getString("msg"));
								}

							} catch (JSONException e) {

							}

						}

						// Failures are silent, and no progress dialog was opened for this request.
						@Override
						public void onFailure(HttpException e, String msg) {
							
						}
					});
		}
		
		
		
		 /**
		  * Keeps its rows in _listData, which the enclosing activity reads, clears and refills
		  * directly.
		  */
		 public class ListDataAdapter extends BaseAdapter {

				private LayoutInflater inflater;

				private List<EventModel> _listData;

				public ListDataAdapter(Context context) {
					inflater = LayoutInflater.from(context);
					_listData = new LinkedList<EventModel>();
				}

				@Override
				public int getCount() {

					return _listData == null ? 0 : _listData.size();
				}

				@Override
				public Object getItem(int position) {

					return _listData == null ? null : _listData.get(position);
				}

				@Override
				public long getItemId(int position) {

					return _listData == null ? 0 : position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					ViewHolder holder = null;

					// New rows are inflated once and their TextViews cached in a ViewHolder tag;
					// recycled rows reuse that holder.
					if (convertView == null) {

						holder = new ViewHolder();

						convertView = inflater.inflate(R.layout.schedule_item, null);
						
						holder.tvCourse = (TextView) convertView.findViewById(R.id.tvCourse);
					
						holder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
						
						holder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
						
						holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);

						convertView.setTag(holder);
					} else {

						holder = (ViewHolder) convertView.getTag();
					}

					EventModel model = _listData.get(position);
					
					holder.tvStartTime.setText("开始时间："+model.getDate_start());
					
					holder.tvCourse.setText(model.getCurriculum_name()+"课");
					
					holder.tvEndTime.setText("结束时间："+model.getDate_end());
					
					// Visibility is set in both branches because a recycled row may arrive with
					// the remark hidden; a blank remark such as "  " trims to length 0 and stays
					// hidden.
					if(model.getRemark()==null || model.getRemark().trim().length()==0){
						holder.tvRemark.setVisibility(View.GONE);
					}else{
						holder.tvRemark.setText("备注："+model.getRemark());
						holder.tvRemark.setVisibility(View.VISIBLE);
					}

					return convertView;
				}

				private final class ViewHolder {

					public TextView tvStartTime;
					
					public TextView tvCourse;
					
					public TextView tvEndTime;
					
					public TextView tvRemark;
				}

			}
	
}
