/*
 * Tests the edit screen, CrearTareaActivity, opened with the "idTarea" extra, and deleting a task
 * from it. Each step checks both the stored row through TaskDao and the alarms held by the shadow
 * AlarmManager. The pick, millis and text helpers come from NewTaskTest.
 */
package info.syviren.tasks;

import static info.syviren.tasks.NewTaskTest.millis;
import static info.syviren.tasks.NewTaskTest.pick;
import static info.syviren.tasks.NewTaskTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.tasks.Task;
import app.tasks.TaskDao;
import info.syviren.tasks.activities.CrearTareaActivity;

/** Jobs 5 and 6: editing a task (alarm rescheduled / cancelled, back asks) and deleting it. */
public class EditTaskTest extends AppTestSupport {

    /** A to-do task with its alarm scheduled as the app does. */
    private static int taskWithAlarm(String description) {
        // The alarm lies in 2099, so it stays in the future whenever the test runs.
        int id = alarmTask(description, 0, "2099-06-15 09:00:00");
        // The alarm is scheduled as the app does it, so there is a real alarm to replace or
        // cancel.
        MainActivity.scheduleAlarm(id, "2099-06-15 09:00:00", RuntimeEnvironment.getApplication());
        return id;
    }

    @Test
    public void editReschedulesAndCancelsAlarmAndAsksBeforeLeaving() {
        int id = taskWithAlarm("Llamar");
        CrearTareaActivity screen = openWithId(id);
        EditText description = screen.findViewById(R.id.etDescripcion);
        assertEquals("Llamar", description.getText().toString());
        // On a task whose alarm is on, tapping the alarm button turns it off, which changes the
        // form, so back must ask first.
        screen.findViewById(R.id.ibAlarma).performClick();
        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The negative button keeps the screen open; the idle runs the dialog's posted work before
        // isFinishing is checked.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        description.setText("Llamar al banco");
        // Picks 2099/6/15 at 10:30 through the alarm button; the save is expected to store it as
        // "2099-06-15 10:30:00".
        pick(screen, R.id.ibAlarma, "2099/6/15", "10:30");
        screen.findViewById(R.id.btCrearEditarTarea).performClick();
        Task saved = TaskDao.getTask(id);
        assertEquals("Llamar al banco 1 2099-06-15 10:30:00", saved.getDescription() + " "
                + saved.getAlarmActive() + " " + saved.getAlarmDateTime());
        // Only one alarm remains after the save, so the 09:00 alarm was replaced rather than
        // joined by a second one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(millis("2099-06-15 10:30:00"), alarms().peekNextScheduledAlarm().triggerAtTime);
        assertTrue(screen.isFinishing());

        screen = openWithId(id);
        // The alarm is on again after the edit, so this tap turns it off, and saving must clear
        // the flag and cancel the alarm.
        screen.findViewById(R.id.ibAlarma).performClick();
        screen.findViewById(R.id.btCrearEditarTarea).performClick();
        assertEquals(0, (int) TaskDao.getTask(id).getAlarmActive());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // a new alarm set in the same save that marks the task done is not scheduled
        screen = openWithId(id);
        pick(screen, R.id.ibAlarma, "2099/6/15", "11:00");
        // Marking the task done in the same save must drop the alarm just picked: the flag is
        // stored as 0 and nothing is scheduled.
        screen.findViewById(R.id.rbHecho).performClick();
        screen.findViewById(R.id.btCrearEditarTarea).performClick();
        assertEquals(0, (int) TaskDao.getTask(id).getAlarmActive());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void deleteFromEditScreenCancelsAlarmAndRemovesRow() {
        int id = taskWithAlarm("Renovar DNI");
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.lvTareasPorHacer);
        // Simulates a tap on the first row by passing its view, its position and its id, the same
        // arguments a real click gives.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        // The edit screen is built from the intent that MainActivity started for that row.
        CrearTareaActivity screen = Robolectric.buildActivity(CrearTareaActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(screen).clickMenuItem(R.id.iEliminar);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TaskDao.getTask(id));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(text(R.string.tareaEliminada), lastToast());
        assertTrue(screen.isFinishing());
    }

    private static CrearTareaActivity openWithId(int id) {
        // Opens the edit screen the way the app does, with the task id in the "idTarea" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrearTareaActivity.class)
                .putExtra("idTarea", id);
        return Robolectric.buildActivity(CrearTareaActivity.class, intent).setup().get();
    }
}
