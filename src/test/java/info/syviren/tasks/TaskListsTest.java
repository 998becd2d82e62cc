/*
 * Checks the options dialog that each list shows on a long press. For each list, options 0 and 1
 * move the task to the other two states in ascending order, and option 2 deletes it after a
 * confirm. choose finds the row by its description, long-presses it, picks the option on the
 * latest alert, then lets 1.5 seconds of main-looper time pass. rows reads descriptions from a
 * list's adapter and is also used by MenuDialogsTest.
 */
package info.syviren.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.tasks.TaskDao;

/** Job 7: moving and deleting tasks from each list's options dialog; completing cancels the alarm. */
public class TaskListsTest extends AppTestSupport {

    /**
     * Set by startMain in each test; choose reads it.
     */
    private MainActivity main;

    @Test
    public void toDoListMovesToDoingAndDoneAndDeletes() {
        int a = TaskDao.insertTask(task("A", 0));
        // B has a scheduled alarm and goes to done, so its alarm must be cancelled.
        int b = withAlarm("B", 0);
        int c = TaskDao.insertTask(task("C", 0));
        main = startMain();
        choose(R.id.lvTareasPorHacer, "A", 0);
        choose(R.id.lvTareasPorHacer, "B", 1);
        choose(R.id.lvTareasPorHacer, "C", 2);
        assertEquals(1, (int) TaskDao.getTask(a).getState());
        assertEquals(2, (int) TaskDao.getTask(b).getState());
        assertNull(TaskDao.getTask(c));
        // Only A is left in the top two lists: B is done and C is deleted.
        assertEquals("[] [A]", rows(main, R.id.lvTareasPorHacer) + " " + rows(main, R.id.lvTareasHaciendo));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void doingListMovesToToDoAndDoneAndDeletes() {
        int a = TaskDao.insertTask(task("A", 1));
        int b = withAlarm("B", 1);
        int c = TaskDao.insertTask(task("C", 1));
        main = startMain();
        choose(R.id.lvTareasHaciendo, "A", 0);
        choose(R.id.lvTareasHaciendo, "B", 1);
        choose(R.id.lvTareasHaciendo, "C", 2);
        assertEquals(0, (int) TaskDao.getTask(a).getState());
        assertEquals(2, (int) TaskDao.getTask(b).getState());
        assertNull(TaskDao.getTask(c));
        assertEquals("[A] []", rows(main, R.id.lvTareasPorHacer) + " " + rows(main, R.id.lvTareasHaciendo));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void doneListMovesToToDoAndDoingAndDeletes() {
        int a = TaskDao.insertTask(task("A", 2));
        int b = TaskDao.insertTask(task("B", 2));
        int c = TaskDao.insertTask(task("C", 2));
        main = startMain();
        // Select the done tab so its list has child views to long-press.
        MainActivity.actionBar.getTabAt(2).select();
        idle(0);
        choose(R.id.lvTareasHechas, "A", 0);
        choose(R.id.lvTareasHechas, "B", 1);
        choose(R.id.lvTareasHechas, "C", 2);
        assertEquals(0, (int) TaskDao.getTask(a).getState());
        assertEquals(1, (int) TaskDao.getTask(b).getState());
        assertNull(TaskDao.getTask(c));
        assertEquals("[A] [B] []", rows(main, R.id.lvTareasPorHacer) + " " + rows(main, R.id.lvTareasHaciendo)
                + " " + rows(main, R.id.lvTareasHechas));
    }

    private int withAlarm(String description, int state) {
        // Stores the task with its alarm time and schedules the alarm through MainActivity; with
        // exactly one alarm here, the later empty check shows that completing cancelled it.
        int id = alarmTask(description, state, "2030-01-01 09:00:00");
        MainActivity.scheduleAlarm(id, "2030-01-01 09:00:00", RuntimeEnvironment.getApplication());
        assertEquals(1, alarms().getScheduledAlarms().size());
        return id;
    }

    /** Long-presses the row of that task and picks the option; confirms a delete. */
    private void choose(int listId, String description, int option) {
        ListView list = main.findViewById(listId);
        // Adapter position by description; a ListView keeps views only for visible rows, so the
        // child index is offset by the first visible position.
        int pos = rows(main, listId).indexOf(description);
        list.getChildAt(pos - list.getFirstVisiblePosition()).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        // Option 2 is delete, which asks for a second confirmation.
        if (option == 2)
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets 1500 ms of main-looper time pass so the posted and delayed work after a choice has
        // run.
        idle(1500);
    }

    /** The descriptions in a list's rows, in order. */
    static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // Reads every adapter row, visible or not, taking cursor column 1 as the description.
        for (int i = 0; i < list.getCount(); i++)
            rows.add(((Cursor) list.getItemAtPosition(i)).getString(1));
        return rows;
    }

    private static void idle(long millis) {
        // idleFor advances the looper clock and runs the tasks due by then; 0 runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
