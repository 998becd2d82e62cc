/*
 * Drives the search field in BuscarActivity's action bar. Setting a query fills the field's
 * suggestions adapter with matching task rows, read by cursor column 1 as the description. The
 * test then builds one suggestion row, clicks it and reads the started intent to check that it
 * opens CrearTareaActivity for that task; clearing the query removes the adapter. searchView finds
 * the field by a depth-first walk from the window's decor view.
 */
package info.syviren.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.tasks.TaskDao;
import info.syviren.tasks.activities.CrearTareaActivity;
import info.syviren.tasks.buscar.BuscarActivity;

/** Job 11: typing in the search field lists the matching tasks; tapping one opens it. */
public class SearchTest extends AppTestSupport {

    @Test
    public void typingListsMatchesAndTapOpensTask() {
        TaskDao.insertTask(task("Llamar al banco", 0));
        int bread = TaskDao.insertTask(task("Comprar pan", 1));
        TaskDao.insertTask(task("Pan integral", 0));
        BuscarActivity search = Robolectric.buildActivity(BuscarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchView sv = searchView(search.getWindow().getDecorView());
        // false means no submit, so the suggestions come from the text change alone.
        sv.setQuery("pan", false);
        CursorAdapter results = sv.getSuggestionsAdapter();
        List<String> found = new ArrayList<>();
        for (int i = 0; i < results.getCount(); i++)
            found.add(((Cursor) results.getItem(i)).getString(1));
        // Both matches come back, Pan integral before Comprar pan, although it was inserted later.
        assertEquals("[Pan integral, Comprar pan]", found.toString());

        // A row is built for position 1 with a plain FrameLayout as parent; clicking it starts the
        // task screen.
        View row = results.getView(1, null, new FrameLayout(search));
        assertEquals("Comprar pan", ((TextView) row.findViewById(R.id.tvDescripcion)).getText().toString());
        row.performClick();
        // Read from the application's shadow, which records activity starts from any context.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrearTareaActivity.class.getName(), open.getComponent().getClassName());
        // The task id travels as a long "id" extra; "tarea" is 1 here.
        assertEquals(bread, open.getLongExtra("id", -1));
        assertEquals(1, open.getIntExtra("tarea", 0));
        // An empty query leaves no adapter at all, not an empty one.
        sv.setQuery("", false);
        assertEquals(null, sv.getSuggestionsAdapter());
    }

    /** The search field in the action bar. */
    private static SearchView searchView(View view) {
        // Returns the first SearchView in depth-first order, or null; views that are not
        // ViewGroups end the loop at once.
        if (view instanceof SearchView)
            return (SearchView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
