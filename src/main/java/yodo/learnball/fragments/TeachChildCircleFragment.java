/*
 * Shows a circle screen with two child pages, "my circle" and "all", swapped inside one container,
 * plus a title popup for picking a post type. The popup's rows come from a post-type list fetched
 * once when the view is created, with a local "全部" entry first. The picked type is kept in typeId
 * and pushed to whichever child pages exist, both on selection and on EventBus messages. The
 * listed clicks first check login, and when logged out they open the login screen instead of
 * acting.
 */
package yodo.learnball.fragments;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.HttpClickURL;
import yodo.learnball.R;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.circle.MapActivity;
import yodo.learnball.activities.circle.MyPostsActivity;
import yodo.learnball.activities.circle.PublishContentActivity;
import yodo.learnball.activities.mine.LoginActivity;
import yodo.learnball.adapters.PostTypeAdapter;
import yodo.learnball.model.PostTypeView;

public class TeachChildCircleFragment extends Fragment {

    /**
     * Anchor for the post-type popup; its text is replaced with the chosen type's name.
     */
    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;
    /**
     * Popup rows, built once by getCategoryList and copied into a new adapter each time the popup
     * opens.
     */
    private List<PostTypeView> _listData = new ArrayList<>();

    private FragmentManager mFragMgr;
    /**
     * Created in onCreateView before the first showFragment call, which hides it unconditionally
     * and so needs it non-null.
     */
    private CircleFragment mMyCircleFrag;
    /**
     * Created on the first "all" click, so it stays null until then and every use checks for null.
     */
    private AllFragment mAllFrag;

    /**
     * Current post type, 0 until a row is chosen; the "全部" row also gives 0.
     */
    private int typeId = 0;

    /**
     * Registration here is paired with unregister in onDestroy, so EventBus messages reach this
     * fragment only between those two calls.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_teach_child_circle, null);
        ViewUtils.inject(this, _view);
        mFragMgr = getChildFragmentManager();
        mMyCircleFrag = new CircleFragment();
        showFragment(mMyCircleFrag);
        getCategoryList();
        EventBus.getDefault().register(this);
        return _view;
    }

    /**
     * 隐藏其他子页面，显示指定的子页面（未添加时先添加）
     *
     * @param frag
     */
    private void showFragment(Fragment frag) {
        // Both children are hidden in one transaction and the target is then shown, so only one
        // child is visible after commit.
        FragmentTransaction _trans = mFragMgr.beginTransaction();
        _trans.hide(mMyCircleFrag);
        if (mAllFrag != null) {
            _trans.hide(mAllFrag);
        }
        // Adding only when not yet added avoids inserting a second copy of the same child into the
        // container.
        if (!frag.isAdded()) {
            _trans.add(R.id.flForContentWrap, frag, null);
        }
        _trans.show(frag).commit();
    }

    @OnClick({R.id.rlChooseLocationWrap, R.id.ivPublish, R.id.rb_my_circle, R.id.rb_all, R.id.llForTitleWrap, R.id.rl_title})
    private void eventClick(View v) {
        // While logged out, every listed view opens the login screen and nothing below runs.
        if (!LearnBallApplication.isLogin()) {
            Intent _intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(_intent);
        } else {
            switch (v.getId()) {
                case R.id.rlChooseLocationWrap:
                    Intent _intent = new Intent(getActivity(), MapActivity.class);
                    startActivity(_intent);
                    getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);

                    break;
                case R.id.ivPublish:
                    _intent = new Intent(getActivity(), PublishContentActivity.class);
                    startActivity(_intent);
                    getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);

                    break;
                case R.id.llForTitleWrap:
                    _intent = new Intent(getActivity(), MyPostsActivity.class);
                    startActivity(_intent);
                    getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);

                    break;
                case R.id.rb_my_circle:
                    showFragment(mMyCircleFrag);
                    break;
                case R.id.rb_all:
                    // The "all" page is created once and reused; typeId is set before it is shown
                    // so it opens on the current type.
                    if (mAllFrag == null) {
                        mAllFrag = new AllFragment();
                    }
                    mAllFrag.setCategroyId(typeId);
                    showFragment(mAllFrag);
                    break;
                case R.id.rl_title:
                    showPostTypWindow();
                    break;
            }
        }
    }

    /**
     * EventBus 事件回调
     *
     * @param msg
     */
    public void onEventMainThread(String msg) {
        // Both messages have the same effect: the current typeId is set again on each existing
        // child page.
        if (msg.equals("needToRefreshCircleList")) {
            if (mMyCircleFrag != null) {

                mMyCircleFrag.setCategroyId(typeId);
            }
            if (mAllFrag != null) {
                mAllFrag.setCategroyId(typeId);
            }
        } else if (msg.equals("login")) {
            if (mMyCircleFrag != null) {
                mMyCircleFrag.setCategroyId(typeId);
            }
            if (mAllFrag != null) {
                mAllFrag.setCategroyId(typeId);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible again.
        if (!hidden) {
            if (LearnBallApplication.isNeedUpdateAddress()) {
                if (mMyCircleFrag != null) {
                    mMyCircleFrag.setAddress();
                }
                // Clearing the application flag makes the address refresh run once per request
                // rather than on every show.
                LearnBallApplication.setIsNeedUpdateAddress(false);
            }
        }
    }

    /**
     * Loads the post types for the popup; any JSON error or request failure leaves the list as it
     * was.
     */
    private void getCategoryList() {
        HttpUtils _http = new HttpUtils();
        _http.configCookieStore(HttpClickURL.cookieStore);
        // Expiry 0 on both caches makes each call go to the server rather than use a cached reply.
        _http.configCurrentHttpCacheExpiry(0);
        _http.configDefaultHttpCacheExpiry(0);
        _http.send(HttpRequest.HttpMethod.GET, "http://app.ballcoach.example:81/circle/getPostTypeList", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Filling only an empty list keeps a repeated reply from adding every row a
                    // second time.
                    if (_listData.size() == 0) {
                        PostTypeView allTypeView = new PostTypeView();
                        allTypeView.setId(0);
                        allTypeView.setType(0);
                        allTypeView.setName("全部");
                        _listData.add(allTypeView);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            // Entries at indexes 2 and 4 of the server array are skipped, so a
                            // six-entry reply adds four rows after "全部".
                            if (i == 2 || i == 4) {
                                continue;
                            }
                            _listData.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), PostTypeView.class));
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    private void showPostTypWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.discover_label_pop, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(mTvTitle, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The focus and outside-touch settings come after showAsDropDown, and update() applies
        // them to the window already on screen.
        popupWindow.update();
        final PostTypeAdapter postTypeAdapter = new PostTypeAdapter(getActivity());
        postTypeAdapter._listData.clear();
        postTypeAdapter._listData.addAll(_listData);
        listView.setAdapter(postTypeAdapter);
        postTypeAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is marked selected only in this adapter, which is built anew each
                // time the popup opens.
                postTypeAdapter.select(position);
                // For the second row the title shows fixed text instead of the row's name; every
                // other row shows its own name.
                if (position != 1) {
                    mTvTitle.setText(postTypeAdapter._listData.get(position).getName());
                } else {
                    mTvTitle.setText("教练推荐");
                }
                // The type value, not the row id, becomes typeId, and it is passed to both child
                // pages before the popup closes.
                typeId = postTypeAdapter._listData.get(position).getType();
                if (mMyCircleFrag != null) {
                    mMyCircleFrag.setCategroyId(typeId);
                }
                if (mAllFrag != null) {
                    mAllFrag.setCategroyId(typeId);
                }
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
