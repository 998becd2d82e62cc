/*
 * Fills each row of the completed-tasks list from a cursor whose columns follow the order selected
 * by TaskDao.getAllTasks, with _id at index 0 and the constants below naming positions 1 to 10.
 * newView inflates the row layout. bindView runs for every row shown, recycled ones included, and
 * writes the description, priority icon, the three plain dates and the deadline and alarm fields.
 * Because rows are reused, every path through bindView sets or clears each view it owns, so no
 * value from a previous task remains.
 */
package app.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import info.syviren.tasks.R;

import app.ui.DateFormatter;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Adaptador para las tareas completadas
 */
public class DoneTaskAdapter extends CursorAdapter {

    /**
     *  Indices de los datos de la cursor
     */
    public static final int INDEX_COL_DESCRIPCION = 1;
    /**
     * Index 2 (estado) has no constant because this adapter never reads the state.
     */
    public static final int INDEX_COL_PRIORIDAD = 3;
    public static final int INDEX_COL_FECHA_CREACION = 4;
    public static final int INDEX_COL_FECHA_INICIO = 5;
    public static final int INDEX_COL_FECHA_FIN = 6;
    public static final int INDEX_COL_FECHA_TOPE_ACTIVADA = 7;
    public static final int INDEX_COL_FECHA_HORA_TOPE = 8;
    public static final int INDEX_COL_ALARMA_ACTIVADA = 9;
    public static final int INDEX_COL_FECHA_HORA_ALARMA = 10;

    /**
     *  Constructor
     */
    public DoneTaskAdapter(Context context, Cursor c, boolean autoRequery) {
        // autoRequery goes straight to CursorAdapter, which uses it to decide whether the list
        // refreshes itself when the cursor's data changes.
        super(context, c, autoRequery);
    }

    /**
     * Unión de datos con las vistas
     */
    @SuppressLint("SimpleDateFormat")
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Obtener las vistas
    	TextView etDescripcion = (TextView) view
                .findViewById(R.id.tvTarea);
        ImageView iconoPrioridad = (ImageView) view
                .findViewById(R.id.ivPrioridad);
        LinearLayout fecha_creacion = (LinearLayout) view
                .findViewById(R.id.llFechaCreacion);
        LinearLayout fecha_ini = (LinearLayout) view
                .findViewById(R.id.llFechaComienzo);
        LinearLayout fecha_fin = (LinearLayout) view
                .findViewById(R.id.llFechaFin);
        ImageView iconoTope = (ImageView) view.findViewById(R.id.ivFechaTope);
        TextView etFechaTope = (TextView) view.findViewById(R.id.tvFechaTope);
        TextView etHoraTope = (TextView) view.findViewById(R.id.tvHoraTope);
        ImageView iconoAlarma = (ImageView) view.findViewById(R.id.ivAlarma);
        TextView etFechaAlarma = (TextView) view
                .findViewById(R.id.tvFechaAlarma);
        TextView etHoraAlarma = (TextView) view.findViewById(R.id.tvHoraAlarma);

        // Establecer los datos mediante el cursor en las vistas
        etDescripcion.setText(cursor.getString(INDEX_COL_DESCRIPCION)
                .replaceAll("<br>", "\n"));

        // Priority 0, 1 and 2 each pick one of three icons; any other value sets no background
        // during this call.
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
        
        //Fecha de creación
        String str_fecha = cursor.getString(INDEX_COL_FECHA_CREACION);
        // An empty string marks an unset date, which is Task's default. The panel becomes
        // INVISIBLE rather than GONE, so it still takes its space in the layout.
        if (str_fecha.length() == 0) {
			fecha_creacion.setVisibility(LinearLayout.INVISIBLE);
		} else {
			fecha_creacion.setVisibility(LinearLayout.VISIBLE);
	        // Date.valueOf accepts only year-month-day text and throws IllegalArgumentException
	        // for anything else; the result is shown as day/month/four-digit year.
	        Date dd = Date.valueOf(str_fecha);
	        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	        ((TextView)view.findViewById(R.id.tvFechaCreacion)).setText(sdf.format(dd));
		}
        
        //Fecha de comienzo
        LinearLayout fechaComienzo = (LinearLayout) view.findViewById(R.id.llFechaComienzo);
        // The text view below is found through fechaComienzo, a second lookup of the same
        // llFechaComienzo panel already held in fecha_ini.
        String fecha_comienzo = cursor.getString(INDEX_COL_FECHA_INICIO);
        if (fecha_comienzo.length() == 0) {
        	fecha_ini.setVisibility(LinearLayout.INVISIBLE);
		} else {
			fecha_ini.setVisibility(LinearLayout.VISIBLE);
	        Date dd = Date.valueOf(fecha_comienzo);
	        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	        ((TextView) fechaComienzo.findViewById(R.id.tvFechaComienzo)).setText(sdf.format(dd));
		}

        //Fecha de fin
        String fecha_fin_txt = cursor.getString(INDEX_COL_FECHA_FIN);
        // Same empty-string rule as the creation and start dates: empty hides the panel, anything
        // else is parsed and shown.
        if (fecha_fin_txt.length() == 0) {
        	fecha_fin.setVisibility(LinearLayout.INVISIBLE);
		}else{
			fecha_fin.setVisibility(LinearLayout.VISIBLE);
	        Date dd = Date.valueOf(fecha_fin_txt);
	        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	        ((TextView)fecha_fin.findViewById(R.id.tvFechaFin)).setText(sdf.format(dd));
		}
        
        // Obtener la fecha y hora de su campo en el cursor
        // y formatearla en string
        String strFecha = null;
        String strHora = null;

        //Fecha tope activada
        if (cursor.getInt(INDEX_COL_FECHA_TOPE_ACTIVADA) == 1) {
            iconoTope
                    .setImageResource(R.drawable.ic_fecha_tope_activada_36dp);
            iconoTope.setVisibility(ImageView.VISIBLE);

            //Obtener fecha y hora
            strFecha = DateFormatter.toDisplayDate(cursor.getString(INDEX_COL_FECHA_HORA_TOPE));
            strHora = DateFormatter.toDisplayTime(cursor.getString(INDEX_COL_FECHA_HORA_TOPE));
            
            etFechaTope.setText(strFecha);
            etFechaTope.setVisibility(TextView.VISIBLE);

            etHoraTope.setText(strHora);
            etHoraTope.setVisibility(TextView.VISIBLE);

            // The alarm is only examined inside the deadline branch, so a task without an active
            // deadline never shows its alarm, even if its alarm flag is 1.
            if (cursor.getInt(INDEX_COL_ALARMA_ACTIVADA) == 1) {
                iconoAlarma
                        .setImageResource(R.drawable.ic_alarma_activada_36dp);
                iconoAlarma.setVisibility(ImageView.VISIBLE);

                //Obtener fecha y hora
                strFecha = DateFormatter.toDisplayDate(cursor.getString(INDEX_COL_FECHA_HORA_ALARMA));
                strHora = DateFormatter.toDisplayTime(cursor.getString(INDEX_COL_FECHA_HORA_ALARMA));
                
                etFechaAlarma.setText(strFecha);
                etFechaAlarma.setVisibility(TextView.VISIBLE);
                etHoraAlarma.setText(strHora);
                etHoraAlarma.setVisibility(TextView.VISIBLE);
                // Returning here skips the reset at the end. Every other path reaches that reset
                // and hides the alarm views, which a recycled row may still be showing.
                return;
            }
        } else {
            // Only the icon's visibility changes. The two deadline text views keep their
            // visibility and just lose their text.
            iconoTope.setVisibility(ImageView.INVISIBLE);
            etFechaTope.setText(null);
            etHoraTope.setText(null);
        }
        iconoAlarma.setVisibility(ImageView.INVISIBLE);
        etFechaAlarma.setText(null);
        etHoraAlarma.setText(null);
    }

    /**
     * Visualizar la información de una fila en el fragment
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the returned row itself. parent is still
        // passed so the layout parameters from the row XML apply.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.tarea_hecha,
                parent, false);
    }

}
