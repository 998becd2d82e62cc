/*
 * Drives the main screen's options menu under Robolectric and checks each dialog against the task
 * store, the stored settings, toasts and started intents. Each test first starts the main screen
 * with the inherited startMain. menu then clicks an item and drains the main looper, so the dialog
 * and any list reload are ready before the next step. confirm presses the latest alert's positive
 * button and drains again. List contents are read through TaskListsTest.rows, so they are checked
 * as the adapters hold them.
 */
package info.syviren.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.tasks.Task;
import app.tasks.TaskDao;
import app.ui.SortOrder;

/** Jobs 8, 9, 10, 13 and 16: the main menu's dialogs. */
public class MenuDialogsTest extends AppTestSupport {

    /**
     * Application context that the sound settings are read back from through SortOrder.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by each test from startMain; menu and assertView read it, so it must be set before
     * they run.
     */
    private MainActivity main;

    @Test
    public void deleteAllDoneTasksKeepsTheOthers() {
        // Two tasks in state 2 and one each in states 0 and 1; the counts below show that state 2
        // is what countDone counts.
        TaskDao.insertTask(task("Hecha 1", 2));
        TaskDao.insertTask(task("Hecha 2", 2));
        TaskDao.insertTask(task("Por hacer", 0));
        TaskDao.insertTask(task("Haciendo", 1));
        main = startMain();
        // Select the done tab (index 2) and drain the looper so its list holds rows before they
        // are read.
        MainActivity.actionBar.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Hecha 1, Hecha 2]", TaskListsTest.rows(main, R.id.lvTareasHechas).toString());
        menu(R.id.iBorrarTodasHechas);
        confirm();
        // Counts are done, pending, in progress: only the two state-2 tasks are gone, giving "0 1
        // 1".
        assertEquals("0 1 1", TaskDao.countDone() + " " + TaskDao.countPending() + " " + TaskDao.countInProgress());
        // The done tab's title carries the count, so it must read 0 once the list is refilled.
        assertEquals("[] HECHA 0", TaskListsTest.rows(main, R.id.lvTareasHechas) + " " + tabText(2));
        assertEquals("Se borraron todas las tareas hechas", lastToast());
    }

    @Test
    public void sortOrderDialogReordersToDoAndDoingLists() {
        // States 0 and 1 each get an urgent task (priority 2) with no deadline and a task with an
        // active deadline; urgent goes in first and comes first, so only the deadline order shows
        // a change.
        for (int state = 0; state < 2; state++) {
            TaskDao.insertTask(withPriority(task("Urgente" + state, state), 2));
            Task dated = task("Con fecha" + state, state);
            dated.setDeadlineActive(1);
            dated.setDeadlineDateTime("2030-01-01 10:00:00");
            TaskDao.insertTask(dated);
        }
        main = startMain();
        assertEquals("[Urgente0, Con fecha0] [Urgente1, Con fecha1]", lists());
        menu(R.id.iOrdenacion);
        // Clicking the radio button alone applies the order, with no confirm step, and both the
        // to-do and doing lists change together.
        ShadowDialog.getLatestDialog().findViewById(R.id.rbPorFechaTope).performClick();
        assertEquals("[Con fecha0, Urgente0] [Con fecha1, Urgente1]", lists());
        menu(R.id.iOrdenacion);
        ShadowDialog.getLatestDialog().findViewById(R.id.rbPorPrioridad).performClick();
        // Choosing priority again puts the urgent tasks back first, so the switch works both ways.
        assertEquals("[Urgente0, Con fecha0] [Urgente1, Con fecha1]", lists());
    }

    @Test
    public void soundDialogStoresSoundAndRepetition() {
        main = startMain();
        menu(R.id.iSonidos);
        // One dialog holds both radio groups and the select button; pressing the button closes it,
        // and the chosen values are then read back through SortOrder.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rbPolice).performClick();
        dialog.findViewById(R.id.rbRepetitivoSi).performClick();
        dialog.findViewById(R.id.btSeleccionarSonido).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.raw.police, SortOrder.getNotificationSound(app));
        assertTrue(SortOrder.isRepeatingSound(app));
    }

    @Test
    public void deleteExportFileAfterConfirmation() throws Exception {
        // The export file sits under the app's external DCIM folder, so storage must read as
        // mounted and both storage permissions be granted before the main screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "exportTasks/tasks.txt");
        file.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so this asserts that a fresh
        // file is there to delete.
        assertTrue(file.createNewFile());
        main = startMain();
        menu(R.id.iBorrarFichero);
        confirm();
        assertFalse(file.exists());
        assertEquals("Fichero eliminado", lastToast());
    }

    @Test
    public void versionInfoShownOnlyUntilAccepted() {
        // The first start shows the version dialog without any menu click, so the latest dialog
        // right after startMain is that one.
        main = startMain();
        Dialog version = ShadowDialog.getLatestDialog();
        String text = ((TextView) version.findViewById(R.id.tvSyviRen)).getText().toString();
        assertTrue(text, text.contains(app.getString(R.string.nuevasCaracteristicas)));
        version.findViewById(R.id.btOk).performClick();
        assertFalse(version.isShowing());
        // Number of dialogs shown so far; a second start after accepting must add none.
        int shown = ShadowDialog.getShownDialogs().size();
        startMain();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aboutHelpAndLinks() {
        main = startMain();
        menu(R.id.iAbout);
        // The more-apps button and the privacy item each start an ACTION_VIEW intent, which
        // assertView reads as the next started activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btMasApps).performClick();
        assertView("https://play.google.com/store/apps/developer?id=Example+Developer");
        menu(R.id.iPrivacyPolicy);
        assertView("https://sites.google.com/view/example-developer");
        menu(R.id.iAyuda);
        Dialog help = ShadowDialog.getLatestDialog();
        // The help dialog is recognised by its title, read through its shadow; its OK button must
        // close it.
        assertEquals("Ayuda", shadowOf(help).getTitle().toString());
        help.findViewById(R.id.btOk).performClick();
        assertFalse(help.isShowing());
    }

    /**
     * Sets the priority in place and returns the same task, so it can wrap task(...) inside
     * insertTask.
     */
    private static Task withPriority(Task t, int priority) {
        t.setPriority(priority);
        return t;
    }

    /**
     * Clicks through the activity's shadow, then idles so the dialogs and reloads that the click
     * posts have run.
     */
    private void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs an alert dialog to be showing already; the idle afterwards lets the confirmed action
     * and any toast happen.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the action and the data in one string so a failure message shows both.
     */
    private void assertView(String url) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + url, intent.getAction() + " " + intent.getDataString());
    }

    /**
     * To-do rows, then doing rows, as two bracketed lists joined by a space.
     */
    private String lists() {
        return TaskListsTest.rows(main, R.id.lvTareasPorHacer) + " " + TaskListsTest.rows(main, R.id.lvTareasHaciendo);
    }
}
