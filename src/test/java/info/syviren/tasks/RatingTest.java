/*
 * Exercises the rating dialog by starting fresh main screens one after another. Each run counts as
 * one execution and returns the dialog found under the fragment tag rating_stars_dialog, or null.
 * The count and the first-run time live in the rating_preferences file and carry across runs in a
 * test. daysPass fakes elapsed time by moving that stored time back, so each test runs once first
 * to store it.
 */
package info.syviren.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 18, the rating dialog: after 5 runs and 3 days; "no mostrar más" ends it, "ahora no" restarts the count. */
public class RatingTest extends AppTestSupport {

    @Test
    public void shownAfterFiveRunsOnceThreeDaysPassedAndNeverAgainAfterNever() {
        // The first run stores the first-run time and shows nothing.
        assertNull(run());
        // Three days pass, yet runs 2 to 4 still show nothing: both the run count and the days
        // must be met.
        daysPass(3);
        for (int i = 2; i <= 4; i++)
            assertNull("run " + i, run());
        // The fifth run, with three days gone, shows the dialog.
        Dialog rating = run();
        assertTrue(rating.isShowing());
        // Cancel means never again: even after three more days, five further runs show nothing.
        rating.findViewById(R.id.btCancelar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rating.isShowing());
        daysPass(3);
        for (int i = 6; i <= 10; i++)
            assertNull("run " + i, run());
    }

    @Test
    public void laterRestartsTheCountAndWaitsThreeDaysAgain() {
        run();
        daysPass(3);
        for (int i = 2; i <= 4; i++)
            run();
        // Choosing later on the fifth run restarts the count and the waiting time.
        run().findViewById(R.id.btAhoraNo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After later the stored count is 1 (the third test reads it), so runs 2 to 5 reach the
        // count; two days are too few, so none shows the dialog.
        daysPass(2);
        for (int i = 2; i <= 5; i++)
            assertNull("run " + i + " after later", run());
        // One more day makes three, so the next run shows the dialog.
        daysPass(1);
        assertTrue(run().isShowing());
    }

    @Test
    public void answersStillWorkAfterTheScreenIsRecreated() {
        run();
        daysPass(3);
        for (int i = 2; i <= 4; i++)
            run();
        // This fifth start brings up the dialog, and the activity is then recreated, so the
        // answers must still work from the recreated activity's fragment.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rating = dialogOf(main.get());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(2);
        rating.findViewById(R.id.btEnviar).performClick();
        assertNull("two stars ask for feedback, not the store", shadowOf(main.get()).getNextStartedActivity());
        rating.findViewById(R.id.btAhoraNo).performClick();
        // Later, even after recreation, resets the stored run count to 1.
        assertEquals(1, RuntimeEnvironment.getApplication()
                .getSharedPreferences("rating_preferences", 0).getInt("keyNumberExecutions", 0));
    }

    /** The clock the dialog reads is the real one: move the first run's time back instead. */
    private static void daysPass(int days) {
        // Mode 0 is MODE_PRIVATE; each day subtracts 86,400,000 ms, so 3 days moves the time back
        // 259,200,000 ms.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rating_preferences", 0);
        prefs.edit().putLong("keyTimeFirst", prefs.getLong("keyTimeFirst", 0) - days * 86_400_000L).commit();
    }

    /** One start of the main screen; the rating dialog it shows, or null. */
    private static Dialog run() {
        // Idle so the dialog fragment's transaction has committed before the tag lookup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dialogOf(main);
    }

    /** The rating dialog the main screen shows, or null. */
    private static Dialog dialogOf(MainActivity main) {
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rating_stars_dialog");
        return f == null ? null : f.getDialog();
    }
}
