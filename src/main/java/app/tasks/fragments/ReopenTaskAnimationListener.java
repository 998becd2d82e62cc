/*
 * When the row's slide-in for option 0 of TaskOptionsListener ends, this clears the animation,
 * sets the task to status 0 through the doing fragment, and refreshes the to-do list and the tab
 * counts.
 */
package app.tasks.fragments;

import android.view.animation.Animation;

import info.syviren.tasks.MainActivity;

class ReopenTaskAnimationListener implements Animation.AnimationListener {
    final TaskOptionsListener optionsListener;

    ReopenTaskAnimationListener(TaskOptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        optionsListener.itemView.clearAnimation();
        optionsListener.fragment.changeStatus(optionsListener.id, 0);
        ToDoTasksFragment.refreshTasks();
        MainActivity.refreshTabCounts();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
