package info.syviren.tasks.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import info.syviren.tasks.R;
import info.syviren.tasks.activities.NotificacionActivity;

import app.tasks.TaskDao;
import app.tasks.Task;

import app.ui.SortOrder;
import app.ui.SoundPlayer;

/**
 * Se llama a esta clase cuando una alarma se dispare.
 * 
 * 
 */
public class MiBroadcastReceiver extends BroadcastReceiver
{
   @Override
   public void onReceive(Context context, Intent intent)
   {
	   // id de la notificación
	   int notificacionId = intent.getIntExtra("notificacionId", 0);

	   // lanzar actividad de la notificación
	   Intent i = new Intent(Intent.makeMainActivity(new ComponentName(context, NotificacionActivity.class)));

	   // A receiver context needs NEW_TASK to start an activity. CLEAR_TASK replaces whatever task
	   // was there.
	   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	   i.putExtra("notificacionId", notificacionId);

		// obtener fecha hora alarma
	   TaskDao.initContext(context);
	   // initContext must run before getTask and updateTask.
	   Task item = TaskDao.getTask(notificacionId);
	   i.putExtra("fechaHoraAlarma", item.getAlarmDateTime());
	   
		// desactivar alarma
	   item.setAlarmActive(0);
	   TaskDao.updateTask(notificacionId, item);
		
		//
		// comprobar compatibilidad pendingintent
		//
		PendingIntent pi;
		int flag;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      	{
			flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
      		// Using the task id as request code gives each task its own PendingIntent.
      		// UPDATE_CURRENT refreshes its extras.
      		pi = PendingIntent.getActivity(context, notificacionId, i, flag);
      	}
      	else
      	{
    	  	flag = PendingIntent.FLAG_UPDATE_CURRENT;
      		pi = PendingIntent.getActivity(context, notificacionId, i, flag);
      	}

	   // The channel id "7777" passed to the builder below must match the one created in
	   // createChannel.
	   NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	  	//
	  	// canal de notificación (Oreo en adelante)
	  	//
	  	createChannel(context, notificationManager);

		// crear notificación
	   NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "7777");
	  
	  	// color
		int iconColor = 0xff00ff00;// verde

		// Priorities 0..2 map to colors. Any other value keeps the green literal above.
		if (item.getPriority() == 2) {
			iconColor = context.getResources().getColor(R.color.red);
			
		} else if (item.getPriority() == 1) {
			iconColor = context.getResources().getColor(R.color.orange);
			
		} else if (item.getPriority() == 0) {
			iconColor = context.getResources().getColor(R.color.green);
		}

		// luz LED
		builder.setLights(iconColor, 1000, 500);
		
		// icono estado tarea
		builder.setSmallIcon(R.drawable.ic_fecha_tope_activada_36dp);

		// color de acento
		builder.setColor(iconColor);

		// titulo
		builder.setContentTitle(context.getString(R.string.app_name));

		// Dismissing the notification triggers NotificationDismissedReceiver, which stops a custom
		// sound started by SoundPlayer.
		builder.setDeleteIntent(createDismissIntent(context));
		// texto descripción de la tarea
		builder.setContentText(item.getDescription().replaceAll("<br>", "\n"));

		// Intent a PendingIntent
		builder.setContentIntent(pi);
		
		// sonido
		android.net.Uri sonido = android.net.Uri.EMPTY;

		//
		// con DEFAULT_NOTIFICATION_SOUND (Normal) se usa el sonido de notificación del sistema;
		// con otro sonido (salvo ninguno) se reproduce el sonido personalizado
		//
		Notification notificacion;
		
		// Only the system sound goes through the notification itself, so only it can repeat via
		// FLAG_INSISTENT. A custom sound is played by SoundPlayer outside the notification, and
		// SOUND_NONE plays nothing.
		if(SortOrder.getNotificationSound(context) == SortOrder.DEFAULT_NOTIFICATION_SOUND)
		{
			sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			builder.setSound(sonido,  AudioManager.STREAM_NOTIFICATION);
			notificacion = builder.build();
			
			// si el sonido es repetitivo
			if(SortOrder.isRepeatingSound(context))
			{
				// repetir sonido
				notificacion.flags |= Notification.FLAG_INSISTENT;
			}
			
		} else {
			
			// comprobar sonido personalizado
			if(SortOrder.getNotificationSound(context) != SortOrder.SOUND_NONE)
			{
				// si tiene
				notificacion = builder.build();

				// comprobar si sonido es repetitivo
				if(SortOrder.isRepeatingSound(context))
				{
					// reproducir sonido personalizado en bucle
					SoundPlayer.playLooped(context, SortOrder.getNotificationSound(context));
					
				} else {
					
					// si no es repetitivo
					SoundPlayer.playOnce(context, SortOrder.getNotificationSound(context));
				}

			} else {
				
				// sin sonido
				notificacion = builder.build();
			}
			
		}

		// otros flags
		notificacion.defaults |= Notification.DEFAULT_VIBRATE;

		// publicar evento
		notificationManager.notify(notificacionId, notificacion);

   }// onReceive(Context, Intent)

   
	/**
     * <p>Crear el canal exclusivo para la aplicación.</p>
     */
    private void createChannel(Context context, NotificationManager notificationManager)
	{
    	// Notification channels exist only from API 26. Creating a channel that already exists
    	// with this id does not add a second one.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    	{// Create or update.
            String id = "7777";
            String nombre = context.getString(R.string.app_name);
            String descripcion = context.getString(R.string.app_name);
          
            int prioridad = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(id, nombre, NotificationManager.IMPORTANCE_LOW);

            channel.setDescription(descripcion);
            channel.setImportance(prioridad);

            notificationManager.createNotificationChannel(channel);
        }

    }// createChannel(Context, NotificationManager)

    
	/**
	 * <p>Devolver intent que se lanza cuando se borra la notificación. Este intent está
	 *  ligado a un broadcast receiver que está encargado de parar el sonido.<p/>
	 *
	 * @return PendingIntent
	 */
	private PendingIntent createDismissIntent(Context context)
	{
		Intent intent = new Intent(context, NotificationDismissedReceiver.class);
		PendingIntent pi;
		int flag;
		
		// compatibilidad
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
			// Request code 0 and an intent without extras are the same for every notification, so
			// all of them share one dismiss PendingIntent.
			pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, flag);
		}
		else
		{
			flag = PendingIntent.FLAG_UPDATE_CURRENT;
			pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, flag);
		}
		
		return pi;

	}// createDismissIntent(Context)

}// class MiBroadcastReceiver
