/*
 * Animatable float property that applies one alpha value to every child a ViewGroup holds at that
 * moment, and stores the value in a view tag so get returns the last value set, or 1 when none was
 * stored.
 */
package app.anim;

import android.util.Property;
import android.view.ViewGroup;

import app.res.ids.ViewTags;

/**
 * Property that sets the alpha of all the children of a ViewGroup.
 */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final Property<ViewGroup, Float> CHILDREN_ALPHA =
            new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup viewGroup) {
        Float alpha = (Float) viewGroup.getTag(ViewTags.CHILDREN_ALPHA_TAG);
        return alpha != null ? alpha : 1;
    }

    @Override
    public void set(ViewGroup viewGroup, Float alpha) {
        float value = alpha;
        viewGroup.setTag(ViewTags.CHILDREN_ALPHA_TAG, value);
        // Children added after this call keep their own alpha.
        int numChildren = viewGroup.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            viewGroup.getChildAt(i).setAlpha(value);
        }
    }
}
