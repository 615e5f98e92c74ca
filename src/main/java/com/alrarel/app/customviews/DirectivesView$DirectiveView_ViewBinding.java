package com.alrarel.app.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class DirectivesView$DirectiveView_ViewBinding<T extends DirectivesView.DirectiveView> implements Unbinder {
  protected T target;

  /**
   * Binds the DirectiveView fields from the inflated template_directive layout. Every lookup is
   * required, so a layout missing one of these ids fails here. The casts fail if a view has a
   * different type.
   */
  public DirectivesView$DirectiveView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.wrapper, "field 'directiveWrapper'");
    target.directiveWrapper = view;
    view = finder.findRequiredView(source, R.id.red_directive_separator, "field 'redDirectiveSeparator'");
    target.redDirectiveSeparator = view;
    view = finder.findRequiredView(source, R.id.gray_directive_separator, "field 'grayDirectiveSeparator'");
    target.grayDirectiveSeparator = view;
    view = finder.findRequiredView(source, R.id.item_directive, "field 'directiveText'");
    target.directiveText = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_status, "field 'statusText'");
    target.statusText = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_compensation, "field 'compensationText'");
    target.compensationText = (TextView) view;
    view = finder.findRequiredView(source, R.id.pie_chart, "field 'pieChartView'");
    target.pieChartView = (PieChartView) view;
    view = finder.findRequiredView(source, R.id.completed_check, "field 'completedCheckImage'");
    target.completedCheckImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.directive_icon, "field 'directiveIconImage'");
    target.directiveIconImage = (ImageView) view;
  }

  /**
   * Nulls every bound field, so the row must not touch its views after this.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.directiveWrapper = null;
    target.redDirectiveSeparator = null;
    target.grayDirectiveSeparator = null;
    target.directiveText = null;
    target.statusText = null;
    target.compensationText = null;
    target.pieChartView = null;
    target.completedCheckImage = null;
    target.directiveIconImage = null;
    this.target = null;
  }
}
