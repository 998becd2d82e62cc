package info.syviren.tasks.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.SoundPlayer;

/**
 * <p>	Se llama a esta clase cuando se lanza el intent asignado a notification.deleteIntent </p>
 * <p>Detiene sonido notificación.</p>
 * 
 * 
 */
public class NotificationDismissedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Stops whatever SoundPlayer is playing, no matter which notification was dismissed.
		SoundPlayer.stopSound();
	}

}// class NotificationDismissedReceiver
