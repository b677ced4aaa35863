/*
 * A rule entry: editable pattern text plus the flag shown as the row's checkbox, both changed in
 * place by the list's click and key handlers.
 */
package org.teldavio.gui.classchooser;

public class Option {
  private boolean allowed;

  private String text;

  public Option(String text, boolean allowed) {
    this.allowed = allowed;
    this.text = text;
  }

  public boolean isAllowed() {
    return allowed;
  }

  public void setAllowed(boolean allowed) {
    this.allowed = allowed;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

}
