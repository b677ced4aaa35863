/*
 * Decides whether a class name passes, using a set of compiled wildcard rules and one policy held
 * in a single shared instance. Each change to the policy or the rule set notifies the registered
 * listeners in the order they were added.
 */
package org.teldavio.gui.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.teldavio.gui.Main;

public class ClassFilter {

  public static enum Politic {
    ACCEPT, DECLINE, NO_ACTION
  };

  public static interface FilterChangeListener {
    public void filterChanged(ClassFilter filter);
  }

  private Politic myPolitic;

  private Set<Pattern> myFormattedExpr = new HashSet<Pattern>();

  private final static Logger LOG = Logger.getLogger(Main.class);

  private static ClassFilter myInstance = new ClassFilter();

  private ArrayList<FilterChangeListener> myChangeListeners = new ArrayList<FilterChangeListener>();

  private ClassFilter() {
    setPolitic(Politic.NO_ACTION);
  }

  public static ClassFilter getInstance() {
    return myInstance;
  }

  public void setPolitic(Politic politic) {
    myPolitic = politic;
    fireFilterChanged();
  }

  public Politic getPolitic() {
    return myPolitic;
  }

  public void addPackageRegExp(String s) {
    myFormattedExpr.add(Pattern.compile(formatExpression(s)));
    fireFilterChanged();
  }

  public void clear() {
    myFormattedExpr.clear();
    fireFilterChanged();
  }

  /**
   * NO_ACTION passes everything. Under ACCEPT a name passes only if some rule matches the whole
   * name, and under DECLINE only if none does. For example, with rule "org.foo.*", "org.foo.Bar"
   * passes under ACCEPT and fails under DECLINE, while "com.Bar" does the reverse.
   */
  public boolean accept(String test) {
    if (myPolitic == Politic.NO_ACTION)
      return true;
    boolean accepted = false;
    if (myPolitic == Politic.DECLINE)
      accepted = true;
    for (Iterator<Pattern> it = myFormattedExpr.iterator(); it.hasNext();) {
      Pattern expr = it.next();
      if (expr.matcher(test).matches())
        if (myPolitic == Politic.ACCEPT)
          accepted = true;
        else
          accepted = false;
    }
    return accepted;
  }

  public void addFilterChangeListener(FilterChangeListener l) {
    myChangeListeners.add(l);
  }

  public void removeFilterChangeListener(FilterChangeListener l) {
    myChangeListeners.remove(l);
  }

  protected void fireFilterChanged() {
    for (FilterChangeListener l : myChangeListeners) {
      l.filterChanged(this);
    }
  }

  // Turns a wildcard rule into a regex: dots are escaped, '*' matches anything
  private String formatExpression(String unformatted) {
    // Example: "org.foo.*" becomes "org\.foo\.[\w\W\d]*", so the star matches any run of
    // characters, dots included.
    String result = unformatted.replaceAll("\\.", "\t");
    result = result.replaceAll("\t", "\\\\.");
    result = result.replaceAll("\\*", "\t");
    result = result.replaceAll("\t", "[\\\\w\\\\W\\\\d]*");
    LOG.debug("result = " + result);
    return result;
  }

}
