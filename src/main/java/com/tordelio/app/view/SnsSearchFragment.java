/*
 * Searches Sina Weibo or LinkedIn for people by keyword, using the access token stored on the
 * current user for that source. MyTask fetches the search results and the user's collected people
 * of the matching type. onPostExecute parses results into Collect items and marks those already
 * collected by pid. It then replaces the adapter's rows. currentSource decides which request,
 * parser, row layout and detail screen are used. Tapping a row opens the Sina detail activity or
 * the LinkedIn web profile, with extras that include the collected state.
 */
package com.tordelio.app.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.CollectDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.Collect;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.entity.User;
import com.tordelio.app.ui.DetailWebviewFullActivity;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.ui.SnsPersonActivity;
import com.tordelio.app.utils.ImageUtil;
import com.tordelio.app.utils.IntentUtil;
import com.tordelio.app.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 社交搜索：按关键字在新浪微博或LinkedIn上查找用户
 */
public class SnsSearchFragment extends Fragment implements View.OnClickListener {

	/**
	 * Holds the views of one row while getView fills it; a new holder is made for every row.
	 */
	static class ViewHolder {
		public ImageView headerPic;
		public TextView name, line1, line2, line3;
		public ImageView srcLogo;
		public Button btnConnect;
	}

	/**
	 * Set by the one-argument constructor and again in onAttach, so it is also filled when the
	 * framework creates the fragment with the no-argument constructor.
	 */
	private MainActivity mActivity;

	protected XListView listview;

	private MyAdapter mAdapter;

	private EditText et_snssearch_keyword;

	private Button btn_snssearch_search;

	private Button btn_snssearch_sina;

	private Button btn_snssearch_linkedin;

	private LinearLayout loadLayout;

	private LinearLayout loadFaillayout;

	/** 搜索来源：sina 或 linkedin */
	private String currentSource = "sina";

	/**
	 * The trimmed text from the last search or source change.
	 */
	private String keyword = "";

	LayoutInflater mInflater;

	ObjectMapper mMapper = new ObjectMapper();

	public SnsSearchFragment() {
	}

	public SnsSearchFragment(MainActivity mainActivity) {
		this.mActivity = mainActivity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so root layout parameters from the XML file are not
		// applied.
		View view = inflater.inflate(R.layout.sns_search, null);
		this.mInflater = inflater;

		this.listview = (XListView) view.findViewById(R.id.list_view);
		// 一次返回全部结果，不翻页也不下拉刷新
		this.listview.setPullLoadEnable(false);
		this.listview.setPullRefreshEnable(false);
		this.mAdapter = new MyAdapter();
		this.listview.setAdapter(mAdapter);
		this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第0行是列表头
				if (position < 1 || position > mAdapter.getCount()) {
					return;
				}
				Collect item = (Collect) mAdapter.getItem(position - 1);
				openPerson(item);
			}
		});

		this.loadLayout = (LinearLayout) view.findViewById(R.id.view_loading);
		this.loadFaillayout = (LinearLayout) view
				.findViewById(R.id.view_load_fail);
		// Both status panels start hidden until a search runs.
		this.loadLayout.setVisibility(View.GONE);
		this.loadFaillayout.setVisibility(View.GONE);

		this.et_snssearch_keyword = (EditText) view
				.findViewById(R.id.et_snssearch_keyword);
		this.btn_snssearch_search = (Button) view
				.findViewById(R.id.btn_snssearch_search);
		this.btn_snssearch_search.setOnClickListener(this);
		this.btn_snssearch_sina = (Button) view
				.findViewById(R.id.btn_snssearch_sina);
		this.btn_snssearch_sina.setOnClickListener(this);
		this.btn_snssearch_linkedin = (Button) view
				.findViewById(R.id.btn_snssearch_linkedin);
		this.btn_snssearch_linkedin.setOnClickListener(this);
		// 默认新浪微博
		this.btn_snssearch_sina.setEnabled(false);
		this.btn_snssearch_linkedin.setEnabled(true);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_snssearch_sina:
			changeSource("sina");
			break;
		case R.id.btn_snssearch_linkedin:
			changeSource("linkedin");
			break;
		case R.id.btn_snssearch_search:
			// Spaces alone count as empty after trim, and the search is refused.
			keyword = et_snssearch_keyword.getText().toString().trim();
			if (keyword.equals("")) {
				Toast.makeText(mActivity, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			search();
			break;
		}
	}

	/**
	 * 切换来源：清空列表，已输入关键字时按新来源重新搜索
	 */
	private void changeSource(String source) {
		// Switching sources discards old rows because each source's results have different fields.
		// A non-empty keyword in the box is searched at once, even if the search button was never
		// pressed.
		currentSource = source;
		btn_snssearch_sina.setEnabled(!"sina".equals(source));
		btn_snssearch_linkedin.setEnabled(!"linkedin".equals(source));
		// clear() does not notify the list, so notifyDataSetChanged follows to redraw it empty.
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		loadFaillayout.setVisibility(View.GONE);
		keyword = et_snssearch_keyword.getText().toString().trim();
		if (!keyword.equals("")) {
			search();
		}
	}

	/**
	 * 需要当前用户绑定了该来源的账号，否则提示绑定，不发请求
	 */
	private void search() {
		// The token comes from the user object kept in the session holder by MainActivity.
		User user = mActivity.getCurrentUser();
		String token;
		if ("sina".equals(currentSource)) {
			token = user.getSina_access_token();
			if (token == null || token.equals("")) {
				Toast.makeText(mActivity, "请先绑定新浪微博账号", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} else {
			token = user.getLinkedin_access_token();
			if (token == null || token.equals("")) {
				Toast.makeText(mActivity, "请先绑定LinkedIn账号", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		// The task captures the source, keyword and token now, so a later source switch does not
		// change how this task builds its URL or parses its result.
		new MyTask(currentSource, keyword, token).execute();
	}

	/**
	 * 新浪微博打开博主详细，LinkedIn打开个人主页
	 */
	private void openPerson(Collect item) {
		// collectedFlag is "1" and collectId holds the id as text when markCollected matched the
		// item; otherwise they are "0" and "".
		String collectedFlag = item.getCollectId() != null ? "1" : "0";
		String collectId = item.getCollectId() != null ? ""
				+ item.getCollectId() : "";
		// Type 4 is set by parseSina; any other type is treated as a LinkedIn result.
		if (item.getTypeId() == 4) {
			IntentUtil.start_activity(mActivity, SnsPersonActivity.class,
					new BasicNameValuePair("title", "新浪博主详细"),
					new BasicNameValuePair("from", "snsSearch"),
					new BasicNameValuePair("collectedFlag", collectedFlag),
					new BasicNameValuePair("collectId", collectId),
					new BasicNameValuePair("id", item.getSina_id()),
					new BasicNameValuePair("username", item
							.getSina_screen_name()),
					new BasicNameValuePair("headerPic", item
							.getSina_profile_image_url()),
					new BasicNameValuePair("weibo_num", item
							.getSina_statuses_count()),
					new BasicNameValuePair("fans_num", item
							.getSina_followers_count()),
					new BasicNameValuePair("focus_num", item
							.getSina_friends_count()),
					new BasicNameValuePair("location", item.getSina_location()),
					new BasicNameValuePair("description", item
							.getSina_description()));
		} else {
			// The public profile URL is sent both as the page to load, "webUrl", and as a data
			// field.
			IntentUtil.start_activity(mActivity,
					DetailWebviewFullActivity.class,
					new BasicNameValuePair("title", "LinkedIn Profile"),
					new BasicNameValuePair("from", "snsSearch"),
					new BasicNameValuePair("collectedFlag", collectedFlag),
					new BasicNameValuePair("collectId", collectId),
					new BasicNameValuePair("webUrl", item
							.getLinkedin_publicProfileUrl()),
					new BasicNameValuePair("linkedin_id", item.getLinkedin_id()),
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
					new BasicNameValuePair("linkedin_publicProfileUrl", item
							.getLinkedin_publicProfileUrl()),
					new BasicNameValuePair("linkedin_distance", item
							.getLinkedin_distance()));
		}
	}

	// ------------------------------------------------------------------------
	// 异步任务：搜索社交网站，再查询已收藏的用户
	public class MyTask extends AsyncTask<String, String, Map<String, Object>> {

		/**
		 * Fields are fixed at construction; the execute() parameters are not used.
		 */
		private String mSource;

		private String mKeyword;

		private String mToken;

		public MyTask(String source, String keyword, String token) {
			mSource = source;
			mKeyword = keyword;
			mToken = token;
		}

		/**
		 * Runs on the UI thread before the background work: shows the loading panel and hides the
		 * list and the failure panel.
		 */
		protected void onPreExecute() {
			loadLayout.setVisibility(View.VISIBLE);
			loadFaillayout.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			super.onPreExecute();
		}

		/**
		 * Runs off the UI thread; if any step throws, the map is returned without the entries that
		 * were not reached.
		 */
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				// Keyword and token are URL-encoded; for example, "java dev" becomes "java+dev".
				String kw = URLEncoder.encode(mKeyword, "UTF-8");
				String typeId;
				String url;
				if ("sina".equals(mSource)) {
					// Type "4" for Sina and "2" for LinkedIn must match the typeId values set by
					// the parsers, because collected people are queried by that type.
					typeId = "4";
					url = Constants.SINA_API_URL + "/search/users.json?q=" + kw
							+ "&access_token=" + URLEncoder.encode(mToken, "UTF-8");
				} else {
					typeId = "2";
					url = Constants.LINKEDIN_API_URL + "/people-search?keywords="
							+ kw + "&oauth2_access_token="
							+ URLEncoder.encode(mToken, "UTF-8") + "&format=json";
				}
				String snsResponse = httpGet(url);
				CollectDao dao = new CollectDao(mActivity);
				// Fetches the user's collected people of the same type so matching results can be
				// marked in onPostExecute.
				String collectedResponse = dao.queryCollectUser(typeId);
				map.put("snsResponse", snsResponse);
				map.put("collectedResponse", collectedResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		/**
		 * Runs on the UI thread. Any exception while parsing the search response shows the failure
		 * panel instead of the list.
		 */
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			loadLayout.setVisibility(View.GONE);
			try {
				String snsResponse = (String) result.get("snsResponse");
				List<Collect> list;
				if ("sina".equals(mSource)) {
					list = parseSina(snsResponse);
				} else {
					list = parseLinkedin(snsResponse);
				}
				// markCollected handles its own errors, so a failed collected query still shows
				// the results, just without marks.
				markCollected(list, (String) result.get("collectedResponse"));

				// Rows are replaced, not appended; appendToList notifies the list after adding.
				mAdapter.clear();
				mAdapter.appendToList(list);
				listview.setVisibility(View.VISIBLE);
				loadFaillayout.setVisibility(View.GONE);
				// An empty result still shows the (empty) list, together with a toast.
				if (list.isEmpty()) {
					Toast.makeText(mActivity, "没有找到相关用户", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				listview.setVisibility(View.GONE);
				loadFaillayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Lines are joined without separators, which leaves JSON content unchanged; HTTP error
	 * statuses throw from getInputStream and reach the caller.
	 */
	private String httpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} finally {
			// The connection is released even when reading fails.
			conn.disconnect();
		}
	}

	/**
	 * {"users":[{id, screen_name, ...}], "total_number":N}
	 */
	private List<Collect> parseSina(String response) throws Exception {
		List<Collect> list = new ArrayList<Collect>();
		JsonNode root = mMapper.readTree(response);
		// path returns a missing node when "users" is absent, and iterating it yields nothing, so
		// such a response gives an empty list.
		for (JsonNode node : root.path("users")) {
			Collect collect = new Collect();
			collect.setTypeId(4L);
			collect.setSina_id(getText(node, "id"));
			collect.setSina_screen_name(getText(node, "screen_name"));
			collect.setSina_name(getText(node, "name"));
			collect.setSina_location(getText(node, "location"));
			collect.setSina_description(getText(node, "description"));
			collect.setSina_url(getText(node, "url"));
			collect.setSina_profile_image_url(getText(node, "profile_image_url"));
			collect.setSina_gender(getText(node, "gender"));
			collect.setSina_followers_count(getText(node, "followers_count"));
			collect.setSina_friends_count(getText(node, "friends_count"));
			collect.setSina_statuses_count(getText(node, "statuses_count"));
			collect.setSina_favourites_count(getText(node, "favourites_count"));
			collect.setSina_following(getText(node, "following"));
			collect.setSina_follow_me(getText(node, "follow_me"));
			collect.setSina_created_at(getText(node, "created_at"));
			// userName, url and pid are the source-neutral fields; pid is the key that
			// markCollected uses to match collected people.
			collect.setUserName(collect.getSina_screen_name());
			collect.setUrl(collect.getSina_url());
			collect.setPid(collect.getSina_id());
			list.add(collect);
		}
		return list;
	}

	/**
	 * {"people":{"_total":N,"values":[{id, firstName, lastName, ...}]}}
	 */
	private List<Collect> parseLinkedin(String response) throws Exception {
		List<Collect> list = new ArrayList<Collect>();
		JsonNode root = mMapper.readTree(response);
		// Both levels use path, so a missing "people" or "values" gives an empty list instead of
		// an exception.
		for (JsonNode node : root.path("people").path("values")) {
			Collect collect = new Collect();
			collect.setTypeId(2L);
			collect.setLinkedin_id(getText(node, "id"));
			collect.setLinkedin_firstname(getText(node, "firstName"));
			collect.setLinkedin_lastName(getText(node, "lastName"));
			collect.setLinkedin_headline(getText(node, "headline"));
			collect.setLinkedin_industry(getText(node, "industry"));
			collect.setLinkedin_publicProfileUrl(getText(node,
					"publicProfileUrl"));
			collect.setLinkedin_pictureUrl(getText(node, "pictureUrl"));
			collect.setLinkedin_distance(getText(node, "distance"));
			// A missing first or last name is concatenated as the text "null".
			collect.setUserName(collect.getLinkedin_firstname() + " "
					+ collect.getLinkedin_lastName());
			collect.setUrl(collect.getLinkedin_publicProfileUrl());
			collect.setPid(collect.getLinkedin_id());
			list.add(collect);
		}
		return list;
	}

	/**
	 * 已收藏的用户：data 为 [{collectId, pid}]，按 pid 对应到搜索结果
	 */
	private void markCollected(List<Collect> list, String collectedResponse) {
		try {
			ResponseObject responseObject = mMapper.readValue(
					collectedResponse, new TypeReference<ResponseObject>() {
					});
			// Any return code other than "0" leaves every item unmarked.
			if (!responseObject.getRetCode().equals("0")) {
				return;
			}
			Map<String, String> collected = new HashMap<String, String>();
			// data is itself JSON text, so it is parsed a second time as an array of {collectId,
			// pid}.
			for (JsonNode node : mMapper.readTree(responseObject.getData())) {
				// If the same pid appears twice, the later collectId wins.
				collected.put(getText(node, "pid"), getText(node, "collectId"));
			}
			for (Collect collect : list) {
				// Example: collected [{"collectId":7,"pid":"123"}] and a result with pid "123"
				// gives collectId 7, which the row shows as collected.
				String collectId = collected.get(collect.getPid());
				if (collect.getPid() != null && collectId != null) {
					// A collectId that is not a whole number throws here and ends the marking
					// early, inside the outer catch.
					collect.setCollectId(Long.valueOf(collectId));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for an absent field or JSON null; other values become text, so the number 123
	 * gives "123" and true gives "true".
	 */
	private String getText(JsonNode node, String name) {
		JsonNode value = node.get(name);
		if (value == null || value.isNull()) {
			return null;
		}
		return value.asText();
	}

	class MyAdapter extends BaseAdapter {

		List<Collect> mList = new ArrayList<Collect>();

		/**
		 * A null list is ignored; otherwise the list redraws right away.
		 */
		public void appendToList(List<Collect> lists) {
			if (lists != null) {
				mList.addAll(lists);
				notifyDataSetChanged();
			}
		}

		/**
		 * Does not notify; callers must redraw or append afterward.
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
			// Returns the position itself; there are no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Collect item = (Collect) mList.get(position);
			ViewHolder holder = new ViewHolder();

			// A fresh row is inflated on every call, ignoring convertView, so no state carries
			// over from a recycled row.
			convertView = mInflater.inflate(R.layout.collect_item_layout, null);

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
			// 关联职位只用于收藏列表
			holder.btnConnect.setVisibility(View.GONE);

			String name = "", line1 = "", line2 = "", line3 = "";
			Integer srcImgId;
			String headPicUrl = "";
			if (item.getTypeId() == 4) {
				headPicUrl = item.getSina_profile_image_url();
				name = item.getSina_screen_name();
				line1 = item.getSina_description();
				line2 = "地区: " + item.getSina_location();
				// A single space keeps the third line non-empty for Sina rows.
				line3 = " ";
				srcImgId = R.drawable.logo_sina;
			} else {
				headPicUrl = item.getLinkedin_pictureUrl();
				name = item.getLinkedin_firstname() + " "
						+ item.getLinkedin_lastName();
				line1 = item.getLinkedin_headline();
				line2 = item.getLinkedin_industry();
				line3 = item.getLinkedin_distance();
				srcImgId = R.drawable.logo_linkedin_src;
			}
			// 已收藏的用户
			if (item.getCollectId() != null) {
				// Overrides the source-specific third line for any item matched in markCollected.
				line3 = "已收藏";
			}

			if (headPicUrl != null && !headPicUrl.equals("")) {
				holder.headerPic.setVisibility(View.VISIBLE);
				// Caching is off, so every bind fetches the image again; the ImageView is tagged
				// with the URL, and imageCallback uses that tag to find it.
				ImageUtil.setThumbnailView(headPicUrl, holder.headerPic,
						mActivity, imageCallback, false);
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
	 * Called on the main thread by ImageUtil. findViewWithTag returns null when no row currently
	 * shows that URL, and the resulting NullPointerException is caught and logged.
	 */
	ImageUtil.ImageCallback imageCallback = new ImageUtil.ImageCallback() {

		@Override
		public void loadImage(Bitmap bit, String imagePath) {
			try {
				ImageView img = (ImageView) listview.findViewWithTag(imagePath);
				img.setImageBitmap(bit);
			} catch (NullPointerException e) {
				Log.e("error", "ImageView = null");
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end use the same name so the analytics library pairs them into one visit.
		MobclickAgent.onPageStart("SnsSearchFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SnsSearchFragment");
	}
}
