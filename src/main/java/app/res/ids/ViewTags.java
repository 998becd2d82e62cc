package app.res.ids;

import info.syviren.tasks.R;

/**
 * View tag resource ids.
 */
public final class ViewTags {
    /**
     * Key of the view tag that keeps the last alpha set on a group's children.
     */
    public static final int CHILDREN_ALPHA_TAG = R.id.children_alpha_tag;
}
