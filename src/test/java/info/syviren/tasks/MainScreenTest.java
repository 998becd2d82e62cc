/*
 * Opens the main screen with one done task, selects the third tab and checks the pager page and
 * the tab label. Then it checks that back first returns to tab 0 and only a second back finishes
 * the activity.
 */
package info.syviren.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import app.tasks.TaskDao;

/** Job 2: a tab shows its list and count; back returns to the first tab (counts: StartAppTest). */
public class MainScreenTest extends AppTestSupport {

    @Test
    public void tabSelectsItsPageAndBackReturnsToFirstTab() {
        TaskDao.insertTask(task("Llamar", 2));
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.vpViewPager);
        // Tab 2 is selected through the action bar; the idle lets the pager follow the selection.
        MainActivity.actionBar.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // The tab label is its state text and its task count, joined by a space.
        assertEquals("HECHA 1", tabText(2));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.actionBar.getSelectedNavigationIndex());
        assertEquals(0, pager.getCurrentItem());
        // The first back only returns to the first tab, so the activity must stay open.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // From the first tab, back finishes the activity.
        assertTrue(main.isFinishing());
    }
}
