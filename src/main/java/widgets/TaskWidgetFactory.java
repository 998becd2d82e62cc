package widgets;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import info.syviren.tasks.R;

import app.tasks.Task;
import app.tasks.TaskDao;

/**
 * Factoría que rellena la lista del widget con las tareas pendientes.
 * Cada fila lleva el id de la tarea en el extra "idTarea", que se une a la plantilla
 * puesta por TasksWidget.
 */
public class TaskWidgetFactory implements RemoteViewsService.RemoteViewsFactory
{
	private Context context;
	/**
	 * The list starts empty, so getCount is 0 until the first onDataSetChanged.
	 */
	private ArrayList<Task> tareas = new ArrayList<Task>();

	public TaskWidgetFactory(Context context, Intent intent)
	{
		this.context = context;
		// inicializar acceso a las tareas
		TaskDao.initContext(context);
	}

	@Override
	public void onCreate() {}

	@Override
	public void onDataSetChanged()
	{
		// recargar las tareas no completadas
		tareas = TaskDao.getPendingTasks();
	}

	@Override
	public void onDestroy()
	{
		tareas.clear();
	}

	@Override
	public int getCount()
	{
		return tareas.size();
	}

	@Override
	public RemoteViews getViewAt(int position)
	{
		Task tarea = tareas.get(position);
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_widget_tarea);
		// Line breaks stored as "<br>" in the description are shown as real newlines.
		row.setTextViewText(R.id.tvDescripcionWidget, tarea.getDescription().replaceAll("<br>", "\n"));

		// intent de relleno: abre la tarea para editarla
		Intent fillInIntent = new Intent();
		// The id travels as an int extra, so ids beyond the int range would wrap.
		fillInIntent.putExtra("idTarea", (int) tarea.getId());
		row.setOnClickFillInIntent(R.id.tvDescripcionWidget, fillInIntent);

		return row;
	}

	@Override
	public RemoteViews getLoadingView()
	{
		// Returning null keeps the default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public long getItemId(int position)
	{
		return tareas.get(position).getId();
	}

	@Override
	public boolean hasStableIds()
	{
		// Row ids are the task ids returned by getItemId.
		return true;
	}

}// class TaskWidgetFactory
