/*
 * Pairs a label with an int value; toString returns only the label, for display.
 */
package app.ui;

public class OptionItem {
  public final String label;
  public final int value;

  public OptionItem(String label, Integer value) {
    this.label = label;
    this.value = value;
  }

  @Override
  public String toString() {
    return label;
  }
}
