/*
 * Shows a paged list of coaches filtered by a sport tab, with pull-to-refresh and load-more on a
 * ZrcListView. Tabs set category_id, slide an underline image to the tapped tab, reset to page 1
 * and request the list again; refresh also restarts at page 1, while load-more asks for the next
 * page. Replies with a true status replace the list on page 1 and are appended otherwise, and
 * whether a reply held rows decides if load-more stays on. Tapping a row opens the detail screen
 * with that coach's tutor_id.
 */
package yodo.learnball.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yodo.learnball.R;
import yodo.learnball.activities.LearnBallApplication;
import yodo.learnball.activities.teacher.SearchTeacherActivity;
import yodo.learnball.activities.teacher.TeacherDetailActivity;
import yodo.learnball.model.TeacherModel;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * Acts as the list's own item-click listener, so positions index straight into the adapter's list.
 */
public class TeacherFragment extends Fragment implements ZrcListView.OnItemClickListener {
    @ViewInject(R.id.lvTeacher)
    private ZrcListView mListView;
    @ViewInject(R.id.tvAll)
    private TextView mTvAll;
    @ViewInject(R.id.ivFootBall)
    private ImageView mIvFootBall;
    @ViewInject(R.id.ivBasketBall)
    private ImageView mIvBasketBall;
    @ViewInject(R.id.ivPingPong)
    private ImageView mIvPingPong;
    @ViewInject(R.id.ivTennis)
    private ImageView mIvTennis;
    @ViewInject(R.id.ivBadmin)
    private ImageView mIvBadmin;
    @ViewInject(R.id.ivLine)
    private ImageView mIvLine;
    /**
     * Holds the rows; tab switches and page-1 replies clear it, later pages add to it.
     */
    private ListDataAdapter mListDataAdapter;

    /**
     * Sent on every request; it stays empty here, so requests filter only by category and
     * location.
     */
    private String key_word = "";
    //默认搜索全部的教练
    private int category_id = 1000;
    /**
     * Page to request, starting at 1; load-more raises it by one before fetching, and refresh, tab
     * switches and moveAnimation set it back to 1.
     */
    private int pageNo = 1;
    /**
     * Rows requested per page.
     */
    private int limit = 5;

    Animation animation = null;
    private int offset = 0;// 动画图片偏移量

    private int tabWidth = 0;// 每个页卡的宽度
    private int currIndex = 0;// 当前页卡编号

    /**
     * Injection must come before the injected views are used, and the adapter is attached before
     * the first load so replies have somewhere to go.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_teacher, null);
        ViewUtils.inject(this, _view);

        mTvAll.setSelected(true);

        mListDataAdapter = new ListDataAdapter(getActivity());

        mListView.setAdapter(mListDataAdapter);

        mListView.setOnItemClickListener(this);

        initData();
        initTabView();
        // Starts a pull-down refresh at once so the first page loads without the user pulling.
        mListView.refresh(); // 主动下拉刷新
        setPullStyleForListView(mListView);
        mListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Raised before the request, so the callback sees the new page number and appends
                // rather than clears.
                pageNo = pageNo + 1;
                getTeacherList();
            }
        });
        mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                pageNo = 1;
                getTeacherList();
            }
        });
        return _view;
    }


    /**
     * Sets the pull header and load-more footer colours and the item entry animations; the colours
     * are ARGB ints.
     */
    private void setPullStyleForListView(ZrcListView listView) {
        // 设置下拉刷新的样式
        SimpleHeader header = new SimpleHeader(getActivity());
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listView.setHeadable(header);

        // 设置加载更多的样式
        SimpleFooter footer = new SimpleFooter(getActivity());
        footer.setCircleColor(0xff33bbee);
        listView.setFootable(footer);

        // 设置列表项出现动画
        listView.setItemAnimForTopIn(R.anim.topitem_in);

        // 设置列表项出现动画
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);
    }

    /**
     * Sizes the underline to one tab's width; with a 1080 px screen and 6 tabs it is 180 px wide
     * and 4 px high, starting at the left edge.
     */
    private void initTabView() {
        int screenw = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        int tab_count = 6;
        int w = screenw / tab_count;
        int h = 4;
        tabWidth = w;
        offset = 0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                w, h);
        lp.setMargins(offset, 0, 0, 0);
        mIvLine.setLayoutParams(lp);
    }

    /**
     * Only tells the list to redraw; the rows arrive later from getTeacherList.
     */
    private void initData() {
        mListDataAdapter.notifyDataSetChanged();
    }

    /**
     * The six tab views act as a radio group, and the search icon opens the search screen.
     */
    @OnClick({R.id.tvAll, R.id.ivFootBall, R.id.ivBasketBall, R.id.ivTennis, R.id.ivPingPong, R.id.ivBadmin, R.id.ivSearch})
    private void eventClickTabBtns(View v) {
        // All tabs are deselected first so that only the tapped view ends up selected.
        mIvBadmin.setSelected(false);
        mIvBasketBall.setSelected(false);
        mIvFootBall.setSelected(false);
        mIvPingPong.setSelected(false);
        mIvTennis.setSelected(false);
        mTvAll.setSelected(false);
        v.setSelected(true);
        switch (v.getId()) {
            case R.id.tvAll:
                // moveAnimation reads the old currIndex, so it has to run before currIndex is
                // updated; it also resets pageNo and clears the list, so the fetch that follows
                // loads page 1 of the new category.
                moveAnimation(currIndex, 0);
                category_id = 1000;
                currIndex = 0;
                getTeacherList();
                break;
            case R.id.ivFootBall:
                moveAnimation(currIndex, 1);
                category_id = 1001;
                currIndex = 1;
                getTeacherList();
                break;
            case R.id.ivBasketBall:
                moveAnimation(currIndex, 2);
                category_id = 1002;
                currIndex = 2;
                getTeacherList();
                break;
            case R.id.ivPingPong:
                moveAnimation(currIndex, 3);
                category_id = 1005;
                currIndex = 3;
                getTeacherList();
                break;
            case R.id.ivTennis:
                moveAnimation(currIndex, 4);
                category_id = 1003;
                currIndex = 4;
                getTeacherList();
                break;
            case R.id.ivBadmin:
                moveAnimation(currIndex, 5);
                category_id = 1004;
                currIndex = 5;
                getTeacherList();
                break;
            case R.id.ivSearch:
                Intent intent = new Intent(getActivity(), SearchTeacherActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
                break;
            default:
                break;
        }
    }

    /**
     * Slides the underline from one tab slot to another; with tabWidth 180, going from index 1 to
     * 3 moves it from x=180 to x=540 over 200 ms.
     */
    private void moveAnimation(int currentIndex, int toIndex) {
        // The layout margin never changes, so each animation starts from the previous tab's
        // computed position; fill-after keeps the image at the end point between animations.
        animation = new TranslateAnimation(tabWidth * currentIndex,
                tabWidth * toIndex, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(200);
        mIvLine.startAnimation(animation);
        // Emptying the list here clears the old category's rows before the new request returns.
        pageNo = 1;
        mListDataAdapter._listData.clear();
        mListDataAdapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(ZrcListView parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TeacherDetailActivity.class);
        // The coach's id is passed as the "tutor_id" extra for the detail screen to read.
        intent.putExtra("tutor_id", mListDataAdapter._listData.get(position).getTutor_id());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
    }

    /**
     * Inner class so it can reach getActivity(); its list is changed directly by the fragment,
     * which then calls notifyDataSetChanged.
     */
    public class ListDataAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<TeacherModel> _listData = new LinkedList<>();

        /**
         * The inflater comes from the fragment's activity, not from the context argument.
         */
        public ListDataAdapter(Context context) {
            inflater = LayoutInflater.from(getActivity());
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
            // A new row view is inflated and its child views are looked up once, then kept in the
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_teacher_list_item, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
                holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
                holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.iv_logo = (SimpleDraweeView) convertView.findViewById(R.id.iv_logo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TeacherModel teacherModel = _listData.get(position);
            holder.tv_name.setText(teacherModel.getName() == null ? "" : teacherModel.getName());
            // A score of 0 shows a "not yet rated" label instead of "0分".
            if (teacherModel.getRatings_score() != 0) {
                holder.tv_score.setText(teacherModel.getRatings_score() + "分");
            }else{
                holder.tv_score.setText("暂未评分");
            }
            // Distances above 1000 are shown in km with two decimals, so 2500 becomes "2.50km";
            // 1000 and below are printed as-is with an "m" suffix, so 1000 shows as metres.
            if(teacherModel.getDistance()>1000){
                DecimalFormat df = new DecimalFormat("######0.00");
                String distance = df.format(teacherModel.getDistance()/1000d);

                holder.tv_distance.setText(distance+"km");
            }else{
                holder.tv_distance.setText(teacherModel.getDistance()+"m");
            }
            holder.tv_level.setText(teacherModel.getRatings_name());
            holder.tv_age.setText(teacherModel.getAge_start() + "-" + teacherModel.getAge_end() + "岁");
            // The head path from the model is joined to the image host to build the address that
            // Fresco loads.
            holder.iv_logo.setImageURI(Uri.parse("http://img.ballcoach.example" + teacherModel.getHeadUrl()));
            //1001为足球,1002为篮球;1003为网球,1004为羽毛球,其余按乒乓球显示
            if (teacherModel.getCategory_id() == 1001) {
                holder.tv_type.setText("足球");
            } else if (teacherModel.getCategory_id() == 1002) {
                holder.tv_type.setText("篮球");
            } else if (teacherModel.getCategory_id() == 1003) {
                holder.tv_type.setText("网球");
            } else if (teacherModel.getCategory_id() == 1004) {
                holder.tv_type.setText("羽毛球");
            } else {
                holder.tv_type.setText("乒乓球");
            }


            // The view is returned with every field set, so a recycled row keeps no text from its
            // last use, except the level, which shows whatever the model returns.
            return convertView;
        }

        private final class ViewHolder {
            public TextView tv_name;
            public TextView tv_level;
            public TextView tv_score;
            public TextView tv_type;
            public TextView tv_age;
            public TextView tv_distance;
            public SimpleDraweeView iv_logo;
        }
    }

    /**
     * Requests one page for the current category and key word near the coordinates stored in the
     * application, then updates the list and the pull and load-more states.
     */
    private void getTeacherList() {
        String uri = "?key_word=" + key_word + "&category_id=" + category_id + "&pageNo=" + pageNo + "&limit=" + limit + "&lng=" + LearnBallApplication.getAll_lng() + "&lat=" + LearnBallApplication.getAll_lat();

        HttpUtils http = new HttpUtils();
        // Expiry 0 stops the HTTP cache from returning an old page.
        http.configCurrentHttpCacheExpiry(0);
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, "http://app.ballcoach.example:81/tutor/tutor_search" + uri, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("info", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A false status leaves the rows unchanged, though refresh is still ended
                    // below.
                    if (jsonObject.getBoolean("status")) {
                        Gson gson = new Gson();
                        // Page 1 replaces the list; any later page is appended to the rows already
                        // shown.
                        if (pageNo == 1) {
                            mListDataAdapter._listData.clear();
                        }
                        mListDataAdapter.notifyDataSetChanged();
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        // An empty page ends load-more, and a non-empty page keeps it on so the
                        // footer can request the next page.
                        if (jsonArray.length() > 0) {
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++)
                                mListDataAdapter._listData.add(gson.fromJson(jsonArray.getJSONObject(i).toString(),
                                        TeacherModel.class));
                            mListDataAdapter.notifyDataSetChanged();
                            mListView.startLoadMore();
                        } else {
                            mListView.stopLoadMore();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The refresh indicator is ended after every reply, even when parsing failed.
                mListView.setRefreshSuccess("");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("aa", msg);
                // A failed request also ends the refresh indicator so the header does not stay
                // spinning.
                mListView.setRefreshSuccess("");
            }
        });
    }
}
