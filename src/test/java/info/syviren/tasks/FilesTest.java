/*
 * Round-trip tests for the tasks file and a test of the spreadsheet export. Each round trip stores
 * two tasks, takes a text snapshot of every column except the id, exports, deletes every row,
 * imports, and compares the snapshot; only the to-do task's alarm may be scheduled again. One path
 * uses the main menu and the app's external DCIM/exportTasks folder. The other answers the picker
 * requests of ExportarTareasActivity and ImportarTareasActivity with a temporary file's Uri, and
 * the test checks that a cancelled picker leaves the button enabled. File work finishes
 * asynchronously, so waitFor polls a condition while draining the main looper.
 */
package info.syviren.tasks;

import static info.syviren.tasks.NewTaskTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.tasks.Task;
import app.tasks.TaskDao;
import app.ui.DateFormatter;
import info.syviren.tasks.activities.ExportarExcelActivity;
import info.syviren.tasks.activities.ExportarTareasActivity;
import info.syviren.tasks.activities.ImportarTareasActivity;

/** Jobs 12, 14 and 15: export and import of the tasks file, spreadsheet export. */
public class FilesTest extends AppTestSupport {

    /**
     * Alarm time of the to-do task; the tests expect it back, parsed, as the trigger time of the
     * single rescheduled alarm.
     */
    private static final String ALARM = "2030-01-15 17:30:00";

    @Test
    public void menuExportThenImportKeepsEveryColumnAndReschedulesAlarm() throws Exception {
        // The menu path uses external storage, so both storage permissions are granted and the
        // storage state is set to mounted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        insertTasks();
        // Snapshot compared after import; the comparison relies on getAllTasks returning the rows
        // in the same order.
        List<String> before = rows();
        MainActivity main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.iExportar));
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), "exportTasks/tasks.txt");
        // Two tasks give two lines, so the newline in the done task's description must not start a
        // line of its own.
        assertEquals(2, Files.readAllLines(file.toPath()).size());

        deleteAll();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.iImportar));
        // The import reports its count in a custom toast whose text sits in tvMensaje.
        waitFor(() -> ShadowToast.showedCustomToast("Tareas añadidas: 2", R.id.tvMensaje));
        assertEquals(before, rows());
        assertAlarmForFirstTask();
    }

    @Test
    public void spreadsheetExportWritesRowsAndOffersToSendIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The description holds a ';' and a newline, which the expected row below shows turned
        // into ',' and removed.
        TaskDao.insertTask(withDates(task("Pan; leche\nfrutas", 1), 2, 1, "2030-01-15 18:00:00", 1, ALARM));
        ExportarExcelActivity screen = Robolectric.setupActivity(ExportarExcelActivity.class);
        View send = screen.findViewById(R.id.btEnviarFichero);
        // The send button stays hidden until a file has been written.
        assertEquals(View.GONE, send.getVisibility());
        screen.findViewById(R.id.btExportarExcel).performClick();

        File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DCIM), "exportTasks/tasks.xls");
        // A header row, then one row per task, with state 1 written as "Haciendo" and priority 2
        // as "Alta". The file is read as UTF-8 because of the accented letters.
        assertEquals(List.of("Descripción;Estado;Prioridad;Fecha tope;Alarma",
                "Pan, lechefrutas;Haciendo;Alta;2030-01-15 18:00:00;" + ALARM),
                Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is a content Uri under the app's provider authority, not a file Uri.
        assertEquals(Uri.parse("content://info.syviren.tasks.provider/exportTasks/tasks.xls"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pickerExportThenPickerImportKeepsEveryColumnAndSchedulesAlarm() throws Exception {
        insertTasks();
        List<String> before = rows();
        // Temporary file that stands as the document the user picked, both for export and for
        // import.
        File file = File.createTempFile("tasks", ".txt");
        file.deleteOnExit();
        Intent picked = new Intent().setData(Uri.fromFile(file));

        ExportarTareasActivity export = Robolectric.setupActivity(ExportarTareasActivity.class);
        View exportButton = export.findViewById(R.id.btSeleccionarFichero);
        exportButton.performClick();
        Intent request = shadowOf(export).getNextStartedActivityForResult().intent;
        // A cancelled picker must re-enable the button, so the user can try again.
        shadowOf(export).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue("picker cancelled: can export again", exportButton.isEnabled());
        exportButton.performClick();
        request = shadowOf(export).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        shadowOf(export).receiveResult(request, Activity.RESULT_OK, picked);
        View send = export.findViewById(R.id.btEnviarFichero);
        // The send button becomes visible and enabled only once the export has finished writing.
        waitFor(() -> send.getVisibility() == View.VISIBLE && send.isEnabled());
        assertEquals(2, Files.readAllLines(file.toPath()).size());

        deleteAll();
        ImportarTareasActivity importer = Robolectric.setupActivity(ImportarTareasActivity.class);
        // Sending before any file was picked is expected to show the noSePuedeAccederFichero
        // message.
        importer.onClickEnviarFichero(null);
        assertEquals(text(R.string.noSePuedeAccederFichero), lastToast());
        View importButton = importer.findViewById(R.id.btSeleccionarFichero);
        importButton.performClick();
        request = shadowOf(importer).getNextStartedActivityForResult().intent;
        shadowOf(importer).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue("picker cancelled: can import again", importButton.isEnabled());
        importButton.performClick();
        request = shadowOf(importer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(importer).receiveResult(request, Activity.RESULT_OK, picked);
        TextView info = importer.findViewById(R.id.tvInfoImportacion);
        // The info text shows the count of tasks added once the import has finished.
        waitFor(() -> info.getText().toString().equals("Tareas añadidas: 2"));
        assertEquals(before, rows());
        assertAlarmForFirstTask();

        // a line with too few fields ends the import with the read error
        Files.write(file.toPath(), List.of("1###Sin más campos"));
        // The file now holds one line with too few fields; the import must show noPuedeLeer,
        // re-enable the button and add no row, so the rows stay as before.
        importButton.performClick();
        request = shadowOf(importer).getNextStartedActivityForResult().intent;
        shadowOf(importer).receiveResult(request, Activity.RESULT_OK, picked);
        waitFor(() -> text(R.string.noPuedeLeer).equals(lastToast()) && importButton.isEnabled());
        assertEquals(before, rows());
    }

    /** A to-do task with deadline and alarm (its alarm comes back) and a done one (no alarm). */
    private static void insertTasks() {
        // To-do task with a deadline and an alarm at ALARM; its alarm is the one expected back
        // after import.
        TaskDao.insertTask(withDates(task("Revisar informe", 0), 2, 1, "2030-01-15 18:00:00", 1, ALARM));
        // Done task with a newline in its description, start and end dates and an alarm of its
        // own, which the import must not schedule.
        Task done = withDates(task("Línea uno\nlínea dos", 2), 1, 1, "2030-02-01 09:00:00", 1, "2030-02-01 08:00:00");
        done.setStartDate("2026-12-02 10:00:00");
        done.setEndDate("2026-12-03 11:00:00");
        TaskDao.insertTask(done);
    }

    private static Task withDates(Task t, int priority, int deadlineOn, String deadline, int alarmOn, String alarm) {
        t.setPriority(priority);
        // Overwrites the date-only creation date set by task() with a full date and time.
        t.setCreationDate("2026-12-01 09:15:00");
        t.setDeadlineActive(deadlineOn);
        t.setDeadlineDateTime(deadline);
        t.setAlarmActive(alarmOn);
        t.setAlarmDateTime(alarm);
        return t;
    }

    /** The rows of getAllTasks, columns 1..10 (no _id), and their ids in ids. */
    private static List<String> rows(List<Integer> ids) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = TaskDao.getAllTasks()) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // Columns 1 to 10 skip the _id in column 0, because the import gives the rows new
                // ids; getString makes every value comparable as text.
                for (int col = 1; col <= 10; col++)
                    row.append(c.getString(col)).append('|');
                rows.add(row.toString());
                // Ids are collected only when a list is given; rows() passes null and skips this.
                if (ids != null)
                    ids.add(c.getInt(0));
            }
        }
        return rows;
    }

    private static List<String> rows() {
        return rows(null);
    }

    /**
     * Deletes row by row, since deleteTask takes an id, then checks that the table is empty.
     */
    private static void deleteAll() {
        List<Integer> ids = new ArrayList<>();
        rows(ids);
        for (int id : ids)
            TaskDao.deleteTask(id);
        assertEquals(0, TaskDao.countAll());
    }

    /** Exactly one alarm, at ALARM, for the imported to-do task (first row). */
    private static void assertAlarmForFirstTask() {
        List<Integer> ids = new ArrayList<>();
        // The first row is taken to be the to-do task, which insertTasks stores first.
        rows(ids);
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(DateFormatter.parseDateTime(ALARM), alarms.get(0).getTriggerAtMs());
        assertEquals((int) ids.get(0),
                shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("notificacionId", -1));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds; each round lets the background work go
        // on, then runs what it posted to the main looper.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with "timed out" if the condition is still false after the last round.
        assertTrue("timed out", done.getAsBoolean());
    }
}
