/*
 * Shows a paged list of cargo listings for a chosen origin and destination city, and lets the
 * driver dial the contact on a row. getLive posts the city pair, page number and page size inside
 * an LLLoadingCar. It parses the reply and reports to mHandler only by message codes. The handler
 * appends each parsed page to mFindLiveList. It builds the adapter on the first page and only
 * notifies it on later pages, then advances pageNum and turns pull-down back on. A pull-down or a
 * newly picked city restarts at page 0, and a pull-up continues from pageNum; refreshLoadFlag
 * blocks a second pull until closedPullDownUpRefresh resets it.
 */
package com.solmetia.driver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.adapter.LLFindLiveAdapter;
import com.solmetia.driver.customview.list.PullToRefreshBase;
import com.solmetia.driver.customview.list.PullToRefreshListView;
import com.solmetia.driver.requestDTO.LLFindLiveDTORequest;
import com.solmetia.driver.responseDTO.LLFindLiveDTOResponse;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货源一览
 * 
 */
public class LLFindLiveActivity extends LLBaseActivity implements
		PullToRefreshBase.OnRefreshListener,
		LLFindLiveAdapter.TellClickListener, OnClickListener {

	private TextView title;
	private RelativeLayout back;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private LLFindLiveAdapter mFindLiveAdapter;
	/**
	 * Holds the page just parsed by the request; handler cases 1 and 2 append it, so it is
	 * assigned before either message is sent.
	 */
	private List<LLFindLiveDTOResponse> mTempList;

	private TextView fromCity, toCity;
	/**
	 * Both cities start with the same default; the picker's returned name replaces them, and they
	 * are sent as fromCityName and toCityName.
	 */
	private String currentFromCity = "哈尔滨", currentToCity = "哈尔滨";
	/**
	 * Request codes for the two picker launches; onActivityResult uses them to decide which city
	 * the returned name updates.
	 */
	private final int resquestFromCode = 1;
	private final int resquestToCode = 2;
	/**
	 * Holds every row shown so far and is the same list the adapter wraps; pages are appended to
	 * it and a refresh clears it.
	 */
	private List<LLFindLiveDTOResponse> mFindLiveList = new ArrayList<LLFindLiveDTOResponse>();
	/**
	 * Chooses handler case 2, which creates and attaches the adapter, over case 1, which only
	 * notifies it.
	 */
	private boolean firstLoadFlag = true; // 是否是第一次加载的数据
	/**
	 * Zero-based page index; it grows only after a page is appended, so a failed request asks for
	 * the same page again.
	 */
	private int pageNum = 0; //当前页
	private final int PAGESIZE = 10; // 每页条数
	/**
	 * Copied from the reply; any value other than 1, including the initial -1, ends further
	 * loading in closedPullDownUpRefresh.
	 */
	private int isNextPage = -1; //是否有下页
	private boolean refreshLoadFlag = true; //防止重复刷新和加载
	/**
	 * Formats March 5 at 14:07 as 03-05 14:07.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findlive);
		topInit();
		viewInit();
		System.out.println("1");
		// firstLoadFlag is still true here, so this reply builds the adapter.
		getLive("loading");
	}

	private void topInit() {
		title = (TextView) findViewById(R.id.title);
		title.setText("货源一览");
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}

	private void viewInit() {
		fromCity = (TextView) findViewById(R.id.tv_from_city);
		toCity = (TextView) findViewById(R.id.tv_to_city);
		fromCity.setOnClickListener(this);
		toCity.setOnClickListener(this);
		
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_goods);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOnRefreshListener(this);
		mListView = mPullListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider(null);
		setLastUpdateTime();
	}

	private void getLive(final String state) {
		// Pull-down stays off while the request runs; handler cases 1, 2, 998 and 999 turn it back
		// on.
		mPullListView.setPullRefreshEnabled(false);
		// A refresh restarts at page 0 and marks the reply as a first load, so the handler
		// rebuilds the adapter over the emptied list.
		if (state.equals("refresh")) {
			pageNum = 0;
			firstLoadFlag = true;
		}
		new LLLoadingCar(this, "正在加载..") {

			@Override
			public void timeOut() {
			}

			@Override
			public void init() {
				LLFindLiveDTORequest mFindLive = new LLFindLiveDTORequest();
				mFindLive.setFromCityName(currentFromCity);
				mFindLive.setToCityName(currentToCity);
				mFindLive.setPageNumber(pageNum);
				mFindLive.setPageSize(PAGESIZE);

				LLHttpUtils h = new LLHttpUtils();
				String result = h.myPost("https://api.freight-app.example/v1/driver.php/work/searchwork",
						new Gson().toJson(mFindLive));
				System.out.println(result + "=========");
				// A refresh empties the accumulated rows, so the new first page replaces the list
				// instead of extending it; on the UI thread, with the adapter told, as the list
				// view reads the rows there.
				if (state.equals("refresh")) {
					runOnUiThread(new Runnable() {
						public void run() {
							mFindLiveList.clear();
							if (mFindLiveAdapter != null) {
								mFindLiveAdapter.notifyDataSetChanged();
							}
						}
					});
				}
				// A bare 1 or 2 from myPost is treated like a parse failure and reported as
				// message 999.
				if (result.equals("1")) {
					mHandler.sendEmptyMessage(999);
				} else if (result.equals("2")) {
					mHandler.sendEmptyMessage(999);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						// With a non-200 status, the server's msg reaches the handler as message
						// 998 and is shown as a toast.
						if (status != 200) {
							Message message = new Message();
							message.what = 998;
							message.obj = jsonObject.getString("msg");
							mHandler.sendMessage(message);
						} else {
							JSONObject resultObj = new JSONObject(
									jsonObject.getString("result"));
							// The result value is read as a string and parsed again into an object
							// holding isNextPage and the list array.
							isNextPage = resultObj.getInt("isNextPage");
							JSONArray jsonArray = resultObj
									.getJSONArray("list");
							// The TypeToken carries the generic ArrayList type, which a plain
							// class literal cannot express, so Gson builds LLFindLiveDTOResponse
							// rows.
							java.lang.reflect.Type type = new TypeToken<ArrayList<LLFindLiveDTOResponse>>() {
							}.getType();
							mTempList = new Gson().fromJson(
									jsonArray.toString(), type);
							if (firstLoadFlag) {
								mHandler.sendEmptyMessage(2);
								firstLoadFlag = false;
							} else {
								mHandler.sendEmptyMessage(1);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(999);
					}
				}

			}
		}.start();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// refreshLoadFlag stays false until closedPullDownUpRefresh runs, so pulls in between are
		// ignored.
		if (refreshLoadFlag) {
			System.out.println("2");
			refreshLoadFlag = false;
			getLive("refresh");
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (refreshLoadFlag) {
			System.out.println("3");
			refreshLoadFlag = false;
			// Continues from pageNum, which the last appended page already advanced.
			getLive("loading");
		}
	}
	/**
	 * 关闭刷新
	 */
	private void closedPullDownUpRefresh() {

		setLastUpdateTime();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		// Only an explicit 1 from the server leaves more data available; 0 or the initial -1 marks
		// the end.
		if (isNextPage != 1) {
			mPullListView.setHasMoreData(false);
		}
		refreshLoadFlag = true;
	}

	/**
	 * 设置上一次刷新时间
	 */
	private void setLastUpdateTime() {

		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {

		// Zero gives an empty label instead of the 1970 epoch date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				try {
					// Later pages are appended to the shared list, so notifying the existing
					// adapter is enough.
					mFindLiveList.addAll(mTempList);
					mFindLiveAdapter.notifyDataSetChanged();
					pageNum++;
					closedPullDownUpRefresh();
					mPullListView.setPullRefreshEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					// The new adapter wraps mFindLiveList itself, so later appends show up through
					// notifyDataSetChanged.
					mFindLiveList.addAll(mTempList);
					// 给adapter设置数据
					mFindLiveAdapter = new LLFindLiveAdapter(LLFindLiveActivity.this, mFindLiveList);

					mListView.setAdapter(mFindLiveAdapter);
					mFindLiveAdapter.setOnTellClickListener(LLFindLiveActivity.this);
					pageNum++;
					closedPullDownUpRefresh();
					mPullListView.setPullRefreshEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 998:
				LLToastCustom.makeText(LLFindLiveActivity.this, msg.obj + "", LLToastCustom.LENGTH_SHORT)
						.show();
				// A redraw is needed only when the list is empty, for example after a refresh
				// cleared the rows and the request then failed.
				if (mFindLiveAdapter != null && mFindLiveList.size() == 0) {
					mFindLiveAdapter.notifyDataSetChanged();
				}
				closedPullDownUpRefresh();
				// After an error, the list is marked as having no more data regardless of
				// isNextPage.
				mPullListView.setHasMoreData(false);
				mPullListView.setPullRefreshEnabled(true);
				break;
			case 999:
				LLToastCustom.makeText(LLFindLiveActivity.this, "网络异常请重试！",
						LLToastCustom.LENGTH_SHORT).show();
				if (mFindLiveAdapter != null && mFindLiveList.size() == 0) {
					mFindLiveAdapter.notifyDataSetChanged();
				}
				closedPullDownUpRefresh();
				mPullListView.setHasMoreData(false);
				mPullListView.setPullRefreshEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onTellClick(int item) {
		// item indexes mFindLiveList, the same list the adapter shows, so the dialer opens with
		// that row's boss number.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mFindLiveList.get(item).getBossTel())));
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Both cities open the same picker; only the request code tells the two replies apart.
		case R.id.tv_from_city:
			Intent intent1 = new Intent(LLFindLiveActivity.this,
					LLChangeCityActivity.class);
			startActivityForResult(intent1, resquestFromCode);
			break;
		case R.id.tv_to_city:
			Intent intent2 = new Intent(LLFindLiveActivity.this,
					LLChangeCityActivity.class);
			startActivityForResult(intent2, resquestToCode);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data leaves the cities and the list unchanged.
		if (data != null) {
			if (requestCode == resquestFromCode) {
				fromCity.setText(data.getStringExtra("cityname"));
				currentFromCity = data.getStringExtra("cityname");
			} else if (requestCode == resquestToCode) {
				toCity.setText(data.getStringExtra("cityname"));
				currentToCity = data.getStringExtra("cityname");
			}
			firstLoadFlag = true;
			System.out.println("0");
			// Any picked city restarts the listing from page 0 with the new city pair.
			getLive("refresh");
		}
	}
}
