/*
 * Lets the user pick a date and a time and returns both to the caller as two string extras with
 * RESULT_OK.
 */
package info.syviren.tasks.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import info.syviren.tasks.R;

public class FechaHora extends Activity {
	
	private DatePicker dpFecha;
	private TimePicker tpHora;
	private Button buttonOk;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fecha_hora);
		
		dpFecha = (DatePicker) findViewById(R.id.dpFecha);
		// Zero means the task-creation screen holds no deadline, so only a nonzero value caps the
		// selectable date.
		if (CrearTareaActivity.fechaTopeMillis != 0) {
			dpFecha.setMaxDate(CrearTareaActivity.fechaTopeMillis);
		}
		tpHora = (TimePicker) findViewById(R.id.tpHora);
		tpHora.setIs24HourView(DateFormat.is24HourFormat(this));
				
		buttonOk = (Button) findViewById(R.id.btnFechaHoraOk);
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				// DatePicker months are zero-based, hence the +1; no part is zero-padded, so month
				// index 2 and day 7 end in "/3/7".
				String fecha = dpFecha.getYear() + "/" + (dpFecha.getMonth()+1) + "/" + dpFecha.getDayOfMonth();

				// Only the minute is padded, so hour 9 and minute 5 become "9:05".
				String hora = tpHora.getCurrentHour() + ":" + (tpHora.getCurrentMinute() < 10 ? ("0"+tpHora.getCurrentMinute()) : tpHora.getCurrentMinute());
				Intent intent = new Intent();
				intent.putExtra("fecha", fecha);
				intent.putExtra("hora", hora);
				setResult(Activity.RESULT_OK, intent);
				finish();
	
			}
					
		});
		
	}

	
}
