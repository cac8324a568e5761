/*
 * Checks DatabaseHelper against the dictionary asset in one test. checkAndCopyDataBase runs first,
 * so the queries that follow read the copied data. It then checks city lookup by name and by id,
 * the province tree with its added 全部 row, the category values, two dictionary rewrites, and that
 * saving a null history keeps what was saved.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.entity.SearchCondition;
import com.entity.TreeElementModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The dictionary asset is copied where the app opens its database, and its rules read back. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	@Test
	public void copiedAssetAnswersTheAppsQueries() throws Exception {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.checkAndCopyDataBase();
		// the locator's city name, with or without 市, finds the city
		assertEquals("124", db.findCityObjectByCityNameOrId("南京", false).getValue());
		assertEquals("南京市", db.findCityObjectByCityNameOrId("124", true).getName());
		// provinces hold their cities; an explicit null adds the "…全部" row
		List<TreeElementModel> areas = db.GetTreeElementData(true, (String[]) null);
		// Index 2 depends on the asset's row order; if that order changes, this lookup and the
		// name check below fail together.
		TreeElementModel jiangsu = areas.get(2);
		assertEquals("江苏省", jiangsu.getName());
		// The added 全部 row is expected last among the province's children, at level 1.
		TreeElementModel all = jiangsu.getChilds().get(jiangsu.getChilds().size() - 1);
		assertEquals("江苏省全部", all.getName());
		assertEquals(1, all.getLevel());
		// job categories carry the leading 0 the search sends
		assertEquals("0100", db.GetTreeElementData(false).get(0).getValue());
		// 不限 of the work years becomes 无工作经验 with value 0; degrees drop the NULL code
		// unless the caller passes an explicit null
		List<TreeElementModel> years = db.GetDataDictionary("WORK_YEARS");
		assertTrue(years.stream().anyMatch(t -> t.getName().equals("无工作经验") && t.getValue().equals("0")));
		// Without the explicit null no DEGREE entry may have a null value. With it, 不限 must be
		// present with a null value, and get() throws if it is absent.
		assertTrue(db.GetDataDictionary("DEGREE").stream().allMatch(t -> t.getValue() != null));
		assertNull(db.GetDataDictionary("DEGREE", (String[]) null).stream()
				.filter(t -> t.getName().equals("不限")).findFirst().get().getValue());
		// a null history saves nothing and leaves the saved conditions
		NJContentResolverArrayList<SearchCondition> history = new NJContentResolverArrayList<SearchCondition>(3);
		history.add(new SearchCondition());
		db.insertSearchCondition(false, history);
		db.insertSearchCondition(false, null);
		assertEquals(1, db.getSearchConditionCacheToArrayList(false).size());
	}
}
