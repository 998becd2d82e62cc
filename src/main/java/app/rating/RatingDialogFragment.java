package app.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import info.syviren.tasks.R;

public class RatingDialogFragment extends DialogFragment {
    private final String PREFS_NAME = "rating_preferences";
    private final String KEY_HAS_BEEN_SHOWN = "keyHasBeenShown";
    private final String KEY_TIME_FIRST = "keyTimeFirst";
    private final String KEY_NUMBER_EXECUTIONS = "keyNumberExecutions";
    private final String KEY_MINIMUM_RATING = "keyMinimumRating";

    private Context context;

    private int minimumRating;

    public RatingDialogFragment() {
    }

    /**
     * Devuelve una cadena con tantas estrellas como el numero que participa como parametro
     *
     * @param numeroEstrellas numero de estrellas a devolver
     * @return devuelve una cadena con el numero de estrellas
     */
    private String buildRatingStars(int numeroEstrellas) {
        // Starts with one star, so zero or a negative count still gives a single star.
        StringBuilder str = new StringBuilder("★");
        for (int i = 1; i < numeroEstrellas; i++) {
            str.append("★");
        }
        return str.toString();
    }

    private void showFeedbackDialog(final RatingBar ratingBar) {
        new ConfirmDialog(getContext(), R.string.sendUsEmail, R.drawable.ic_info_outline_white_24dp) {
            @Override
            public void onYes() {
                // The rating is truncated to a whole number of stars, so 3.5 sends three.
                sendFeedbackEmail((int) ratingBar.getRating(), context);

            }

            @Override
            public void onNo() {
            }
        }.show();

        // The rating dialog closes right after the confirm dialog appears, and the confirm dialog
        // stays up on its own.
        dismiss();
    }

    /**
     * Mostrar el layout referente al envio de las estrellas.<br>
     * <p>
     * Si la puntuacion es menos a la necesaria, mostrar un dialogo para sugerir al usuario que informe de algun problema.<br>
     * En caso contrario, ir a Google Play para valoracion.
     */
    private void onSendClicked(final LinearLayout llStars, final RatingBar ratingBar, View v) {
        llStars.setVisibility(View.VISIBLE);

        // Ratings below minimumRating ask for feedback; a rating equal to the minimum goes to the
        // store.
        if (ratingBar.getRating() < minimumRating) {
            // The delay keeps the sending stars layout visible for three seconds before the
            // feedback dialog replaces it.
            llStars.postDelayed(() -> showFeedbackDialog(ratingBar), 3000);
        } else {
            final String appPackageName = context.getString(R.string.packageFree);
            try {
                // Tries the store app first and falls back to the web page when no activity
                // handles the market link.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

            dismiss();
        }
    }

    private void onNeverShowClicked(View v) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Once true, showIfNeeded stops counting and never shows the dialog again.
        editor.putBoolean(KEY_HAS_BEEN_SHOWN, true);
        editor.apply();

        dismiss();
    }

    private void onRemindLaterClicked(View v) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Restarts the counting as on a first launch, so both the execution and day thresholds
        // must be met again from now.
        editor.putBoolean(KEY_HAS_BEEN_SHOWN, false);
        editor.putInt(KEY_NUMBER_EXECUTIONS, 1);
        editor.putLong(KEY_TIME_FIRST, System.currentTimeMillis());
        editor.apply();

        dismiss();
    }

    /**
     * Enviar un correo electronico donde se informa de la puntuacion.
     *
     * @param numeroStars Numero de estrellas.
     * @param cxt         Context
     */
    private void sendFeedbackEmail(int numeroStars, Context cxt) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{cxt.getString(R.string.email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, cxt.getString(R.string.app_name) + ": " + buildRatingStars(numeroStars));
        cxt.startActivity(Intent.createChooser(emailIntent, cxt.getString(R.string.sendMail)));
    }

    /**
     * Muestra un dialogo (valorar la aplicacion) si debe ser mostrado.
     *
     * @param context          Context
     * @param fragmentManager  FragmentManager
     * @param minimumDays      Numero de días minimo para mostrar el dialogo
     * @param minimumExecution Numero minimo de ejecuciones para mostrar el dialogo
     * @param minimumRating    Puntuacion minima necesaria sobre el que se considera correcto
     */
    public void showIfNeeded(Context context, FragmentManager fragmentManager, int minimumDays, int minimumExecution, int minimumRating) {
        // The context and minimum rating are kept for the button handlers, which run after this
        // call returns; onCreateView sets both again when the dialog is recreated.
        this.context = context;
        this.minimumRating = minimumRating;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // A missing key marks the first run: it records one execution and the start time but never
        // shows the dialog, even with minimums of zero or one.
        if (!settings.contains(KEY_HAS_BEEN_SHOWN)) {
            editor.putBoolean(KEY_HAS_BEEN_SHOWN, false);
            editor.putInt(KEY_NUMBER_EXECUTIONS, 1);
            editor.putLong(KEY_TIME_FIRST, System.currentTimeMillis());   // Guarda la fecha de la primera llamada/ejecucion
        } else {
            boolean hasBeenShown = settings.getBoolean(KEY_HAS_BEEN_SHOWN, false);

            if (!hasBeenShown) {
                int numberExecutions = settings.getInt(KEY_NUMBER_EXECUTIONS, 0);
                // Executions are counted only while the dialog has not been shown.
                numberExecutions++;
                editor.putInt(KEY_NUMBER_EXECUTIONS, numberExecutions);
                if (numberExecutions >= minimumExecution) {     // Si el numero de ejecuciones es igual o superior que el minimo...
                    long currentTime = System.currentTimeMillis();      // Obtiene la fecha actual
                    long timeFirstExecution = settings.getLong(KEY_TIME_FIRST, 0);    // Obtiene la fecha de la primera ejecucion

                    // Whole elapsed days, truncated: 47 hours gives 1.
                    int numberDays = (int) ((currentTime - timeFirstExecution) / (1000 * 60 * 60 * 24));

                    if (numberDays >= minimumDays) {    // Si el numero de dias transcurridos es igual o superior que el minimo...
                        // Marked as shown before the dialog appears, so it stays marked even if
                        // the user leaves without choosing.
                        editor.putBoolean(KEY_HAS_BEEN_SHOWN, true);    // poner a true para que no se muestre mas
                        show(fragmentManager, "rating_stars_dialog");   //Mostrar el dialogo de valoracion
                    }
                }
            }
        }

        // One apply commits both the execution count and any shown flag together.
        editor.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stars_rating, container, false);

        // A dialog recreated after a rotation has not been through showIfNeeded: the context comes
        // from the host and the minimum rating from the saved state.
        context = requireContext();
        if (savedInstanceState != null) {
            minimumRating = savedInstanceState.getInt(KEY_MINIMUM_RATING);
        }

        // The dialog exists by now because onCreateView runs only after show.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.borde);
        getDialog().setTitle(R.string.yourFeedbackIsImportant);

        Button btEnviar = (Button) view.findViewById(R.id.btEnviar);
        Button btCancelar = (Button) view.findViewById(R.id.btCancelar);
        Button btMasTarde = (Button) view.findViewById(R.id.btAhoraNo);

        final LinearLayout llStars = (LinearLayout) view.findViewById(R.id.llSendingStars);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        btEnviar.setOnClickListener(v -> onSendClicked(llStars, ratingBar, v));

        btCancelar.setOnClickListener(this::onNeverShowClicked);

        btMasTarde.setOnClickListener(this::onRemindLaterClicked);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_MINIMUM_RATING, minimumRating);
    }
}
