/*
 * Exercises the order screens: the to-take list with paging, pull-to-refresh and a push badge,
 * goods search by destination city, and the alphabetical city picker. It also covers grabbing an
 * order, tracking, arrival with a photo, and the error path for replies that are not JSON. Lists
 * sit inside PullToRefreshListView, so helpers take the inner ListView and, through rows, the
 * app's adapter behind a possible footer. Gestures are built as MotionEvents and followed by
 * idling the main looper so posted work runs. Backend records are changed directly between steps
 * and read back to check what the app sent.
 */
package com.solmetia.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.solmetia.driver.activity.LLAuthentyInfoActivity;
import com.solmetia.driver.activity.LLAuthentyInfoTrackActivity;
import com.solmetia.driver.activity.LLAuthentyWaitPayActivity;
import com.solmetia.driver.activity.LLChangeCityActivity;
import com.solmetia.driver.activity.LLFindLiveActivity;
import com.solmetia.driver.activity.LLHistoryActivity;
import com.solmetia.driver.activity.LLThenLiveActivity;
import com.solmetia.driver.customview.list.PullToRefreshListView;
import com.solmetia.driver.service.LLLocationService;
import com.solmetia.driver.view.LLSidebar;
import com.welrenia.android.car.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Order lists, city picker, order detail, tracking and arrival. */
public class OrdersTest extends AppTestBase {

	/** the app's own adapter behind a list that may carry the load-more footer */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// ListView wraps its adapter in HeaderViewListAdapter once a header or footer is added,
		// and that wrapper's count includes them. Unwrapping means a count of 10 is ten orders.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static void waitForRows(ListView list, int count) {
		// rows is checked for null first because the list has no adapter until the first answer
		// binds one.
		waitFor(count + " rows", () -> rows(list) != null && rows(list).getCount() == count);
	}

	private static String rowText(ListView list, int position, int id) {
		// A fresh row view is inflated for the position instead of reading a laid-out child, so
		// rows that are off screen can be checked too.
		View row = rows(list).getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void scrollTo(ListView list, int position) {
		// setSelection only records the position. Measuring and laying out again at the list's
		// current size makes the list actually place that row before the caller reports the scroll
		// state.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private static void drag(View view, float... ys) {
		// All events share one down time t and are 50 ms apart: the first is ACTION_DOWN, the last
		// ACTION_UP and any in between ACTION_MOVE. For example, drag(v, 10, 200, 400, 400) sends
		// down at y 10, moves at 200 and 400, then up at 400, always at x 10. With two values it
		// is a down and an up at those points.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 10, ys[i], 0));
		}
		// Idling runs callbacks posted during the gesture before the caller checks anything.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void ordersToTakeArePagedRefreshedAndBadged() throws Exception {
		storeLogin(PHONE, PASSWORD);
		LLThenLiveActivity live = start(LLThenLiveActivity.class, new Intent());
		PullToRefreshListView pull = (PullToRefreshListView) live.findViewById(R.id.lv_thenlive);
		ListView list = pull.getRefreshableView();
		// The first page holds 10 orders.
		waitForRows(list, 10);

		// scrolled to the end: the next page is loaded, and it is the last
		scrollTo(list, rows(list).getCount() - 1);
		// An idle scroll state with the last row placed makes the list fetch the next page; its 3
		// orders bring the total to 13.
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(list, 13);
		// A second idle report after the last page must not add rows, so the count stays at 13.
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		assertEquals(13, rows(list).getCount());

		// another driver takes H001; pulling down reloads the first page
		backend.order("H001").addProperty("orderStatus", "2");
		scrollTo(list, 0);
		// Dragging from y 10 to 400 with the list at its top pulls it down. The reload drops the
		// taken H001, so row 0 is now H002, as the item click below confirms.
		drag(pull, 10, 200, 400, 400);
		waitForRows(list, 10);
		assertEquals("费用：￥104", rowText(list, 0, R.id.tv_cost));

		// a new-order push raises the badge
		sendXgMessage("{\"pushType\":0}");
		assertEquals(View.VISIBLE, live.findViewById(R.id.tv_msg).getVisibility());
		assertEquals("1", text(live, R.id.tv_msg));

		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(live).getNextStartedActivity();
		assertEquals(LLAuthentyInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("H002", detail.getStringExtra("hyId"));
	}

	@Test
	public void goodsSearchFollowsPickedCityAndDialsShipper() throws Exception {
		storeLogin(PHONE, PASSWORD);
		LLFindLiveActivity find = start(LLFindLiveActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) find.findViewById(R.id.lv_goods)).getRefreshableView();
		waitForRows(list, 10);

		click(find.findViewById(R.id.tv_to_city));
		// The picker is started for a result. Handing back a cityname extra must relabel the
		// destination and rerun the search, which leaves a single order.
		Intent picker = shadowOf(find).getNextStartedActivityForResult().intent;
		assertEquals(LLChangeCityActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(find).receiveResult(picker, 0, new Intent().putExtra("cityname", "大连"));
		assertEquals("大连", text(find, R.id.tv_to_city));
		waitForRows(list, 1);
		assertEquals("哈尔滨南岗区红军街15号", rowText(list, 0, R.id.tv_fromcity));

		// Each row's call button dials the shipper of that row with ACTION_DIAL.
		click(rows(list).getView(0, null, list).findViewById(R.id.iv_call));
		Intent dial = shadowOf(find).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13904520001"), dial.getData());
	}

	@Test
	public void cityPickerSortsSectionsJumpsByLetterAndReturnsCity() throws Exception {
		LLChangeCityActivity cities = start(LLChangeCityActivity.class, new Intent());
		ListView list = (ListView) cities.findViewById(R.id.lv_city);
		// The eight cities are sorted by section letter. A row shows its header only when it
		// starts a section, so row 3 shows it and row 2, which continues the previous section,
		// hides it.
		waitForRows(list, 8);
		assertEquals("B", rowText(list, 0, R.id.header));
		assertEquals(View.VISIBLE, rows(list).getView(3, null, list).findViewById(R.id.header).getVisibility());
		assertEquals(View.GONE, rows(list).getView(2, null, list).findViewById(R.id.header).getVisibility());

		LLSidebar sidebar = (LLSidebar) cities.findViewById(R.id.sidebar);
		// The test takes the sidebar as 26 equal letter bands; y = 7.5 bands is the middle of the
		// eighth letter, H, whose first city is at position 4. The two equal values send a down
		// and an up at that spot.
		float letterH = sidebar.getHeight() * 7.5f / 26;
		drag(sidebar, letterH, letterH);
		assertEquals(4, list.getSelectedItemPosition());
		assertEquals("哈尔滨", rowText(list, 4, R.id.tv_name));

		// Tapping a row's lay_city sets the result extra and finishes the picker.
		click(rows(list).getView(4, null, list).findViewById(R.id.lay_city));
		assertEquals("哈尔滨", shadowOf(cities).getResultIntent().getStringExtra("cityname"));
		assertTrue(cities.isFinishing());
	}

	@Test
	public void grabbingAnOrderNeedsAPositionThenAssignsIt() throws Exception {
		// Fine location is granted so the grab screen can ask for a position.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		storeLogin(PHONE, PASSWORD);
		LLAuthentyInfoActivity detail = start(LLAuthentyInfoActivity.class, new Intent().putExtra("hyId", "H001"));
		waitFor("order", () -> text(detail, R.id.tv_order_num).equals("订单号：202612150001"));
		assertEquals("未抢单", text(detail, R.id.tv_order_statue));
		assertEquals("确认抢单", text(detail, R.id.btn_commit));
		// Without a fix the first tap only shows the locating toast; fix then supplies a position,
		// and the second tap sends the grab.
		click(detail.findViewById(R.id.btn_commit));
		assertEquals("正在定位，请稍后..", toast());

		fix(45.75, 126.63);
		click(detail.findViewById(R.id.btn_commit));
		waitForToast("抢单成功！");
		// The backend record shows what the app sent: status 2, this driver and the fix's
		// latitude.
		assertEquals("2", backend.order("H001").get("orderStatus").getAsString());
		assertEquals(PHONE, backend.order("H001").get("driver").getAsString());
		assertEquals(45.75, backend.order("H001").get("driverLatitude").getAsDouble(), 1e-9);
		// A successful grab also starts the location service and opens tracking with orderstatus 2
		// and the backend's grab time as countDown.
		assertEquals(LLLocationService.class.getName(), shadowOf(detail).getNextStartedService().getComponent().getClassName());
		Intent track = shadowOf(detail).getNextStartedActivity();
		assertEquals(LLAuthentyInfoTrackActivity.class.getName(), track.getComponent().getClassName());
		assertEquals("2", track.getStringExtra("orderstatus"));
		assertEquals(backend.order("H001").get("grabTime").getAsString(), track.getStringExtra("countDown"));
	}

	@Test
	public void repliesThatAreNotJsonShowTheNetworkErrorAndCanBeRetried() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		storeLogin(PHONE, PASSWORD);
		LLAuthentyInfoActivity grab = start(LLAuthentyInfoActivity.class, new Intent().putExtra("hyId", "H001"));
		waitFor("order", () -> text(grab, R.id.tv_order_num).equals("订单号：202612150001"));
		fix(45.75, 126.63);
		// From here every request gets status 200 with an HTML body, so the error can come only
		// from the body failing to parse as JSON.
		answerEveryRequest(200, "text/html", "<html>Bad Gateway</html>");

		click(grab.findViewById(R.id.btn_commit));
		// The failed grab closes its screen with the network-error toast; a freshly opened detail
		// screen whose load fails closes as well.
		waitFor("grab screen closed", grab::isFinishing);
		assertEquals("网络异常请重试！", toast());
		LLAuthentyInfoActivity detail = start(LLAuthentyInfoActivity.class, new Intent().putExtra("hyId", "H001"));
		waitFor("order screen closed", detail::isFinishing);

		// each list can be pulled again
		Class<?>[] screens = { LLThenLiveActivity.class, LLFindLiveActivity.class, LLHistoryActivity.class };
		// History reuses the lv_goods id of goods search, hence the repeated id.
		int[] lists = { R.id.lv_thenlive, R.id.lv_goods, R.id.lv_goods };
		for (int i = 0; i < screens.length; i++) {
			// before is read before the screen starts, so its own first load counts. More than
			// before + 1 replies means that load plus at least one from a pull. The drag sits
			// inside the condition so it repeats until a pull gets through.
			int before = answered.get();
			View pull = start(screens[i].asSubclass(Activity.class), new Intent()).findViewById(lists[i]);
			waitFor(screens[i].getSimpleName() + " pulled again", () -> {
				drag(pull, 10, 200, 400, 400);
				return answered.get() > before + 1;
			});
		}
	}

	@Test
	public void trackingCountsDownDrawsMarkersAndWaitsForPayment() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		storeLogin(PHONE, PASSWORD);
		// H003 is assigned to this driver through the backend's startwork endpoint, and its grab
		// time is then set 600 seconds in the past.
		post("/v1/driver.php/work/startwork", "{\"hyId\":\"H003\",\"userAccount\":\"" + PHONE + "\",\"driverLatitude\":45.7,\"driverLongitude\":126.6}");
		backend.order("H003").addProperty("grabTime", "" + (System.currentTimeMillis() / 1000 - 600));
		LLAuthentyInfoActivity detail = start(LLAuthentyInfoActivity.class, new Intent().putExtra("hyId", "H003"));
		waitFor("order", () -> text(detail, R.id.btn_commit).equals("查看订单"));
		click(detail.findViewById(R.id.btn_commit));
		LLAuthentyInfoTrackActivity track = start(LLAuthentyInfoTrackActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("货主3", text(track, R.id.tv_driver));
		assertEquals("未支付", text(track, R.id.tv_pay_mode));
		// The pattern accepts 20:00 and 19:50 to 19:59, so a tick or two during the wait still
		// passes.
		waitFor("countdown", () -> text(track, R.id.tv_count_down).matches("(20:00|19:5\\d)"));

		fix(45.75, 126.63);
		MapView map = (MapView) track.findViewById(R.id.bmapView);
		// A fix must centre the map on the driver at zoom 17.
		assertEquals(45.75, map.getMap().getMapStatus().target.latitude, 1e-9);
		assertEquals(17f, map.getMap().getMapStatus().zoom, 0);

		// While the order is unpaid, the arrive button only shows the wait-for-payment toast and
		// opens nothing.
		click(track.findViewById(R.id.btn_arrive));
		assertEquals("请等待货主支付！", toast());
		click(track.findViewById(R.id.iv_call));
		assertEquals(Uri.parse("tel:13904510003"), shadowOf(track).getNextStartedActivity().getData());
	}

	@Test
	public void arrivalWithPhotoCompletesThePaidOrderFromHistory() throws Exception {
		storeLogin(PHONE, PASSWORD);
		LLHistoryActivity history = start(LLHistoryActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.lv_goods)).getRefreshableView();
		waitForRows(list, 3);
		// History rows show each order's payment state: row 0 is paid and row 1 unpaid.
		assertEquals("已支付", rowText(list, 0, R.id.tv_state));
		assertEquals("未支付", rowText(list, 1, R.id.tv_state));

		shadowOf(list).performItemClick(0);
		LLAuthentyInfoActivity detail = start(LLAuthentyInfoActivity.class, shadowOf(history).getNextStartedActivity());
		waitFor("order", () -> text(detail, R.id.btn_commit).equals("查看订单"));
		click(detail.findViewById(R.id.btn_commit));
		LLAuthentyInfoTrackActivity track = start(LLAuthentyInfoTrackActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("发货方支付", text(track, R.id.tv_pay_mode));
		click(track.findViewById(R.id.btn_arrive));
		LLAuthentyWaitPayActivity wait = start(LLAuthentyWaitPayActivity.class, shadowOf(track).getNextStartedActivity());
		// Committing without a photo only toasts a request to take one.
		click(wait.findViewById(R.id.btn_commit));
		assertEquals("请拍摄落地照片", toast());

		click(wait.findViewById(R.id.iv_img));
		Intent camera = shadowOf(wait).getNextStartedActivityForResult().intent;
		// The camera intent names an output Uri in EXTRA_OUTPUT. The test writes a picture there
		// with photo before returning RESULT_OK, so the screen finds a file to show and upload.
		photo(wait.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf(wait).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.GONE, wait.findViewById(R.id.iv_img_plus).getVisibility());
		click(wait.findViewById(R.id.btn_commit));
		waitForToast("订单完成！");
		// Completion sets status 3 and stores an arrivePic URL under the backend's uploads path.
		assertEquals("3", backend.order("H102").get("orderStatus").getAsString());
		assertTrue(backend.order("H102").get("arrivePic").getAsString().startsWith(backend.url() + "/uploads/arrivePic-"));
		// The history list, still alive behind the other screens, shows the arrival in row 0.
		assertEquals("已到达", rowText(list, 0, R.id.tv_state));
	}
}
