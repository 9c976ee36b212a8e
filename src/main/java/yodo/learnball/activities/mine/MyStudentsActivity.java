/*
 * Shows the tutor's students: one GET request for page 1 (up to 20 entries) is parsed into
 * StudentModel objects held in the adapter's _listData, and tapping a row opens
 * StudentsDetailsActivity with that student. The request callback fills _listData, getView reads
 * it to draw rows, and onItemClick reads it by position, so all three share that one list. The
 * adapter must exist before the request is sent, because the callback writes straight into it.
 */
package yodo.learnball.activities.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.model.StudentModel;

public class MyStudentsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    @ViewInject(R.id.lvStudents)
    private ListView mLvStudents;
    ListDataAdapter listDataAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_my_students);
        // Must follow setContentView: injection looks up lvStudents in the inflated layout, and
        // mLvStudents stays null if it runs earlier.
        ViewUtils.inject(this);
        getTitleActionBar().setTitle("我的学生");
        getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyStudentsActivity.this.finish();
            }
        });
        listDataAdapter=new ListDataAdapter(getApplicationContext());
        mLvStudents.setAdapter(listDataAdapter);
        mLvStudents.setOnItemClickListener(this);
        // Runs last, after the adapter is set, because the callback writes into listDataAdapter.
        getStudendsList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(MyStudentsActivity.this,StudentsDetailsActivity.class);
        Bundle bundle=new Bundle();
        // No header views are added, so position indexes _listData directly; the model travels as
        // a Serializable extra under the key "students".
        bundle.putSerializable("students",listDataAdapter._listData.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getStudendsList(){
        showProgressDialog();
        String uri="tutor/tutor_myStudent?pageNo=1&limit=20";
        HttpUtils _http = new HttpUtils();
        // Sharing HttpClickURL.cookieStore sends the session cookies held there with this request.
        _http.configCookieStore(HttpClickURL.cookieStore);
        // Both expiries are set to zero so each call goes to the network instead of returning a
        // cached response.
        _http.configCurrentHttpCacheExpiry(0);
        _http.configDefaultHttpCacheExpiry(0);
        _http.send(
                HttpRequest.HttpMethod.GET,
                "http://api.tutor-app.example:81/" + uri,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject= new JSONObject(responseInfo.result);
                            if (jsonObject.getBoolean("status")){
                                // The list is replaced only when status is true, and clearing
                                // before refilling keeps repeated calls from duplicating rows; any
                                // other status leaves the old rows shown.
                                if(listDataAdapter._listData.size()!=0){
                                    listDataAdapter._listData.clear();
                                }
                                JSONArray jsonArray=jsonObject.getJSONObject("data").getJSONArray("list");
                                int len=jsonArray.length();
                                for(int i=0;i<len;i++){
                                    // Each element is turned back into a JSON string and mapped by
                                    // Gson onto StudentModel by field name.
                                    listDataAdapter._listData.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(),StudentModel.class));
                                }
                                listDataAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {

                        }
                        // Runs after both the parsed and the JSONException paths, so the dialog
                        // closes either way.
                        dismissProgressDialog();
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a network failure only the dialog is closed and the list keeps its
                        // previous rows.
                        dismissProgressDialog();
                    }
                });
    }
    public class ListDataAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<StudentModel> _listData;
        public ListDataAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            _listData = new LinkedList<StudentModel>();
        }

        @Override
        public int getCount() {
            // _listData is set in the constructor, so these null checks only guard against it
            // being set to null later.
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
            // A row view is inflated only when no recycled view is offered; its ViewHolder rides
            // in the tag so findViewById runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.mine_my_students_item, null);
                holder.ivLogo = (SimpleDraweeView) convertView.findViewById(R.id.ivLogo);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            StudentModel studentModel = _listData.get(position);
            // Row text joins user name, first child's name and curriculum name with dashes; a user
            // "Ann" with a null child list and curriculum "Piano" shows "Ann--Piano课".
            holder.tvName.setText(studentModel.getMyTutorInvitationBean().getUser_name()+"-"+(studentModel.getChild_list() == null || studentModel.getChild_list().isEmpty() ? "" : studentModel.getChild_list().get(0).getName())+"-"
            +studentModel.getMyTutorInvitationBean().getCurriculum_name()+"课");
            // head_url is appended directly to the image host, so it is expected to start with a
            // path.
            holder.ivLogo.setImageURI(Uri.parse("http://img.tutor-app.example" + studentModel.getMyTutorInvitationBean().getHead_url()));

            return convertView;
        }

        private final class ViewHolder {
            public SimpleDraweeView ivLogo;
            public TextView tvName;
        }
    }
}
