/*
 * Tests the helpers the screens rest on, without starting any activity. DateFormatter converts
 * between stored "yyyy-MM-dd HH:mm:ss" strings, display text and the picker's form. DeadlineColors
 * picks a colour band from the hours left, and SortOrder switches the pending list between
 * priority and deadline order. TaskDao's insert, count, search and add-if-absent rules are checked
 * last. inHours builds deadlines relative to now, so the colour checks hold whenever the test
 * runs.
 */
package info.syviren.tasks;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import app.tasks.Task;
import app.tasks.TaskDao;
import app.ui.DateFormatter;
import app.ui.DeadlineColors;
import app.ui.SortOrder;

/** The rules the jobs rest on: dates, deadline colours, list order, the task store. */
public class RulesTest extends AppTestSupport {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void dateFormatterConversions() {
        // Day and month lose their leading zeros and print as day/month/year; the time keeps a
        // 24-hour hour and adds a.m. or p.m., as 14:05 p.m. shows.
        assertEquals("5/3/2026", DateFormatter.toDisplayDate("2026-03-05 09:07:00"));
        assertEquals("9:07 a.m.", DateFormatter.toDisplayTime("2026-03-05 09:07:00"));
        assertEquals("14:05 p.m.", DateFormatter.toDisplayTime("2026-03-05 14:05:00"));
        // GregorianCalendar months start at 0, so 2 is March; the seconds are kept.
        assertEquals(new GregorianCalendar(2026, 2, 5, 9, 7, 30).getTimeInMillis(),
                DateFormatter.parseDateTime("2026-03-05 09:07:30"));
        // Unparseable text gives 0, not an exception.
        assertEquals(0, DateFormatter.parseDateTime("mañana"));
        // The picker's 2026/3/5 and 7:05 are zero-padded into the stored form with seconds 00.
        assertEquals("2026-03-05 07:05:00", DateFormatter.toDbDateTime("2026/3/5", "7:05"));
    }

    @Test
    public void deadlineColorBands() {
        // Past due is grey; 2 hours left is red, 30 orange, 60 green and 100 the theme colour,
        // with band edges somewhere between these samples.
        assertEquals(Color.GRAY, DeadlineColors.getDueColor(inHours(-1), ctx));
        assertEquals(ctx.getColor(R.color.red), DeadlineColors.getDueColor(inHours(2), ctx));
        assertEquals(ctx.getColor(R.color.orange), DeadlineColors.getDueColor(inHours(30), ctx));
        assertEquals(ctx.getColor(R.color.green), DeadlineColors.getDueColor(inHours(60), ctx));
        assertEquals(ctx.getColor(R.color.colorTematico), DeadlineColors.getDueColor(inHours(100), ctx));
    }

    @Test
    public void sortOrderByPriorityOrByDeadline() {
        // An urgent to-do task with no deadline and a doing task with an active deadline;
        // getPendingTasks returns both, so it covers both states that are not done.
        Task urgent = task("Urgente", 0);
        urgent.setPriority(2);
        TaskDao.insertTask(urgent);
        Task dated = task("Con fecha", 1);
        dated.setDeadlineActive(1);
        dated.setDeadlineDateTime("2030-01-02 10:00:00");
        TaskDao.insertTask(dated);
        assertEquals(List.of("Urgente", "Con fecha"), pendingDescriptions());
        // Sort type 1 is deadline order: the same query now puts the dated task first.
        SortOrder.setSortType(1, ctx);
        assertEquals(List.of("Con fecha", "Urgente"), pendingDescriptions());
    }

    @Test
    public void taskDaoStoresCountsSearchesAndSkipsDuplicates() {
        // insertTask returns the new row's id, and consecutive inserts get consecutive ids.
        int first = TaskDao.insertTask(task("Comprar pan", 0));
        int second = TaskDao.insertTask(task("Llamar a Ana", 1));
        TaskDao.insertTask(task("Pagar luz", 2));
        TaskDao.insertTask(task("Comprar leche", 0));
        assertEquals(first + 1, second);
        assertEquals("Llamar a Ana", TaskDao.getTask(second).getDescription());
        // Pending counts state 0, in progress state 1 and done state 2.
        assertEquals("2 1 1", TaskDao.countPending() + " " + TaskDao.countInProgress() + " " + TaskDao.countDone());

        // Search ignores case: "comprar" finds both tasks that begin with "Comprar".
        Cursor found = TaskDao.searchTasks("comprar");
        assertEquals(2, found.getCount());
        found.close();

        // A task with the same description and state as a stored one is refused with -1; the same
        // description in another state is added and its id returned.
        assertEquals(-1, TaskDao.addIfAbsent(task("Pagar luz", 2)));
        int added = TaskDao.addIfAbsent(task("Pagar luz", 0));
        assertEquals(0, (int) TaskDao.getTask(added).getState());
        assertEquals(5, TaskDao.countAll());
    }

    /**
     * Formats in the default time zone, like the stored strings; negative hours give past times.
     */
    private static String inHours(int hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    private static List<String> pendingDescriptions() {
        List<String> out = new ArrayList<>();
        for (Task t : TaskDao.getPendingTasks())
            out.add(t.getDescription());
        return out;
    }
}
