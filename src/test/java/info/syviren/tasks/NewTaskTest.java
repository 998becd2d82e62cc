/*
 * Runs the new-task screen the way the main screen's new button opens it. clickNew taps the button
 * and returns the intent it started, and open builds CrearTareaActivity from that intent. pick
 * answers the screen's date and time requests with "fecha" and "hora" extras, without FechaHora
 * running. The tests then read the saved row through a TaskDao cursor by column index, the alarm
 * from the shadow AlarmManager, and the calendar insert intent.
 */
package info.syviren.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import app.tasks.TaskDao;
import info.syviren.tasks.activities.CrearTareaActivity;
import info.syviren.tasks.activities.FechaHora;

/** Jobs 3 and 4: the new-task screen as the to-do list's button opens it, and the free limit. */
public class NewTaskTest extends AppTestSupport {

    @Test
    public void newTaskIsSavedWithItsValuesAlarmAndCalendarEvent() throws Exception {
        CrearTareaActivity screen = open(clickNew(startMain()));
        ((EditText) screen.findViewById(R.id.etDescripcion)).setText("Pagar la luz");
        // Five taps read Media, Alta, Baja, Media, Alta, showing that the three values wrap; the
        // screen ends on Alta, stored as 2 below.
        TextView priority = screen.findViewById(R.id.tvPrioridadSeleccionada);
        StringBuilder cycle = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            screen.findViewById(R.id.ibPrioridad).performClick();
            cycle.append(priority.getText()).append(' ');
        }
        assertEquals("Media Alta Baja Media Alta ", cycle.toString());
        // The doing choice is stored as state 1, the second value in the row check below.
        screen.findViewById(R.id.rbHaciendo).performClick();
        // The deadline is set before the alarm because the alarm is checked against it; the second
        // test shows that a later alarm is refused.
        pick(screen, R.id.ibFechaTope, "2099/6/15", "18:00");
        pick(screen, R.id.ibAlarma, "2099/6/15", "9:05");
        View calendar = screen.findViewById(R.id.cbAnadirCalendario);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        calendar.performClick();
        screen.findViewById(R.id.btCrearEditarTarea).performClick();

        Cursor c = TaskDao.getAllTasks();
        assertTrue(c.moveToFirst());
        // Columns 1, 2 and 3 hold description, state and priority, then a flag and date string for
        // the deadline (7, 8) and the alarm (9, 10); the picker's 2099/6/15 and 9:05 are stored as
        // 2099-06-15 09:05:00.
        assertEquals("Pagar la luz|1|2|1|2099-06-15 18:00:00|1|2099-06-15 09:05:00",
                c.getString(1) + "|" + c.getInt(2) + "|" + c.getInt(3) + "|" + c.getInt(7) + "|"
                        + c.getString(8) + "|" + c.getInt(9) + "|" + c.getString(10));
        assertEquals(1, TaskDao.countAll());
        // The alarm fires at the alarm time, not at the deadline, and its PendingIntent carries
        // the new row's id as notificacionId.
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(millis("2099-06-15 09:05:00"), alarm.triggerAtTime);
        assertEquals(c.getInt(0), shadowOf(alarm.operation).getSavedIntent()
                .getIntExtra("notificacionId", -1));
        // With the box ticked, saving also starts a calendar ACTION_INSERT whose begin time is the
        // deadline.
        Intent event = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Pagar la luz", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(millis("2099-06-15 18:00:00"),
                event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newTaskRefusesEmptyDescriptionAndBadAlarms() {
        CrearTareaActivity screen = open(clickNew(startMain()));
        // With no deadline, the alarm button opens no picker and only shows a toast.
        screen.findViewById(R.id.ibAlarma).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(text(R.string.noSePuedePonerAlarma), lastToast());
        pick(screen, R.id.ibFechaTope, "2099/6/15", "18:00");
        // An alarm one minute after the deadline is refused.
        pick(screen, R.id.ibAlarma, "2099/6/15", "18:01");
        assertEquals(text(R.string.avisoAlarmaAnteriorOIgual), lastToast());
        // A past alarm is refused too, and after both refusals the alarm status still reads
        // disabled.
        pick(screen, R.id.ibAlarma, "2001/1/1", "9:00");
        assertEquals(text(R.string.errorHoraAlarma), lastToast());
        assertEquals(text(R.string.desactivada),
                ((TextView) screen.findViewById(R.id.tvEstadoAlarma)).getText().toString());

        // An empty description blocks saving: nothing is stored and the screen stays open.
        screen.findViewById(R.id.btCrearEditarTarea).performClick();
        assertEquals(text(R.string.faltaDescripcion), lastToast());
        assertEquals(0, TaskDao.countAll());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void freeUserGetsPremiumDialogAtTenTasks() {
        // Nine tasks still leave room, so the button opens the new-task screen.
        for (int i = 1; i <= 9; i++) TaskDao.insertTask(task("Tarea " + i, 0));
        MainActivity main = startMain();
        assertEquals(CrearTareaActivity.class.getName(), clickNew(main).getComponent().getClassName());
        // With a tenth task the button starts nothing and shows a dialog instead.
        TaskDao.insertTask(task("Tarea 10", 0));
        assertNull(clickNew(main));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btOk));
    }

    /**
     * Idles after the click so any posted start or dialog has happened; returns null when nothing
     * was started.
     */
    private static Intent clickNew(MainActivity main) {
        main.findViewById(R.id.btNueva).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * setup runs create, start and resume, so the views are ready to click.
     */
    private static CrearTareaActivity open(Intent intent) {
        return Robolectric.buildActivity(CrearTareaActivity.class, intent).setup().get();
    }

    /** Taps a date button and answers the FechaHora screen it opens as FechaHora does. */
    static void pick(Activity screen, int button, String fecha, String hora) {
        screen.findViewById(button).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(FechaHora.class.getName(), picker.getComponent().getClassName());
        // Delivers the result as if the picker had returned, so the screen's result handling runs;
        // dates come in the slashed, unpadded form.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("fecha", fecha).putExtra("hora", hora));
    }

    /**
     * Parses in the default time zone, the same way the stored date strings are read; a malformed
     * string fails the test.
     */
    static long millis(String dbDateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dbDateTime).getTime();
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A string resource from the application, to compare with toasts and labels.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
