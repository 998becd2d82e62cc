/*
 * Lists tasks whose estado is 1. A tap opens CrearTareaActivity with request code 1, and a long
 * press opens an options dialog whose choices go to TaskOptionsListener. That listener animates
 * the row and then calls back into changeStatus or confirmDelete. The database, cursor and adapter
 * are static, so the static reloadTasks, which other classes call, can requery without an
 * instance. That only works once onCreateView has set them, and onDestroy closes them.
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
import android.view.LayoutInflater;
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
import info.syviren.tasks.activities.CrearTareaActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.tasks.PendingTaskAdapter;
import app.tasks.Task;
import app.tasks.TaskDao;
import app.ui.Messages;
import app.ui.OptionItem;
import app.ui.SortOrder;

/**
 * Esta clase es la responsable de representar los elementos de tipo "haciendo",
 * mostrar la lista y las acciones que se pueden realizar con las tareas. Está ligada al archivo haciendo.xml
 */
public class DoingTasksFragment extends Fragment {

    private ListView listView;
    /**
     * Static so that the static reloadTasks can swap its cursor. It is created only in
     * onCreateView.
     */
    private static PendingTaskAdapter cursorAdapter;
    private ListAdapter optionsAdapter;
    private static SQLiteDatabase database;
    /**
     * The cursor the adapter currently shows. reloadTasks replaces it, and onDestroy closes it.
     */
    private static Cursor cursor;

    /**
     * Called from the row animation listeners. The task is loaded, changed for status 0 or 2 and
     * written back, then the list is requeried and a toast is shown. Any other status writes the
     * task back unchanged.
     */
    final void changeStatus(long id, int status) {
        Task tarea;

        int taskId = (int) id;

        tarea = TaskDao.getTask(taskId);

        // Back to status 0: the start date is cleared, and the end date is left as it is.
        if (status == 0) {
            tarea.setState(status);
            tarea.setStartDate("");
        } else {
            // Status 2 sets the alarm flag to 0 and stamps today's date as yyyy-MM-dd into the end
            // date.
            if (status == 2) {
                @SuppressLint("SimpleDateFormat") String format = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                tarea.setState(status);
                tarea.setAlarmActive(0);
                tarea.setEndDate(format);
            }
        }

        TaskDao.updateTask(taskId, tarea);

        reloadTasks();

        Messages.showToast(getActivity(), R.string.estadoCambiado);
    }

    private void openEditTask(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CrearTareaActivity.class);
        // The result comes back to onActivityResult under request code 1, which triggers a reload
        // on RESULT_OK.
        intent.putExtra("id", id);
        intent.putExtra("tarea", 1);
        startActivityForResult(intent, 1);
    }

    private final ItemLongClickListener itemLongClickListener = new ItemLongClickListener();

    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            showTaskOptions(id, view);
            // Returning true consumes the long press, so the item click listener does not also
            // open the edit screen.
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
     * The row fades out over 1000 ms. onTaskDeleted is posted with the same 1000 ms delay, so the
     * list is reloaded only after the fade. Meanwhile the row is removed from the database
     * straight away.
     */
    private void deleteTaskAfterConfirm(final View view, final long id, DialogInterface dialog, int which) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setStartOffset(0);
        anim.setDuration(1000);
        view.startAnimation(anim);
        Runnable onAnimationEnd = this::onTaskDeleted;
        listView.postDelayed(onAnimationEnd, 1000);

        int taskId = (int)id;
        // The task is read before deleteTask so that its alarm flag is still available. If the row
        // is already gone, no alarm is cancelled.
        Task task = TaskDao.getTask(taskId);

        if (task != null) {
            if (task.getAlarmActive() == 1) {
                CrearTareaActivity.cancelAlarm(taskId);
            }
        }
        TaskDao.deleteTask(taskId);
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showTaskOptions(final long id, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AlertDialogCustom);

        // The dialog rows come from optionsAdapter, in the order to-do, done, delete.
        // TaskOptionsListener maps these to which = 0, 1 and 2.
        builder.setTitle(R.string.seleccioneOperacion)
                .setAdapter(optionsAdapter, new TaskOptionsListener(this, view, id));

        final AlertDialog alert = builder.create();
        alert.show();
        // The window is resized after show() so the dialog spans the full width and its height
        // fits the content.
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Package-private so that TaskOptionsListener can call it. Only the positive button deletes,
     * and the negative one just closes the dialog.
     */
    final void confirmDelete(final long id, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);

        builder.setTitle(R.string.vaAEliminar)
                .setMessage(R.string.estaSeguro)
                .setIcon(R.drawable.ic_action_borrar)
                .setPositiveButton(R.string.si, (dialog, which) -> deleteTaskAfterConfirm(view, id, dialog, which))
                .setNegativeButton(R.string.no, DoingTasksFragment::dismissDialog);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Does nothing unless MainActivity.visible is set. It needs database and cursorAdapter from
     * onCreateView, and it uses MainActivity.appContext for the sort clause because a static
     * method has no fragment context. CursorAdapter.changeCursor closes the cursor it replaces.
     */
    public static void reloadTasks() {
        if (MainActivity.visible) {
            // Same query text as in onCreateView, so a change to the columns or the filter must be
            // made in both places.
            Cursor newCursor = database.rawQuery("SELECT _id, descripcion, estado, prioridad, fecha_creacion, fecha_comienzo, fecha_fin, tope_activada, fecha_hora_tope, alarma_activada, fecha_hora_alarma FROM tareas  where estado = " + "1" + " " + SortOrder.getSortOrderClause(MainActivity.appContext), null);

            cursorAdapter.changeCursor(newCursor);
            cursor = newCursor;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from openEditTask, is handled.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    reloadTasks();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.haciendo, container, false);

        OptionItem[] options = new OptionItem[] {
                new OptionItem(getString(R.string.cambiarPorHacer), R.drawable.ic_arrow_back_white_24dp),
                new OptionItem(getString(R.string.cambiarHecho), R.drawable.ic_arrow_forward_white_24dp),
                new OptionItem(getString(R.string.eliminar), R.drawable.ic_action_borrar)
        };

        // getView adds each option's icon to the left of its text, with density-scaled padding
        // between them.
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
                // At a density of 1.5 this is (int)(7.5 + 0.5) = 8 px.
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };

        listView = (ListView) rootView.findViewById(R.id.lvTareasHaciendo);

        View emptyView = rootView.findViewById(R.id.tvVacia);

        listView.setEmptyView(emptyView);

        listView.setOnItemLongClickListener(itemLongClickListener);

        listView.setOnItemClickListener(this::openEditTask);

        // If no database is returned, no cursor or adapter is created, and the list shows its
        // empty view because it has no adapter.
        database = TaskDao.getDatabase(getActivity());

        if (database != null) {

            cursor = database.rawQuery("SELECT _id, descripcion, estado, prioridad, fecha_creacion, fecha_comienzo, fecha_fin, tope_activada, fecha_hora_tope, alarma_activada, fecha_hora_alarma FROM tareas  where estado = " + "1" + " " + SortOrder.getSortOrderClause(getContext()), null);

            cursorAdapter = new PendingTaskAdapter(getActivity(), cursor, true);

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
