package info.syviren.tasks.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import app.tasks.TaskDao;

import app.ui.DateFormatter;

/**
 * Se llama a esta clase para programar las alarmas despues de un reinicio.
 * 
 * 
 */
public class MiBootReceiver extends BroadcastReceiver
{
	/**
	 * These fields are set per broadcast. scheduleAlarm depends on onReceive filling context and
	 * alarmManager first.
	 */
	private  Context context;
	private AlarmManager alarmManager;

	private Cursor cursor;
	public static SQLiteDatabase db;
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		
		// comprobar la base de datos si hay alguna tarea pendiente
		db = TaskDao.getDatabase(context);
		if(db != null)
		{
		// Only tasks whose state is not 2 and whose alarm is on. Column 0 is the id and column 2
		// is the alarm time.
		String consulta = "SELECT _id, alarma_activada,  fecha_hora_alarma FROM tareas "
					+ " where estado != 2 and alarma_activada = 1";
				
			cursor = db.rawQuery(consulta, null);
		
			// programar alarmas (si alguna)
			if(cursor.moveToFirst())
			{
				do
				{
					// The task id is both the request code and the extra. Rescheduling the same
					// task replaces its PendingIntent (FLAG_UPDATE_CURRENT) instead of adding a
					// second alarm.
					scheduleAlarm(cursor.getInt(0), cursor.getString(2));
				}
				while(cursor.moveToNext());
			}
			cursor.close();
			
		} // if(db != null)

	} // onReceive(Context, Intent)

	
	/**
	 * <p>Inicia una nueva alarma con el id y la fecha pasada.</p>
	 * 
	 * @param id del a tarea
	 * @param fecha_hora_alarma fecha de la alarma
	 */
	private void scheduleAlarm(int id, String fecha_hora_alarma)
	{
		Intent i = new Intent(context, MiBroadcastReceiver.class);
		i.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
		i.putExtra("notificacionId", id);
		
		//
		// comprobar compatibilidad pendingintent
		//
		PendingIntent pi;
		
		// FLAG_IMMUTABLE only exists from API 23. An alarm time already past is delivered right
		// away by AlarmManager.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      	{
      		pi = PendingIntent.getBroadcast(context, id, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      	}
      	else
      	{
      		pi = PendingIntent.getBroadcast(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
      	}
	
		//
		// programar evento
		//
		alarmManager.set(AlarmManager.RTC_WAKEUP, DateFormatter.parseDateTime(fecha_hora_alarma), pi);
		
	}// scheduleAlarm(int, String)

}// class MiBootReceiver
