/*
 * Checks that LocalStorage, fetched from BeanFactory once ContextHolder holds the Robolectric
 * application, returns a value stored under one Java type when it is read through another. Strings
 * come back as longs, doubles and ints as strings or ints, booleans through both readers, and a
 * list through a Gson type. The test then checks the fallbacks: a value that cannot be read, an
 * absent key and a removed key give the reader's default or null.
 */
package com.fm.commons.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fm.commons.http.ContextHolder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStorageTest {

	@Test
	public void eachReaderGetsTheValueStoredUnderAnotherType() {
		ContextHolder.set(RuntimeEnvironment.getApplication());
		LocalStorage storage = BeanFactory.getBean(LocalStorage.class);
		// Keys and values pair by index, so the six keys take the six mixed-type values in order.
		storage.put(new String[] { "userid", "bank_cash", "sign_in_records", "verified", "auto_login", "name" },
				new Object[] { "42", 12.5, 3, 2.0, true, "abc" });
		assertEquals(42L, storage.getLong("userid", 0));
		assertEquals("12.5", storage.getString("bank_cash", null));
		assertEquals("3", storage.getString("sign_in_records", "0"));
		assertEquals(3, storage.getInt("sign_in_records", 0));
		assertEquals(2, storage.getInt("verified", 0));
		assertTrue(storage.get("auto_login", Boolean.class, false));
		assertTrue(storage.getBoolean("auto_login", false));
		// The non-numeric "abc" falls back to the default 7, and read as a boolean it gives false.
		assertEquals(7, storage.getInt("name", 7));
		assertFalse(storage.getBoolean("name", false));

		storage.put("history", Arrays.asList("a", "b"));
		assertEquals(Arrays.asList("a", "b"), storage.get("history", new TypeToken<List<String>>() {}.getType()));
		assertNull(storage.get("absent", new TypeToken<List<String>>() {}.getType()));

		// After a null value is put and two keys are removed, each reader ends at the default it
		// was given.
		storage.put(new String[] { "name" }, new Object[] { null });
		storage.remove(Arrays.asList("userid", "auto_login"));
		assertNull(storage.getString("name", null));
		assertEquals(0L, storage.getLong("userid", 0));
		assertFalse(storage.get("auto_login", Boolean.class, false));
	}
}
