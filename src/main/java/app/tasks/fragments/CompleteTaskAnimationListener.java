package app.tasks.fragments;

import android.view.animation.Animation;

import info.syviren.tasks.MainActivity;
import info.syviren.tasks.activities.CrearTareaActivity;

import app.tasks.Task;
import app.tasks.TaskDao;

/**
 * After the slide-out finishes, marks the task as done and makes sure its alarm is off.
 */
class CompleteTaskAnimationListener implements Animation.AnimationListener {
    final TaskOptionsListener optionsListener;

    CompleteTaskAnimationListener(TaskOptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        optionsListener.itemView.clearAnimation();
        // The task is read before changeStatus(…, 2), which stores the alarm flag as 0; read
        // afterwards it would always be 0 and cancelAlarm would never run. It must exist, since
        // there is no null check.
        Task task = TaskDao.getTask((int) optionsListener.id);
        optionsListener.fragment.changeStatus(optionsListener.id, 2);
        if (task.getAlarmActive() == 1) {
            CrearTareaActivity.cancelAlarm((int) optionsListener.id);
        }
        // Refreshes the done list so the task appears there at once.
        DoneTasksFragment.reloadTasks();
        MainActivity.refreshTabCounts();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
