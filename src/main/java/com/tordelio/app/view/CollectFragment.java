/*
 * Shows a paged, searchable list of saved entries fetched through CollectDao. Each row is drawn
 * according to its typeId, and tapping it opens a detail or job-selection screen. Every load goes
 * through MyTask, which copies the fragment's keyword and pageNo when it is created, fetches JSON
 * off the UI thread, and parses it with the shared ObjectMapper. A fresh load replaces the
 * adapter's rows and a load-more appends to them. The fields keyword, pageNo and totalSize are
 * shared state: search, cancel and the initial load reset pageNo to the first page, onLoadMore
 * advances it, and a failed load-more steps it back. The search bar toggles against a query icon
 * that lives in the host activity's layout, so that activity must be attached and hold the view
 * before onCreateView runs.
 */
package com.tordelio.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.BaseDao;
import com.tordelio.app.biz.CollectDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.Collect;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.ui.DetailWebviewFullActivity;
import com.tordelio.app.ui.JobSelectActivity;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.ui.SnsPersonActivity;
import com.tordelio.app.utils.CommonUtil;
import com.tordelio.app.utils.ImageUtil;
import com.tordelio.app.utils.IntentUtil;
import com.tordelio.app.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;

/**
 * Implements the XListView callbacks for pull-to-load paging and View.OnClickListener for the
 * search button and cancel icon; both routes end by starting a MyTask.
 */
public class CollectFragment extends Fragment implements XListView.IXListViewListener,
        View.OnClickListener {
    /**
     * Groups one row's child views for a single getView call; it is never attached to the row, so
     * every call looks the views up again.
     */
    static class ViewHolder {
        public ImageView headerPic;
        public TextView name, line1, line2, line3;
        public ImageView srcLogo;
        public Button btnConnect;
    }

    /**
     * Click handler for a row's connect button, bound to the adapter position when the row was
     * built; it indexes the adapter directly, unlike the list's item click, which subtracts one.
     */
    class lvButtonListener implements View.OnClickListener {
        private int position;

        lvButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            Collect item = (Collect) mAdapter.getItem(position);

            // Types 2 to 4 open JobSelectActivity with the same typeId and collectId keys; only
            // the username value differs per type. Type 1 and unknown types do nothing.
            switch (item.getTypeId().intValue()) {
            case 1:
                break;
            case 2:
                // The name joins first and last name with a space; a null part appears as the text
                // "null" through string concatenation.
                IntentUtil.start_activity(
                        mActivity,
                        JobSelectActivity.class,
                        new BasicNameValuePair("typeId", "" + item.getTypeId()),
                        new BasicNameValuePair("collectId", ""
                                + item.getCollectId()),
                        new BasicNameValuePair("username", item
                                .getLinkedin_firstname()
                                + " " + item.getLinkedin_lastName()));
                break;
            case 3:
                IntentUtil.start_activity(
                        mActivity,
                        JobSelectActivity.class,
                        new BasicNameValuePair("typeId", "" + item.getTypeId()),
                        new BasicNameValuePair("collectId", ""
                                + item.getCollectId()),
                        new BasicNameValuePair("username", item.getTx_nick()));
                break;
            case 4:
                IntentUtil.start_activity(
                        mActivity,
                        JobSelectActivity.class,
                        new BasicNameValuePair("typeId", "" + item.getTypeId()),
                        new BasicNameValuePair("collectId", ""
                                + item.getCollectId()),
                        new BasicNameValuePair("username", item
                                .getSina_screen_name()));
                break;
            default:
                break;
            }
        }
    }

    protected XListView listview;
    private MyAdapter mAdapter;
    /**
     * pageNo is the last page requested and totalSize is the total from the latest parsed
     * response, 0 until one arrives; MyTask and onLoadMore both read them.
     */
    private Integer pageSize, pageNo, totalSize;
    private EditText et_search_keyword;
    /**
     * Search term handed to each new MyTask; cancel sets it back to empty.
     */
    private String keyword = "";
    private Button btn_search;
    private ImageView iv_search_cancel;
    private LinearLayout loadLayout, loadFaillayout, layout_search_bar;
    private ImageView imgQuery;

    LayoutInflater mInflater;
    /**
     * One mapper serves every response, so the date format set in onPostExecute stays on it for
     * later tasks.
     */
    ObjectMapper mMapper = new ObjectMapper();

    /**
     * Used for context, system services, toasts and starting activities; onAttach sets it even
     * when the constructor was given null.
     */
    private Activity mActivity;

    /**
     * Leaves mActivity null until onAttach supplies the attached activity.
     */
    public CollectFragment() {
        this(null);
    }

    /**
     * Starts paging from the configured default page and size with no known total.
     */
    public CollectFragment(MainActivity activity) {
        mActivity = activity;
        pageSize = Constants.DEFAULT_PAGE_SIZE;
        pageNo = Constants.DEFAULT_PAGE_NO;
        totalSize = 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Overwrites any activity passed to the constructor, so the attached activity is the one
        // used from here on.
        mActivity = activity;
    }

    /**
     * Wires the list, its item clicks, the search controls and the activity's query icon, then
     * starts the first load. mInflater is kept because MyAdapter.getView inflates rows with it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.collect, null);
        mInflater = inflater;

        listview = (XListView) view.findViewById(R.id.list_view);
        // Only the bottom pull (load more) is enabled; onRefresh merely closes the header state.
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(false);
        listview.setXListViewListener(this);
        mAdapter = new MyAdapter();
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // One is subtracted to turn the list position into an adapter index, so list
                // position 1 reads adapter row 0.
                Collect item = (Collect) mAdapter.getItem(position - 1);

                // Type 2 opens the profile URL in DetailWebviewFullActivity with all its profile
                // fields. Types 3 and 4 open SnsPersonActivity with the same set of keys, filled
                // from the tx_ or sina_ fields. Type 1 and unknown types do nothing.
                switch (item.getTypeId().intValue()) {
                case 2:
                	IntentUtil.start_activity(
                            mActivity,
                            DetailWebviewFullActivity.class,
                            new BasicNameValuePair("from", "snsCollect"),
                            new BasicNameValuePair("collectId", ""
                                    + item.getCollectId()),
                            new BasicNameValuePair("title", "LinkedIn Profile"),
                            new BasicNameValuePair("webUrl", item
                                    .getLinkedin_publicProfileUrl()),
                            new BasicNameValuePair("linkedin_id", item
                                    .getLinkedin_id()),
                            new BasicNameValuePair("linkedin_firstname", item
                                    .getLinkedin_firstname()),
                            new BasicNameValuePair("linkedin_lastname", item
                                    .getLinkedin_lastName()),
                            new BasicNameValuePair("linkedin_headline", item
                                    .getLinkedin_headline()),
                            new BasicNameValuePair("linkedin_industry", item
                                    .getLinkedin_industry()),
                            new BasicNameValuePair("linkedin_pictureUrl", item
                                    .getLinkedin_pictureUrl()),
                            new BasicNameValuePair("linkedin_publicProfileUrl",
                                    item.getLinkedin_publicProfileUrl()),
                            new BasicNameValuePair("linkedin_distance", item
                                    .getLinkedin_distance()));
                    break;
                case 3:
                    // Without a head picture the URL stays empty and no picture is shown.
                    String headPicUrl = item.getTx_head() == null ? "" : item.getTx_head() + "/100";
                    // Type 3 has no post-count field here, so weibo_num is a fixed text, and
                    // description carries the tag.
                    IntentUtil.start_activity(
                                        mActivity,
                                        SnsPersonActivity.class,
                                        new BasicNameValuePair("title", "腾讯博主详细"),
                                        new BasicNameValuePair("from",
                                                "snsCollect"),
                                        new BasicNameValuePair("collectId", ""
                                                + item.getCollectId()),
                                        new BasicNameValuePair("username", item
                                                .getTx_nick()),
                                        new BasicNameValuePair("headerPic",
                                        headPicUrl),
                                        new BasicNameValuePair("weibo_num",
                                                "未知"),
                                        new BasicNameValuePair("fans_num", item
                                                .getTx_fansnum()),
                                        new BasicNameValuePair("focus_num",
                                                item.getTx_idolnum()),
                                        new BasicNameValuePair("location", item
                                                .getTx_location()),
                                        new BasicNameValuePair("description",
                                                item.getTx_tag()));
                    break;
                case 4:
                    IntentUtil.start_activity(
                                        mActivity,
                                        SnsPersonActivity.class,
                                        new BasicNameValuePair("title", "新浪博主详细"),
                                        new BasicNameValuePair("from",
                                                "snsCollect"),
                                        new BasicNameValuePair("collectId", ""
                                                + item.getCollectId()),
                                        new BasicNameValuePair("username",
                                                item.getSina_screen_name()),
                                        new BasicNameValuePair("headerPic",
                                                item.getSina_profile_image_url()),
                                        new BasicNameValuePair("weibo_num",
                                                item.getSina_statuses_count()),
                                        new BasicNameValuePair("fans_num",
                                                item.getSina_followers_count()),
                                        new BasicNameValuePair("focus_num",
                                                item.getSina_friends_count()),
                                        new BasicNameValuePair("location",
                                                item.getSina_location()),
                                        new BasicNameValuePair("description",
                                                item.getSina_description()));
                    break;
                default:
                    break;
                }

            }
        });
        // For fresh loads MyTask shows exactly one of the loading view, the failure view and the
        // list at a time.
        loadLayout = (LinearLayout) view.findViewById(R.id.view_loading);
        loadFaillayout = (LinearLayout) view.findViewById(R.id.view_load_fail);
        et_search_keyword = (EditText) view
                .findViewById(R.id.et_search_keyword);
        et_search_keyword.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key press searches, not its release.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Hides the keyboard using the window token of whatever currently holds focus
                    // in the activity.
                    InputMethodManager imm = (InputMethodManager) mActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
                            .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    String key = et_search_keyword.getText().toString();
                    // A non-empty term replaces keyword and restarts from the first page. pageNo
                    // is reset before MyTask is constructed because the task copies both fields at
                    // construction.
                    if (key != null && !key.equals("")) {
                        keyword = key;
                        pageNo = Constants.DEFAULT_PAGE_NO;
                        new MyTask(false).execute();
                    } else {
                        Toast.makeText(mActivity, "请输入查询关键词！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // Enter itself.
                return false;
            }

        });
        btn_search = (Button) view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        iv_search_cancel = (ImageView) view.findViewById(R.id.iv_search_cancel);
        iv_search_cancel.setOnClickListener(this);
        layout_search_bar = (LinearLayout) view
                .findViewById(R.id.layout_search_bar);
        // Looked up in the activity's layout, not the fragment's view. Tapping it shows the search
        // bar in its place, and the cancel icon in onClick swaps them back.
        imgQuery = (ImageView) mActivity.findViewById(R.id.imageview_above_query);
        imgQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                layout_search_bar.setVisibility(View.VISIBLE);
                imgQuery.setVisibility(View.GONE);
            }
        });
        // Initial load with an empty keyword and the default page.
        new MyTask(false).execute();
        return view;
    }

    /**
     * Ends the list's header and footer progress states and sets the refresh-time label. It runs
     * when a load leaves more pages, after a failed load-more, and from onRefresh.
     */
    protected void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is disabled in onCreateView, so no data is reloaded here.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Increment pageNo only while pages remain. MyTask takes the field when it is created, so
        // the new value must be stored before that.
        if (pageNo.intValue() < CommonUtil.getMaxPage(totalSize, pageSize)) {
            pageNo += 1;
            new MyTask(true).execute();
        } else {
            // No page remains, so the footer switches to its no-more-data state and no task runs.
            listview.nodataLoadMore();
        }
    }

    // ------------------------------------------------------------------------
    // 点击事件
    public void onClick(View v) {
        // Every click that reloads resets to the first page, including cancel. Cancel falls
        // through to reload the whole list with an empty keyword.
        // The keyboard is hidden only when the window's soft input mode is unspecified and
        // something holds focus.
        if (mActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                && mActivity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Boxed here; == against the int resource ids unboxes it, so the values are compared, not
        // references.
        Integer i = v.getId();
        if (i == R.id.iv_search_cancel) {
            keyword = "";
            et_search_keyword.setText("");
            layout_search_bar.setVisibility(View.GONE);
            imgQuery.setVisibility(View.VISIBLE);
        } else if (i == R.id.btn_search) {
            String key = et_search_keyword.getText().toString();
            if (key == null || key.equals("")) {
                Toast.makeText(mActivity, "请输入查询关键词！", Toast.LENGTH_SHORT).show();
                return;
            }
            keyword = key;
        }
        // Reset before the task is created so the page it copies is the first one.
        pageNo = Constants.DEFAULT_PAGE_NO;
        new MyTask(false).execute();
    }

    // ------------------------------------------------------------------------
    // 异步任务
    public class MyTask extends AsyncTask<BaseDao, String, Map<String, Object>> {

        /**
         * Loads one page. mMoreQueryFlag separates a fresh load from a load-more. A fresh load
         * switches the screen between the loading, failed and list views and replaces the rows. A
         * load-more leaves the list shown and appends.
         */
        private boolean mMoreQueryFlag = false;
        // 创建任务时的查询条件
        private String mKeyword = keyword;
        /**
         * Field initializers run when the task is constructed, so later changes to the fragment's
         * pageNo or keyword do not alter this request.
         */
        private Integer mPageNo = pageNo;

        public MyTask(boolean moreQueryFlag) {
            mMoreQueryFlag = moreQueryFlag;
        }

        // 设置一些初始化的东西
        protected void onPreExecute() {
            // Load-more keeps the current list on screen; only a fresh load hides it behind the
            // loading view.
            if (!mMoreQueryFlag) {
                loadLayout.setVisibility(View.VISIBLE);
                loadFaillayout.setVisibility(View.GONE);
                listview.setVisibility(View.GONE);
            }
            super.onPreExecute();
        }

        // 具体的业务方法
        protected Map<String, Object> doInBackground(BaseDao... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            // A DAO is built per task on the background thread; a null response leaves the map
            // empty.
            CollectDao dao = new CollectDao(mActivity);
            // keyword and pageNo are the fragment's values when the task was created.
            String jsonResponse = dao.getCollectList(mKeyword, mPageNo, null);
            // 请求失败时map为空
            if (jsonResponse != null)
                map.put("jsonResponse", jsonResponse);
            // The map holds at most the raw JSON string; parsing happens on the UI thread in
            // onPostExecute.
            return map;

        }

        // 解析结果并刷新列表
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // An empty map is the single failure signal, whether the request failed or, through
            // the catch below, parsing did.
            if (!result.isEmpty()) {
                if (!mMoreQueryFlag) {
                    loadLayout.setVisibility(View.GONE);
                    loadFaillayout.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
                // A parse failure keeps the adapter's previous rows and is handled as a failed
                // load.
                try {
                    String response = (String) result.get("jsonResponse");

                    List<Collect> list = new ArrayList<Collect>();
                    // The envelope is read first. Its data field is itself JSON array text, which
                    // is split element by element, and each element is read into a Collect.
                    ResponseObject responseObject = mMapper
                            .readValue(response,
                                    new TypeReference<ResponseObject>() {
                                    });

                    String data = responseObject.getData();

                    JSONArray responseArray = new JSONArray(data);

                    // The pattern yyyy-MM-dd'T'HH:mm:ss is set on the shared mapper's
                    // deserialization config before the per-item reads, so date fields in items
                    // use it.
                    DateFormat sdfNew = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss");
                    DeserializationConfig deserial = mMapper
                            .getDeserializationConfig();
                    deserial.setDateFormat(sdfNew);
                    mMapper.configure(
                            SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS,
                            false);

                    for (int i = 0; i < responseArray.length(); i++) {
                        Collect collect = mMapper.readValue(
                                responseArray.getString(i), Collect.class);
                        list.add(collect);
                    }
                    // The server's total count, read by onLoadMore and by the end-of-data check
                    // below.
                    totalSize = responseObject.getTotalSize();

                    // A fresh load replaces the rows; a load-more appends to them.
                    if (!mMoreQueryFlag)
                        mAdapter.clear();
                    mAdapter.appendToList(list);

                    // Compares against the fragment's current pageNo, not mPageNo, and the default
                    // page size. If the page size were 10, a total of 25 at page 2 gives 25 <= 20,
                    // which is false, so more can load. At page 3, 25 <= 30 stops paging. A total
                    // of 0 stops it at once.
                    if (totalSize == 0
                        || totalSize <= (pageNo * Constants.DEFAULT_PAGE_SIZE)) {
                        listview.nodataLoadMore();
                    } else {
                        onLoad();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // 解析失败按加载失败处理
                    onPostExecute(new HashMap<String, Object>());
                }
            } else {
                // A failed fresh load shows the failure view with the list hidden; a failed
                // load-more keeps the list shown.
                if (!mMoreQueryFlag) {
                    loadLayout.setVisibility(View.GONE);
                    loadFaillayout.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                } else {
                    // 加载更多失败，页码退回，可以再次加载
                    pageNo -= 1;
                    // Closes the footer's loading state so the user can pull to load again.
                    onLoad();
                }
            }
        }

    }

    /**
     * Backs the list with an in-memory list of Collect items that grows through appendToList and
     * empties through clear; positions are plain indexes into it.
     */
    class MyAdapter extends BaseAdapter {

        List<Collect> mList = new ArrayList<Collect>();

        public MyAdapter() {

        }

        /**
         * A null list is ignored without a redraw; otherwise the items are appended in order and
         * the list view is told to redraw.
         */
        public void appendToList(List<Collect> lists) {
            if (lists != null) {
                mList.addAll(lists);
                notifyDataSetChanged();
            }
        }

        /**
         * Does not notify the view; in onPostExecute appendToList follows at once and triggers the
         * redraw.
         */
        public void clear() {
            mList.clear();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row from mInflater and does not reuse convertView, so the
            // holder only groups this row's views.
            Collect item = mList.get(position);
            ViewHolder holder = new ViewHolder();

            convertView = mInflater
                    .inflate(R.layout.collect_item_layout, null);

            holder.headerPic = (ImageView) convertView
                    .findViewById(R.id.iv_collectItem_header);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tx_collectItem_name);
            holder.line1 = (TextView) convertView
                    .findViewById(R.id.tv_collectItem_line1);
            holder.line2 = (TextView) convertView
                    .findViewById(R.id.tv_collectItem_line2);
            holder.line3 = (TextView) convertView
                    .findViewById(R.id.tv_collectItem_line3);
            holder.srcLogo = (ImageView) convertView
                    .findViewById(R.id.iv_collectItem_srclogo);
            holder.btnConnect = (Button) convertView
                    .findViewById(R.id.btn_collectItem_connectjob);
            // A new listener bound to this position is set on every call.
            holder.btnConnect.setOnClickListener(new lvButtonListener(position));

            // Values start empty, so unknown types render blank text with the default logo.
            String name = "", line1 = "", line2 = "", line3 = "";
            Integer srcImgId = R.drawable.logo_xdhire;
            String headPicUrl = "";
            // Type 1 uses user name, remark and email; types 2 to 4 use their prefixed fields and
            // their own source logo. For type 3, fans 120 and idols 30 give line1 "听众: 120,收听:30".
            switch (item.getTypeId().intValue()) {
            case 1:
                name = item.getUserName();
                line1 = item.getRemark();
                line2 = item.getEmail();
                srcImgId = R.drawable.logo_xdhire;
                break;
            case 2:
                headPicUrl =  item.getLinkedin_pictureUrl();
                name = item.getLinkedin_firstname() + " "
                        + item.getLinkedin_lastName();
                line1 = item.getLinkedin_headline();
                line2 = item.getLinkedin_industry();
                line3 = item.getLinkedin_distance();
                srcImgId = R.drawable.logo_linkedin_src;
                break;
            case 3:
                // As in the click handler, a type 3 item without a head picture shows none.
                headPicUrl = item.getTx_head() == null ? "" : item.getTx_head() + "/100";
                name = item.getTx_nick();
                line1 = "听众: " + item.getTx_fansnum() + ",收听:"
                        + item.getTx_idolnum();
                line2 = "标签: " + item.getTx_tag();
                line3 = "地区: " + item.getTx_location();
                srcImgId = R.drawable.logo_tencent;
                break;
            case 4:
                headPicUrl = item.getSina_profile_image_url();
                name = item.getSina_screen_name();
                line1 = item.getSina_description();
                line2 = "地区: " + item.getSina_location();
                // Type 4 has no third line; a single space is shown instead.
                line3 = " ";

                srcImgId = R.drawable.logo_sina;
                break;
            default:
                break;
            }

            // The picture is made visible only when a URL exists; otherwise the view keeps the
            // visibility set in the layout.
            if (headPicUrl != null && !headPicUrl.equals("")) {
                holder.headerPic.setVisibility(View.VISIBLE);
                // imageCallback later sets the loaded bitmap on whatever view in the list carries
                // the image path as its tag.
                ImageUtil.setThumbnailView(headPicUrl, holder.headerPic,
                        mActivity, imageCallback,false);
            }
            holder.name.setText(name);
            holder.line1.setText(line1);
            holder.line2.setText(line2);
            holder.line3.setText(line3);
            holder.srcLogo.setImageResource(srcImgId);

            return convertView;
        }
    }

    /**
     * Receives bitmaps loaded by ImageUtil and places each on the list view tagged with its path.
     */
    ImageUtil.ImageCallback imageCallback = new ImageUtil.ImageCallback() {

        @Override
        public void loadImage(Bitmap bit, String imagePath) {
            try {
                // findViewWithTag returns null when no view now in the list carries that path; the
                // resulting NullPointerException is caught and logged.
                ImageView img = (ImageView) listview
                        .findViewWithTag(imagePath);
                img.setImageBitmap(bit);
            } catch (NullPointerException e) {
                Log.e("error", "ImageView = null");
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics: onPageStart here and onPageEnd in onPause use the same name, so each
        // visible period is counted for this fragment.
        MobclickAgent.onPageStart("CollectFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must use the same page name as onPageStart in onResume so the two calls pair up.
        MobclickAgent.onPageEnd("CollectFragment");
    }
}
