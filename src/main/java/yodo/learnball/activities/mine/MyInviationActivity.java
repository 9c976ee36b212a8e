/*
 * Shows the user's invitations in a pull-to-refresh ZrcListView and lets each one be accepted,
 * refused or phoned. getMyInvite fetches the first page with the login session's cookies and
 * refills the adapter's list in place; it runs on creation, on every pull and after each
 * successful accept or refuse. A row's accept or refuse button first stores the invitation's id in
 * the id field, and invitateOperate then sends that id with state 1 or 0 respectively. The phone
 * button builds a dialog whose positive button opens the dialer with the invitation's contact.
 */
package yodo.learnball.activities.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.model.InviationModel;
import yodo.learnball.utils.TimeUtils;
import yodo.learnball.utils.ToastUtil;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class MyInviationActivity extends BaseActivity {
    @ViewInject(R.id.inviate_listview)
    private ZrcListView listview;
    /**
     * Created once in onCreate; its public _listData is the list that every reload clears and
     * refills.
     */
    MyInviationAdapter adapter;
    /**
     * Holds the latest contact dialog; each tap on a phone button replaces it with a new one.
     */
    private AlertDialog mDlgCall;
    /**
     * Invitation id written by a row's accept or refuse listener just before invitateOperate reads
     * it into the query.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_intivation);
        ViewUtils.inject(this);
        getTitleActionBar().setTitle("我的邀请函");
        getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter gets the application context for inflating rows, while dialogs are built
        // from the activity itself.
        adapter = new MyInviationAdapter(getApplicationContext());
        listview.setAdapter(adapter);
        setPullStyleForListView(listview);
        // Each pull calls getMyInvite, whose callbacks call setRefreshSuccess to close the pull
        // header again.
        listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                getMyInvite();
            }
        });
        // Loads the list once when the screen opens, without waiting for a pull.
        getMyInvite();
    }

    /**
     * 处理ZrcListView样式
     */
    private void setPullStyleForListView(ZrcListView lv) {
        //设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
        SimpleHeader _header = new SimpleHeader(getApplicationContext());
        _header.setTextColor(0xff0066aa);
        _header.setCircleColor(0xff33bbee);
        lv.setHeadable(_header);
        //设置加载更多的样式（可选）
        SimpleFooter _footer = new SimpleFooter(getApplicationContext());
        _footer.setCircleColor(0xff33bbee);
        lv.setFootable(_footer);
        //设置列表项出现动画（可选）
        lv.setItemAnimForTopIn(R.anim.topitem_in);
        lv.setItemAnimForBottomIn(R.anim.bottomitem_in);
    }

    private void getMyInvite() {
        showProgressDialog();
        //初始化http工具
        HttpUtils _http = new HttpUtils();
        _http.configCookieStore(HttpClickURL.cookieStore);
        // Every load, refresh included, asks for page 1 with a limit of 20.
        String uri = "?pageNo=1&limit=20";
        // Zero cache expiry stops xUtils from replaying a cached reply, so a pull fetches fresh
        // data.
        _http.configCurrentHttpCacheExpiry(0);
        _http.configDefaultHttpCacheExpiry(0);
        _http.send(HttpRequest.HttpMethod.GET, "http://app.server.example:81/tutor/tutor_myInvitation" + uri, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("status")) {
                        // Clearing before refilling makes a reload replace the rows rather than
                        // add to them: 5 rows on screen and a reply of 3 leave 3.
                        if (adapter._listData.size() != 0) {
                            adapter._listData.clear();
                        }
                        // The invitations sit in the "list" array inside the "data" object; if
                        // either is missing, JSONException is thrown and the adapter is not
                        // refreshed.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            adapter._listData.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), InviationModel.class));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
                dismissProgressDialog();
                // Ends the pull-header animation whether the status was true, false or unparsable.
                listview.setRefreshSuccess();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                listview.setRefreshSuccess("");
            }
        });
    }

    private void invitateOperate(int opt) {
        showProgressDialog();
        // Builds the query from the id field, so the listener must set id before calling; opt is 1
        // from the tvOk button and 0 from tvRefuse.
        String uri = "?invitation_id=" + id + "&user_state=" + opt;
        HttpUtils _http = new HttpUtils();
        _http.configCookieStore(HttpClickURL.cookieStore);
        _http.send(HttpRequest.HttpMethod.GET, "http://app.server.example:81/tutor/tutor_myInvitation_Operate" + uri, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("status")) {
                        // On success the whole list is reloaded so it reflects the server after
                        // the operation.
                        getMyInvite();
                    } else {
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

    class MyInviationAdapter extends BaseAdapter {
        public List<InviationModel> _listData = new ArrayList<InviationModel>();
        private LayoutInflater inflater;
        Context context;

        public MyInviationAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.my_intivation_item, null);
                holder.ivLogo = (SimpleDraweeView) convertView.findViewById(R.id.ivLogo);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
                holder.tvOk = (TextView) convertView.findViewById(R.id.tvOk);
                holder.tvRefuse = (TextView) convertView.findViewById(R.id.tvRefuse);
                holder.tvTellPhone = (TextView) convertView.findViewById(R.id.tvTellPhone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so that the three listeners below capture this row's model; the listeners are
            // set on every bind, so a recycled row's buttons act on its current item.
            final InviationModel model = _listData.get(position);
            // Prefixes the user's head path with a fixed image host to form the avatar URI.
            holder.ivLogo.setImageURI(Uri.parse("http://image.server.example" + model.getUser().getHeadUrl()));
            // Builds the message from the first child only, with the age that TimeUtils.getAge
            // computes from that child's birthday; with no children the text is cleared, so a
            // recycled row does not keep the previous message.
            if (model.getChild_list() != null && model.getChild_list().size() != 0) {
                holder.tvMessage.setText("我的孩子叫" + model.getChild_list().get(0).getName() + ",今年" + TimeUtils.getAge(model.getChild_list().get(0).getBirthday()) + "岁,我想要邀请您为我的孩子上" + model.getMyTutorInvitationBean().getCurriculum_name() + "课。");
            } else {
                holder.tvMessage.setText("");
            }
            // A null name shows as an empty string.
            holder.tvName.setText(model.getUser().getName() == null ? "" : model.getUser().getName());
            holder.tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    id = model.getMyTutorInvitationBean().getId();
                    invitateOperate(1);
                }
            });
            holder.tvRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    id = model.getMyTutorInvitationBean().getId();
                    invitateOperate(0);
                }
            });
            holder.tvTellPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //每次按当前条目的联系方式重新创建对话框
                    AlertDialog.Builder _builder = new AlertDialog.Builder(MyInviationActivity.this);
                    _builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // ACTION_DIAL opens the dialer with the number filled in, and the user
                            // still places the call.
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+model.getMyTutorInvitationBean().getContact())));
                        }
                    });
                    // Needs no action, because an AlertDialog button click dismisses the dialog by
                    // itself.
                    _builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    _builder.setTitle("提示");
                    // Concatenating with "" turns the contact into text, so a null contact shows
                    // as "null".
                    _builder.setMessage("" + model.getMyTutorInvitationBean().getContact());
                    mDlgCall = _builder.create();
                    mDlgCall.show();
                }
            });
            return convertView;
        }

        /**
         * Caches the six child views that are looked up once per inflated row.
         */
        private final class ViewHolder {
            public SimpleDraweeView ivLogo;
            public TextView tvName;
            public TextView tvMessage;
            public TextView tvOk;
            public TextView tvRefuse;
            public TextView tvTellPhone;
        }

    }
}
