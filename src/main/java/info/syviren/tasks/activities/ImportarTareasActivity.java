package info.syviren.tasks.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import info.syviren.tasks.MainActivity;
import info.syviren.tasks.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.tasks.Task;
import app.tasks.TaskDao;

import app.tasks.fragments.DoingTasksFragment;
import app.tasks.fragments.DoneTasksFragment;
import app.tasks.fragments.ToDoTasksFragment;

import app.ui.Messages;

// import tasks from a tasks file (tasks.txt <- tasks file generated from task export)
public class ImportarTareasActivity extends AppCompatActivity
{
	private Button selectButton;
	private Button exitButton;
	private TextView infoText;
	private ProgressBar progressBar;
	private String fileUri;

	/**
	 * Registered as a field initializer so the launcher exists before the activity starts, which
	 * registerForActivityResult requires.
	 */
	ActivityResultLauncher<Intent> pickerLauncher =
		registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);

	private void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		selectButton.setEnabled(false);
		exitButton.setEnabled(false);
	}

	/**
	 * Runs on the UI thread after the whole file has been read; length counts only tasks that were
	 * inserted.
	 */
	private void onImportDone(int length) {
		// refresh lists
		ToDoTasksFragment.refreshTasks();
		DoingTasksFragment.reloadTasks();
		DoneTasksFragment.reloadTasks();

		// total tasks added
		infoText.setVisibility(View.VISIBLE);
		infoText.setText(getString(R.string.tareasAnadidas) + " " + length);
	}

	private void showReadError() {
		Messages.showToast(getApplicationContext(), R.string.noPuedeLeer);
	}

	private void hideLoading() {
		progressBar.setVisibility(View.INVISIBLE);
		selectButton.setEnabled(true);
		exitButton.setEnabled(true);
	}

	private void readTasksFromFile(Uri uri) {
		runOnUiThread(this::showLoading);

		try (InputStream inputStream = getContentResolver().openInputStream(uri);
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream)))
		{

			String line;
			int indice = 0;

			// format (0 _id, 1 descripcion, 2 estado, 3 prioridad, 4 fecha_creacion, 5 fecha_comienzo, 6 fecha_fin, 7 tope_activada, 8 fecha_hora_tope, 9 alarma_activada, 10 fecha_hora_alarma)
			while ((line = br.readLine()) != null)
			{
				// process task string
				Task task = new Task();

				// Undoes the export encoding before splitting, so any "<br>" in the file becomes a
				// newline.
				line = line.replaceAll("<br>", "\n");
				// split drops trailing empty strings, so an exported line ending in "###" yields
				// 11 fields. Field 0, the old id, is ignored and the database assigns a new one.
				String[] fields = line.split("###");

				// A line with fewer than 10 fields, or a non-numeric number field, ends the import
				// with the read error; the lines before it stay imported.
				task.setDescription(fields[1]);
				task.setState(Integer.parseInt(fields[2]));
				task.setPriority(Integer.parseInt(fields[3]));
				task.setCreationDate(fields[4]);
				task.setStartDate(fields[5]);
				task.setEndDate(fields[6]);
				task.setDeadlineActive(Integer.parseInt(fields[7]));
				task.setDeadlineDateTime(fields[8]);
				task.setAlarmActive(Integer.parseInt(fields[9]));
				task.setAlarmDateTime("");

				// optional field 10 (fecha_hora_alarma; split drops it when empty)
				if (fields.length == 11)
				{
					task.setAlarmDateTime(fields[10]);
				}

				// add task to database
				int idMax = TaskDao.insertTask(task);

				// -1 means the insert failed; such tasks are neither counted nor given an alarm.
				if (idMax != -1)
				{
					indice++;

					// An alarm is scheduled only for a task that is not done (estado 2), has a
					// deadline and an alarm date-time, and has its alarm flag set to 1.
					if (task.getState() != 2 &&
						task.getDeadlineDateTime().length() != 0 &&
						task.getAlarmDateTime().length() != 0 &&
						task.getAlarmActive() == 1)
					{
						// to create an alarm for this reminder
						MainActivity.scheduleAlarm(idMax, task.getAlarmDateTime(), this);
					}
				}
			}

			// Final copy of the counter, because the lambda cannot capture the changing variable.
			final int importedCount = indice;
			runOnUiThread(() -> onImportDone(importedCount));

		} catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e)
		{
			runOnUiThread(this::showReadError);
		}

		runOnUiThread(this::hideLoading);
		fileUri = uri.toString();
	}

	private void importFromUri(Uri uri) {
		readTasksFromFile(uri);
	}

	private void onFilePicked(ActivityResult result) {
		if (result.getResultCode() == Activity.RESULT_OK) {
			Intent resultData = result.getData();
			if (resultData != null) {
				Uri uri = resultData.getData();
				if (uri != null) {
					fileUri = uri.toString();
					// Reading and inserting run off the UI thread; view updates go back through
					// runOnUiThread.
					new Thread(() -> importFromUri(uri)).start();
				}
				else {
					Messages.showToast(getApplicationContext(), R.string.noPuedeLeer);
				}
			}
		} else {
			selectButton.setEnabled(true);
		}
	}


   // browse tasks file (tasks.txt)
	private void pickFile()
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TITLE, "tasks.txt");

		pickerLauncher.launch(intent);
	}

	// send a e-mail with the task's file
	public void onClickEnviarFichero (View v)
	{
		// Nothing to attach before a file has been picked.
		if (fileUri == null) {
			Messages.showToast(getApplicationContext(), R.string.noSePuedeAccederFichero);
			return;
		}
		// execute e-mail app
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");

		// set recipients
		String recipients[] = {""};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileUri));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tareasExportadasExcel));
		startActivity(Intent.createChooser(emailIntent, getString(R.string.enviarFichero)));
	}

	// exit from activity
	public void onClickSalir (View v)
	{
		finish();
	}

	public void onClickSeleccionarFichero (View v)
	{
		pickFile();
		selectButton.setEnabled(false);
	}

	@Override
  	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_importar);

		// The DAO needs a context; this screen may be started without MainActivity.
		TaskDao.initContext(this);

		infoText = findViewById(R.id.tvInfoImportacion);
		selectButton = findViewById(R.id.btSeleccionarFichero);
		exitButton = findViewById(R.id.btSalir);
		progressBar = findViewById(R.id.progressBar);
	}
}
