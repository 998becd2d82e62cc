package info.syviren.tasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import app.tasks.Task;
import app.tasks.TaskDao;

/**
 * Base of the app's tests. Robolectric keeps static fields across the tests of one sandbox, so the
 * statics of the app's classes are cleared before each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * Classes are named as strings and loaded by reflection when each test starts.
     */
    private static final String[] STATIC_HOLDERS = {
            "app.ui.SortOrder", "app.ui.SoundPlayer", "app.ui.Messages", "app.tasks.TaskDao",
            "app.tasks.fragments.ToDoTasksFragment", "app.tasks.fragments.DoneTasksFragment",
            "app.tasks.fragments.DoingTasksFragment", "info.syviren.tasks.MainActivity",
            "info.syviren.tasks.notifications.MiBootReceiver", "info.syviren.tasks.MainController"};

    @Before
    public void resetStatics() throws Exception {
        dalvik.system.CloseGuard.setEnabled(false); // the app leaves cursors open: no stack traces
        for (String name : STATIC_HOLDERS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Final fields and int fields keep their values across tests. A static of any
                // other primitive type, such as long, would make Field.set with null throw.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType() == int.class)
                    continue;
                f.setAccessible(true);
                // Booleans go back to false and references go back to null.
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
        // The billing stub reports not paid, so each test starts on the free version.
        BillingClient.setPaidForTest(false);
        // TaskDao's statics were just cleared, so its context is set again before any test code
        // uses it.
        TaskDao.initContext(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(KEEP_ACTIVITIES);
    }

    /**
     * Keeps every activity of the run reachable: when an earlier test's activity is finalized,
     * Robolectric destroys an AssetManager that a later test's window still uses ("AssetManager
     * has been destroyed" in a later, unrelated test).
     */
    private static final Application.ActivityLifecycleCallbacks KEEP_ACTIVITIES =
            new Application.ActivityLifecycleCallbacks() {
                // The list lives in a static final field and is never cleared, so every activity
                // stays reachable for the whole run.
                private final List<Activity> kept = new ArrayList<>();
                public void onActivityCreated(Activity a, Bundle state) { kept.add(a); }
                public void onActivityStarted(Activity a) { }
                public void onActivityResumed(Activity a) { }
                public void onActivityPaused(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle state) { }
                public void onActivityDestroyed(Activity a) { }
            };

    /** Starts the app as the launcher does and returns the main screen it leads to. */
    protected static MainActivity startMain() {
        Activity loading = Robolectric.setupActivity(LoadingActivity.class);
        // The intent LoadingActivity started is reused, so MainActivity gets the same extras the
        // launcher path gives it.
        Intent next = shadowOf(loading).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    protected static String tabText(int position) {
        // actionBar is a static of MainActivity, so startMain must have run first.
        ActionBar.Tab tab = MainActivity.actionBar.getTabAt(position);
        return ((TextView) tab.getCustomView().findViewById(R.id.tvTabEstado)).getText() + " "
                + ((TextView) tab.getCustomView().findViewById(R.id.tvTabNumero)).getText();
    }

    protected static Task task(String description, int state) {
        Task t = new Task();
        t.setDescription(description);
        t.setState(state);
        t.setPriority(0);
        t.setCreationDate("2026-12-01");
        t.setStartDate("");
        t.setEndDate("");
        t.setDeadlineActive(0);
        t.setDeadlineDateTime("");
        t.setAlarmActive(0);
        t.setAlarmDateTime("");
        return t;
    }

    /** The text of the last toast: the app's toasts show it in their own view, tvMensaje. */
    /** A task with a deadline and its alarm set (in the database only; not scheduled). */
    protected static int alarmTask(String description, int state, String alarmDateTime) {
        Task t = task(description, state);
        t.setDeadlineActive(1);
        // The deadline is set well after any alarm time the tests use.
        t.setDeadlineDateTime("2099-12-31 23:00:00");
        t.setAlarmActive(1);
        t.setAlarmDateTime(alarmDateTime);
        // The id returned by insertTask is the one alarms and notifications are keyed on.
        return TaskDao.insertTask(t);
    }

    protected static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
    }

    protected static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown.
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.tvMensaje)).getText().toString();
    }
}
