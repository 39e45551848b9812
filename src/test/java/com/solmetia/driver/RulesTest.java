/*
 * Unit checks run under Robolectric without the app test base. They cover phone-number validation,
 * tag splitting, photo downscaling and saving, and whether aapt's R.txt numbers agree with the
 * committed R class.
 */
package com.solmetia.driver;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solmetia.driver.baidupush.LLUtils;
import com.solmetia.driver.util.LLBMapUtil;
import com.solmetia.driver.util.LLImageTools;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on, and the resource numbers the committed R.java fixes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void mainlandMobileNumbers() {
		assertTrue(LLBMapUtil.isAcountLegal("13800138000"));
		assertTrue(LLBMapUtil.isAcountLegal("19912345678"));
		// A second digit of 2 is rejected, and so are a letter, a leading blank and null.
		assertFalse(LLBMapUtil.isAcountLegal("12800138000"));
		assertFalse(LLBMapUtil.isAcountLegal("1380013800a"));
		assertFalse(LLBMapUtil.isAcountLegal(" 13800138000"));
		assertFalse(LLBMapUtil.isAcountLegal(null));
	}

	@Test
	public void tagsAreSplitOnCommasWithoutBlanks() {
		// Items are trimmed, and blank entries and the trailing empty piece are dropped; empty
		// input gives an empty list.
		assertEquals(Arrays.asList("2", "2哈尔滨"), LLUtils.getTagsList(" 2, ,2哈尔滨,"));
		assertTrue(LLUtils.getTagsList("").isEmpty());
	}

	@Test
	public void photosAreScaledToAtMost800AndSavedAsNamePng() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File photo = new File(dir, "big.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A 2000x1000 bitmap comes back 500x250: both sides are divided by 4, which keeps the 2:1
		// ratio and brings the longer side under 800.
		Bitmap small = LLImageTools.compressImage(photo.getPath());
		assertEquals(500, small.getWidth());
		assertEquals(250, small.getHeight());

		// The file is written as dir/photo/id.png; decoding bounds only reads its size.
		LLImageTools.savePhotoToSDCard(small, dir + "/photo/", "id");
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dir + "/photo/id.png", bounds);
		assertEquals(500, bounds.outWidth);
	}

	/** every resource aapt numbered (its R.txt) has the number of the committed R class */
	@Test
	public void aaptIdsMatchTheCommittedR() throws Exception {
		int checked = 0;
		// Lines split on spaces into int, type, name and value; lines for arrays start with int[]
		// and are skipped. Integer.decode accepts the 0x hex values.
		for (String line : Files.readAllLines(new File("target/aapt/R.txt").toPath())) {
			String[] p = line.split(" ");
			if (!p[0].equals("int")) {
				continue;
			}
			Field field = Class.forName("com.welrenia.android.car.R$" + p[1]).getField(p[2]);
			assertEquals(p[1] + "/" + p[2], Integer.decode(p[3]).intValue(), field.getInt(null));
			checked++;
		}
		// The floor of 200 keeps an empty or truncated R.txt from passing with nothing checked.
		assertTrue(checked > 200);
	}
}
