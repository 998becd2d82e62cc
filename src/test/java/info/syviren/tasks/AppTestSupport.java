package info.syviren.tasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.tasks.Task;
import app.tasks.TaskDao;
import app.ui.SortOrder;

/**
 * Base of the app's tests. Robolectric keeps static fields across the tests of one sandbox, so the
 * statics of the app's classes are cleared before each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    private static final String[] STATIC_HOLDERS = {
            "app.ui.SortOrder", "app.ui.SoundPlayer", "app.ui.Messages", "app.tasks.TaskDao",
            "app.tasks.fragments.TaskNotifier", "app.tasks.fragments.DoneTasksFragment",
            "app.tasks.fragments.DoingTasksFragment", "info.syviren.tasks.MainActivity",
            "info.syviren.tasks.notifications.MiBootReceiver", "info.syviren.tasks.MainController"};

    @Before
    public void resetStatics() throws Exception {
        dalvik.system.CloseGuard.setEnabled(false); // the app leaves cursors open: no stack traces
        for (String name : STATIC_HOLDERS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType() == int.class)
                    continue;
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
        BillingClient.setPaidForTest(false);
        TaskDao.initContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void unsetPaid() {
        BillingClient.setPaidForTest(false);
    }

    /** Starts the app as the launcher does and returns the main screen it leads to. */
    protected static MainActivity startMain() {
        Activity loading = Robolectric.setupActivity(LoadingActivity.class);
        Intent next = shadowOf(loading).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    protected static String tabText(int position) {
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

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
