/*
 * Lists transactions in a RecyclerView, showing each one's date, icon, title and details.
 * setTransactions keeps the caller's list, sorts it in place with a shared TransactionComparator,
 * and then notifies the view. Binding asks each Transaction for its context-dependent texts and
 * icon resource.
 */
package com.ralvonix.ewallet.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.model.Transaction;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter {

  private static final String TAG = TransactionAdapter.class.getSimpleName();

  /**
   * A single comparator instance is shared by every adapter; the sort order is whatever
   * TransactionComparator defines.
   */
  private static final Comparator comparator = new TransactionComparator();

  private Context context;
  private List transactions;
  private DateFormat dateFormat;

  public TransactionAdapter(Context context, List transactions) {
    this.context = context;
    // The date format follows the device's locale and date settings, as read through the context.
    this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
    setTransactions(transactions);
  }

  public void setTransactions(List transactions) {
    // The list is kept by reference and sorted in place, so the caller's list gets reordered and
    // must be modifiable.
    this.transactions = transactions;
    Collections.sort(this.transactions, comparator);
    notifyDataSetChanged();
  }

  public static class TransactionViewHolder extends RecyclerView.ViewHolder {
    private TextView dateView;
    private TextView headingView;
    private TextView detailsView;
    private ImageView iconView;

    public TransactionViewHolder(View v) {
      super(v);
      bindViews(v);
    }

    private void bindViews(View v) {
      dateView = (TextView) v.findViewById(R.id.widget_transaction_history_date);
      headingView = (TextView) v.findViewById(R.id.widget_transaction_history_heading);
      detailsView = (TextView) v.findViewById(R.id.widget_transaction_history_details);
      iconView = (ImageView) v.findViewById(R.id.widget_transaction_history_icon);
    }

    public void setDate(String date) {
      dateView.setText(date);
    }

    public void setHeading(String heading) {
      headingView.setText(heading);
    }

    public void setDetails(String details) {
      detailsView.setText(details);
    }

    public void setIcon(int iconResource) {
      iconView.setImageResource(iconResource);
    }
  }

  public TransactionViewHolder createTransactionViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ewallet_widget_transaction_history_item, parent, false);
    return new TransactionViewHolder(v);
  }

  @Override
  public int getItemCount() {
    // Reports 0 rows while no list is held.
    return (transactions != null) ? transactions.size() : 0;
  }

  public void bindTransactionViewHolder(TransactionViewHolder vh, int position) {
    if (position <= transactions.size()) {
      Transaction transaction = (Transaction) transactions.get(position);
      // The transaction time is read as milliseconds since the epoch, which is what Date(long)
      // expects.
      vh.setDate(dateFormat.format(new Date(transaction.getTransactionTime())));
      vh.setIcon(transaction.getIcon(context));
      vh.setHeading(transaction.getTransactionTitle(context));
      vh.setDetails(transaction.getTransactionDetails(context));
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
    bindTransactionViewHolder((TransactionViewHolder) v, i);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createTransactionViewHolder(viewGroup, i);
  }
}
