/*
 * Builds and publishes the view of each home-screen widget: a task list filled through
 * WidgetService, an empty-state text and click actions. The click actions depend on
 * SortOrder.isPremium. Premium users get a tap on the whole widget that opens LoadingActivity, a
 * new-task button that opens CrearTareaActivity, and a list template that opens
 * CrearTareaActivity. Other users get ToastActivity for both the button and the list rows. On API
 * 23 and up, each PendingIntent is built with FLAG_IMMUTABLE except the premium list template,
 * which is built with FLAG_MUTABLE.
 */
package info.syviren.tasks.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import info.syviren.tasks.LoadingActivity;
import info.syviren.tasks.R;
import info.syviren.tasks.activities.CrearTareaActivity;
import info.syviren.tasks.activities.ToastActivity;

import app.tasks.TaskDao;

import app.ui.SortOrder;

/**
 * Controla el widget 
 * 
 * 
 */
public class TasksWidget extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // update all widgets
        for (int widgetId : appWidgetIds)
        {
            // Each id is handled on its own, so every placed widget gets its own RemoteViews and
            // list adapter.
            updateWidget(context, appWidgetManager, widgetId);
        }

    } // onUpdate(Context, AppWidgetManager, int[])

    
    @Override
    public void onEnabled(Context context) {} // onEnabled(Context)


    @Override
    public void onDisabled(Context context) {} // onDisabled(Context)


    /**
     * <p>Actualiza el widget con el widgetId pasado.</p>
     * @param context contexto
     * @param appWidgetManager gestión de widget
     * @param widgetId id de este widget
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId)
    {
        Intent svcIntent = new Intent(context, WidgetService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intent.filterEquals ignores extras, so the intent's own URI is put in its data. Without
        // it, every widget id would look like the same intent, and the system could share one list
        // factory between widgets.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // instanciar el layout del widget
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.tasks_widget);

        // tvSinTareas is shown in place of lvTareas while the remote adapter reports zero items.
        rv.setEmptyView(R.id.lvTareas, R.id.tvSinTareas);

        // construir la lista del widget
        rv.setRemoteAdapter(R.id.lvTareas, svcIntent);
        
        // inicializar acceso a las tareas
        TaskDao.initContext(context);
        
        // Set in both branches below and used afterwards as the click template for each list row.
        PendingIntent remotePendingIntent;
		
        if(SortOrder.isPremium(context))
        {// premium
        	
            // abrir el listado de tareas
        	Intent i = new Intent(context, LoadingActivity.class);
	      	android.app.PendingIntent pi;
	      	int flag;
	      	
	      	if(Build.VERSION.SDK_INT >= 23)
	      	{
	      		flag = android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT;
	      		pi = android.app.PendingIntent.getActivity(context, 0, i, flag);
	      	}
	      	else
	      	{
	    	  	flag = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
	      		pi = android.app.PendingIntent.getActivity(context, 0, i, flag);
	      	}
	      	
            // A tap anywhere on llWidget opens the app through LoadingActivity.
            rv.setOnClickPendingIntent(R.id.llWidget, pi);            
	      	
	      	
            // crear nueva tarea
            i = new Intent(context, CrearTareaActivity.class);
            i.putExtra("tarea", 0);
            
            if(Build.VERSION.SDK_INT >= 23)
	      	{
	      		flag = android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT;
	      		// Request code 1 keeps this PendingIntent apart from the list template below. Both
	      		// point to CrearTareaActivity, and extras do not count when the system matches
	      		// intents. With code 0 the two would be one PendingIntent, and FLAG_UPDATE_CURRENT
	      		// would overwrite the "tarea" extra.
	      		pi = android.app.PendingIntent.getActivity(context, 1, i, flag);
	      	}
	      	else
	      	{
	    	  	flag = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
	      		pi = android.app.PendingIntent.getActivity(context, 1, i, flag);
	      	}
            rv.setOnClickPendingIntent(R.id.ibNuevaTarea, pi);
            
        	// crear intent
            i = new Intent(context, CrearTareaActivity.class);
	      	
            if(Build.VERSION.SDK_INT >= 23)
	      	{
	      		// The template is mutable so that the fill-in intents set on list rows can be
	      		// merged into it when a row is tapped.
	      		flag =  android.app.PendingIntent.FLAG_MUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT;
	      		
	      		remotePendingIntent = android.app.PendingIntent.getActivity(context, 0, i, flag);
	      	}
	      	else
	      	{
	    	  	flag = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
	    	  	remotePendingIntent = android.app.PendingIntent.getActivity(context, 0, i, flag);
	      	}
            
        } else {// No Premium
        	
        	Intent i = new Intent(context, ToastActivity.class);
	      	android.app.PendingIntent pi;
	      	int flag;
	      	
	      	if(Build.VERSION.SDK_INT >= 23)
	      	{
	      		flag = android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT;
	      		pi = android.app.PendingIntent.getActivity(context, 0, i, flag);
	      	}
	      	else
	      	{
	    	  	flag = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
	      		pi = android.app.PendingIntent.getActivity(context, 0, i, flag);
	      	}
	      	
            // Non-premium users get ToastActivity in place of the new-task form.
            rv.setOnClickPendingIntent(R.id.ibNuevaTarea, pi);
            
        	// intent plantilla de la lista
            i = new Intent(context, ToastActivity.class);
	      	
            if(Build.VERSION.SDK_INT >= 23)
	      	{
	      		flag = android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT;
	      		// This intent has the same component, request code and extras as the button's
	      		// intent, so the system hands back the same PendingIntent for both.
	      		remotePendingIntent = android.app.PendingIntent.getActivity(context, 0, i, flag);
	      	}
	      	else
	      	{
	    	  	flag = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
	      		remotePendingIntent = android.app.PendingIntent.getActivity(context, 0, i, flag);
	      	}
            
        }// if(premium)
        
        //-----------------------------------------------------------------------------
        // este intent se ejecutará para cada elemento de la lista
        rv.setPendingIntentTemplate(R.id.lvTareas, remotePendingIntent);
        //-----------------------------------------------------------------------------
        
        // update widget ui and list elements
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.lvTareas);
        // The list data is invalidated first, so the widget pulls fresh rows once the new layout
        // is applied.
        appWidgetManager.updateAppWidget(widgetId, rv);

    } // updateWidget(Context, AppWidgetManager, int)


} // class TasksWidget
