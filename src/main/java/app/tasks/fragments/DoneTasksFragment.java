/*
 * Lists tasks whose estado is 2, with the most recent fecha_fin first. A long press opens an
 * options dialog handled here by onOptionSelected, which can move a task back to status 0 or 1
 * after a slide animation, or delete it after confirmation. Rows have no tap action. As in the
 * doing list, the database, cursor and adapter are static and are set in onCreateView, so the
 * static reloadTasks can be called from other classes. onDestroy closes the cursor and the
 * database.
 */
package app.tasks.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import info.syviren.tasks.MainActivity;
import info.syviren.tasks.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.tasks.DoneTaskAdapter;
import app.tasks.Task;
import app.tasks.TaskDao;
import app.ui.Messages;
import app.ui.OptionItem;

/**
 * Esta clase es la responsable de representar los elementos de tipo "hecho",
 * mostrar la lista y las acciones que se pueden realizar con las tareas. Está ligada al archivo hecho.xml
 */
public class DoneTasksFragment extends Fragment {

    private ListView listView;
    /**
     * Static so that the static reloadTasks can change its cursor.
     */
    private static DoneTaskAdapter cursorAdapter;
    private ListAdapter optionsAdapter;
    private static SQLiteDatabase database;
    /**
     * The cursor the adapter currently shows. reloadTasks replaces it, and onDestroy closes it.
     */
    private static Cursor cursor;

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Loads the task, applies status 0 or 1 and writes it back, then requeries this list and shows
     * a toast. Any other status saves the task unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    private void changeStatus(long id, int status) {

        Task tarea;

        int taskId = (int) id;

        tarea = TaskDao.getTask(taskId);

        // Status 0 clears both the end date and the start date.
        if (status == 0) {
            tarea.setState(status);
            tarea.setEndDate("");
            tarea.setStartDate("");
        } else {
            // Status 1 clears the end date but keeps an existing start date, filling in today as
            // yyyy-MM-dd only when it is empty.
            if (status == 1) {
                tarea.setState(status);
                tarea.setEndDate("");
                // Si no hay fecha de comienzo se le establece a la actual
                if (tarea.getStartDate().length() == 0) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    tarea.setStartDate((dateFormat.format(new Date())));
                }
            }
        }

        TaskDao.updateTask(taskId, tarea);

        reloadTasks();

        Messages.showToast(getActivity(), R.string.estadoCambiado);
    }

    private final ItemLongClickListener doneItemLongClickListener = new ItemLongClickListener();

    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Returning true consumes the long press.
         */
        public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, final long id) {
            showTaskOptions(id, view);
            return true;
        }
    }

    // Called once the delete animation has finished
    private void onTaskDeleted() {
        MainActivity.refreshTabCounts();
        reloadTasks();
        Messages.showToast(getActivity(), R.string.tareaEliminada);
    }

    /**
     * The row fades out over 1000 ms, and onTaskDeleted is posted after the same 1000 ms so the
     * reload happens after the fade. The database row is deleted straight away.
     */
    private void deleteTaskAfterConfirm(final View view, final long id, DialogInterface dialog, int which) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setStartOffset(0);
        anim.setDuration(1000);
        view.startAnimation(anim);
        Runnable onAnimationEnd = this::onTaskDeleted;
        listView.postDelayed(onAnimationEnd, 1000);
        TaskDao.deleteTask((int) id);
        dialog.dismiss();
    }

    private void showTaskOptions(final long id, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AlertDialogCustom);

        builder.setTitle(R.string.seleccioneOperacion)
                .setAdapter(optionsAdapter, (dialog, which) -> onOptionSelected(view, id, dialog, which));

        final AlertDialog alert = builder.create();
        alert.show();
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * which is the position in optionsAdapter: 0 moves the task back to status 0, 1 moves it to
     * status 1, and 2 asks for delete confirmation. Both moves reuse the shared
     * MainActivity.slideInAnimation and replace its listener each time, so only the listener set
     * last will run. The status change and the refresh of the target list wait until the animation
     * ends.
     */
    private void onOptionSelected(final View view, final long id, DialogInterface dialog, int which) {

        switch (which) {
            case 0:
                MainActivity.slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        view.clearAnimation();
                        changeStatus(id, 0);
                        // After moving to status 0, the to-do list is refreshed as well as this
                        // one, because changeStatus reloads only this list.
                        ToDoTasksFragment.refreshTasks();
                        MainActivity.refreshTabCounts();
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                view.startAnimation(MainActivity.slideInAnimation);

                break;

            case 1:
                MainActivity.slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        view.clearAnimation();
                        changeStatus(id, 1);
                        // A task moved to status 1 shows up in the doing list, so that list is
                        // reloaded here.
                        DoingTasksFragment.reloadTasks();
                        MainActivity.refreshTabCounts();
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                view.startAnimation(MainActivity.slideInAnimation);

                break;

            case 2:
                confirmDelete(id, view);
                break;
        }

        // Runs for every choice. For choice 2 it closes only the options dialog, and the
        // confirmation dialog stays open.
        dialog.dismiss();
    }

    private void confirmDelete(final long id, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);

        // Only the positive button deletes, and the negative one just closes the dialog.
        builder.setTitle(R.string.vaAEliminar)
                .setMessage(R.string.estaSeguro)
                .setIcon(R.drawable.ic_action_borrar)
                .setPositiveButton(R.string.si, (dialog, which) -> deleteTaskAfterConfirm(view, id, dialog, which))
                .setNegativeButton(R.string.no, DoneTasksFragment::dismissDialog);

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void reloadTasks() {
        // Does nothing unless MainActivity.visible is set. It needs cursorAdapter from
        // onCreateView, and changeCursor closes the cursor it replaces.
        if (MainActivity.visible) {
            // Unlike the doing list, this also checks that the database is set and open, so a call
            // after onDestroy closed it does nothing.
            if (database != null) {
                if (database.isOpen()) {
                    // Same query as in onCreateView, ordered by fecha_fin descending, so the most
                    // recently finished tasks come first.
                    Cursor newCursor = database.rawQuery("SELECT _id, descripcion, estado, prioridad, fecha_creacion, fecha_comienzo, fecha_fin, tope_activada, fecha_hora_tope, alarma_activada, fecha_hora_alarma  from tareas where estado = " + "2" + " " + "order by fecha_fin desc", null);
                    cursorAdapter.changeCursor(newCursor);
                    cursor = newCursor;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when request code 1 returns RESULT_OK.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    reloadTasks();
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.hecho, container, false);

        // The positions here must match the cases in onOptionSelected: 0 to-do, 1 doing, 2 delete.
        OptionItem[] options = new OptionItem[] {
                new OptionItem(getString(R.string.cambiarPorHacer), R.drawable.ic_arrow_back_white_24dp),
                new OptionItem(getString(R.string.cambiarHaciendo), R.drawable.ic_arrow_back_white_24dp),
                new OptionItem(getString(R.string.eliminar), R.drawable.ic_action_borrar)
        };

        optionsAdapter = new ArrayAdapter<OptionItem>(
                getActivity().getApplicationContext(),
                android.R.layout.select_dialog_item, android.R.id.text1,
                options) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);

                //Put the image on the TextView
                tv.setCompoundDrawablesWithIntrinsicBounds(options[position].value, 0, 0, 0);

                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                // At a density of 1.5 this padding is (int)(7.5 + 0.5) = 8 px.
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };

        listView = (ListView) rootView.findViewById(R.id.lvTareasHechas);

        View emptyView = rootView.findViewById(R.id.tvVacia);

        listView.setEmptyView(emptyView);

        // Only a long-press listener is set, so tapping a row does nothing.
        listView.setOnItemLongClickListener(doneItemLongClickListener);
        database = TaskDao.getDatabase(getActivity());

        // If no database is returned, no adapter is set, and the list shows its empty view.
        if (database != null) {

            cursor = database.rawQuery("SELECT _id, descripcion, estado, prioridad, fecha_creacion, fecha_comienzo, fecha_fin, tope_activada, fecha_hora_tope, alarma_activada, fecha_hora_alarma  from tareas where estado = " + "2" + " " + "order by fecha_fin desc", null);
            cursorAdapter = new DoneTaskAdapter(getActivity(), cursor, true);

            listView.setAdapter(cursorAdapter);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the static cursor and database, which are shared by every caller of reloadTasks.
        if (cursor != null) {
            cursor.close();
        }
        if ((database != null) && (database.isOpen())) {
            database.close();
        }
    }
}
