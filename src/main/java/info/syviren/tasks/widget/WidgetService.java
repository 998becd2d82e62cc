package info.syviren.tasks.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import widgets.TaskWidgetFactory;

/**
 * Crea la factoría (instanciando un TaskWidgetFactory),
 * la cuál va a imprimir los elementos a la lista del widget.
 * 
 * 
 */
public class WidgetService extends RemoteViewsService
{
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent)
	{
		// The application context is passed to the factory. The intent carries the widget id set
		// in updateWidget.
		return new TaskWidgetFactory(this.getApplicationContext(), intent);
        
	} // onGetViewFactory(Intent)
	
}// class WidgetService
