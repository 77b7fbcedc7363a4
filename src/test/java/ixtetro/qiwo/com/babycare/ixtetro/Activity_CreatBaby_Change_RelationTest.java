/*
 * Covers the relation picker Activity_CreatBaby_Change_Relation and how an invited user reaches
 * it. The first test reaches it through login and the merge dialog; the second builds it directly
 * with a one-baby Baby_Relation_List. Both pick a grid cell with pick, follow each screen the
 * picker starts through AppTestSupport.started, and check the relations stored on each baby in
 * State.get().
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.ui.ChangeRelationFailuer_Dialog;
import ixtetro.qiwo.com.babycare.ui.Relation_Dialog;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.State;

/** J3: logging in with an invitation and a baby of my own offers to merge them; after merging, the invited user sets their relation to each baby of their circles. */
@RunWith(RobolectricTestRunner.class)
public class Activity_CreatBaby_Change_RelationTest {

	/**
	 * Clicks the grid cell at position, using a view built by the adapter, then confirms with
	 * button_ok. In these tests position 0 stores 爸爸.
	 */
	static void pick(Activity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		a.findViewById(R.id.button_ok).performClick();
	}

	/**
	 * Builds the Baby_Relation_List extra the picker reads: a map holding only entity_id as a
	 * string.
	 */
	static HashMap<String, String> baby(int id) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("entity_id", String.valueOf(id));
		return m;
	}

	@Test
	public void mergesMyOwnBabyAndSetsMyRelationAfterATakenOne() throws Exception {
		AppTestSupport.login("13900000031", "secret1");
		int shared = AppTestSupport.addBaby("小米", "妈妈");
		// The invited number registers and gets a baby of its own. Logging in therefore returns an
		// intent for Activity_login_dialog carrying that baby's id in invitee_entity_id.
		AppTestSupport.invite("13900000032", shared);
		AppTestSupport.register("13900000032", "secret2");
		int me = AppTestSupport.user("13900000032").uid;
		int own = AppTestSupport.addBaby(me, "米米").id;
		Intent ask = AppTestSupport.logIn("13900000032", "secret2");
		assertEquals(Activity_login_dialog.class.getName(), ask.getComponent().getClassName());
		assertEquals(String.valueOf(own), ask.getStringExtra("invitee_entity_id"));
		Activity_login_dialog merge = Robolectric.buildActivity(Activity_login_dialog.class, ask).setup().get();
		// Confirming the merge starts the picker and removes the user's own baby from the backend.
		merge.findViewById(R.id.login_ok_btn).performClick();
		Activity relation = Robolectric.buildActivity(Activity_CreatBaby_Change_Relation.class,
				AppTestSupport.started(merge, Activity_CreatBaby_Change_Relation.class)).setup().get();
		assertFalse(State.get().babies.containsKey(own));
		// Position 1 starts ChangeRelationFailuer_Dialog. Position 0 then starts Activity_Main and
		// stores 爸爸 for this user on the shared baby.
		pick(relation, 1);
		AppTestSupport.started(relation, ChangeRelationFailuer_Dialog.class);
		pick(relation, 0);
		AppTestSupport.started(relation, Activity_Main.class);
		assertEquals("爸爸", State.get().babies.get(shared).relations.get(me));
	}

	@Test
	public void asksForEachBabyStillWithoutARelation() throws Exception {
		AppTestSupport.login("13900000033", "secret1");
		int first = AppTestSupport.addBaby("小豆", "妈妈");
		int second = AppTestSupport.addBaby("小朵", "妈妈");
		AppTestSupport.invite("13900000034", first);
		AppTestSupport.invite("13900000034", second);
		AppTestSupport.login("13900000034", "secret2");
		Activity relation = Robolectric.buildActivity(Activity_CreatBaby_Change_Relation.class,
				new Intent().putExtra("Baby_Relation_List", baby(first))).setup().get();
		// Confirming with nothing picked only shows the T_baby_relation toast.
		relation.findViewById(R.id.button_ok).performClick();
		AppTestSupport.toast(relation.getString(R.string.T_baby_relation));
		pick(relation, 2);
		// The second baby still lacks a relation from this user, so the picker starts
		// Relation_Dialog. Its positive button reopens the picker for the second baby's id.
		Intent ask = AppTestSupport.started(relation, Relation_Dialog.class);
		Activity dialog = Robolectric.buildActivity(Relation_Dialog.class, ask).setup().get();
		dialog.findViewById(android.R.id.button1).performClick();
		Intent again = AppTestSupport.started(dialog, Activity_CreatBaby_Change_Relation.class);
		assertEquals(String.valueOf(second), ((HashMap<?, ?>) again.getSerializableExtra("Baby_Relation_List")).get("entity_id"));
	}
}
