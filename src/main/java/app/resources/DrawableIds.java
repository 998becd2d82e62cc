package app.resources;

/**
 * The id is hard-coded, so it must be kept aligned with the compiled resources.
 */
public final class DrawableIds {
  // Raw drawable resource id.
  public static final int DRAWABLE_ICON = 2131230822;
}
