package app.tasks.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.tasks.PendingTaskAdapter;
import app.tasks.Task;
import app.tasks.TaskDao;
import app.ui.Messages;
import app.ui.OptionItem;
import app.ui.SortOrder;

import info.syviren.tasks.MainActivity;
import info.syviren.tasks.R;
import info.syviren.tasks.activities.CrearTareaActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clase que construye el fragmento de tareas por hacer.
 *
 */
public class ToDoTasksFragment extends Fragment
{

    //! Objeto nativo utilizado para conectarse a la base de datos
    public static SQLiteDatabase database;
    //! Cursor para extraer datos de la BD
    private Cursor cursor;
    //! ListView utilizada para mostrar las tareas por hacer
    private ListView listView;
    //! Objeto utilizado para mostrar la lista de operaciones al pulsar una tarea por 1 segundo
    private ListAdapter listAdapter;
    //! Objeto adaptador utilizado para mostrar el listado de tareas
    public static PendingTaskAdapter taskAdapter;


    //!Cambia el estado de una tarea
    /*!
        Cambia el estado de una tarea.

       \param id Identificador de la tarea que se va a cambiar
       \param estadoNuevo Estado al que se desea cambiar la tarea
   */
    @SuppressLint("SimpleDateFormat")
    private void updateTaskState(long id, int estadoNuevo) {
        // The id must fit in an int; larger values wrap on this cast.
        int taskId = (int) id;
        // The whole task is read, changed and written back, so fields other than the ones set
        // below keep their stored values.
        Task task = TaskDao.getTask(taskId);

       // Any estadoNuevo other than 1 or 2 leaves the task unchanged, but it is still written back
       // and the toast still shows. Dates use a four-digit year, then a two-digit month and day.
       if (estadoNuevo == 1) {

            // The date comes from the device clock in the default time zone, for example
            // "2030-01-02".
            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

           task.setState(1);
           task.setStartDate(currentDate);

        } else if (estadoNuevo == 2) {

            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

           task.setState(2);
           // A done task is stored with alarm flag 0. The scheduled alarm itself is cancelled in
           // handleOperation, which reads the flag before this call.
           task.setAlarmActive(0);
           task.setEndDate(currentDate);
       }

       TaskDao.updateTask(taskId, task);

        // The requery runs only while MainActivity.visible is true, but the toast shows either
        // way.
        refreshTasks();
        Messages.showToast(MainActivity.appContext, R.string.estadoCambiado);
    }


    //!Permite editar una tarea previamente seleccionada
    /*!
        Abre la Activity de editar tarea para modificarla.

        \param id Identificador de la tarea que se va a editar
     */
    private void openEditTask(long id)
    {
        Intent i = new Intent(getActivity(), CrearTareaActivity.class);
        // "tarea" 1 plus the task id opens CrearTareaActivity for editing. Request code 1 makes
        // onActivityResult refresh the list on RESULT_OK.
        i.putExtra("id", id);
        i.putExtra("tarea", 1);
        startActivityForResult(i, 1);
    }


    //!Ejecuta una operación sobre una tarea a partir del cuadro de diálogo de las operaciones
    /*!
        Ejecuta una operación sobre una tarea a partir del cuadro de diálogo de las operaciones:
        Cambiar a estado Haciendo, cambiar a estado Hecho o eliminar.

       \param view Vista de la tarea seleccionada
       \param id Identificador de la tarea
       \param dialog Inferfaz del cuadro de diálogo de operaciones
       \param item Operación seleccionada del cuadro de diálogo
   */
    private void handleOperation(final View view, final long id, DialogInterface dialog,
                                 int item) {

        // The item indexes follow the order of options in onCreateView: 0 is cambiarHaciendo, 1 is
        // cambiarHecho, 2 is eliminar. Any other index only dismisses the dialog.
        switch (item) {

            case 0:
                MainActivity.slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    // The state change runs only when the slide-out ends, so the row leaves the
                    // screen before the requery removes it. The listener is set on the shared
                    // MainActivity.slideOutAnimation, so each call replaces the one set before.
                    public void onAnimationEnd(Animation animation) {

                                // The finished slide-out is removed from the row before the list
                                // is requeried.
                                view.clearAnimation();

                                updateTaskState(id, 1);

                                // The task now has state 1, so the doing list is reloaded to show
                                // it. The tab counts are updated after that.
                                DoingTasksFragment.reloadTasks();
                                MainActivity.refreshTabCounts();
                    }
                });



                // The animation starts only after its listener is set, so its end applies this
                // task's change.
                view.startAnimation(MainActivity.slideOutAnimation);

                break;
            case 1:

                MainActivity.slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {

                                view.clearAnimation();

                                // The task is read before updateTaskState(id, 2) because that call
                                // stores alarmActive 0. Reading it afterwards would always see 0,
                                // and cancelAlarm would never run.
                                Task task = TaskDao.getTask((int) id);

                                updateTaskState(id, 2);

                                // No other list is reloaded here; only the tab counts are updated
                                // after the change.
                                MainActivity.refreshTabCounts();

                                if (task.getAlarmActive() == 1){
                                    task.setAlarmActive(0);
                                    // The stored flag is already 0 from updateTaskState. This call
                                    // cancels the alarm that was scheduled for the task.
                                    CrearTareaActivity.cancelAlarm((int) id);
                                }

                    }
                });



                view.startAnimation(MainActivity.slideOutAnimation);

                break;
            // Deleting has no slide-out. It asks for confirmation first, and deleteTask fades the
            // row.
            case 2: confirmDelete(id, view);
                break;
            default:
                break;
        }

        // The dialog closes at once; the animations and their listeners carry on after it.
        dialog.dismiss();
    }


    //!Cierra el diálogo de la versión premium
    /*!
        Cierra el diálogo de la versión premium.

       \param dialog Cuadro de diálogo que se va a cerrar
       \param view Vista del botón pulsado
   */
    private static void dismissDialog(Dialog dialog, View view) {
        // The view argument is unused; it lets the method fit View.OnClickListener as a lambda.
        dialog.dismiss();
    }


    //!Muestra un diálogo con las operaciones posibles sobre una tarea con la pulsación de 1 segundo
    /*!
        Muestra un diálogo con las operaciones posibles sobre una tarea con la pulsación de 1 segundo.

       \param parent La vista padre
       \param view La vista de la tarea pulsada
       \param position La posición de la tarea pulsada en la lista de tareas
       \param id Identificador de la tarea  cuya pulsación se ha detectado
    */
    private boolean onItemLongClick(AdapterView<?> parent, final View view,
                                    int position, final long id) {

        showOperationsDialog(id, view);

        // Returning true consumes the long press, so the item click does not also open the editor.
        return true;
    }

    private void onItemClick(AdapterView<?> parent, View view,
                             int position, long id) {

        // The list's id is used as the task id, so the adapter's item ids must be the _id values
        // the query selects.
        openEditTask(id);

    }


    //!Elimina una tarea previamente seleccionada
    /*!
        Descarta la tarea previamente seleccionada

       \param view Vista de la tarea seleccionada
       \param id Identificador de la tarea que se va a borrar
       \param dialog Inferfaz del cuadro de diálogo de confirmación
       \param which Botón pulsado
    */
    private void deleteTask(final View view, final long id, DialogInterface dialog,
                             int which) {
        // The row fades from fully opaque to transparent over 1000 ms, the same time as the
        // delayed refresh below.
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setStartOffset(0);
        alphaAnimation.setDuration(1000);

        // The fade only changes how the row is drawn. The row stays in the list until the delayed
        // refresh requeries.
        view.startAnimation(alphaAnimation);


            // The 1000 ms delay matches the fade length, so the list is requeried and the toast
            // shown only after the row has faded. The row itself is deleted below right away, not
            // after the delay.
            listView.postDelayed( new Runnable() {

            public void run() {

                    // By the time this runs the delete below has already happened, so the counts
                    // and the list no longer include the task.
                    MainActivity.refreshTabCounts();

                    refreshTasks();

                    Messages.showToast(getActivity(), R.string.tareaEliminada);

            }
        }, 1000);

        int taskId = (int) id;
        // The task is read before deleteTask so its alarm flag is still available. A missing row
        // gives null, and the delete still runs.
        Task task = TaskDao.getTask(taskId);
        if (task != null) {

            // Only a task with alarm flag 1 has an alarm to cancel.
            if (task.getAlarmActive() == 1) {
                CrearTareaActivity.cancelAlarm(taskId);
            }
        }

        TaskDao.deleteTask(taskId);

        // The confirmation dialog closes while the fade is still running.
        dialog.dismiss();
    }

    /**
     * The id here is the pressed button, not a task id. Cancelling only closes the dialog.
     */
    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }


    //!Muestra el diálogo de operaciones sobre una tarea
    /*!
        Muestra el cuadro de diálogo con las operaciones posibles sobre la tarea seleccionada

       \param id Identificador de la tarea seleccionada
       \param view Vista de la tarea seleccionada
    */
    private void showOperationsDialog(final long id, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        builder.setTitle(R.string.seleccioneOperacion);
        // item is the position in listAdapter, which follows the order of the options array in
        // onCreateView.
        builder.setAdapter(listAdapter, (dialog, item) -> handleOperation(view, id, dialog, item));
        AlertDialog alert = builder.create();
        alert.show();
        // The size is set after show() so the dialog uses the full screen width, with its height
        // set by its content.
        alert.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    //!Muestra un diálogo cuando se intenta añadir más de 10 tareas en la versión gratuita
    /*!
        Muestra un diálogo cuando se intenta añadir más de 10 tareas en la versión gratuita,
        ofreciendo al usuario la versión premium.
   */
    private void showPremiumDialog() {
        final Dialog dialog = new Dialog(getContext());
        // The window feature must be requested before setContentView, and the icon can only be set
        // once the feature has been requested.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.mas_de_10_tareas);
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_info_outline_white_24dp);
        dialog.setTitle(R.string.versionPremium);
        // Back and outside touches are ignored; only the two buttons close this dialog.
        dialog.setCancelable(false);

        Button btYes = dialog.findViewById(R.id.btOk);
        Button btNo = dialog.findViewById(R.id.btNo);

        btYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes as soon as the purchase flow starts, whatever its outcome.
                MainActivity.startPurchase();
                dialog.dismiss();
            }
        });
        btNo.setOnClickListener(view -> dismissDialog(dialog, view));

        dialog.show();
    }

    //!Confirma la eliminación de una tarea
    /*!
        Confirma la eliminación de una tarea previamente seleccionada

       \param id Identificador de la tarea que se va a borrar
       \param view Vista de la tarea seleccionada
    */
    private void confirmDelete(final long id, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(R.string.vaAEliminar);
        builder.setMessage(R.string.estaSeguro);
        builder.setIcon(R.drawable.ic_action_borrar);
        // Only the positive button deletes; the negative one just closes the dialog.
        builder.setPositiveButton(R.string.si, (dialog, which) -> deleteTask(view, id, dialog, which));
        builder.setNegativeButton(R.string.no, ToDoTasksFragment::cancelDialog);
        AlertDialog alert = builder.create();
        alert.show();
    }

    //!Recarga la lista de tareas por hacer
    /*!
        Vuelve a consultar las tareas por hacer si la actividad principal está visible
    */
    public static void refreshTasks() {
        if (MainActivity.visible) {
            // Only rows with estado 0 are listed, so a task moved to state 1 or 2 drops out here.
            // This must stay the same query as in onCreateView. Nothing is requeried while
            // MainActivity.visible is false.
            taskAdapter.changeCursor(database
                    .rawQuery("SELECT _id, descripcion, estado, prioridad, fecha_creacion, fecha_comienzo, fecha_fin, tope_activada,fecha_hora_tope,alarma_activada,fecha_hora_alarma FROM tareas  where estado = 0 " + SortOrder.getSortOrderClause(MainActivity.appContext), null));
            // changeCursor closes the previous cursor, so the cursor field set in onCreateView may
            // already be closed.
            taskAdapter.notifyDataSetChanged();
        }
    }

    //!Gancho llamado al volver de la Activity de crear una tarea (nueva o editada)
    /*!
        Recarga la lista de tareas cuando la Activity de crear o editar una tarea termina correctamente
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results other than RESULT_OK, leave the list as it is.
        if (requestCode == 1)
            if (resultCode == Activity.RESULT_OK) {
                refreshTasks();
            }
    }


    private class NewTaskClickListener implements View.OnClickListener {
        public void onClick(View view)
        {
            // Without premium, a new task is blocked once TaskDao.countAll() reaches 10. With 9
            // tasks a tenth can still be created; with 10 the premium dialog opens instead.
            if (!SortOrder.isPremium(getContext()) && TaskDao.countAll() >= 10) {
                showPremiumDialog();
            } else {
                Intent intent = new Intent(getActivity(), CrearTareaActivity.class);
                intent.putExtra("tarea", 0);
                // Request code 1 is the only one onActivityResult reacts to; "tarea" 0 marks a new
                // task.
                startActivityForResult(intent, 1);
            }
        }
    }

    //!Carga la vista con el fragmento de las tareas
    /*!
        Carga la vista con el fragmento de las tareas y a a realizar todos los ajustes de usabilidad e interacción.

        \param inflater Inflador del objeto
        \param container Vista que contiene al fragmento de tareas por hacer
        \param savedInstanceState Instancia de los datos guardados
        \return Vista con el fragmento cargado
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.por_hacer, container, false);

        // The order of these entries gives the item indexes that handleOperation switches on.
        // Reordering them changes which operation each row runs.
        final OptionItem[] options = new OptionItem[]{
                new OptionItem(getString(R.string.cambiarHaciendo), R.drawable.ic_arrow_forward_white_24dp),
                new OptionItem(getString(R.string.cambiarHecho), R.drawable.ic_arrow_forward_white_24dp),
                new OptionItem(getString(R.string.eliminar), R.drawable.ic_action_borrar)
        };

        listAdapter = new ArrayAdapter<OptionItem>(
                getActivity().getApplicationContext(),
                android.R.layout.select_dialog_item, android.R.id.text1, options) {

            public View getView(int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);

                //Put the image on the TextView
                tv.setCompoundDrawablesWithIntrinsicBounds(options[position].value, 0, 0, 0);

                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                // The 0.5 rounds to the nearest pixel. Density 1.5 gives (int) 8.0 = 8 px, and
                // density 2.75 gives (int) 14.25 = 14 px.
                tv.setCompoundDrawablePadding(dp5);

                return v;
            }
        };


        listView = view.findViewById(R.id.lvTareasPorHacer);

        TextView emptyText = view.findViewById(R.id.tvVacia);
        // tvVacia is shown instead of the list whenever the adapter has no rows or no adapter is
        // set.
        listView.setEmptyView(emptyText);

        listView.setOnItemLongClickListener(this::onItemLongClick);
        listView.setOnItemClickListener(this::onItemClick);

        // The connection and taskAdapter are static so the static refreshTasks can reach them.
        // refreshTasks needs both to have been set here first.
        database = TaskDao.getDatabase(getActivity());

        // A null connection means no tasks can be listed at all.
        if (database != null) {

            cursor = database
                    .rawQuery("SELECT _id, descripcion, estado, prioridad, fecha_creacion, fecha_comienzo, fecha_fin, tope_activada,fecha_hora_tope,alarma_activada,fecha_hora_alarma FROM tareas  where estado = 0 " + SortOrder.getSortOrderClause(getContext()), null);

            taskAdapter = new PendingTaskAdapter(getActivity(), cursor, true);

            listView.setAdapter(taskAdapter);

        } else {
            Messages.showToast(getActivity(), R.string.errorBD);

            // Without a database the host activity is finished and taskAdapter stays unset.
            getActivity().finish();
        }

        Button newTaskButton = view.findViewById(R.id.btNueva);
        newTaskButton.setOnClickListener(new NewTaskClickListener());
        newTaskButton.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.pop_up_anim));

        return view;
    }

    //!Libera los recursos del fragmento
    /*!
        Cierra el cursor y la conexión con la base de datos si siguen abiertos
    */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // This cursor may already have been closed by changeCursor in refreshTasks. Closing it
        // again has no effect.
        if (cursor != null)
            cursor.close();

        // The connection is static and shared. After it is closed, refreshTasks must not run again
        // until onCreateView reopens it.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

}
