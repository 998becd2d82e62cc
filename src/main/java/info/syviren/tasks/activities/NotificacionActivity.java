/*
 * Shows a fired task alarm and lets the user dismiss it, mark the task done, snooze it or delete
 * the task. The received notificacionId serves at once as task id, notification id and alarm
 * request code, so every action cancels the same notification and reaches the same task row.
 * onCreate loads the task into the tarea field, which the snooze path edits and saves. Each action
 * refreshes the main screen's lists only while MainActivity is visible, then opens MainActivity
 * and finishes.
 */
package info.syviren.tasks.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import info.syviren.tasks.MainActivity;
import info.syviren.tasks.R;
import info.syviren.tasks.notifications.MiBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.tasks.TaskDao;
import app.tasks.Task;

import app.tasks.fragments.DoingTasksFragment;
import app.tasks.fragments.DoneTasksFragment;
import app.tasks.fragments.ToDoTasksFragment;

import app.ui.DateFormatter;
import app.ui.Messages;
import app.ui.SoundPlayer;

public class NotificacionActivity extends Activity {

	private Task tarea;
	/**
	 * Task id read from the intent, -1 when the extra is missing; it is also used as the
	 * notification id and as the PendingIntent request code.
	 */
	private int notificacionId;
	/**
	 * Alarm time string taken from the intent; the alarm date and time shown come from it, not
	 * from the stored task.
	 */
	private String fechaHoraAlarma;

	
	private void cancelNotification() {
		Context context = getApplicationContext();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificacionId);
		
	}
	
	/**
	 * Callback for the confirm button; its signature matches DialogInterface.OnClickListener so it
	 * can be passed as a method reference.
	 */
	private void eliminarTarea(DialogInterface dialog, int which) {
				
		TaskDao.deleteTask(notificacionId);
		
		cancelNotification();
		
		// The static refresh hooks are called only while the main screen is visible.
		if (MainActivity.visible) {
			MainActivity.refreshTabCounts();
			ToDoTasksFragment.refreshTasks();
			DoingTasksFragment.reloadTasks();

		}	
		
		Intent intent = new Intent(MainActivity.appContext, MainActivity.class);		
		startActivity(intent);
		
		Messages.showToast(getApplicationContext(), R.string.tareaEliminada);
		finish();
		
	}
	
	
	/**
	 * Static because it needs no activity state; it only closes the dialog and leaves the task
	 * untouched.
	 */
	private static void dialogoNegativoBorrar(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
	
	public void onClickOk(View view) {
		
		cancelNotification();
		
		// Cambiar a estado Hecho si marcado el CheckBox
		boolean completada = ((CheckBox) (findViewById(R.id.cbMoverAHecho))).isChecked();
		if (completada) {
			// Reloads the task from the DAO rather than using tarea, then state 2 and today's date
			// as yyyy-MM-dd mark it finished.
			Task tareaActualizada = TaskDao.getTask(notificacionId);
			// Estado de tarea = 2 (completada)
			tareaActualizada.setState(2);
			// Fecha de término actual
			SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd");
			String fechaFin = formatoFecha.format(new Date());
			tareaActualizada.setEndDate(fechaFin);
			
			TaskDao.updateTask(notificacionId, tareaActualizada);
			
		}
		
		// All three lists are refreshed because a completed task belongs in the done list.
		if (MainActivity.visible) {
			MainActivity.refreshTabCounts();
			ToDoTasksFragment.refreshTasks();
			DoingTasksFragment.reloadTasks();
			DoneTasksFragment.reloadTasks();

		}
		
		Intent intent = new Intent(MainActivity.appContext, MainActivity.class);		
		startActivity(intent);
		
		finish();

	}
	
	
	public void onClickSnooze(View view) {
		
		cancelNotification();
		
		// The button's tag selects the delay; an unknown tag adds nothing, so the alarm is set for
		// the current moment.
		String opcionPosponerSeleccionada = view.getTag().toString();

		long tiempoSnoozeEnMilisegundos = System.currentTimeMillis();

		switch (opcionPosponerSeleccionada) {
		case "5m":
			// Delays are in milliseconds, e.g. "30m" is 30 × 60 × 1000 = 1800000.
			tiempoSnoozeEnMilisegundos += 300000;
			break;
		case "30m":
			tiempoSnoozeEnMilisegundos += 1800000;
			break;
		case "1h":
			tiempoSnoozeEnMilisegundos += 3600000;
			break;
		case "24h":
			tiempoSnoozeEnMilisegundos += 86400000;
			break;
		default:
			break;
		}
	
		// The new alarm is stored as yyyy-MM-dd HH:mm:ss text and marked active before it is
		// rescheduled.
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date tiempoSnooze = new Date(tiempoSnoozeEnMilisegundos);
		String fechaHoraSnooze = formato.format(tiempoSnooze);

		tarea.setAlarmDateTime(fechaHoraSnooze);
	    tarea.setAlarmActive(1);
		TaskDao.updateTask(notificacionId, tarea);

		if (MainActivity.visible) {
			ToDoTasksFragment.refreshTasks();
			DoingTasksFragment.reloadTasks();
		}
		
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent broadcastIntent = new Intent(getApplicationContext(),
				MiBroadcastReceiver.class);
		broadcastIntent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
		// Carries the task id to the receiver under the same key this activity reads in onCreate.
		broadcastIntent.putExtra("notificacionId", notificacionId);
		
		PendingIntent pendingIntent = null;

		// Using the task id as request code gives one PendingIntent per task, so
		// FLAG_UPDATE_CURRENT replaces an existing one's extras instead of adding another;
		// FLAG_IMMUTABLE is available only from API 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
					notificacionId, broadcastIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		else
			pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
					notificacionId, broadcastIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
	    // From API 19, set() lets the system defer delivery, so the snoozed alarm may fire
	    // somewhat late.
	    mAlarmManager.set(AlarmManager.RTC_WAKEUP, tiempoSnoozeEnMilisegundos, pendingIntent);
		

		Intent intent = new Intent(MainActivity.appContext, MainActivity.class);	
	    // CLEAR_TOP reuses an existing MainActivity and closes the activities above it.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	    finish();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Stops the alarm sound first, so it ends as soon as this screen opens.
		SoundPlayer.stopSound();		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificacion);

		Intent intenteRecibido = getIntent();
		notificacionId = intenteRecibido.getIntExtra("notificacionId", -1);
		fechaHoraAlarma = intenteRecibido.getStringExtra("fechaHoraAlarma");

		// MainActivity.appContext is used below to build intents, so it is filled in when this
		// screen starts before the main screen has set it.
		if (MainActivity.appContext==null) {
			MainActivity.appContext = getApplicationContext();
		}
		
		// The DAO needs a context before the lookup below.
		TaskDao.initContext(this);
		tarea = TaskDao.getTask(notificacionId);
		
		// When no task is found, open the main screen in a new task, clear the notification and
		// close.
		if (tarea==null) {
			
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);	
			cancelNotification();
			finish();
			
		}
		else {
		
			String textoDescripcion = tarea.getDescription();				
			// Descriptions store line breaks as "<br>", turned back into newlines for display.
			textoDescripcion = textoDescripcion.replaceAll("<br>", "\n");
			
			TextView textoDescripcionTextView = (TextView)findViewById(R.id.tvTextoDescripcion);
			textoDescripcionTextView.setText(textoDescripcion);


			ImageButton prioridadBoton = (ImageButton) findViewById(R.id.ibPrioridad);
			// Priorities 0, 1 and 2 pick the low, medium and high icons; any other value keeps the
			// default background.
			if (tarea.getPriority()==0) {
				prioridadBoton.setBackgroundResource(R.drawable.ic_baja);
			}
			else
				if (tarea.getPriority()==1) {
					prioridadBoton.setBackgroundResource(R.drawable.ic_media);
				}
				else
					if (tarea.getPriority()==2) {
						prioridadBoton.setBackgroundResource(R.drawable.ic_alta);
					}
				
			TextView fechaTvSeleccionada = (TextView) findViewById(R.id.tvFechaTopeSeleccionada);
			fechaTvSeleccionada.setText(DateFormatter.toDisplayDate(tarea.getDeadlineDateTime()));

			TextView horaTvSeleccionada = (TextView) findViewById(R.id.tvHoraTopeSeleccionada);		
			horaTvSeleccionada.setText(DateFormatter.toDisplayTime(tarea.getDeadlineDateTime()));

			TextView fechaAlarmaTvSeleccionada = (TextView) findViewById(R.id.tvFechaAlarmaSeleccionada);
			fechaAlarmaTvSeleccionada.setText(DateFormatter.toDisplayDate(fechaHoraAlarma));

			TextView horaAlarmaTvSeleccionada = (TextView) findViewById(R.id.tvHoraAlarmaSeleccionada);		
			horaAlarmaTvSeleccionada.setText(DateFormatter.toDisplayTime(fechaHoraAlarma));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.eliminar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu item opens the same delete confirmation, and true marks the selection as
		// handled.
		AlertDialog.Builder dialogo = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		dialogo.setTitle(R.string.vaAEliminar);
		dialogo.setMessage(R.string.estaSeguro);
		dialogo.setIcon(R.drawable.ic_action_borrar);
		
		dialogo.setPositiveButton(R.string.si,
				this::eliminarTarea);
		
		dialogo.setNegativeButton(R.string.no,
				NotificacionActivity::dialogoNegativoBorrar);
		
		dialogo.create().show();	
		
		return true;
	}

}
