/*
 * Creates the tareas table that TaskDao queries the first time the database file is opened. Id,
 * state, priority and the two flags are INTEGER columns; the description and all dates are TEXT.
 */
package app.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskDbHelper extends SQLiteOpenHelper {

	public TaskDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id uses AUTOINCREMENT, which makes SQLite keep the SQLITE_SEQUENCE row that
		// TaskDao.insertTask reads.
		db.execSQL("CREATE TABLE tareas (" + "_id      INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "descripcion       TEXT, " + "estado            INTEGER,"
				+ "prioridad         INTEGER," + "fecha_creacion    TEXT,"
				+ "fecha_comienzo    TEXT," + "fecha_fin         TEXT,"
				+ "tope_activada     INTEGER," + "fecha_hora_tope   TEXT,"
				+ "alarma_activada   INTEGER," + "fecha_hora_alarma TEXT)");
	}

	/**
	 * The body is empty, so raising the version number leaves the existing table and its rows
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
