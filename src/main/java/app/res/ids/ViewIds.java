/*
 * Re-exports three generated R.id values as public int constants that other packages can reference
 * by these names.
 */
package app.res.ids;

import info.syviren.tasks.R;

/**
 * View resource ids.
 */
public final class ViewIds {
    public static final int popupAnswer = R.id.popup_answer;
    public static final int popupAnswerBg = R.id.popup_answer_bg;
    public static final int popupAnswerHeader = R.id.popup_answer_header;
}
