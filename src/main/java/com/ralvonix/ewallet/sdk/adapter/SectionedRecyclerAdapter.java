/*
 * Flattens an array of titled sections into one RecyclerView list, where each section contributes
 * a header row followed by one row per item. Every row inflates both the caller's header layout
 * and value layout into one shared item layout. Binding maps the adapter position back to a
 * section, shows either the header or the value container, then hands that view and its title or
 * item to the SectionListener to fill.
 */
package com.ralvonix.ewallet.sdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvonix.ewallet.sdk.R;

public class SectionedRecyclerAdapter extends RecyclerView.Adapter {

  public interface SectionListener {
    void onTextBound(View view, String label);

    void onObjectBound(View view, Object object);
  }

  public static class Section {
    private String title;
    private Object[] items;

    public Section(String title, Object[] items) {
      this.title = title;
      // Cloning the array keeps later changes to the caller's array out of the section; the item
      // objects themselves are shared.
      this.items = items.clone();
    }

    public int getItemCount() {
      return items.length;
    }

    public String getTitle() {
      return title;
    }

    public Object getItem(int index) {
      // An index at or past the end returns null instead of throwing.
      return index >= items.length ? null : items[index];
    }
  }

  private Section[] sections;
  private int headerLayout;
  private int valueLayout;
  private SectionListener listener;

  public SectionedRecyclerAdapter(int _header, int _value, Section[] sections,
                                  SectionListener listener) {
    this.headerLayout = _header;
    this.valueLayout = _value;
    // A shallow copy, as in Section. The listener is called during binding without a null check,
    // so it must be set.
    this.sections = sections.clone();
    this.listener = listener;
  }

  protected class SectionViewHolder extends RecyclerView.ViewHolder {
    private View headerView;
    private View valueView;

    public SectionViewHolder(View v) {
      super(v);
      headerView = v.findViewById(R.id.widget_sectioned_recycler_item_header);
      valueView = v.findViewById(R.id.widget_sectioned_recycler_item_value);
    }

    /**
     * Looks the containers up by id through this(v), then replaces them with the ones passed in.
     */
    public SectionViewHolder(View v, View hv, View vv) {
      this(v);
      headerView = hv;
      valueView = vv;
    }

    public void showHeader() {
      headerView.setVisibility(View.VISIBLE);
      valueView.setVisibility(View.GONE);
    }

    public void showValue() {
      valueView.setVisibility(View.VISIBLE);
      headerView.setVisibility(View.GONE);
    }
  }

  /**
   * viewType is ignored: every row carries both header and value content, and binding decides
   * which one is visible.
   */
  public SectionViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View v = inflater.inflate(R.layout.ewallet_widget_sectioned_recycler_item, parent, false);

    FrameLayout fl1 = (FrameLayout) v.findViewById(R.id.widget_sectioned_recycler_item_header);
    inflater.inflate(headerLayout, fl1, true);

    FrameLayout fl2 = (FrameLayout) v.findViewById(R.id.widget_sectioned_recycler_item_value);
    inflater.inflate(valueLayout, fl2, true);

    return new SectionViewHolder(v, fl1, fl2);
  }

  /**
   * Skips each section whose header and items end before position. With sections of 2 and 3 items,
   * position 4 skips section 0 (2 + 0 < 4, so section_first becomes 3) and maps to item 4 - 3 - 1
   * = 0 of section 1, while position 3 is that section's header.
   */
  public void bindSectionViewHolder(SectionViewHolder vh, int position) {
    int section_first = 0;
    for (int i = 0; i < sections.length; i++) {
      if (sections[i].getItemCount() + section_first < position) {
        section_first += sections[i].getItemCount() + 1;
        continue;
      }
      if (position - section_first == 0) {
        String title = sections[i].getTitle();

        vh.showHeader();
        listener.onTextBound(vh.headerView, title);
      } else {
        Object item = sections[i].getItem(position - section_first - 1);

        vh.showValue();
        listener.onObjectBound(vh.valueView, item);
      }
      break;
    }
  }

  @Override
  public int getItemCount() {
    // Each section adds one header row, so sections of 2 and 3 items give 3 + 4 = 7 rows.
    int c = 0;
    for (Section s : sections) {
      c += s.getItemCount() + 1;
    }
    return c;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
    bindSectionViewHolder((SectionViewHolder) v, i);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createSectionViewHolder(viewGroup, i);
  }
}
