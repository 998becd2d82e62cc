/*
 * Checkbox that reads the MaterialCheckBox attributes: an explicit buttonTint and a
 * useMaterialThemeColors flag. When the flag is set, a tint list derived from the theme's
 * activated, surface and on-surface colors is built once, cached, and passed to d_2.c. On attach
 * this happens only if d_2.b returns null for the view, and setUseMaterialThemeColors(false)
 * passes null instead.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.f_2;
import androidx.core.widget.d_2;

import app.res.ids.StyleResources;
import app.res.ids.StyleableAttrs;
import app.res.ids.ThemeAttrs;

import resources.ThemeColors;

import overlay.ThemeOverlays;

import colors.ThemeColorUtils;

public class ThemedCheckBox extends f_2 {
  private static final int DEF_STYLE_RES = StyleResources.defaultCheckBoxStyle;
  /**
   * Rows are matched in order, and a negative id means the state must be absent. The four rows
   * cover enabled checked, enabled unchecked, disabled checked and disabled unchecked, and their
   * order must match the colors array.
   */
  private static final int[][] STATE_COLORS =
      new int[][] {
          {android.R.attr.state_enabled, android.R.attr.state_checked},
          {android.R.attr.state_enabled, -android.R.attr.state_checked},
          {-android.R.attr.state_enabled, android.R.attr.state_checked},
          {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  private ColorStateList materialThemeColorsTintList;
  private boolean useMaterialThemeColors;

  public ThemedCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, ThemeAttrs.checkboxStyle);
  }

  public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(
            ThemeOverlays.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES),
        attrs,
        defStyleAttr);
    // Attributes are read from the overlay-wrapped context returned by getContext, not from the
    // caller's context, so theme lookups see the overlay.
    context = getContext();

    TypedArray a =
        com.google.android.material.internal.j_2.h(
            context,
            attrs,
            StyleableAttrs.MaterialCheckBox,
            defStyleAttr,
            DEF_STYLE_RES);
    if (a.hasValue(StyleableAttrs.MaterialCheckBox_buttonTint)) {
      d_2.c(
          this,
          ThemeColors.getColorStateList(
              context, a, StyleableAttrs.MaterialCheckBox_buttonTint));
    }
    // Defaults to false, so theme colors apply only when the attribute opts in.
    useMaterialThemeColors =
        a.getBoolean(StyleableAttrs.MaterialCheckBox_useMaterialThemeColors, false);
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialThemeColorsTintList != null) {
      return materialThemeColorsTintList;
    }

    int[][] states = STATE_COLORS;
    int[] colors = new int[states.length];
    int colorControlActivated = ThemeColorUtils.getColor(this, ThemeAttrs.colorControlActivated);
    int colorSurface = ThemeColorUtils.getColor(this, ThemeAttrs.colorSurface);
    int colorOnSurface = ThemeColorUtils.getColor(this, ThemeAttrs.colorOnSurface);
    // Each entry combines the surface color with a foreground at a given fraction: the activated
    // color at 1 when checked and enabled, on-surface at 0.54 when unchecked and enabled, and
    // on-surface at 0.38 for both disabled states.
    colors[0] = ThemeColorUtils.layer(colorSurface, colorControlActivated, 1f);
    colors[1] = ThemeColorUtils.layer(colorSurface, colorOnSurface, 0.54f);
    colors[2] = ThemeColorUtils.layer(colorSurface, colorOnSurface, 0.38f);
    colors[3] = ThemeColorUtils.layer(colorSurface, colorOnSurface, 0.38f);
    materialThemeColorsTintList = new ColorStateList(states, colors);
    return materialThemeColorsTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (useMaterialThemeColors && d_2.b(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * If useMaterialThemeColors is true, tints the checkbox with colors derived from the theme;
   * otherwise clears the tint.
   *
   * @param useMaterialThemeColors Whether to use Material theme colors or not.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    d_2.c(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
