/*
 * Exports every task to a semicolon-separated text file named tasks.xls under the app's external
 * DCIM folder, then offers to share it. onCreate shows the task count and binds the views.
 * onClickExportar writes the file and disables its own button. After a non-empty export the send
 * button appears, and onClickEnviarFichero shares the path that the export stored in the shared
 * field.
 */
package info.syviren.tasks.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import info.syviren.tasks.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import app.tasks.TaskDao;

import app.ui.Messages;

public class ExportarExcelActivity extends Activity   {
	private TextView tvInfoExportacion;
	private Button btEnviarFichero, btExportarExcel;
	/**
	 * Absolute path of the last written file, set only when the cursor had at least one row; that
	 * is also the only case in which the send button is shown.
	 */
	private String path;


	/**
	 * Writes a header row of localized column titles, then one line per cursor row; on an empty
	 * cursor the file holds only the header and the on-screen text stays as it was.
	 */
	private void exportarExcel() {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			File carpeta = getExternalFilesDir(Environment.DIRECTORY_DCIM);
			File dir = new File(carpeta.getAbsolutePath()+File.separator+"exportTasks");
			// Make sure the path directory exists.
			if (!dir.exists())
				dir.mkdir();

			// FileOutputStream truncates an existing file, so each export overwrites the previous
			// one at this path.
			File fileExcel = new File(dir, "tasks.xls");
			FileOutputStream osf;

			try {
				osf = new FileOutputStream(fileExcel);
				PrintWriter pw = new PrintWriter(osf);
				String encabezados = getString(R.string.descripcionTarea) + ";" + getString(R.string.estadoTarea) + ";" + getString(R.string.prioridad) + ";" + getString(R.string.fechaTope) + ";" + getString(R.string.alarma);
				pw.println(encabezados);

				Cursor cursor = TaskDao.getAllTasks();
				String linea = "";
				int index = 0;
				if (cursor.moveToFirst()) {
					do {
						linea = "";
						// Semicolons become commas and CR/LF are dropped so each description stays
						// one field on one line, e.g. "buy;milk\nnow" is written as
						// "buy,milknow;".
						linea += cursor.getString(1).replaceAll(";", ",").replaceAll("(\\r|\\n)", "") + ";";
						int estado = cursor.getInt(2);
						
						// States 0, 1 and 2 map to the to-do, doing and done texts; any other
						// value leaves this field empty.
						String textoEstado = "";
						if (estado==0) {
							textoEstado = getString(R.string.porHacer);
						}
						else if (estado==1) {
							textoEstado = getString(R.string.haciendo);
						}
						else if (estado==2) {
							textoEstado = getString(R.string.hecha);
						}
						
						linea += textoEstado + ";";
						
						int prio = cursor.getInt(3);
						
						// Priority runs 2 high, 1 medium, 0 low; any other value gives an empty
						// field.
						String textoPrioridad = "";
						if (prio==2) {
							textoPrioridad = getString(R.string.prioridadAlta);
						}
						else if (prio==1) {
							textoPrioridad = getString(R.string.prioridadMedia);
						}
						else if (prio==0) {
							textoPrioridad = getString(R.string.prioridadBaja);
						}
						
						linea += textoPrioridad + ";";
						// Cursor column 8 fills the fourth header column and column 10, with no
						// trailing separator, fills the fifth.
						linea += cursor.getString(8) + ";";
						linea += cursor.getString(10);
						pw.println(linea);
						index++;
					} while (cursor.moveToNext());
					path = fileExcel.getAbsolutePath();
					// Reports the row count and, on a new line, the path; 12 exported rows give
					// the exported-tasks text, ": 12", then the path.
					String mensaje = getString(R.string.tareasExportadasExcel) + ": " + index + "\n" +  path;
					tvInfoExportacion.setText(mensaje);

					Animation an = AnimationUtils.loadAnimation(this, R.anim.fade_in_out);
					tvInfoExportacion.startAnimation(an);
					if (index>0) {
						btEnviarFichero.setVisibility(View.VISIBLE);
					}
				}
				cursor.close();
				pw.flush();
				pw.close();
				osf.close();
			}
			catch (IOException e) {
				// A write failure shows the same toast as unmounted storage below and nothing
				// else.
				Messages.showToast(getApplicationContext(), R.string.noPuedeEscribir);
			}

		}
		else {
			Messages.showToast(getApplicationContext(), R.string.noPuedeEscribir);
		}
		
		
		
	}

	public void onClickEnviarFichero(View view) {

		// Installs a VM policy with no checks enabled, replacing whatever VM policy was active.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		File archivo = new File(path);
		// The authority string must match a FileProvider declared for the app, otherwise
		// getUriForFile throws.
		Uri urifichero = FileProvider.getUriForFile(getApplicationContext(), "info.syviren.tasks.provider",
				archivo);


		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});

		intent.putExtra(Intent.EXTRA_STREAM, urifichero);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tareasExportadasExcel));

		startActivity(Intent.createChooser(intent, getString(R.string.enviarFichero)));
		
	}
	
	public void onClickExportar(View view) {
		exportarExcel();
		// The button is disabled after the first attempt whether or not it succeeded, so one
		// export per visit to this screen.
		btExportarExcel.setEnabled(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exportar_excel);

		tvInfoExportacion = (TextView) findViewById(R.id.tvInfoExportacion);
		int numeroTareas = TaskDao.countAll();
		String textoTareas = getString(R.string.numeroTareas) + ": " + numeroTareas;
		tvInfoExportacion.setText(textoTareas);
		
		btEnviarFichero = (Button) findViewById(R.id.btEnviarFichero);
		btExportarExcel = (Button) findViewById(R.id.btExportarExcel);
		
	}

}
