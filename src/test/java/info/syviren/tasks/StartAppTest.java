package info.syviren.tasks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.tasks.TaskDao;

/** Job 1, the start: launcher -> consent -> main screen with the three tabs and their counts. */
public class StartAppTest extends AppTestSupport {

    @Test
    public void launcherLeadsToMainScreenWithTabCounts() {
        TaskDao.insertTask(task("Comprar pan", 0));
        TaskDao.insertTask(task("Llamar", 0));
        TaskDao.insertTask(task("Informe", 1));
        startMain();
        String screen = tabText(0) + " | " + tabText(1) + " | " + tabText(2);
        System.out.println("Main screen: " + screen);
        // Each tab title carries the count of tasks in states 0, 1 and 2.
        assertEquals("POR HACER 2 | HACIENDO 1 | HECHA 0", screen);
    }
}
