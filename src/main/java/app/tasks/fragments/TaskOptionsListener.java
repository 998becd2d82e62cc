/*
 * Handles the doing list's options dialog. It keeps the fragment, the row view and the task id,
 * and the two animation listeners read these fields back once their animation ends. Choice 0
 * slides the row in and then moves the task to status 0, choice 1 slides it out and completes it,
 * and choice 2 asks for delete confirmation.
 */
package app.tasks.fragments;

import android.content.DialogInterface;
import android.view.View;

import info.syviren.tasks.MainActivity;

class TaskOptionsListener implements DialogInterface.OnClickListener {
    final DoingTasksFragment fragment;
    final View itemView;
    final long id;

    TaskOptionsListener(DoingTasksFragment fragment, View itemView, long id) {
        this.fragment = fragment;
        this.itemView = itemView;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // The animations are shared statics, so each choice replaces any listener set
                // earlier.
                MainActivity.slideInAnimation.setAnimationListener(new ReopenTaskAnimationListener(this));
                itemView.startAnimation(MainActivity.slideInAnimation);
                break;
            case 1:
                MainActivity.slideOutAnimation.setAnimationListener(new CompleteTaskAnimationListener(this));
                itemView.startAnimation(MainActivity.slideOutAnimation);
                break;
            case 2:
                fragment.confirmDelete(id, itemView);
                break;
        }

        dialog.dismiss();
    }
}
