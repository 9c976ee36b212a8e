/*
 * Lists the titles of posts the user has collected. On creation, one GET request goes out with the
 * session cookies saved at login and with caching disabled. A reply with a true "status" has its
 * "data" array mapped item by item through Gson into CollectionDataView objects, and a new
 * MyCollectionAdapter shows them in the ListView. A false status shows the server's "msg", and
 * every outcome closes the progress dialog opened before the request.
 */
package yodo.learnball.activities.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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
import yodo.learnball.model.CollectionDataView;
import yodo.learnball.utils.ToastUtil;

public class MyCollectPostActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private ListView mListView;
    /**
     * Replaced by a new list on every successful load and handed to the adapter by reference.
     */
    private List<CollectionDataView> _listData;
    MyCollectionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollect_post);
        ViewUtils.inject(this);
        getTitleActionBar().setTitle("帖子");
        getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getUserCollectPost();
    }

    private void getUserCollectPost() {
        showProgressDialog();
        RequestParams _params = new RequestParams();
        //初始化http工具
        HttpUtils _http = new HttpUtils();
        // Attaches the cookie store that LoginActivity saved, so the request carries the logged-in
        // session.
        _http.configCookieStore(HttpClickURL.cookieStore);
        // Zero expiry for both the current and the default cache keeps xUtils from answering this
        // GET from its response cache, so the list reflects the server's current data.
        _http.configCurrentHttpCacheExpiry(0);
        _http.configDefaultHttpCacheExpiry(0);
        _http.send(HttpRequest.HttpMethod.GET, "http://app.server.example:81/user/getUserCollection?type=2", _params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Gson gson = new Gson();
                        _listData = new ArrayList<CollectionDataView>();
                        int len = jsonArray.length();
                        // Converts each array element separately; an array of 3 objects yields a
                        // list of 3 rows.
                        for (int i = 0; i < len; i++) {
                            _listData.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), CollectionDataView.class));
                        }
                        // A new adapter is built for each load instead of refreshing the old one,
                        // so the ListView shows exactly the latest reply.
                        adapter = new MyCollectionAdapter(getApplicationContext(), _listData);
                        mListView.setAdapter(adapter);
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

    class MyCollectionAdapter extends BaseAdapter {
        /**
         * The constructor replaces this initial empty list with the one passed in, which may be
         * null; the count, item and id methods treat null as an empty list.
         */
        public List<CollectionDataView> _listData = new ArrayList<CollectionDataView>();
        private LayoutInflater inflater;

        public MyCollectionAdapter(Context context, List<CollectionDataView> listData) {
            inflater = LayoutInflater.from(context);
            this._listData = listData;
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
            // Inflates collection_item only when no recycled row is offered, and stores its title
            // view in a tag so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.collection_item, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.collection_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each bind rewrites the title, so a recycled row never shows the previous item's
            // text.
            holder.tv_title.setText(_listData.get(position).getTitle());
            return convertView;
        }

        public final class ViewHolder {
            private TextView tv_title;
        }

    }

}
