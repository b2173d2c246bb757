/*
 * Shows another user's profile: a header (cover, avatar, nickname) taken from the launch extras, a
 * paged list of that user's posts inside a pull-to-refresh scroll view, and a follow/unfollow
 * button. onCreate injects the views, then initView builds the adapter and refresh listener and
 * schedules a refresh 500 ms later; that refresh leads into loadData through the pull-down
 * listener. loadData posts the page request, and its callback appends rows to mPd and stores
 * pageCount and the follow flag. It then sends a message code to the handler, which sets the
 * refresh mode, reveals the follow button and resizes the list. curPage, pageCount, flag and mPd
 * are shared between the network callbacks, the handler and the click handler.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.PersonalDetailsAdapter;
import com.selletra.jksx.bean.PersonalDetails;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.imageview.ImagePagerActivity;
import com.selletra.jksx.utils.DownLoadUtils;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*******************
 * 
 * 个人详情界面
 * 
 */
@ContentView(R.layout.activity_personal_details)
public class PersonalDetailsActivity extends BaseActivity {

    /**
     * The list sits inside the scroll view, so its height is set by resetListViewHeight to the sum
     * of its rows and every row stays visible.
     */
    @ViewInject(R.id.listView_pd)
    private MyListView listView;//列表

    private PersonalDetailsAdapter adapter;//数据适配器

    /**
     * The logged-in user's id, read from shared preferences under "user_id"; it is sent as
     * curUserId when loading pages and as userId in follow requests.
     */
    private String curUserId;//当前用户ID

    private SharedPreferencesUtil sharedPreferences;

    @ViewInject(R.id.scrollView_pd_data)
    private PullToRefreshScrollView pullToRefreshScrollView;//滚动视图的刷新控件

    private ProgressDialog progressDialog;

    /**
     * Number of the last page requested, 1-based after loadData increments it; 0 means no page
     * yet, and a pull-down resets it to 0.
     */
    private Integer curPage = 0; //分页的当前页
    /**
     * Total page count reported by the last successful load; the handler compares curPage against
     * it to decide whether pull-up stays enabled.
     */
    private Integer pageCount = 0; //分页的页码数

    @ViewInject(R.id.pd_attention)
    private TextView mAttention;//加关注

    /**
     * Backing list shared with the adapter: cleared when page 1 is requested and extended by each
     * later page.
     */
    private List<PersonalDetails.Data.Results> mPd = new ArrayList<PersonalDetails.Data.Results>();

    @ViewInject(R.id.pd_cover)
    private ImageView mCover;//背景

    @ViewInject(R.id.pd_head)
    private ImageView mHeadPortrait;//头像

    @ViewInject(R.id.pd_name)
    private TextView mNickName;//昵称

    private static final String TAG = PersonalDetailsActivity.class.getSimpleName();

    /**
     * Follow state from the server's attention field or the follow callbacks: 0 shows "关注" and a
     * tap sends addAttention, 1 shows "已关注" and a tap sends cancelAttention.
     */
    private int flag = 0; //标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView and initCover, which both use the injected views.
        x.view().inject(this);
        initView();
        initCover();
    }

    //启动个人详情界面
    public static void start(Context context,String userId,String nickName,String backImg,String headImg) {
        // The extras carry the profile owner's id, nickname and relative cover and avatar paths;
        // initCover prefixes the paths with AppConfig.getPreview() before downloading.
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("cover", backImg);
        intent.putExtra("image", headImg);
        intent.setClass(context, PersonalDetailsActivity.class);
        context.startActivity(intent);
    }

    //刷新数据
    private static final int LOAD_DATA_OK = 1;
    /**
     * Codes sent from loadData's callback to the handler below, one per outcome of a page request.
     */
    private static final int LOAD_DATA_NO = 2;
    private static final int LOAD_DATA_EMPTY = 3;

    /**
     * Created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs there and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // The first page arrived, so pull-up is enabled to fetch more. Example: with
                    // pageCount 3, page 1 sets BOTH, pages 2 and 3 follow, and at curPage 3 the
                    // check below returns to pull-down only.
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG, "curPage ->" + curPage);
                    Log.i(TAG, "pageCount ->" + pageCount);
                    //判断当前页是否大于等于页码数
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // The follow button appears only on someone else's profile and only the first
                    // time it is hidden; later label changes come from the follow callbacks.
                    if (!userID.equals(curUserId)) {
                        if (mAttention.getVisibility() == View.GONE) {
                            mAttention.setVisibility(View.VISIBLE);
                            if (flag == 0) {
                                mAttention.setText("关注");
                            } else {
                                mAttention.setText("已关注");
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    // The list changed size, so its fixed height is recomputed after the adapter
                    // is notified.
                    resetListViewHeight();
                    break;
                // Sent for network errors, an empty body and a server result other than 1.
                case LOAD_DATA_NO:
                    Toast.makeText(PersonalDetailsActivity.this, "网络连接超时，请检查网络", Toast.LENGTH_SHORT).show();
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                case LOAD_DATA_EMPTY:
                    Toast.makeText(PersonalDetailsActivity.this, "他还没有发表心情！", Toast.LENGTH_SHORT).show();
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };

    //点击事件
    @Event(type=View.OnClickListener.class, value={R.id.pd_attention, R.id.ib_left_top_bar})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
            case R.id.pd_attention:

                // The follow callbacks dismiss this dialog.
                progressDialog.show();

                // flag changes only inside the asynchronous callbacks, so at most one of these two
                // requests is sent per tap.
                if (flag == 1) {//已关注
                    if (!TextUtils.isEmpty(userID)) {
                        cancelAttention(userID);//取消关注
                    }
                }
                if (flag == 0) {
                    if (!TextUtils.isEmpty(userID)) {
                        addAttention(userID);//关注
                    }
                }

                break;
            default:
                break;
        }
    }

    private String userID;

    //初始化头部信息
    private void initCover(){
        // Each extra is optional; a missing or empty value leaves the layout's default image or
        // text.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("cover"))) {//背景
            getImage(mCover, getIntent().getStringExtra("cover"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("image"))) {//头像
            getImage(mHeadPortrait, getIntent().getStringExtra("image"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("nickName"))) {//昵称
            mNickName.setText(getIntent().getStringExtra("nickName"));
        }
    }

    //获取图片设置
    private void getImage(ImageView image,String path){
        DownLoadUtils loadUtils = new DownLoadUtils(image);
        String[] param = new String[1];
        // One URL, the preview base plus the relative path, is handed to DownLoadUtils, which
        // loads it into the given view.
        param[0] = AppConfig.getPreview() + path;//图片加载路径
        loadUtils.execute(param);
    }

    private void initView(){

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        sharedPreferences = new SharedPreferencesUtil(this);
        curUserId = sharedPreferences.getString("user_id");//当前用户ID

        // The profile owner's id; page loads and follow requests target this user.
        userID = getIntent().getStringExtra("userId");

        //设置适配器
        adapter = new PersonalDetailsAdapter(PersonalDetailsActivity.this,mPd,R.layout.personal_details_item){
            // Each row's image gets a tap listener: "video" rows open the player with the download
            // URL, "image" rows open the pager with a single preview URL at index 0, and other
            // types do nothing.
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                ImageView image = (ImageView)view.findViewById(R.id.iv_Image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The row is looked up in mPd when the tap happens, using the position
                        // captured when the row view was built.
                        if(mPd.get(position).getCircleType().equals("video")){
                            String VideoUrl = AppConfig.getDownLoadUrl()+mPd.get(position).getPath();
                            Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                            intent.putExtra("src",VideoUrl);
                            mContext.startActivity(intent);
                        }else if(mPd.get(position).getCircleType().equals("image")){
                            String imgUrl = AppConfig.getPreview()+mPd.get(position).getPath();
                            Intent intent = new Intent(PersonalDetailsActivity.this, ImagePagerActivity.class);
                            intent.putExtra("image_urls", new String[]{imgUrl});
                            intent.putExtra("image_index", 0);
                            mContext.startActivity(intent);
                        }
                    }
                });
                return view;
            }
        };

        listView.setAdapter(adapter);//添加视图
        listView.setFocusable(false);

        //设置上拉加载和下拉刷新
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting to 0 makes loadData request page 1, which also clears the list so the
                // refresh replaces rows instead of appending.
                curPage = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Keeps curPage, so loadData requests the page after the last one loaded.
                loadData();
            }
        });

        refresh();//刷新视图
    }

    //重新设置列表高度
    private void resetListViewHeight() {
        // Builds every row with no recycled view and measures it with spec 0 (unspecified), then
        // adds dividers between rows. Example: 3 rows of 200 px and a 1 px divider give 600 + 2 =
        // 602. It is called only after a page with rows, so the count is at least 1.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            //计算子项View的宽高
            listItem.measure(0, 0);
            //统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    //刷新视图
    private void refresh() {
        // Pull-up stays off until the first page tells the handler how many pages exist.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // 延时500毫秒后调用setRefreshing，显示正在刷新的动画效果
        Handler handler = new Handler();
        // This local Handler shadows the field and only delays the call; setRefreshing starts the
        // refresh through the listener set in initView.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    //获取详情数据
    private void loadData() {

        // Incrementing first makes the first call ask for page 1, and page 1 empties the list
        // before new rows arrive.
        curPage++;
        if (curPage == 1) {
            mPd.clear();
            adapter.notifyDataSetChanged();
        }

        Map<String,Object> map = new HashMap<String,Object>();
        map.put("userId", userID);//参数前面是传过去的名字，后面是传值的变量
        map.put("curUserId",curUserId);//当前用户ID
        map.put("page",curPage);//页码
        XUtil.Post(AppConfig.FindCirclePageByUserId(),map,new MyCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG,"result ---->"+result);
                // An empty body is shown as a failed load.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<PersonalDetails>() {}.getType();//想要解析的类型
                    PersonalDetails mgs = gson.fromJson(result, type);//解析成的json的对象
                    // A result other than 1 is treated as a failed load.
                    if (mgs.getResult()==1) {
                        // pageCount and flag are taken from every successful reply, even one with
                        // no rows; curPage is not rolled back on an empty or failed page.
                        pageCount = mgs.getData().getPageCount();//设置页码
                        flag = mgs.getAttention();//设置标识
                        // Rows are appended in server order; a null or empty result list produces
                        // the "no posts yet" message.
                        if (mgs.getData().getResults() != null && mgs.getData().getResults().size() > 0) {
                            for (PersonalDetails.Data.Results rs : mgs.getData().getResults()) {
                                mPd.add(rs);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        }else{
                            handler.sendEmptyMessage(LOAD_DATA_EMPTY);
                        }
                    }else{
                        handler.sendEmptyMessage(LOAD_DATA_NO);
                    }
                }else{
                    handler.sendEmptyMessage(LOAD_DATA_NO);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                 Log.i(TAG, "onError ---->" + ex);
                 handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }

    //取消关注
    private void cancelAttention(String attUserId){
        // Sends the profile owner as attUserId and the logged-in user as userId; the server's
        // message is shown whether or not the unfollow succeeded.
        Map<String,Object> map = new HashMap<String,Object>();
        Log.i("abc","attUserId---"+attUserId);
        map.put("attUserId",attUserId);
        map.put("userId",curUserId);
        XUtil.Post(AppConfig.getCancelAttention(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG,"result---"+result);
                try {
                    JSONObject ret = new JSONObject(result);
                    if(ret.getInt("result")==1){

                        mAttention.setText("关注");//关注
                        flag = 0;

                        // Tells the activity that started this screen for a result that the follow
                        // state changed.
                        PersonalDetailsActivity.this.setResult(RESULT_OK);
                        progressDialog.dismiss();
                        Toast.makeText(PersonalDetailsActivity.this,ret.getString("message"), Toast.LENGTH_SHORT).show();
                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(PersonalDetailsActivity.this,ret.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                progressDialog.dismiss();
                Log.i(TAG,"获取失败---"+ex);
            }
        });
    }

    //关注
    private void addAttention(String attUserId){
        // Mirrors cancelAttention against the follow endpoint; on result 1 the label becomes "已关注"
        // and flag becomes 1.
        Map<String,Object> map = new HashMap<String,Object>();
        Log.i(TAG,"attUserId:"+attUserId);
        map.put("attUserId",attUserId);
        map.put("userId",curUserId);
        XUtil.Post(AppConfig.getAttention(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG,"result---"+result);
                try {
                    JSONObject ret = new JSONObject(result);
                    if(ret.getInt("result")==1){
                        mAttention.setText("已关注");
                        flag = 1;//更改标识

                        PersonalDetailsActivity.this.setResult(RESULT_OK);
                        progressDialog.dismiss();
                        Toast.makeText(PersonalDetailsActivity.this,ret.getString("message"), Toast.LENGTH_SHORT).show();
                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(PersonalDetailsActivity.this,ret.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // On a network failure only the dialog is closed; the label and flag keep their
            // previous values.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                progressDialog.dismiss();
                Log.i(TAG,"获取失败---"+ex);
            }
        });
    }
}
