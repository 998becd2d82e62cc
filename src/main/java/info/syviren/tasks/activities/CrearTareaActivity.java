/*
 * Screen for creating a new task or editing an existing one. The launch intent picks the mode:
 * extra "tarea" 1, or a widget "idTarea" other than -1, means edit, and onCreate then loads that
 * task from TaskDao into the views. The deadline and alarm buttons keep their on/off state in view
 * tags (0 or 1) and open the FechaHora picker, which reports back through onActivityResult by
 * request code. Saving inserts or updates the Task, schedules or cancels the AlarmManager
 * broadcast keyed by task id, and refreshes the list fragments, tab counts and home-screen
 * widgets. A dirty flag makes back ask for confirmation.
 */
package info.syviren.tasks.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.syviren.tasks.MainActivity;
import info.syviren.tasks.R;
import ads.InterstitialManager;
import app.tasks.Task;
import app.tasks.TaskDao;
import app.tasks.fragments.DoingTasksFragment;
import app.tasks.fragments.DoneTasksFragment;
import app.tasks.fragments.ToDoTasksFragment;
import info.syviren.tasks.notifications.MiBroadcastReceiver;
import app.ui.DateFormatter;
import app.ui.DeadlineColors;
import app.ui.Messages;
import app.ui.SortOrder;
import info.syviren.tasks.widget.TasksWidget;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CrearTareaActivity extends Activity {

    // Which value FechaHora is picking: 1 deadline, 2 alarm
    public static int pickerTarget = 0;
    /**
     * Deadline as epoch milliseconds, static so it outlives the instance and is visible to other
     * classes; reset to 0 on each onCreate and whenever the deadline is cleared.
     */
    public static long fechaTopeMillis = 0;

    private EditText descriptionField;
    private ImageButton deadlineButton, alarmButton, priorityButton;
    private Button saveButton;
    private TextView deadlineDateView, deadlineTimeView, priorityView, deadlineStatusView,
            alarmStatusView, alarmDateView, alarmTimeView;
    private Task task;
    /**
     * Date-time strings in the format produced by DateFormatter.toDbDateTime. They are empty until
     * a picker returns or an edited task is loaded. onActivityResult compares them as plain
     * strings to keep the alarm no later than the deadline.
     */
    private String alarmDateTime = "", deadlineDateTime = "";
    /**
     * Lets the dialog callbacks finish this activity.
     */
    private Activity hostActivity;
    private Intent launchIntent;
    /**
     * Id of the task being edited, taken from the long extra "id" or the widget's int extra
     * "idTarea". It also serves as the alarm's request code and notification id.
     */
    private long taskId;
    private CheckBox calendarCheck;
    private RadioGroup statusGroup;
    /**
     * hadAlarm and originalAlarmMillis hold the alarm as loaded in onCreate. Saving compares
     * against them to decide whether to schedule, cancel or reschedule.
     */
    private boolean hadAlarm = false;
    private long originalAlarmMillis = 0;
    /**
     * Set by any edit interaction; when true, back shows a confirm dialog instead of leaving at
     * once.
     */
    private boolean dirty = false;

    /**
     * Broadcasts APPWIDGET_UPDATE to TasksWidget with the ids of every placed widget instance, so
     * each one redraws from the database. When no widget is on the home screen the id array is
     * empty and nothing is sent.
     */
    private void updateWidget() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
        int[] widgetIds = widgetManager.getAppWidgetIds(
                new ComponentName(getApplication(), TasksWidget.class));
        if (widgetIds.length > 0) {
            Intent updateIntent = new Intent(this, TasksWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            sendBroadcast(updateIntent);
        }
    }

    /**
     * Mirrors a priority (0 low, 1 medium, 2 high) into the button icon, the label, and the button
     * tag that saving and onClickPrioridad read back. Values outside 0..2 change nothing.
     */
    private void setPriority(int priority) {
        switch (priority) {
            case 0: // Baja
                priorityButton.setBackgroundResource(R.drawable.ic_baja);
                priorityButton.setTag(0);
                priorityView.setText(R.string.prioridadBaja);
                break;
            case 1: // Media
                priorityButton.setBackgroundResource(R.drawable.ic_media);
                priorityButton.setTag(1);
                priorityView.setText(R.string.prioridadMedia);
                break;
            case 2: // Alta
                priorityButton.setBackgroundResource(R.drawable.ic_alta);
                priorityButton.setTag(2);
                priorityView.setText(R.string.prioridadAlta);
                break;
        }
    }

    /**
     * Static so save and delete code can call it. It rebuilds a PendingIntent with the same
     * receiver class and request code id as scheduleAlarm, which lets AlarmManager.cancel match
     * and drop the pending alarm. Relies on MainActivity.appContext, which onCreate fills in when
     * it is null.
     */
    public static void cancelAlarm(int id) {
        AlarmManager alarmManager = (AlarmManager) MainActivity.appContext.
                getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(MainActivity.appContext, MiBroadcastReceiver.class);
        alarmIntent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        alarmIntent.putExtra("notificacionId", id);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from Android M, so older versions pass FLAG_UPDATE_CURRENT
        // alone; recent Android versions reject PendingIntents without a mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(MainActivity.appContext, id,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(MainActivity.appContext, id,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Turns the alarm off in the UI only: tag 0, cleared date and time, and the disabled icon. Any
     * AlarmManager entry is cancelled later, at save time, by comparing with hadAlarm.
     */
    private void resetAlarm() {
        alarmButton.setTag(0);
        alarmStatusView.setText(R.string.desactivada);
        alarmDateView.setText(null);
        alarmTimeView.setText(null);
        alarmButton.setImageResource(R.drawable.ic_alarma_desactivada_36dp);
        alarmButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate_anim));
    }

    /**
     * Three cases decided by the tags. Deadline on and alarm off opens the alarm picker. No
     * deadline shows a toast and vibrates, because an alarm needs a deadline. Alarm already on
     * turns it off.
     */
    private void onAlarmButtonClick(View v) {
        dirty = true;

        if (deadlineButton.getTag() != null
                && (int) deadlineButton.getTag() == 1
                && alarmButton.getTag() != null
                && (int) alarmButton.getTag() == 0) {
            openAlarmPicker();
        } else if ((int) deadlineButton.getTag() == 0) {
            Messages.showToast(getApplicationContext(), R.string.noSePuedePonerAlarma);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        } else if ((int) alarmButton.getTag() == 1) {
            resetAlarm();
        }
    }

    /**
     * Toggles the deadline. When it is off (tag null or 0) the picker opens. When it is on, it is
     * cleared along with its colour, and an active alarm is reset too, because an alarm cannot
     * exist without a deadline.
     */
    private void onDeadlineButtonClick(View v) {
        dirty = true;

        if (v.getTag() == null || (int) v.getTag() == 0) {
            openDeadlinePicker();
        } else {
            deadlineButton.setTag(0);
            fechaTopeMillis = 0;
            deadlineButton.setImageResource(R.drawable.ic_no_fecha_tope_36dp);
            deadlineStatusView.setText(R.string.desactivada);
            deadlineButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.rotate_anim));
            deadlineButton.setBackgroundResource(R.color.colorTematico);
            deadlineDateView.setText(null);
            deadlineTimeView.setText(null);
            if ((int) alarmButton.getTag() == 1) {
                resetAlarm();
            }
        }
    }

    private void onSaveClick(View v) {
        onClickNuevaTareaEditarTarea(v);
    }

    private void onDescriptionFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            dirty = true;
        }
    }

    /**
     * Yes action of the delete dialog. It cancels the task's scheduled alarm if the task had one,
     * then deletes the row. Launched from the app (no "idTarea" extra), it refreshes the main tab
     * counts and the to-do and doing lists. Launched from the widget, it refreshes the widgets
     * instead. Then it closes the screen.
     */
    private void deleteTask(DialogInterface dialog, int which) {
        if (task != null && task.getAlarmActive() == 1) {
            cancelAlarm((int) taskId);
        }
        TaskDao.deleteTask((int) taskId);
        if (launchIntent.getIntExtra("idTarea", -1) == -1) {
            MainActivity.refreshTabCounts();
            ToDoTasksFragment.refreshTasks();
            DoingTasksFragment.reloadTasks();
        } else {
            updateWidget();
        }
        Messages.showToast(getApplicationContext(), R.string.tareaEliminada);
        hostActivity.finish();
    }

    private static void cancelDelete(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void exitActivity(DialogInterface dialog, int which) {
        hostActivity.finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * pickerTarget 2 tells FechaHora it is picking the alarm; request code 2 routes the result to
     * the alarm branch of onActivityResult.
     */
    private void openAlarmPicker() {
        Intent intent = new Intent(getApplicationContext(), FechaHora.class);
        pickerTarget = 2;
        startActivityForResult(intent, 2);
    }

    /**
     * pickerTarget 1 and request code 1 mark a deadline pick, handled by the first branch of
     * onActivityResult.
     */
    private void openDeadlinePicker() {
        Intent intent = new Intent(getApplicationContext(), FechaHora.class);
        pickerTarget = 1;
        startActivityForResult(intent, 1);
    }

    /**
     * Maps the checked radio button to the stored state: 1 doing, 2 done. The to-do button, or no
     * selection, gives 0.
     */
    private int getSelectedStatus() {
        switch (statusGroup.getCheckedRadioButtonId()) {
            case R.id.rbHaciendo:
                return 1;
            case R.id.rbHecho:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Shown on back when the form is dirty. Yes finishes without saving; no only closes the
     * dialog.
     */
    private void confirmExit() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alertDialogBuilder.setTitle(R.string.salir);
        alertDialogBuilder.setMessage(R.string.salirSinGuardar);
        alertDialogBuilder.setIcon(R.drawable.ic_info_outline_white_24dp);
        alertDialogBuilder.setPositiveButton(R.string.si,
                this::exitActivity);
        alertDialogBuilder.setNegativeButton(R.string.no,
                CrearTareaActivity::dismissDialog);
        alertDialogBuilder.create().show();
    }

    /**
     * For non-premium users only. It shows the shared interstitial when loaded, and otherwise
     * starts loading it so a later call can show it. Any exception from the ad manager is caught,
     * so ad problems do not interrupt saving or leaving.
     */
    private void showAdIfNeeded() {
        if (SortOrder.isPremium(this)) {
            return;
        }
        InterstitialManager ad = MainActivity.interstitialAd;
        if (ad != null) {
            try {
                if (ad.isLoaded()) {
                    MainActivity.interstitialAd.show(this);
                } else {
                    MainActivity.interstitialAd.load(this);
                }
            } catch (Exception e) {
                // Ad errors are ignored
            }
        }
    }

    public void scheduleAlarm(int id) {
        // Fires the notification at the stored alarm date and time
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntentCrear = new Intent(getApplicationContext(), MiBroadcastReceiver.class);
        alarmIntentCrear.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        // The task id is both the extra the receiver reads and the PendingIntent request code.
        // Each task therefore gets its own alarm slot, and cancelAlarm can target it by id.
        alarmIntentCrear.putExtra("notificacionId", id);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id,
                    alarmIntentCrear, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id,
                    alarmIntentCrear, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // RTC_WAKEUP uses wall-clock time and wakes the device. The time comes from alarmDateTime,
        // so that field must be set before this call. set() replaces any alarm with a matching
        // PendingIntent, which is how rescheduling works. From KitKat the system may deliver it
        // slightly late.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                DateFormatter.parseDateTime(alarmDateTime), pendingIntent);
    }

    /**
     * Receives the date ("fecha") and time ("hora") strings from FechaHora. A cancelled picker, or
     * any other result code, leaves the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) { // fecha tope
                // The add-to-calendar checkbox appears only for new tasks (tarea extra 0), and
                // only once a deadline has been picked.
                if (launchIntent.getIntExtra("tarea", -1) == 0) {
                    calendarCheck.setVisibility(View.VISIBLE);
                }
                // Only the date string is parsed into fechaTopeMillis; the full date and time are
                // kept in deadlineDateTime.
                fechaTopeMillis = Date.parse(data.getStringExtra("fecha"));
                deadlineDateTime = DateFormatter.toDbDateTime(
                        data.getStringExtra("fecha"), data.getStringExtra("hora"));
                String showDate = DateFormatter.toLocaleDate(data.getStringExtra("fecha"));
                deadlineDateView.setText(showDate);
                // The suffix comes from the hour before the colon, and the time itself stays in
                // 24-hour form. For example, "14:30" gives hour 14 and shows "14:30 p.m.", while
                // "09:05" shows "09:05 a.m.".
                int hora = Integer.parseInt(data.getStringExtra("hora").split(":")[0]);
                if (hora >= 12) {
                    deadlineTimeView.setText(data.getStringExtra("hora") + " p.m.");
                } else {
                    deadlineTimeView.setText(data.getStringExtra("hora") + " a.m.");
                }
                deadlineButton.setImageResource(R.drawable.ic_fecha_tope_activada_36dp);
                deadlineStatusView.setText(R.string.activada);
                deadlineButton.setTag(1);
                deadlineButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.rotate_anim));
                // The background colour is whatever DeadlineColors.getDueColor returns for the new
                // deadline, the same call used when loading a task.
                deadlineButton.setBackgroundColor(
                        DeadlineColors.getDueColor(deadlineDateTime, this));
            } else if (requestCode == 2) { // alarma
                alarmDateTime = DateFormatter.toDbDateTime(
                        data.getStringExtra("fecha"), data.getStringExtra("hora"));
                long alarmMillis = DateFormatter.parseDateTime(alarmDateTime);

                // The alarm must lie in the future and, by string comparison of the
                // database-format values, not after the deadline; an alarm equal to the deadline
                // is accepted. Otherwise a toast explains the problem and the alarm state stays as
                // it was.
                if (alarmMillis > System.currentTimeMillis()) {
                    if (alarmDateTime.compareTo(deadlineDateTime) <= 0) {
                        deadlineButton.setTag(1);
                        alarmDateView.setText(DateFormatter.toLocaleDate(data.getStringExtra("fecha")));
                        int hora = Integer.parseInt(data.getStringExtra("hora").split(":")[0]);
                        if (hora >= 12) {
                            alarmTimeView.setText(data.getStringExtra("hora") + " p.m.");
                        } else {
                            alarmTimeView.setText(data.getStringExtra("hora") + " a.m.");
                        }
                        alarmButton.setTag(1);
                        alarmButton.setImageResource(R.drawable.ic_alarma_activada_36dp);
                        alarmButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.rotate_anim));
                        alarmStatusView.setText(R.string.activada);
                    } else {
                        Messages.showToast(getApplicationContext(), R.string.avisoAlarmaAnteriorOIgual);
                    }
                } else {
                    Messages.showToast(getApplicationContext(), R.string.errorHoraAlarma);
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                }
            }
        }
    }

    /**
     * Handle when a user touches the back button to exit the task creation
     */
    @Override
    public void onBackPressed() {
        // The ad attempt runs before the dirty check, so it happens whether or not the exit dialog
        // follows.
        showAdIfNeeded();
        if (dirty) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A status change only marks the form dirty; the selected state is read from the radio group
     * at save time.
     */
    public void onClickCambiarEstado(View view) {
        dirty = true;
    }

    /**
     * Save handler for both modes. It reads the description and the priority tag (0 when never
     * set), derives the deadline and alarm flags, then inserts or updates the task. An empty
     * description aborts with a vibration and a toast.
     */
    public void onClickNuevaTareaEditarTarea(View view) {
        // Get task description
        descriptionField = findViewById(R.id.etDescripcion);
        String description = descriptionField.getText().toString();

        // Get task priority or default to 0
        ImageButton imageButtonPrioridad = findViewById(R.id.ibPrioridad);
        int prioridad;
        Object tag = imageButtonPrioridad.getTag();
        if (tag == null) {
            prioridad = 0;
        } else {
            prioridad = (int) tag;
        }

        // Get current date
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // Only the length is checked, so text made of spaces alone is accepted.
        if (description.length() != 0) {
            // Get tags
            int tagDeadline; // Flag que me indica si deadline está activa o no. (1 o 0)
            int tagAlarma; // Flag que me indica si alarma está activa o no (1 o 0)

            // Set tagDeadline
            if (deadlineButton.getTag() != null && (int) deadlineButton.getTag() == 1) {
                tagDeadline = 1; // Tiene fecha tope
                if ((int) alarmButton.getTag() == 1) {
                    tagAlarma = 1;
                } else {
                    tagAlarma = 0;
                }
            } else {
                tagDeadline = 0; // No tiene
                tagAlarma = 0; // Si no tiene fecha tope NO PUEDE TENER ALARMA
            }

            // New task
            if (launchIntent.getIntExtra("tarea", -1) == 0 ||
                    launchIntent.getIntExtra("tarea", -1) == -1 && launchIntent.getIntExtra("idTarea", -1) == -1) {

                // New-task mode. Because && binds tighter than ||, the condition reads as tarea ==
                // 0, or tarea == -1 together with idTarea == -1 (no extras at all).
                Task newTask = new Task();
                newTask.setDescription(description);
                newTask.setPriority(prioridad);
                newTask.setCreationDate(currentDate);
                newTask.setDeadlineActive(tagDeadline); // Flag que me indica si deadline está activa o no. (1 o 0)
                newTask.setDeadlineDateTime(deadlineDateTime);
                newTask.setAlarmActive(tagAlarma);
                newTask.setAlarmDateTime(alarmDateTime);
                newTask.setState(getSelectedStatus());
                // A task created directly as doing gets today as its start date, and one created
                // as done gets today as its end date, both in yyyy-MM-dd.
                if (newTask.getState() == 1) {
                    newTask.setStartDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                }

                if (newTask.getState() == 2) {
                    newTask.setEndDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                }

                // insertTask returns the new row id, which becomes the alarm's request code and
                // notification id.
                int idNewTask = TaskDao.insertTask(newTask);
                Messages.showToast(this, R.string.nuevaTareaInsertada);
                // onCreate always sets this tag, so the block runs for every new task. The alarm
                // is scheduled only when the alarm tag is 1, and the calendar insert only when the
                // checkbox is ticked.
                if (deadlineButton.getTag() != null) {
                    if ((int) alarmButton.getTag() == 1) {
                        scheduleAlarm(idNewTask);
                    }

                    // Opens the system calendar's insert screen with the deadline as start time
                    // and the description as title; the event is saved only if the user confirms
                    // it there.
                    if (calendarCheck.isChecked()) {
                        startActivity(new Intent(Intent.ACTION_INSERT)
                                .setData(CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, DateFormatter.parseDateTime(deadlineDateTime))
                                .putExtra(CalendarContract.Events.TITLE, description));
                    }
                }

            } else if (launchIntent.getIntExtra("tarea", -1) == 1 || launchIntent.getIntExtra("idTarea", -1) != -1) {
                // Edit mode reloads the stored task, so fields this screen does not edit keep
                // their stored values.
                Task editedTask = TaskDao.getTask((int) taskId);
                editedTask.setDescription(description);
                editedTask.setPriority(prioridad);
                editedTask.setDeadlineActive(tagDeadline); // Flag que me indica si deadline está activa o no. (1 o 0)
                editedTask.setDeadlineDateTime(deadlineDateTime);
                editedTask.setAlarmActive(tagAlarma);
                editedTask.setAlarmDateTime(alarmDateTime);
                // Dates are rewritten only when the state changes. Moving to doing sets today's
                // start date and clears the end date. Moving to done sets today's end date and
                // turns off an alarm still in the future. Moving back to to-do resets the creation
                // date and clears the start and end dates.
                if (editedTask.getState() != getSelectedStatus()) {
                    // Estado a haciendo
                    if (getSelectedStatus() == 1) {
                        editedTask.setStartDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                        editedTask.setEndDate("");
                    } else if (getSelectedStatus() == 2) {
                        editedTask.setEndDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                        // tagAlarma is also cleared here, so the scheduling step after the update
                        // sees the alarm as off.
                        if (editedTask.getAlarmActive() == 1
                                && DateFormatter.parseDateTime(editedTask.getAlarmDateTime()) >= System.currentTimeMillis()) {
                            editedTask.setAlarmActive(0);
                            tagAlarma = 0;
                            cancelAlarm((int) taskId);
                            Messages.showToast(MainActivity.appContext, R.string.alarmaDesactivada);
                        }
                    } else if (getSelectedStatus() == 0) {
                        editedTask.setCreationDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                        editedTask.setEndDate("");
                        editedTask.setStartDate("");
                    }
                }
                editedTask.setState(getSelectedStatus());
                TaskDao.updateTask((int) taskId, editedTask);
                Messages.showToast(this, R.string.tareaActualizada);
                // Compares with the alarm loaded in onCreate. An alarm newly on is scheduled, and
                // one newly off is cancelled. One still on with a changed time is rescheduled,
                // which replaces the old entry because the PendingIntent matches; for example, an
                // alarm moved from 10:00 to 11:00 takes this third branch.
                if (!hadAlarm && tagAlarma == 1) {
                    scheduleAlarm((int) taskId);
                } else if (hadAlarm && tagAlarma == 0) {
                    cancelAlarm((int) taskId);
                } else if (tagAlarma == 1 && originalAlarmMillis != DateFormatter.parseDateTime(alarmDateTime)) {
                    scheduleAlarm((int) taskId);
                }
            }

            // These static refresh calls update the lists and counts behind this screen, so they
            // are current when it closes.
            ToDoTasksFragment.refreshTasks();
            DoingTasksFragment.reloadTasks();
            DoneTasksFragment.reloadTasks();
            MainActivity.refreshTabCounts();
            setResult(RESULT_OK, new Intent());
            updateWidget();
            finish();
            showAdIfNeeded();

        } else { // no hay descripción
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            Messages.showToast(this, R.string.faltaDescripcion);
        }
    }

    /**
     * Handles a tap on the priority btn
     * Each mode is available (LOW, MEDIUM/NORMAL, HIGH)
     *
     * @param v the button
     */
    public void onClickPrioridad(View v) {
        // Each tap cycles low, medium, high, then back to low.
        dirty = true;

        // Get button priority (null if it hasn't been set)
        Object tag = v.getTag();
        int prioridad;

        // An untagged button counts as low, so the first tap moves it to medium.
        prioridad = (tag == null) ? 0 : (int) tag;

        v.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.rotate_anim));
        if (prioridad == 0) { // low priority, then change to MEDIUM
            prioridad = 1;
        } else if (prioridad == 1) { // MEDIUM -> HIGH
            prioridad = 2;
        } else {
            // HIGH -> LOW
            prioridad = 0;
        }

        setPriority(prioridad);

    }

    /**
     * Wires the views and listeners, and sets both toggle tags to 0 so the later int casts of
     * those tags succeed. In edit mode it then fills the form from the stored task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crear_tarea);
        // cancelAlarm and several toasts use MainActivity.appContext, so it is filled in here when
        // it has not been set yet.
        if (MainActivity.appContext == null) {
            MainActivity.appContext = this.getApplicationContext();
        }

        // Initialize the database.
        TaskDao.initContext(this);

        // Referencia a la actividad desde los on click.
        hostActivity = this;

        // Reference views
        deadlineStatusView = (TextView) findViewById(R.id.tvEstadoFechaTope);
        alarmStatusView = (TextView) findViewById(R.id.tvEstadoAlarma);
        saveButton = (Button) findViewById(R.id.btCrearEditarTarea);
        alarmButton = (ImageButton) findViewById(R.id.ibAlarma);
        alarmButton.setTag(0);
        alarmButton.setOnClickListener(this::onAlarmButtonClick);
        deadlineButton = (ImageButton) findViewById(R.id.ibFechaTope);
        deadlineButton.setTag(0);
        fechaTopeMillis = 0;
        deadlineButton.setOnClickListener(this::onDeadlineButtonClick);
        saveButton.setOnClickListener(this::onSaveClick);
        deadlineDateView = (TextView) findViewById(R.id.tvFechaTopeSeleccionada); // fecha tope
        deadlineTimeView = (TextView) findViewById(R.id.tvHoraTopeSeleccionada); // hora tope
        alarmDateView = (TextView) findViewById(R.id.tvFechaAlarmaSeleccionada);
        alarmTimeView = (TextView) findViewById(R.id.tvHoraAlarmaSeleccionada);
        priorityButton = (ImageButton) findViewById(R.id.ibPrioridad);
        priorityView = (TextView) findViewById(R.id.tvPrioridadSeleccionada);
        descriptionField = (EditText) findViewById(R.id.etDescripcion);
        statusGroup = (RadioGroup) findViewById(R.id.rgEstadoTarea);
        calendarCheck = (CheckBox) findViewById(R.id.cbAnadirCalendario);

        // Get the launch intent
        launchIntent = this.getIntent();

        descriptionField.setOnFocusChangeListener(this::onDescriptionFocusChange);

        Log.d("XXX", "Trae cosa: " + launchIntent.getIntExtra("idTarea", -1));

        // If editing a task; load the fields
        if (launchIntent.getIntExtra("tarea", -1) == 1 ||
                launchIntent.getIntExtra("idTarea", -1) != -1) {
            // Edit mode: the title changes and the stored task's values are copied into the views
            // and fields.
            setTitle(R.string.title_activity_editar);

            // Load task
            if (launchIntent.getIntExtra("tarea", -1) == 1) {
                // In-app launches pass the id as the long extra "id"; widget launches pass
                // "idTarea" as an int.
                taskId = launchIntent.getLongExtra("id", -1);
            } else if (launchIntent.getIntExtra("idTarea", -1) != -1) {
                Log.d("XXX", "Vengo del widgetttttttttttttttttttttttttttt");
                taskId = launchIntent.getIntExtra("idTarea", -1);
            }
            task = TaskDao.getTask((int) taskId);
            // If the task or its description is null, the NullPointerException is caught and the
            // screen just closes.
            try {
                descriptionField.setText(task.getDescription().replaceAll("<br>",
                        "\n"));

                setPriority(task.getPriority());

                if (task.getDeadlineActive() == 1) { // deadline
                    deadlineButton.setTag(1);
                    // This local shadows the field. The field is assigned explicitly below so that
                    // saving keeps the existing deadline when the user does not pick a new one.
                    String deadlineDateTime = task.getDeadlineDateTime();
                    deadlineButton.setBackgroundColor(
                            DeadlineColors.getDueColor(deadlineDateTime, this));
                    deadlineButton.setImageResource(R.drawable.ic_fecha_tope_activada_36dp);
                    deadlineStatusView.setText(R.string.activada);
                    this.deadlineDateTime = deadlineDateTime;
                    fechaTopeMillis = DateFormatter.parseDateTime(deadlineDateTime);
                    deadlineDateView.setText(DateFormatter.toDisplayDate(deadlineDateTime));
                    deadlineTimeView.setText(DateFormatter.toDisplayTime(deadlineDateTime));

                    if (task.getAlarmActive() == 1) {
                        // hadAlarm and originalAlarmMillis keep the loaded alarm for the save-time
                        // comparison that decides whether to reschedule.
                        hadAlarm = true;
                        // Tiene alarma
                        alarmButton.setTag(1);
                        alarmButton.setImageResource(R.drawable.ic_alarma_activada_36dp);
                        String alarmDateTime = task.getAlarmDateTime();
                        originalAlarmMillis = DateFormatter.parseDateTime(alarmDateTime);
                        this.alarmDateTime = alarmDateTime;
                        alarmStatusView.setText(R.string.activada);
                        alarmDateView.setText(DateFormatter.toDisplayDate(alarmDateTime));
                        alarmTimeView.setText(DateFormatter.toDisplayTime(alarmDateTime));
                    }

                }

                // A state outside 0..2 leaves no radio button checked, which getSelectedStatus
                // reads as 0.
                switch (task.getState()) {
                    case 0:
                        statusGroup.check(R.id.rbPorHacer);
                        break;
                    case 1:
                        statusGroup.check(R.id.rbHaciendo);
                        break;
                    case 2:
                        statusGroup.check(R.id.rbHecho);
                        break;
                }
            } catch (
                    NullPointerException e) {
                finish();
            }
        }
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Show the delete option only when editing a task
        if (launchIntent.getIntExtra("tarea", -1) == 1 ||
                launchIntent.getIntExtra("idTarea", -1) != -1) {
            // The delete entry is inflated only in edit mode, when the task already exists in the
            // database.
            getMenuInflater().inflate(R.menu.eliminar, menu);
        }

        // Returning true lets the menu be displayed; in create mode it stays empty.
        return true;
    }

    /**
     * Load a alert dialog asking if we want to delete the task or do not
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The selected item is not checked. Every selection opens this confirmation, whose yes
        // button runs deleteTask and whose no button dismisses it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alertDialogBuilder.setTitle(R.string.vaAEliminar);
        alertDialogBuilder.setMessage(R.string.estaSeguro);
        alertDialogBuilder.setIcon(R.drawable.ic_action_borrar);
        alertDialogBuilder.setPositiveButton(R.string.si,
                this::deleteTask);
        alertDialogBuilder.setNegativeButton(R.string.no,
                CrearTareaActivity::cancelDelete);
        alertDialogBuilder.create().show();

        return true;
    }
}
