package info.syviren.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import app.tasks.TaskDao;

/** Job 2: the main screen's three tabs with their counts; back returns to the first tab. */
public class MainScreenTest extends AppTestSupport {

    @Test
    public void tabsShowCountsAndBackReturnsToFirstTab() {
        TaskDao.insertTask(task("Comprar pan", 0));
        TaskDao.insertTask(task("Informe", 1));
        TaskDao.insertTask(task("Presupuesto", 1));
        TaskDao.insertTask(task("Llamar", 2));
        MainActivity main = startMain();
        assertEquals("POR HACER 1 | HACIENDO 2 | HECHA 1",
                tabText(0) + " | " + tabText(1) + " | " + tabText(2));

        ViewPager pager = main.findViewById(R.id.vpViewPager);
        MainActivity.actionBar.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.actionBar.getSelectedNavigationIndex());
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
