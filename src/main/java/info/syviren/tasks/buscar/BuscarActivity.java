package info.syviren.tasks.buscar;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import info.syviren.tasks.R;
import info.syviren.tasks.activities.CrearTareaActivity;

import app.tasks.TaskDao;

import app.ui.DateFormatter;

/**
 * Actividad de búsqueda.
 */
public class BuscarActivity extends ListActivity {


    /** Vista de búsqueda. */
    private SearchView sv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_buscar);

    }// onCreate(Bundle)


    /**
     * <p>Se crea el menú.</p>
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);

        //
        // personalizar buscador
        //
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The menu item must hold a SearchView as its action view, or this cast fails. Leaving it
        // non-iconified shows the text field at once instead of a search icon.
        sv = (SearchView) menu.findItem(R.id.iBuscarActivity).getActionView();
        sv.setIconifiedByDefault(false);
        // The searchable configuration is looked up for this activity's own component.
        sv.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling.
                return false;
            } // onQueryTextSubmit(String)


            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke runs a new query. An empty field detaches the adapter so results
                // from an earlier query do not stay on screen. The earlier adapter's cursor is
                // closed first.
                if (sv.getSuggestionsAdapter() != null) {
                    sv.getSuggestionsAdapter().changeCursor(null);
                }
                if (newText.length() > 0) {
                    // devolver tareas que cumplen la condición
                    Cursor resultados = TaskDao.searchTasks(newText);
                    SearchResultAdapter adapter = new SearchResultAdapter(
                            getApplicationContext(), resultados, Integer.MIN_VALUE);
                    // obligamos mostrar las sugerencias
                    sv.setSuggestionsAdapter(adapter);

                } else {
                    sv.setSuggestionsAdapter(null);
                }
                // True marks the text change as handled.
                return true;
            } // onQueryTextChange(String)
        });// setOnQueryTextListener()

        // True so the inflated menu is shown.
        return true;

    }// onCreateOptionsMenu(menu)


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item reports itself handled, so no selection reaches the default handling.
        return true;

    }// onOptionsItemSelected(MenuItem)





    //**********************************************************************************************
    //                                  CLASES
    //**********************************************************************************************


    //**********************************************************************************************
    //                  Adapter para resultados de búsqueda
    //**********************************************************************************************

    /**
     * Adaptador de los resultados de búsqueda.<br>
     * Encargado de pintar toda la lista de resultados.
     */
    private static class SearchResultAdapter extends CursorAdapter {

        /** Constructor básico del adaptador. */
        public SearchResultAdapter(Context contexto, Cursor c, int flags) {
            super(contexto, c, flags);
        }

        /** Infla las vistas. */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The view is not attached here (attachToRoot false) because the list adds it itself.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buscar_tarea, parent, false);
        } // newView(Context, Cursor, ViewGroup)


        /** Asocia los datos de la tarea con las vistas. */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // guardar el id en la vista
            view.setTag(cursor.getLong(0));

            // estado
            TextView textoEstado =  view.findViewById(R.id.tvEstado);

            // The searchTasks cursor is read by position: 0 id, 1 description, 2 state, 3
            // priority, 4 creation date. A state outside 0..2 leaves the text from the recycled
            // view.
            switch (cursor.getInt(2))
            {
                case 0:
                    textoEstado.setText(R.string.porHacer);
                    break;
                case 1:
                    textoEstado.setText(R.string.haciendo);
                    break;
                case 2:
                    textoEstado.setText(R.string.hecha);
                    break;
            }// switch(estado)

            // cambiar color:
            switch (cursor.getInt(3))
            {
                // As with state, a priority outside 0..2 keeps the color of the recycled view.
                case 0:
                    // verde
                    textoEstado.setTextColor(Color.parseColor("#54c919"));
                    break;

                case 1:
                    // naranja
                    textoEstado.setTextColor(Color.parseColor("#e1f5900b"));
                    break;

                case 2:
                    // rojo
                    textoEstado.setTextColor(Color.parseColor("#dc1717"));
                    break;
            }// switch()

            // fecha creación
            TextView textoFechaCreacion =  view.findViewById(R.id.tvFechaCreacion);

            String fecha = DateFormatter.toDisplayDate(cursor.getString(4));
            textoFechaCreacion.setText(fecha);

            // Descripción
            TextView textoDescripcion =  view.findViewById(R.id.tvDescripcion);

            // Descriptions store line breaks as "<br>", which a TextView would show literally.
            textoDescripcion.setText(cursor.getString(1).replaceAll("<br>", "\n"));

            // lanzar actividad para ver tarea
            view.setOnClickListener(v -> openTask(context, v));

        } // bindView(View, Context, Cursor)



        /**
         * <p>Lanzar la actividad del formulario, cargando la tarea a mostrar.</p>
         */
        private static void openTask(Context context, View v) {
            // An application context can only start an activity with FLAG_ACTIVITY_NEW_TASK.
            // CLEAR_TOP reuses a form already in the task and removes activities above it.
            Intent i = new Intent(context.getApplicationContext(), CrearTareaActivity.class);
            // The tag is the Long row id stored by bindView. The form reads both extras.
            i.putExtra("id", (Long) v.getTag());
            i.putExtra("tarea", 1);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(i);

        }// openTask(Context, View)


    }// static class SearchResultAdapter()


}// class BuscarActivity
