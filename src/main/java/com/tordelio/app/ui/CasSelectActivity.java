/*
 * Two-level cascading picker: the launching intent's dataType picks a JSON asset, which Jackson
 * parses into top-level entries for the first spinner. Choosing a real entry there refills the
 * second spinner with that entry's sub items. Choosing a real sub item records both levels and at
 * once returns them to the caller with RESULT_OK. Each list starts with a placeholder whose id is
 * the empty string, and both listeners ignore it, so the spinners' automatic first selection never
 * ends the screen. The two lists are shared by reference with their adapters and the listeners.
 */
package com.tordelio.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordelio.app.R;
import com.tordelio.app.entity.LocationObject;
import com.tordelio.app.entity.SelectItem;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.AssetsFileUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class CasSelectActivity extends BaseActivity implements View.OnClickListener {

	private String mTitle;

	private int screen_width;

	private Spinner spinner_casselect_item;

	private Spinner spinner_casselect_subitem;

	private TextView tv_casselect_item;

	private TextView tv_casselect_subitem;

	private TextView detailTitle;

	private ImageView imgGoHome;

	/**
	 * Used only once, to read the asset JSON into a LocationObject.
	 */
	ObjectMapper mMapper = new ObjectMapper();

	private SelectItemAdapter itemAdapter;

	private SelectItemAdapter subitemAdapter;

	/**
	 * After a successful parse, index 0 is the placeholder and indexes 1 onward are the parsed
	 * entries; spinner positions index straight into this list.
	 */
	private List<SelectItem> dataList;

	/**
	 * The same list object is handed to every sub adapter, so clearing and refilling it changes
	 * what the second spinner shows.
	 */
	private List<SelectItem> subdataList;

	/**
	 * Selections default to empty strings, so returnResult never puts null values into the result.
	 */
	private String itemId = "";

	private String itemName = "";

	private String subItemId = "";

	private String subItemName = "";

	private String dataType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cascade_select);
		// Title and dataType come from the caller; dataType decides which asset is loaded below.
		Intent i = getIntent();
		mTitle = i.getStringExtra("title");
		dataType = i.getStringExtra("dataType");
		initData();
		initControl();
	}

	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
	}

	private void initControl() {

		detailTitle = (TextView) findViewById(R.id.details_textview_title);
		detailTitle.setText(mTitle);

		imgGoHome = (ImageView) findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CasSelectActivity.this.finish();
			}
		});

		tv_casselect_item = (TextView) findViewById(R.id.tv_casselect_item);
		tv_casselect_subitem = (TextView) findViewById(R.id.tv_casselect_subitem);
		spinner_casselect_item = (Spinner) findViewById(R.id.spinner_casselect_item);

		dataList = new ArrayList<SelectItem>();
		String dataFileName = null;

		// "location" keeps the layout's labels and loads addressBook.json; "position" relabels
		// both spinners as major and minor categories and loads cateBook.json; any other value
		// leaves the file name null.
		if ("location".equals(dataType)) {
			dataFileName = "addressBook.json";
		} else if ("position".equals(dataType)) {
			tv_casselect_item.setText("大类：");
			tv_casselect_subitem.setText("小类：");
			dataFileName = "cateBook.json";
		}

		String dataJson = AssetsFileUtil.getFromAssets(
				CasSelectActivity.this, dataFileName);
		// On any read or parse failure the stack trace is printed and dataList stays the empty
		// list created above, so the first spinner shows no rows.
		try {
			LocationObject locationObject = mMapper.readValue(dataJson,
					LocationObject.class);
			dataList = new ArrayList<SelectItem>();
			// Spinner reports its initial selection of position 0 once laid out, so this
			// placeholder absorbs that event instead of triggering a sub-list load.
			SelectItem item0 = new SelectItem();
			item0.setId("");
			item0.setName("请选择");
			dataList.add(item0);
			dataList.addAll(locationObject.getData());

		} catch (Exception e) {
			e.printStackTrace();
		}

		itemAdapter = new SelectItemAdapter(CasSelectActivity.this, dataList);
		spinner_casselect_item.setAdapter(itemAdapter);
		spinner_casselect_item
				.setOnItemSelectedListener(new ItemSelectedListener());

		// Stays empty, so the second spinner has nothing to pick, until a real top-level entry is
		// chosen.
		subdataList = new ArrayList<SelectItem>();
		spinner_casselect_subitem = (Spinner) findViewById(R.id.spinner_casselect_subitem);
		subitemAdapter = new SelectItemAdapter(CasSelectActivity.this,
				subdataList);
		spinner_casselect_subitem.setAdapter(subitemAdapter);
		spinner_casselect_subitem
				.setOnItemSelectedListener(new SubItemSelectedListener());

	}

	public void onClick(View v) {

		switch (v.getId()) {

		}
	}

	/**
	 * Puts the four values under fixed keys, which the caller reads back from the result intent,
	 * and closes the screen with RESULT_OK.
	 */
	void returnResult() {
		Intent result = new Intent();
		result.putExtra("itemId", itemId);
		result.putExtra("itemName", itemName);
		result.putExtra("subItemId", subItemId);
		result.putExtra("subItemName", subItemName);
		this.setResult(RESULT_OK, result);
		this.finish();
	}

	/**
	 * 大类下拉列表触发事件
	 * 
	 */
	class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Position 0 is the placeholder and is ignored, so itemId and itemName keep their
			// previous values. For example, choosing position 3 rebuilds the sub list as the
			// placeholder plus entry 3's sub items and stores entry 3's id and name.
			SelectItem item = dataList.get(position);
			if (position != 0) {

				SelectItem item0 = new SelectItem();
				item0.setId("");
				item0.setName("请选择");
				subdataList.clear();
				subdataList.add(item0);
				subdataList.addAll(item.getSubItems());
				// Setting a fresh adapter puts the second spinner back on position 0, the
				// placeholder, so nothing is returned until the user picks a real sub item.
				subitemAdapter = new SelectItemAdapter(CasSelectActivity.this,
						subdataList);
				spinner_casselect_subitem.setAdapter(subitemAdapter);
				spinner_casselect_subitem
						.setOnItemSelectedListener(new SubItemSelectedListener());
				itemId = item.getId();
				itemName = item.getName();

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * 小类下拉列表触发事件
	 * 
	 */
	class SubItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// An empty id marks the placeholder (or any sub item whose id is empty) and is
			// skipped; any other choice stores the sub item and finishes the activity with both
			// levels.
			SelectItem subItem = subdataList.get(position);
			if (!subItem.getId().equals("")) {
				subItemId = subItem.getId();
				subItemName = subItem.getName();
				returnResult();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * Keeps the list by reference, so later clear or addAll calls on it are reflected on the next
	 * redraw; item ids are simply positions.
	 */
	class SelectItemAdapter extends BaseAdapter {

		private List<SelectItem> mList;

		private Context mContext;

		public SelectItemAdapter(Context pContext, List<SelectItem> pList) {
			mContext = pContext;
			mList = pList;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row for each call and fills one column with the entry's id and another
		 * with its name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.industry_line, null);
			if (view != null) {
				TextView tv_id = (TextView) view
						.findViewById(R.id.industry_line_id);
				TextView tv_name = (TextView) view
						.findViewById(R.id.industry_line_name);
				tv_id.setText(mList.get(position).getId());
				tv_name.setText(mList.get(position).getName());
			}
			return view;
		}
	}

	/**
	 * Calls super first, then starts Umeng page and session tracking; any exception from the
	 * analytics calls is printed so it cannot break resuming.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onPageStart("CasSelectActivity");
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the Umeng page and session tracking that onResume started, under the same page name;
	 * failures are printed and ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("CasSelectActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
