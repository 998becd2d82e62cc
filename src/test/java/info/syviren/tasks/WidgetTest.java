/*
 * Puts the home-screen widget into Robolectric's AppWidgetManager and fills its list from
 * WidgetService's RemoteViewsFactory through a BaseAdapter that applies each row. The list is then
 * laid out so its children exist to read and click. Taps on rows and buttons are read back as the
 * application's next started intent. For a free user each tap checked leads to ToastActivity and
 * the premium message; after the purchase runs with the paid switch on, taps open the tapped task,
 * a new task or LoadingActivity.
 */
package info.syviren.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.tasks.Task;
import app.tasks.TaskDao;
import info.syviren.tasks.activities.CrearTareaActivity;
import info.syviren.tasks.activities.ToastActivity;
import info.syviren.tasks.widget.TasksWidget;
import info.syviren.tasks.widget.WidgetService;

/** Job 22: the widget lists the pending tasks; its taps lead on for premium, to a message for free. */
public class WidgetTest extends AppTestSupport {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void freeWidgetListsPendingTasksAndTapsShowPremiumMessage() {
        // The urgent to-do task comes first, then the doing task; the done task is left out, so
        // there are two rows.
        urgentTask("Comprar pan");
        TaskDao.insertTask(task("Informe", 1));
        TaskDao.insertTask(task("Hecha", 2));
        ListView list = widget().findViewById(R.id.lvTareas);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Comprar pan|Informe", rowText(list, 0) + "|" + rowText(list, 1));

        Intent tap = tapRow(list, 1);
        assertEquals(ToastActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ToastActivity.class.getName(), tap(R.id.ibNuevaTarea).getComponent().getClassName());
        // Starting ToastActivity from the tap intent shows the premium message as a toast.
        Robolectric.buildActivity(ToastActivity.class, tap).setup();
        assertEquals(ctx.getString(R.string.versionPremium), lastToast());
    }

    @Test
    public void premiumWidgetTapsOpenAppNewTaskAndThatTask() {
        urgentTask("Comprar pan");
        int id = TaskDao.insertTask(task("Informe", 0));
        // The main screen runs first; with the paid switch on, the static startPurchase then makes
        // the user premium before the widget is built.
        startMain();
        BillingClient.setPaidForTest(true);
        MainActivity.startPurchase();
        ListView list = widget().findViewById(R.id.lvTareas);

        Intent open = tapRow(list, 1);
        assertEquals(CrearTareaActivity.class.getName(), open.getComponent().getClassName());
        // Rows pass the task id as an int "idTarea".
        assertEquals(id, open.getIntExtra("idTarea", -1));
        Intent add = tap(R.id.ibNuevaTarea);
        assertEquals(CrearTareaActivity.class.getName(), add.getComponent().getClassName());
        // The add button sends "tarea" as 0.
        assertEquals(0, add.getIntExtra("tarea", -1));
        assertEquals(LoadingActivity.class.getName(), tap(R.id.llWidget).getComponent().getClassName());
    }

    /**
     * Kept by widget() so that tap can find the widget's buttons; widget() must run before tap.
     */
    private View widgetView;

    private static void urgentTask(String description) {
        Task t = task(description, 0);
        t.setPriority(2);
        TaskDao.insertTask(t);
    }

    /** Adds the widget to the home screen; its list gets the rows of WidgetService's factory, as the host does. */
    private View widget() {
        // Creates a widget id for TasksWidget with the given layout; getViewFor returns its view.
        int id = shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(TasksWidget.class, R.layout.tasks_widget);
        widgetView = shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(id);
        RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent(ctx, WidgetService.class));
        // onCreate and then onDataSetChanged, so the factory has loaded its rows before getCount
        // is asked.
        factory.onCreate();
        factory.onDataSetChanged();
        ListView list = widgetView.findViewById(R.id.lvTareas);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return factory.getItemId(i); }
            public View getView(int i, View old, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(i);
                // Each row is marked as a collection child before it is applied, so row clicks
                // start activities as the test expects.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(ctx, parent);
            }
        });
        // Measure and lay out at 480 by 800 so the ListView creates its child views; rowText and
        // tapRow need them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return widgetView;
    }

    private static String rowText(ListView list, int i) {
        // Reads a laid-out child, so i must be a visible row.
        return ((TextView) list.getChildAt(i).findViewById(R.id.tvDescripcionWidget)).getText().toString();
    }

    private Intent tapRow(ListView list, int i) {
        list.getChildAt(i).findViewById(R.id.tvDescripcionWidget).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent tap(int viewId) {
        widgetView.findViewById(viewId).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
