/*
 * Reads and writes the tareas table through one static SQLiteDatabase shared by all methods.
 * initContext must run first: it stores the Context that every other method passes to getDatabase
 * to reopen the database when the field is null or closed. Writes bind task values as ?
 * parameters. Reads either copy cursor rows into Task objects and close the cursor, or return the
 * open cursor for the caller to close. The estado column drives the filters: 0 counts as pending,
 * 1 as in progress and 2 as done, and the pending list takes everything below 2.
 */
package app.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.tasks.fragments.DoneTasksFragment;
import app.ui.SortOrder;

/**
 * Clase que hace el acceso a la base de datos
 */
public class TaskDao {

    /**
     * Shared by every method and by getDatabase, which replaces it when it is null or closed.
     */
    private static SQLiteDatabase database;
    /**
     * Only the first Context passed to initContext is kept. Reopening the database depends on it.
     */
    private static Context context;

    /**
     * Actualizar tarea
     */
    public static void updateTask(int id, Task t) {
        // Every method repeats this check so that a call made after the database was closed
        // reopens it with the stored context.
        if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }
        
        // The id is joined into the SQL as an int. All column values go through bind arguments in
        // the same order as the column list.
        database.execSQL("update tareas set " +
                "descripcion = ?, " +
                "estado = ?, " +
                "prioridad = ?, " +
                "fecha_creacion = ?, " +
                "fecha_comienzo = ?, " +
                "fecha_fin = ?, " +
                "tope_activada = ?, " +
                "fecha_hora_tope = ?, " +
                "alarma_activada = ?, " +
                "fecha_hora_alarma = ? " +
                " where _id = " + id,
                new Object[] {
                        t.getDescription(),
                        t.getState(),
                        t.getPriority(),
                        String.valueOf(t.getCreationDate()),
                        String.valueOf(t.getStartDate()),
                        String.valueOf(t.getEndDate()),
                        t.getDeadlineActive(),
                        String.valueOf(t.getDeadlineDateTime()),
                        t.getAlarmActive(),
                        String.valueOf(t.getAlarmDateTime())
                });
    }

    /**
     * Eliminar todas las tareas hechas
     */
    public static void deleteDoneTasks() {
        if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }

        // Removes every row with estado 2, then calls DoneTasksFragment.reloadTasks so the
        // completed list reflects the deletion.
        database.execSQL("delete from tareas where estado = 2");
        
        
        //se recargan las tareas hechas
        DoneTasksFragment.reloadTasks();
    }

    /**
     * Eliminar una tarea de la base de datos
     */
    public static void deleteTask(int id) {
        if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }
        // An id with no matching row changes nothing and raises no error.
        database.execSQL("delete from tareas where _id = " + id);
    }

    /**
     * Obtener las tareas no completadas de la base de datos
     */
    public static ArrayList<Task> getPendingTasks() {
    	//obtener el orden
    	String order = SortOrder.getSortOrderClause(context);
    	//se devuelven las tareas no completadas ordenadas según el orden configurado
        
        if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }
        
        // The order clause is appended after the where, so getSortOrderClause must return a complete
        // "order by" fragment or an empty string.
        Cursor c = database.rawQuery(
        		"select _id, descripcion, estado, prioridad, tope_activada, fecha_hora_tope "
        		+ "from tareas where estado < 2 " + order, null);
        
        // Capacity is preset to the row count. With no rows, moveToFirst returns false and the
        // empty list is returned.
        ArrayList<Task> result = new ArrayList<Task> (c.getCount());
        
        if (c.moveToFirst()) {
        	do{
	        	// Only the six selected columns are copied. The creation, start and end dates keep
	        	// their empty-string defaults, and the alarm fields stay null.
	        	Task t = new Task();
	        	//se establecen los datos de las tareas
	        	t.setId(c.getInt(0));
	        	t.setDescription(c.getString(1));
	        	t.setState(c.getInt(2));
	        	t.setPriority(c.getInt(3));
	        	t.setDeadlineActive(c.getInt(4));
	        	t.setDeadlineDateTime(c.getString(5));
	        	
	        	result.add(t);
        	}while (c.moveToNext());
        }
        // The cursor can be closed before returning because each Task already holds its own copies
        // of the values.
        c.close();
        
        return result;
    }

    /**
     * Buscar las tareas cuya descripción contiene el criterio
     */
    public static Cursor searchTasks(String criteria) {
        if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }
        
        // Rows are ordered by estado, so pending rows come before in-progress and done rows.
        String query = "select _id, descripcion, estado, prioridad, fecha_creacion " +
                "from tareas where descripcion like ? " +
                "order by estado";
        // Single quotes are removed and the text is wrapped in % so it matches anywhere in the
        // description; for example, it's becomes %its%. Any % or _ left in the criteria still acts
        // as a LIKE wildcard. The cursor is returned open.
        Cursor c = database.rawQuery(query,
                new String[] { "%" + criteria.replaceAll("'", "") + "%" });
        
        return c;
    }

    /**
     * Obtener todas las tareas
     */
    public static Cursor getAllTasks() {
    	if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }
        // This column order defines the indices both adapters use. No filter or ordering is
        // applied, and the caller must close the cursor.
        Cursor c = database.rawQuery(
                "select _id, descripcion, estado, prioridad, fecha_creacion, fecha_comienzo, fecha_fin, "
                        + "tope_activada, fecha_hora_tope, alarma_activada, fecha_hora_alarma from tareas", null);
        return c;
    }

    /**
     * Obtener el número de tareas que están en progreso
     */
    public static int countInProgress() {
    	if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }
        int n = 0;
        // count returns a single row, so n stays 0 only if the cursor comes back empty.
        Cursor c = database.rawQuery("select count(_id) from tareas where " +
        		"estado = 1", null);
        if (c.moveToFirst()) {
			n = c.getInt(0);
		}
        c.close();
        return n;
    }

    /**
     * Obtener el número de tareas hechas
     */
    public static int countDone() {
        if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }
        int n = 0;
        // Same single-row count pattern, for rows in state 2.
        Cursor c = database.rawQuery("select count(_id) from tareas where " +
        		"estado = 2", null);
        if (c.moveToFirst()) {
			n = c.getInt(0);
		}
        c.close();
        return n;
    }
    
    /**
     * Obtener el número de tareas pendientes
     */
    public static int countPending() {
        if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }
        int n = 0;
        // Same single-row count pattern, for rows in state 0 only; state 1 rows are counted by
        // countInProgress.
        Cursor c = database.rawQuery("select count(_id) from tareas where " +
        		"estado = 0", null);
        if (c.moveToFirst()) {
			n = c.getInt(0);
		}
        c.close();
        return n;
    }

    /**
     * Obtener una tarea a partir de su id
     */
    public static Task getTask(int id) {
        Task t = new Task();

        if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }

        // The id is an int, so the concatenated where clause holds only a number.
        Cursor c = database.rawQuery("select _id, descripcion, estado, prioridad, fecha_creacion, " +
                "fecha_comienzo, fecha_fin, tope_activada, fecha_hora_tope, alarma_activada, " +
                "fecha_hora_alarma from tareas where _id = " + id, null);
        if (c.moveToFirst()) {
        	//se establecen los datos de la tarea
            t.setId(c.getInt(0));
            t.setDescription(c.getString(1));
            t.setState(c.getInt(2));
            t.setPriority(c.getInt(3));
            t.setCreationDate(c.getString(4));
            t.setStartDate(c.getString(5));
            t.setEndDate(c.getString(6));
            t.setDeadlineActive(c.getInt(7));
            t.setDeadlineDateTime(c.getString(8));
            t.setAlarmActive(c.getInt(9));
            t.setAlarmDateTime(c.getString(10));
        } else {
            // With no matching row the method returns null, so callers must check the result
            // before use.
            t = null;
        }
        c.close();
        return t;
    }

    /**
     * Obtener la base de datos
     */
    public synchronized static SQLiteDatabase getDatabase(Context c) {
        // The helper opens bdTareas at schema version 2 and creates the tareas table on first use.
        // synchronized keeps two threads in this method from opening it at the same time.
        if (database == null || !database.isOpen()) {
        	database = new TaskDbHelper(
                    c, "bdTareas", null, 2)
            .getWritableDatabase();
        }
        return database;
    }

    /**
     * Guardar el contexto y abrir la base de datos
     */
    public static void initContext(Context c) {
    	if (context == null) {
    		context = c;
    	}
    	// This only opens the database when the field is null. A closed database is reopened later
    	// by the check at the top of each method.
    	if (database == null) {
    		database = new TaskDbHelper(c, "bdTareas", null, 2).getWritableDatabase();
    	}
    }
    
    /**
     * Método para crear una nueva tarea
     */
    public static int insertTask(Task t) {
        if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }
        
        // The column order here puts prioridad before estado, unlike updateTask, and the bind
        // values follow that same order. String.valueOf turns a null deadline or alarm string into
        // the text null rather than SQL NULL.
        database.execSQL("insert into tareas (descripcion, prioridad, estado, " +
                "fecha_creacion, fecha_comienzo, fecha_fin, tope_activada, " +
                "fecha_hora_tope, alarma_activada, fecha_hora_alarma) values " +
                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {
                        t.getDescription(),
                        t.getPriority(),
                        t.getState(),
                        String.valueOf(t.getCreationDate()),
                        String.valueOf(t.getStartDate()),
                        String.valueOf(t.getEndDate()),
                        t.getDeadlineActive(),
                        String.valueOf(t.getDeadlineDateTime()),
                        t.getAlarmActive(),
                        String.valueOf(t.getAlarmDateTime())
                });

        // Se obtiene el valor del autoincremental _id
        int id = 0;
        Cursor c;
        // SQLITE_SEQUENCE holds one row per AUTOINCREMENT table, with the last issued value in
        // column 1. tareas is the only such table TaskDbHelper creates, so the first row's value
        // is the id just inserted. If no row is found, 0 is returned.
        c = database.rawQuery("SELECT * from SQLITE_SEQUENCE", null);

        if (c != null && c.moveToFirst()) {
            id = c.getInt(1);
        }
        c.close();
        return id;
    }
    
    /**
     * Método para insertar una tarea si no existe ya una igual
     */
    public static int addIfAbsent(Task t) {
        if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }

        // A row counts as a match only with the same description, state and creation date. The
        // state is concatenated into the SQL, while the two strings are bound.
        Cursor c = database.rawQuery("select * from tareas where " +
                "descripcion = ? and " +
                "estado = " + t.getState() + " and " +
                "fecha_creacion = ?",
                new String[] {
                        t.getDescription(),
                        String.valueOf(t.getCreationDate())
                });

        // -1 is returned when a matching row already exists, or when the insert throws, since that
        // exception is caught and dropped. Otherwise the new row's id is returned.
        int id = -1;
        
        try {
            if (!c.moveToFirst()) {
                id = insertTask(t);
            }	
        } catch (Exception e) {
        }
        c.close();
        
        return id;
    }

    /**
     * Obtener el número total de tareas
     */
    public static int countAll() {
        if (database == null || !database.isOpen()) {
            database = getDatabase(context);
        }

        int n = 0;
        // Counts every row, whatever its state.
        Cursor c = database.rawQuery("select count(_id) from tareas", null);
        if (c.moveToFirst()) {
            n = c.getInt(0);
        }
        c.close();
        return n;
    }

}
