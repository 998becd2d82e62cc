/*
 * Robolectric tests drive the alarm path end to end: a task with an alarm is stored with
 * alarmTask, scheduled with MainActivity.scheduleAlarm, and the intent saved in the alarm's
 * PendingIntent is handed to MiBroadcastReceiver by hand. The notification it posts is read back
 * from the shadow NotificationManager, and its content and delete intents are followed into
 * NotificacionActivity and NotificationDismissedReceiver. The boot test sends
 * ACTION_BOOT_COMPLETED to MiBootReceiver and compares the rescheduled alarms, keyed by their
 * "notificacionId" extra.
 */
package info.syviren.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import app.tasks.TaskDao;
import app.ui.DateFormatter;
import app.ui.SortOrder;
import info.syviren.tasks.activities.NotificacionActivity;
import info.syviren.tasks.notifications.MiBootReceiver;
import info.syviren.tasks.notifications.MiBroadcastReceiver;
import info.syviren.tasks.notifications.NotificationDismissedReceiver;

/** Jobs 19-21: an alarm fires, the notification screen, boot and dismissal. */
public class AlarmsTest extends AppTestSupport {

    /**
     * Application context used for the system services, the receivers and string lookup in every
     * test here.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    // Job 19 with the system sound (the default) set to repeat, and job 21's dismissal.
    @Test
    public void firedAlarmPostsNotificationAndClearsAlarmFlag() {
        // With repeating sound on, the notification is expected to carry FLAG_INSISTENT.
        SortOrder.setRepeatingSound(true, ctx);
        // The "<br>" in the description is expected to reach the notification text as a newline.
        int id = alarmTask("Llamar<br>al médico", 0, "2030-01-02 10:00:00");
        MainActivity.scheduleAlarm(id, "2030-01-02 10:00:00", ctx);
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The trigger time must equal DateFormatter's parse of the same string, so scheduling and
        // parsing must read dates alike.
        assertEquals(DateFormatter.parseDateTime("2030-01-02 10:00:00"), alarm.triggerAtTime);

        // Robolectric never fires the alarm itself, so the saved intent is delivered straight to
        // the receiver, as the system would do at trigger time.
        new MiBroadcastReceiver().onReceive(ctx, shadowOf(alarm.operation).getSavedIntent());
        // The notification is looked up by the task id, so the receiver is expected to post it
        // under that id.
        Notification n = notifications().getNotification(id);
        assertEquals("Llamar\nal médico", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.FLAG_INSISTENT, n.flags & Notification.FLAG_INSISTENT);
        // Once fired, the task's alarm flag is expected to be cleared to 0 in the database.
        assertEquals(0, (int) TaskDao.getTask(id).getAlarmActive());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificacionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra("notificacionId", -1));

        // The delete intent must target NotificationDismissedReceiver; running it here only checks
        // that it does not throw.
        Intent dismissed = shadowOf(n.deleteIntent).getSavedIntent();
        assertEquals(NotificationDismissedReceiver.class.getName(), dismissed.getComponent().getClassName());
        new NotificationDismissedReceiver().onReceive(ctx, dismissed);
    }

    // Job 20: snooze, done (moved to done) and delete from the notification's screen.
    @Test
    public void notificationScreenSnoozesCompletesAndDeletes() {
        int id = alarmTask("Informe", 0, "2030-01-02 10:00:00");
        NotificacionActivity screen = openFromNotification(id);
        assertEquals("Informe", ((TextView) screen.findViewById(R.id.tvTextoDescripcion)).getText().toString());
        // The time is taken before the click, and the check allows 5000 ms of slack around now +
        // 300000 ms, which is five minutes.
        long now = System.currentTimeMillis();
        // The snooze button is found by its "5m" tag, not by an id.
        screen.getWindow().getDecorView().findViewWithTag("5m").performClick();
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.triggerAtTime - (now + 5 * 60000)) < 5000);
        assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getIntExtra("notificacionId", -1));
        // Snoozing sets the alarm flag back to 1, since firing had cleared it, and removes the
        // notification.
        assertEquals(1, (int) TaskDao.getTask(id).getAlarmActive());
        assertNull(notifications().getNotification(id));

        // The snooze removed the notification, so the alarm is fired again to get a new one to
        // open.
        screen = openFromNotification(id);
        ((CheckBox) screen.findViewById(R.id.cbMoverAHecho)).setChecked(true);
        screen.findViewById(R.id.btOk).performClick();
        // State 2 is the done state that the checkbox moves the task to; the screen then starts
        // MainActivity.
        assertEquals(2, (int) TaskDao.getTask(id).getState());
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = openFromNotification(id);
        shadowOf(screen).clickMenuItem(R.id.iEliminar);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog button before the row and the
        // toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TaskDao.getTask(id));
        assertEquals(ctx.getString(R.string.tareaEliminada), lastToast());
    }

    // Job 21: after a reboot every alarm of a task not done is set again.
    @Test
    public void bootReschedulesPendingAlarms() {
        // One alarm task in each of states 0, 1 and 2, plus one task with no alarm at all.
        int todo = alarmTask("Por hacer", 0, "2030-01-02 10:00:00");
        int doing = alarmTask("Haciendo", 1, "2030-01-03 11:30:00");
        alarmTask("Hecha", 2, "2030-01-04 09:00:00");
        TaskDao.insertTask(task("Sin alarma", 0));
        new MiBootReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Map<Integer, Long> scheduled = new HashMap<>();
        for (ScheduledAlarm a : alarms().getScheduledAlarms())
            scheduled.put(shadowOf(a.operation).getSavedIntent().getIntExtra("notificacionId", -1), a.triggerAtTime);
        // Map equality also rules out extra alarms, so the done task and the task without an alarm
        // must not be rescheduled.
        assertEquals(Map.of(todo, DateFormatter.parseDateTime("2030-01-02 10:00:00"),
                doing, DateFormatter.parseDateTime("2030-01-03 11:30:00")), scheduled);
    }

    /** The alarm fires and the user taps its notification. */
    private NotificacionActivity openFromNotification(int id) {
        // Fires the alarm with an explicit intent carrying the id, without scheduling it, then
        // follows the notification's content intent.
        new MiBroadcastReceiver().onReceive(ctx, new Intent(ctx, MiBroadcastReceiver.class).putExtra("notificacionId", id));
        Intent open = shadowOf(notifications().getNotification(id).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(NotificacionActivity.class, open).setup().get();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        // Shadow of the NotificationManager, which keeps the notifications posted by id.
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
