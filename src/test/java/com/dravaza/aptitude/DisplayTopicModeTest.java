package com.dravaza.aptitude;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayTopicModeTest {

	@Test
	public void questionBankListsEachSubject() {
		TestData.main_db().execSQL("INSERT INTO Category (subject, category_name, total_questions, server_cat_id) VALUES ('Maths', 'Ages', 5, 1), ('Reasoning', 'Series', 4, 2), ('Maths', 'Ratio', 3, 3)");
		DisplayTopicMode activity = Robolectric.buildActivity(DisplayTopicMode.class, new Intent().putExtra("type", "Question Bank")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Maths", TestData.row_text(list, 0, R.id.tv_topic));
		assertEquals("Reasoning", TestData.row_text(list, 1, R.id.tv_topic));
	}
}
