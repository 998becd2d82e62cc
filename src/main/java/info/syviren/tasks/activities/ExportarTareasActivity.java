/*
 * Exports every task in the database to a text file the user picks, then lets the user send that
 * file through a chooser. onClickExportar opens the create-document picker. onFilePicked stores
 * the chosen URI and display name in fileUri and fileName, then starts a new thread that runs
 * writeTasksToFile. That method writes one "###"-separated line per task and posts all view
 * changes back with runOnUiThread. onCreate binds the views that every later step uses.
 */
package info.syviren.tasks.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import info.syviren.tasks.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import app.tasks.TaskDao;

import app.ui.Messages;

// export database to tasks file
public class ExportarTareasActivity extends AppCompatActivity
{
	private Button sendButton;
	private Button selectButton;
	private Button exitButton;
	private TextView infoText;
	private ProgressBar progressBar;
	private String fileUri;
	private String fileName;

	/**
	 * Registered as a field initializer so it exists before the activity starts, which the
	 * Activity Result API requires; each result goes to onFilePicked.
	 */
	ActivityResultLauncher<Intent> pickerLauncher =
		registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);

	/**
	 * Asks the user where to create a new plain-text document, suggesting the name tasks.txt.
	 */
	private void launchCreateDocument() {
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TITLE, "tasks.txt");
		pickerLauncher.launch(intent);
	}

	private void runExportAsync(Uri uri) {
		writeTasksToFile(uri);
	}

	/**
	 * A non-OK result, such as a cancelled picker, re-enables the select button that
	 * onClickExportar disabled.
	 */
	private void onFilePicked(ActivityResult result) {
		if (result.getResultCode() == Activity.RESULT_OK) {
			Intent resultData = result.getData();
			if (resultData != null) {
				Uri uri = resultData.getData();
				if (uri != null) {
					fileUri = uri.toString();
					fileName = getFileName(uri);
					// The export does database and file I/O, so it runs off the main thread.
					new Thread(() -> runExportAsync(uri)).start();
				}
				else {
					Messages.showToast(getApplicationContext(), R.string.noPuedeEscribir);
				}
			}
		} else {
			selectButton.setEnabled(true);
		}
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		exitButton.setEnabled(false);
		sendButton.setEnabled(false);
	}

	/**
	 * fileName is the display name found by getFileName and is shown on the line under the count.
	 */
	private void showExportedCount(int count) {
		infoText.setText(getString(R.string.tareasExportadasExcel) + ": " + count + '\n' + fileName);
	}

	private void showSendButton() {
		sendButton.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.INVISIBLE);
		exitButton.setEnabled(true);
		sendButton.setEnabled(true);
	}

	/**
	 * Runs on the worker thread. The eleven cursor columns are written in the order that
	 * ImportarTareasActivity parses, and each value is followed by "###", so every line ends with
	 * the separator.
	 */
	private void writeTasksToFile(Uri uri) {
		runOnUiThread(this::showProgress);

		try {
			// export db to text file
			int indice = 0;
			ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
			FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
			PrintWriter printWriter = new PrintWriter(fileOutputStream);

			Cursor cursor = TaskDao.getAllTasks();

			// An empty cursor writes no lines and leaves the info text showing the count from
			// onCreate.
			if (cursor.moveToFirst())
			{
				do
				{
					// write every task on db as one line of "###" separated fields
					String linea = cursor.getInt(0) + "###";
					// '#' becomes a space so a description can never contain the "###" separator,
					// and newlines become "<br>" so each task stays on one line. Example: "a#b\nc"
					// is written as "a b<br>c###".
					String descripcion = cursor.getString(1).replaceAll("#", " ").replaceAll("\n", "<br>") + "###";

					// Example: id 5, description "buy", state 0 and priority 1 start the line as
					// "5###buy###0###1###".
					linea += descripcion + cursor.getInt(2) + "###";
					linea += cursor.getInt(3) + "###";
					linea += cursor.getString(4) + "###";
					linea += cursor.getString(5) + "###";
					linea += cursor.getString(6) + "###";
					linea += cursor.getInt(7) + "###";
					linea += cursor.getString(8) + "###";
					linea += cursor.getInt(9) + "###";
					linea += cursor.getString(10) + "###";

					printWriter.println(linea);
					indice++;
				}
				while (cursor.moveToNext());

				printWriter.flush();
				printWriter.close();

				final int exportedCount = indice;
				runOnUiThread(() -> showExportedCount(exportedCount));

				if (indice > 0) {
					runOnUiThread(this::showSendButton);
				}
			}

			printWriter.flush();
			printWriter.close();
			cursor.close();
			pfd.close();
		} catch (IOException e)
		{
			// Any failure to open or write the document shows a toast, and the progress state is
			// still cleared below.
			runOnUiThread(() -> Messages.showToast(getApplicationContext(), R.string.noPuedeEscribir));
		}

		runOnUiThread(this::hideProgress);
		fileUri = uri.toString();
	}

	@SuppressLint("Range")
	public String getFileName(Uri uri) {
		String result = null;
		if (uri.getScheme().equals("content")) {
			try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			}
		}
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

	// send a e-mail with the task's file
	public void onClickEnviarFichero (View v)
	{
		// execute e-mail app
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");

		// set recipients
		String recipients[] = {""};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

		// Attaches the exported document by the URI saved in fileUri.
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileUri));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tareasExportadasExcel));
		startActivity(Intent.createChooser(emailIntent, getString(R.string.enviarFichero)));
	}

	public void onClickExportar (View v)
	{
		launchCreateDocument();
		// Stays disabled until onFilePicked reports a cancelled or failed pick, so two pickers
		// can't be open at once.
		selectButton.setEnabled(false);
	}

	// exit from activity
	public void onClickSalir (View v)
	{
		finish();
	}

	@Override
  	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exportar);

		// The DAO needs a context; this screen may be started without MainActivity.
		TaskDao.initContext(this);

		infoText = findViewById(R.id.tvInfoImportacion);

		// show number of tasks to export
		int count = TaskDao.countAll();
		// Shows how many tasks the export will write before any file is chosen.
		infoText.setText(getString(R.string.numeroTareas) + ": " + count);

		sendButton = findViewById(R.id.btEnviarFichero);
		selectButton = findViewById(R.id.btSeleccionarFichero);
		exitButton = findViewById(R.id.btSalir);
		progressBar = findViewById(R.id.progressBar);
	}
}
