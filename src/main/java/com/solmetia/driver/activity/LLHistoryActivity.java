/*
 * Shows the logged-in driver's history as a paged list, fetched from the server ten rows at a
 * time. getHistory builds the request from the stored login record and the current pageNum, and
 * runs it inside an LLLoadingCar. Results reach mHandler as numbered messages, and the handler
 * appends the parsed page, advances pageNum and ends the pull-to-refresh animation. A pull-down
 * refresh resets pageNum to 0 and clears the list, while scrolling to the bottom appends the next
 * page. refreshLoadFlag blocks a new request until closedPullDownUpRefresh sets it back to true.
 */
package com.solmetia.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.adapter.LLHistoryAdapter;
import com.solmetia.driver.customview.list.PullToRefreshBase;
import com.solmetia.driver.customview.list.PullToRefreshListView;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.requestDTO.LLHistoryDTORequest;
import com.solmetia.driver.responseDTO.LLHistoryDTOResponse;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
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

public class LLHistoryActivity extends LLBaseActivity implements PullToRefreshBase.OnRefreshListener,
		AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no history
	 * screen is alive.
	 */
	private static LLHistoryActivity instance;

	public static LLHistoryActivity getInstance() {
		return instance;
	}

	private RelativeLayout back;// 返回键
	private TextView title;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private LLHistoryAdapter mHistoryAdapter;
	private List<LLHistoryDTOResponse> mHistoryList = new ArrayList<LLHistoryDTOResponse>();
	private List<LLHistoryDTOResponse> mTempList;
	/**
	 * While true, the next successful page is sent as message 2, which builds and attaches a new
	 * adapter; later pages use message 1, which only notifies the existing adapter.
	 */
	private boolean firstLoadFlag = true;
	/**
	 * Index of the page sent with the next request. It is reset to 0 by a refresh and incremented
	 * only after a page is appended, so a failed load asks for the same page again.
	 */
	private int pageNum = 0;
	private final int PAGESIZE = 10;
	/**
	 * Holds the "isNext" value from the last good response; it starts at -1, so until a response
	 * gives 1, closedPullDownUpRefresh turns off further loading.
	 */
	private int isNextPage = -1;// 1代表有更多的下一页
	/**
	 * False while a request is in flight; both pull callbacks ignore events until
	 * closedPullDownUpRefresh sets it back to true.
	 */
	private boolean refreshLoadFlag = true;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm"); // 刷新控件更新时间日期的样式

	/**
	 * Every list and view change for a load happens here, driven by the messages getHistory sends.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// mTempList holds the page the request code parsed just before sending this
					// message.
					mHistoryList.addAll(mTempList);
					mHistoryAdapter.notifyDataSetChanged();
					pageNum++;
					closedPullDownUpRefresh();
					mPullListView.setPullRefreshEnabled(true);
				} catch (Exception e) {
					System.out.println("baocuole----");
				}
				break;
			case 2:
				try {
					mHistoryList.addAll(mTempList);
					mHistoryAdapter = new LLHistoryAdapter(LLHistoryActivity.this, mHistoryList);
					mListView.setAdapter(mHistoryAdapter);
					pageNum++;
					closedPullDownUpRefresh();
					mPullListView.setPullRefreshEnabled(true);
				} catch (Exception e) {
					System.out.println("baocuole--=====--");
				}
				break;
			// Message 998 means the server answered with a non-200 status, and msg.obj carries its
			// "msg" text; both error cases stop further paging but re-enable pull-down so the user
			// can retry.
			case 998:
				LLToastCustom.makeText(LLHistoryActivity.this, msg.obj + "",
						LLToastCustom.LENGTH_SHORT).show();
				// The list is empty after a refresh has cleared it, so notifying drops the stale
				// rows from the view.
				if (mHistoryAdapter != null && mHistoryList.size() == 0) {
					mHistoryAdapter.notifyDataSetChanged();
				}
				closedPullDownUpRefresh();
				mPullListView.setHasMoreData(false);
				mPullListView.setPullRefreshEnabled(true);
				break;
			case 999:
				LLToastCustom.makeText(LLHistoryActivity.this, "网络异常请重试！",
						LLToastCustom.LENGTH_SHORT).show();
				if (mHistoryAdapter != null && mHistoryList.size() == 0) {
					mHistoryAdapter.notifyDataSetChanged();
				}
				closedPullDownUpRefresh();
				mPullListView.setHasMoreData(false);
				mPullListView.setPullRefreshEnabled(true);
				break;
			case 3:
				try {
					// currentItem is the row last clicked; if none was clicked it is -1, get
					// throws, and the empty catch ignores it.
					mHistoryList.get(currentItem).setOrderStatus("3");
					if (mHistoryAdapter != null) {
						mHistoryAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {

				}

				break;
			}
		};
	};

	/**
	 * Lets other classes post to this screen, for example message 3 to mark the clicked row.
	 */
	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * Static, so the clicked position is shared across instances of this screen.
	 */
	private static int currentItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		instance = this;
		topInit();
		viewInit();
		// The first load runs as a refresh, so it starts from page 0 and goes through message 2.
		getHistory("refresh");
	}

	/**
	 * 标题栏
	 */
	private void topInit() {
		title = (TextView) findViewById(R.id.title);
		title.setText("历史记录");
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

	}

	private void viewInit() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_goods);
		// 设置上拉刷新不可用
		mPullListView.setPullLoadEnabled(false);
		// 设置滑至底部自动载入更多可用
		mPullListView.setScrollLoadEnabled(true);
		// 设置刷新监听器
		mPullListView.setOnRefreshListener(this);
		// The inner ListView receives item clicks and drops the divider; the wrapper handles only
		// the pulling.
		mListView = mPullListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider(null);
		// 设置ItemClickListener
		mListView.setOnItemClickListener(this);
		setLastUpdateTime();

	}

	private void getHistory(final String state) {
		// Pull-down stays disabled until a handler case turns it back on, so one request runs at a
		// time.
		mPullListView.setPullRefreshEnabled(false);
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
				// Example: with pageNum 2 the request carries the stored account, pageNumber 2 and
				// pageSize 10.
				LLHistoryDTORequest mHistory = new LLHistoryDTORequest();
				LLLoginDTOResponse mLogin = new Gson().fromJson(
						(new LLMyDBDriver(LLHistoryActivity.this,
								LLMyConstant.DRIVER_USER)).getData(),
						LLLoginDTOResponse.class);
				mHistory.setUserAccount(mLogin.getUserAccount());
				mHistory.setPageNumber(pageNum);
				mHistory.setPageSize(PAGESIZE);
				String result = new LLHttpUtils().myPost(
						"https://apis.driver-service.example/v1/driver.php/history/message",
						new Gson().toJson(mHistory));
				System.out.println(result + "=========");
				// Cleared before the response is checked, so a failed refresh still empties the
				// list; on the UI thread, with the adapter told, as the list view reads it there.
				if (state.equals("refresh")) {
					runOnUiThread(new Runnable() {
						public void run() {
							mHistoryList.clear();
							if (mHistoryAdapter != null) {
								mHistoryAdapter.notifyDataSetChanged();
							}
						}
					});
				}
				// The results "1" and "2" are not parsed and go to message 999; any other text
				// must be JSON with an integer "status".
				if (!result.equals("1") && !result.equals("2")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("status") != 200) {
							Message msg = new Message();
							msg.what = 998;
							msg.obj = jsonObject.getString("msg");
							mHandler.sendMessage(msg);
						} else {
							JSONObject resultObject = new JSONObject(
									jsonObject.getString("result"));
							// "isNext" is read before the list, so closedPullDownUpRefresh sees it
							// when the page is shown.
							isNextPage = resultObject.getInt("isNext");
							JSONArray jsonArray = resultObject
									.getJSONArray("list");
							// 解析JSON字符串
							Type type = new TypeToken<ArrayList<LLHistoryDTOResponse>>() {
							}.getType();
							// The TypeToken gives Gson the full list element type, which a plain
							// class literal cannot express.
							mTempList = new Gson()
									.fromJson(jsonArray.toString(), type);
							if (firstLoadFlag) {
								mHandler.sendEmptyMessage(2);
								firstLoadFlag = false;
							} else {
								mHandler.sendEmptyMessage(1);
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed body or a missing key is reported the same way as a network
						// failure.
						mHandler.sendEmptyMessage(999);
					}
				} else {
					mHandler.sendEmptyMessage(999);
				}
			}
		}.start();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		if (refreshLoadFlag) {
			System.out.println("2");
			refreshLoadFlag = false;
			// 整个访问获取这次刷新的数据
			getHistory("refresh");

		}
	}

	/**
	 * Pull-up loading is disabled in viewInit, so this runs from scrolling to the bottom;
	 * "loading" keeps pageNum and the list and appends the next page.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (refreshLoadFlag) {
			System.out.println("2");
			refreshLoadFlag = false;
			// 访问数据接口加载数据
			getHistory("loading");
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label; any other time is formatted as "MM-dd HH:mm".
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Runs after every response, good or bad: it stamps the label time, ends both animations and
	 * re-arms refreshLoadFlag. For example, "isNext" 0 turns paging off until a later response
	 * gives 1.
	 */
	private void closedPullDownUpRefresh() {
		setLastUpdateTime();
		mPullListView.isAnimationCacheEnabled();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		if (isNextPage != 1) {
			mPullListView.setHasMoreData(false);
		}
		refreshLoadFlag = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the position so a later message 3 can update this row, then opens
		// LLAuthentyInfoActivity with the row's hyId.
		currentItem = position;
		Intent i = new Intent(LLHistoryActivity.this,
				LLAuthentyInfoActivity.class);
		i.putExtra("hyId", mHistoryList.get(position).getHyId());
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

}
