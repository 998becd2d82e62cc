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
        optionsListener.fragment.changeStatus(optionsListener.id, 2);
        // Reading the task again after changeStatus gives the stored row; it must still exist,
        // since there is no null check.
        Task task = TaskDao.getTask((int) optionsListener.id);
        // changeStatus(…, 2) already wrote the alarm flag as 0, so this branch is reached only if
        // that write did not stick.
        if (task.getAlarmActive() == 1) {
            task.setAlarmActive(0);
            TaskDao.updateTask((int) optionsListener.id, task);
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
