/*
 * Checks the evaluation screens under Robolectric. After the team-tab login from TeamTestBase, the
 * evaluations list is built from its own intent and its rows are compared, as text lines, with
 * what the server data gives. Clicking a row must start the history screen, whose rows are
 * compared the same way. Row texts are polled until they match, because the data arrives after
 * setup returns.
 */
package cn.sytalor.dc.activity.teamManagement;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Evaluations of the team's members. Nothing in this version starts EvaluateListActivity (the team
 * tab has no row for it), so it is opened from its plain intent after logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationsTest extends TeamTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Lines of the rows, each the texts of the ids given joined by a space. */
	private static String rows(ListView list, int... ids) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		// A list with no adapter yet reads as "", so the wait keeps polling instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is inflated afresh with no recycled view, so rows can be read even when the
			// list has not been laid out; every line ends with a newline, the last one included.
			View row = adapter.getView(i, null, list);
			for (int j = 0; j < ids.length; j++) {
				sb.append(j > 0 ? " " : "").append(text(row, ids[j]));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void waitForRows(final ListView list, final String rows, final int... ids) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return rows.equals(rows(list, ids));
				}
			});
		} catch (AssertionError e) {
			// Reached when waitFor gives up with an AssertionError; comparing once more makes the
			// failure show the expected and actual lines instead of a bare timeout.
			assertEquals(rows, rows(list, ids));
		}
	}

	@Test
	public void membersSummaryAndOneMembersHistory() throws Exception {
		openFromTeamTab(R.id.team_frament_management_layout_id, TeamManagerListActivity.class);
		EvaluateListActivity evaluations = Robolectric.buildActivity(EvaluateListActivity.class).setup().get();
		ListView list = (ListView) evaluations.findViewById(R.id.list_view_evaluate_id);
		waitForRows(list, "张明 好评度：100% 非常满意（1） 满意（1） 不满意（0）\n"
				+ "陈静 好评度：0% 非常满意（0） 满意（0） 不满意（0）\n"
				+ "刘洋 好评度：50% 非常满意（1） 满意（0） 不满意（1）\n",
				R.id.dc_name_text_id, R.id.dc_evaluate_good_degree_id, R.id.great_text_id, R.id.good_text_id,
				R.id.not_good_text_id);

		// Clicks position 2, the third row (the one at 50%), which must start the history of that
		// member's evaluations.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// open checks that the started intent names this class and builds the screen from that
		// intent.
		HistoryEvaluateListActivity history = open(evaluations, HistoryEvaluateListActivity.class);
		waitForRows((ListView) history.findViewById(R.id.list_view_id), "王强 不满意 咨询 回复太简单了。\n"
				+ "张三 非常满意 评估建议 评估很细致。\n",
				R.id.evaluator_text_id, R.id.evaluate_grade_text_id, R.id.service_name_text_id,
				R.id.evaluate_comments_text_id);
	}
}
