package app.work.updater;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import work.Logger;
import work.Updater;
import work.WorkOptions;
import work.WorkSpec;

import foreground.ForegroundProcessor;

import model.WorkSpecDao;

import executor.TaskExecutor;

import java.util.UUID;

//!Actualizador de eventos en primer plano
/**
 Clase que implementa el actualizador de eventos en primer plano de la aplicación.
*/
public class WorkForegroundUpdater implements Updater {
    private static final String TAG = Logger.tag("WMFgUpdater");

    //! Procesador en primer plano
    final ForegroundProcessor foregroundProcessor;
    //! Ejecutor de tareas
    private final TaskExecutor taskExecutor;
    //! dao de las especificaciones del trabajo
    final WorkSpecDao workSpecDao;

    //!Constructor del actualizador de eventos en primer plano
    /**
     * Crea el actualizador a partir de la base de datos, el procesador en primer plano y el ejecutor de tareas.
    *
    * \param db Base de datos de la app
    * \param foregroundProcessor Procesador en primer plano
    * \param taskExecutor Ejecutor de tareas
    */
    public WorkForegroundUpdater(WorkDatabase db,
                                 ForegroundProcessor foregroundProcessor,
                                 TaskExecutor taskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        workSpecDao = db.B();
    }

        @Override
        public ListenableFuture<Void> setForegroundAsync (
                final Context context,
                final UUID id,
                final WorkOptions options) {
        final SettableFuture<Void> future = SettableFuture.create();
        // The lookup and the foreground start run on taskExecutor, and the future is returned
        // right away. Callers see the result only through the future.
        taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the future was already cancelled, nothing is started and the future
                        // stays cancelled.
                        if (!future.isCancelled()) {
                            String workSpecId = id.toString();
                            WorkSpec workSpec = workSpecDao.getWorkSpec(workSpecId);
                            // A missing or finished work spec is rejected. The exception reaches
                            // the caller through the future, not as a throw from this method.
                            if (workSpec == null || workSpec.isFinished()) {
                                throw new IllegalStateException(
                                "Calls to setForegroundAsync() must complete before a ListenableWorker"
                                + " signals completion of work by returning an instance of Result.");
                            }
                            // The processor is told first; then the intent from
                            // SystemForegroundDispatcher is sent with startService.
                            foregroundProcessor.startForeground(workSpecId, options);
                            Intent intent = SystemForegroundDispatcher.b(context, workSpecId, options);
                            context.startService(intent);
                        }
                        future.set(null);
                    } catch (Throwable throwable) {
                        // Any failure, including the IllegalStateException above, completes the
                        // future with that exception.
                        future.setException(throwable);
                    }
                }
            });
            return future;
        }
}
