/*
 * Exercises vehicle authentication end to end. Five photos come from a simulated camera and one
 * from LLPictureActivity, the vehicle fields are typed in, a failed upload is retried, and the
 * backend's record is checked. A second test opens the person centre and its once-a-month gate.
 * The camera is played by writing a PNG to the Uri the app puts in EXTRA_OUTPUT, which
 * DeviceMediaStore maps back to a file, and the picker is fed by seeding
 * DeviceMediaStore.pictures.
 */
package com.solmetia.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmetia.driver.activity.LLAuthenticationActivity;
import com.solmetia.driver.activity.LLPersonActivity;
import com.solmetia.driver.activity.LLPictureActivity;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.util.LLImageLoaderUtil;
import com.welrenia.android.car.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Vehicle authentication, the local picture picker, the person centre. */
public class AuthenticationTest extends AppTestBase {

	private static File picture(File file) throws Exception {
		// Creates the folder first, then writes a 1600x1200 PNG.
		file.getParentFile().mkdirs();
		photo(new FileOutputStream(file));
		return file;
	}

	private static void chooseSource(Activity activity, int button, int item) {
		click(activity.findViewById(button));
		// As the tests use it, item 0 of the source dialog is the camera and item 1 the local
		// picker.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	/** takes a photo for button: the camera writes where the app asked and returns RESULT_OK */
	private static void takePhoto(LLAuthenticationActivity auth, int button) throws Exception {
		chooseSource(auth, button, 0);
		Intent camera = shadowOf(auth).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output stream reaches the file that DeviceMediaStore scanned for that Uri.
		photo(auth.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		// The result is RESULT_OK with no data, as from a camera that wrote to EXTRA_OUTPUT.
		shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private Intent pickLocalPicture(Intent pickerIntent) throws Exception {
		File dcim = new File(app.getCacheDir(), "DCIM");
		// Two pictures go in DCIM and one in Screenshots, so the picker has two folders to offer.
		DeviceMediaStore.pictures.add(picture(new File(dcim, "a.png")).getPath());
		DeviceMediaStore.pictures.add(picture(new File(dcim, "b.png")).getPath());
		DeviceMediaStore.pictures.add(picture(new File(app.getCacheDir(), "Screenshots/c.png")).getPath());

		LLPictureActivity picker = start(LLPictureActivity.class, pickerIntent);
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		assertEquals("DCIM", ((TextView) picker.findViewById(R.id.id_choose_dir)).getText().toString());
		assertEquals(2, grid.getAdapter().getCount());
		click(picker.findViewById(R.id.tv_save));
		// Saving with nothing selected is refused.
		assertEquals("请选择图片", toast());

		click(picker.findViewById(R.id.id_bottom_ly));
		PopupWindow dirs = shadowOf(app).getLatestPopupWindow();
		ListView dirList = (ListView) dirs.getContentView().findViewById(R.id.id_list_dir);
		// Row 1 of the folder list is Screenshots; its one picture is then selected and saved.
		shadowOf(dirList).performItemClick(1);
		assertEquals("Screenshots", ((TextView) picker.findViewById(R.id.id_choose_dir)).getText().toString());
		click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image));
		click(picker.findViewById(R.id.tv_save));
		// The picker answers LOCAL_RESULT with the chosen path in filePath, and that intent is
		// what the authentication screen gets back.
		assertEquals(LLAuthenticationActivity.LOCAL_RESULT, shadowOf(picker).getResultCode());
		assertEquals(DeviceMediaStore.pictures.get(2), shadowOf(picker).getResultIntent().getStringExtra("filePath"));
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void driverSubmitsSixPhotosAndVehicleData() throws Exception {
		storeLogin(PHONE, PASSWORD);
		LLImageLoaderUtil.init(app);
		LLAuthenticationActivity auth = start(LLAuthenticationActivity.class, new Intent());
		// With no photos, commit stops at the first photo check and says which photo is missing.
		click(auth.findViewById(R.id.btn_commit));
		assertEquals("请拍摄行驶证号", toast());

		for (int button : new int[] { R.id.btn_id, R.id.btn_head, R.id.btn_driving, R.id.btn_driving_head, R.id.btn_car_body }) {
			takePhoto(auth, button);
		}
		chooseSource(auth, R.id.btn_driving_license, 1);
		Intent pickerIntent = shadowOf(auth).getNextStartedActivityForResult().intent;
		assertEquals(LLPictureActivity.class.getName(), pickerIntent.getComponent().getClassName());
		shadowOf(auth).receiveResult(pickerIntent, LLAuthenticationActivity.LOCAL_RESULT, pickLocalPicture(pickerIntent));
		// Photos are kept as PNGs in the photo folder of the external cache, and carBody.png is
		// the car body shot.
		assertTrue(new File(auth.getExternalCacheDir(), "photo/carBody.png").length() > 0);

		click(auth.findViewById(R.id.et_carmodel));
		// The car model list arrives asynchronously, so the test waits for a list dialog before
		// picking item 1.
		waitFor("car models", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("厢式货车", ((EditText) auth.findViewById(R.id.et_carmodel)).getText().toString());
		// Resource ids are held as strings only to fit the String[][] table.
		String[][] fields = { { "" + R.id.et_driver_seller, "230102198001011234" }, { "" + R.id.et_carnum, "黑A54321" },
				{ "" + R.id.et_cartype, "解放J6" }, { "" + R.id.et_carlength, "6.8" }, { "" + R.id.et_carweight, "10" },
				{ "" + R.id.et_cararea, "哈尔滨" } };
		for (String[] field : fields) {
			((EditText) auth.findViewById(Integer.parseInt(field[0]))).setText(field[1]);
		}
		// the car body photo is gone: its upload fails, and the next commit uploads all six again
		assertTrue(new File(auth.getExternalCacheDir(), "photo/carBody.png").delete());
		click(auth.findViewById(R.id.btn_commit));
		assertEquals("上传失败，请重新选择图片", toast());
		// The test waits for the app's printed marker after the failed upload before retaking the
		// photo.
		waitForPrinted("5--------------------");
		takePhoto(auth, R.id.btn_car_body);
		long secondCommit = System.nanoTime();
		click(auth.findViewById(R.id.btn_commit));
		waitForToast("认证成功,请等待审核..");
		for (String key : new String[] { "drivingLicense", "idCard", "head", "driving", "drivingHead", "carBody" }) {
			String url = backend.driver(PHONE).get(key).getAsString();
			// The digits before .png in every stored URL must exceed the time taken just before
			// the second commit, so all six photos were sent again by it and none was kept from
			// the failed one.
			assertTrue(key, Long.parseLong(url.replaceAll(".*-(\\d+)\\.png$", "$1")) > secondCommit);
		}

		JSONObject stored = new JSONObject(new LLMyDBDriver(app, LLMyConstant.DRIVER_USER).getData());
		// The stored login now shows the driver pending, with carTypeId 2 for the model chosen as
		// item 1.
		assertEquals(0, stored.getInt("isAuthenty"));
		assertEquals("2", stored.getString("carTypeId"));
		assertEquals(0, backend.driver(PHONE).get("isAuthenty").getAsInt());
		assertEquals("黑A54321", backend.driver(PHONE).get("carNumber").getAsString());
		// The stored URL serves the uploaded photo.
		InputStream photo = new URL(backend.driver(PHONE).get("carBody").getAsString()).openStream();
		assertTrue(photo.read() >= 0);
		photo.close();
	}

	@Test
	public void personCentreShowsVehicleAndGatesReauthentication() throws Exception {
		storeLogin(PHONE, PASSWORD);
		LLImageLoaderUtil.init(app);
		LLPersonActivity person = start(LLPersonActivity.class, new Intent());
		TextView carType = (TextView) person.findViewById(R.id.tv_car_type);
		// Vehicle data loads asynchronously, so the test waits until the car type is shown before
		// reading the rest.
		waitFor("vehicle data", () -> carType.getText().toString().equals("解放J6"));
		// The 18-character id is shown with its first three characters replaced by ***.
		assertEquals("***102198001011234", ((TextView) person.findViewById(R.id.tv_driver_seller)).getText().toString());
		assertEquals("98%", ((TextView) person.findViewById(R.id.tv_goods)).getText().toString());

		// authenticated long ago: the drop-down's entry opens authentication
		click(person.findViewById(R.id.set));
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		click(menu.getContentView().findViewById(R.id.lay_authenty));
		assertEquals(LLAuthenticationActivity.class.getName(), nextActivity(person));

		// authenticated 12 days ago: 18 days to wait
		LLMyDBDriver db = new LLMyDBDriver(app, LLMyConstant.DRIVER_USER);
		// The stored authentication time becomes 12 days ago, in seconds, and the message counts
		// the 18 days left to 30.
		db.setData(db.getData().replace("1733000000", "" + (System.currentTimeMillis() / 1000 - 12 * 86400)));
		click(person.findViewById(R.id.set));
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lay_authenty));
		assertEquals("每月只能修改一次认证信息\n距离下一次认证还剩18天",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The gate shows the dialog and starts no activity.
		assertNull(nextActivity(person));
	}
}
