/*
 * Checks two content features under Robolectric. A settings provider, reached through the
 * application's content resolver, must answer a query against a row written straight into its own
 * database. Two resource lookups, one per package, must turn a name and type into generated R ids,
 * and an unknown name must give 0.
 */
package com.mellario.gamecenter;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellario.appstore.service.GetContentResourse;
import com.mellario.gamecenter.provider.SettingProvider;
import com.mellario.gamecenter.service.ResourceIdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	@Test
	public void settingProviderAnswersAQueryOnItsUserTable() {
		// Registering the provider through Robolectric under this authority lets the resolver
		// query below reach this instance and its dbHelper.
		SettingProvider provider = Robolectric.setupContentProvider(SettingProvider.class,
				"com.mellario.luckygame.provider.sharesetting");
		SQLiteDatabase db = provider.dbHelper.getWritableDatabase();
		ContentValues user = new ContentValues();
		user.put("uid", "u1");
		user.put("token", "t1");
		// The row is inserted directly into userInfo, not through the provider, so only the
		// provider's query path is exercised.
		db.insert("userInfo", null, user);

		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(SettingProvider.CONTENT_URI,
				new String[] { "token" }, "uid=?", new String[] { "u1" }, null);

		cursor.moveToFirst();
		assertEquals("t1", cursor.getString(0));
		assertEquals(1, cursor.getCount());
	}

	@Test
	public void bothContentResourceFeaturesFindResourceIdsByName() {
		assertEquals(R.layout.logo, new ResourceIdProvider().getResourceIdByName("logo", "layout"));
		assertEquals(com.mellario.appstore.R.string.no_app,
				new GetContentResourse().getResourceIdByName("no_app", "string"));
		// An unknown name is expected to yield 0, not an exception.
		assertEquals(0, new GetContentResourse().getResourceIdByName("no_such", "string"));
	}
}
