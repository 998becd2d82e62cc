/*
 * Fills each row of the pending-tasks list from a cursor with the same column positions as
 * TaskDao.getAllTasks. bindView sets the description, the priority icon and, when active, the
 * deadline (with an icon background colour from DeadlineColors) and the alarm date and time.
 * Unlike the completed-tasks adapter, it shows no creation, start or end date. As rows are
 * recycled, each path either fills or clears the deadline and alarm views.
 */
package app.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import info.syviren.tasks.R;

import app.ui.DateFormatter;
import app.ui.DeadlineColors;

/**
 * Adaptador para los datos en el fragmento de tareas pendientes
 */
public class PendingTaskAdapter extends CursorAdapter {

    /**
     *  Indices para obtener los datos de la cursor
     */
    public static final int INDEX_COL_DESCRIPCION = 1;
    /**
     * Indices 2 and 4 to 6 are never read here, so they have no constant.
     */
    public static final int INDEX_COL_PRIORIDAD = 3;
    public static final int INDEX_COL_FECHA_TOPE_ACTIVADA = 7;
    public static final int INDEX_COL_FECHA_HORA_TOPE = 8;
    public static final int INDEX_COL_ALARMA_ACTIVADA = 9;
    public static final int INDEX_COL_FECHA_HORA_ALARMA = 10;

    /**
     *  Constructor
     */
    public PendingTaskAdapter(Context context, Cursor c, boolean autoRequery) {
        // autoRequery is handed unchanged to CursorAdapter.
        super(context, c, autoRequery);
    }

    /**
     * Unir los datos a las vistas
     */
    @SuppressLint("SimpleDateFormat")
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Obtener las vistas
        TextView etDescripcion = (TextView) view
                .findViewById(R.id.tvTarea);
        ImageView iconoPrioridad = (ImageView) view
                .findViewById(R.id.ivPrioridad);
        ImageView iconoFechaTope = (ImageView) view
                .findViewById(R.id.ivFechaTope);
        TextView etFechaTope = (TextView) view.findViewById(R.id.tvFechaTope);
        TextView etHoraTope = (TextView) view.findViewById(R.id.tvHoraTope);
        ImageView iconoAlarma = (ImageView) view.findViewById(R.id.ivAlarma);
        TextView etFechaAlarma = (TextView) view.findViewById(R.id.tvFechaAlarma);
        TextView etHoraAlarma = (TextView) view.findViewById(R.id.tvHoraAlarma);

        //Establecer los datos mediante el cursor en las vistas
        etDescripcion.setText(cursor.getString(INDEX_COL_DESCRIPCION)
                .replaceAll("<br>", "\n"));

        // Values 0, 1 and 2 choose one of three priority icons; any other value sets no background
        // in this call.
        switch (cursor.getInt(INDEX_COL_PRIORIDAD)) {
        case 0:
            iconoPrioridad.setBackgroundResource(R.drawable.ic_baja);
            break;
        case 1:
            iconoPrioridad.setBackgroundResource(R.drawable.ic_media);
            break;
        case 2:
            iconoPrioridad.setBackgroundResource(R.drawable.ic_alta);
            break;
        default:
            break;
        }
        // Obtener la fecha y hora de su campo en el cursor
        // y formatearla en string
        String strFecha = null;
        String strHora = null;
        // A flag value of 1 shows the deadline; any other value hides the icon and clears the
        // deadline texts.
        if (cursor.getInt(INDEX_COL_FECHA_TOPE_ACTIVADA) == 1) {
            iconoFechaTope
                    .setImageResource(R.drawable.ic_fecha_tope_activada_36dp);
            iconoFechaTope.setVisibility(ImageView.VISIBLE);

            //Obtener la fecha y la hora
            DateFormatter.parseDateTime(cursor.getString(INDEX_COL_FECHA_HORA_TOPE));
            strFecha = DateFormatter.toDisplayDate(cursor.getString(INDEX_COL_FECHA_HORA_TOPE));
            strHora = DateFormatter.toDisplayTime(cursor.getString(INDEX_COL_FECHA_HORA_TOPE));

            // DeadlineColors picks the icon's background colour from the raw deadline text, so the
            // colour follows the stored deadline value.
            iconoFechaTope.setBackgroundColor(DeadlineColors.getDueColor(cursor.getString(INDEX_COL_FECHA_HORA_TOPE), context));

            etFechaTope.setText(strFecha);
            etFechaTope.setVisibility(TextView.VISIBLE);

            etHoraTope.setText(strHora);
            etHoraTope.setVisibility(TextView.VISIBLE);

            // The alarm is only read when a deadline is active, so a task without a deadline never
            // shows its alarm.
            if (cursor.getInt(INDEX_COL_ALARMA_ACTIVADA) == 1) {
                iconoAlarma
                        .setImageResource(R.drawable.ic_alarma_activada_36dp);
                iconoAlarma.setVisibility(ImageView.VISIBLE);

                strFecha = DateFormatter.toDisplayDate(cursor.getString(INDEX_COL_FECHA_HORA_ALARMA));
                strHora = DateFormatter.toDisplayTime(cursor.getString(INDEX_COL_FECHA_HORA_ALARMA));

                etFechaAlarma.setText(strFecha);
                etFechaAlarma.setVisibility(TextView.VISIBLE);
                etHoraAlarma.setText(strHora);
                etHoraAlarma.setVisibility(TextView.VISIBLE);
                // The early return skips the alarm reset below. Every other path hides the alarm
                // views and clears their text.
                return;
            }
        } else {
            // Only the icon is hidden; the deadline text views keep their visibility with empty
            // text.
            iconoFechaTope.setVisibility(ImageView.INVISIBLE);
            etFechaTope.setText(null);
            etHoraTope.setText(null);
        }
        iconoAlarma.setVisibility(ImageView.INVISIBLE);
        etFechaAlarma.setText(null);
        etHoraAlarma.setText(null);
    }

    /**
     * Método para cargar la vista de las tareas
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates the pending-task row without attaching it, since the list adds the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.tarea,
                parent, false);
    }

}
