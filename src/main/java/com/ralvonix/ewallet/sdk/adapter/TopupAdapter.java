/*
 * Shows top-up products as RecyclerView rows, each with a formatted price, plan details, an
 * optional validity line and a buy button. Binding formats each product's value, picks talktime or
 * data text, and enables the button only when the stored balance in the user's current currency
 * covers the price. Clicks go through ProductClickListener to the ProductSelectionListener held in
 * the package-visible listener field.
 */
package com.ralvonix.ewallet.sdk.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.helper.CurrencyHelper;

import java.math.BigDecimal;
import java.util.Locale;

public class TopupAdapter extends RecyclerView.Adapter {

  static final String TAG = TopupAdapter.class.getSimpleName();

  public interface ProductSelectionListener {
    void onProductSelected(TopupProduct product);
  }

  private TopupProduct[] products;
  private Context context;
  private Resources resources;

  /**
   * Package-visible so that ProductClickListener can read it at click time; when it is null, a
   * click only logs a warning.
   */
  ProductSelectionListener listener;

  public TopupAdapter(Context context, TopupProduct[] products, ProductSelectionListener listener) {
    this.context = context;
    resources = context.getResources();
    // setProducts runs before the listener is assigned. It clones the array, so later changes to
    // the caller's array don't show until setProducts is called again.
    setProducts(products);
    this.listener = listener;
  }

  public void setProducts(TopupProduct[] products) {
    this.products = products.clone();
    notifyDataSetChanged();
  }

  public static class ProductViewHolder extends RecyclerView.ViewHolder {
    private TextView primaryDetails;
    private TextView secondaryDetails;
    private Button actionButton;

    public ProductViewHolder(View v) {
      super(v);
      bindViews(v);
    }

    private void bindViews(View v) {
      primaryDetails = (TextView) v.findViewById(R.id.widget_topup_product_details_1);
      secondaryDetails = (TextView) v.findViewById(R.id.widget_topup_product_details_2);
      actionButton = (Button) v.findViewById(R.id.widget_topup_product_button);
    }

    public void setButtonText(String text) {
      actionButton.setText(text);
    }

    public void setPrimaryDetails(String details) {
      primaryDetails.setText(details);
    }

    public void setSecondaryDetails(String details) {
      secondaryDetails.setText(details);
    }

    public void setSecondaryVisible(boolean visible) {
      secondaryDetails.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActionListener(View.OnClickListener clickListener) {
      actionButton.setOnClickListener(clickListener);
    }

    public void setActionEnabled(boolean enabled) {
      actionButton.setEnabled(enabled);
    }
  }

  public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ewallet_widget_topup_product, parent, false);
    return new ProductViewHolder(v);
  }

  @Override
  public int getItemCount() {
    return products != null ? products.length : 0;
  }

  public void bindProductViewHolder(ProductViewHolder vh, int position) {
    if (position <= products.length) {
      TopupProduct product = products[position];
      // The amount formatted with the product's currency labels the button for every product type.
      String details = FormatUtils.formatAmount(BigDecimal.valueOf(product.getValue()), product.getCurrency());

      vh.setButtonText(details);
      // Talktime products show the amount twice, on the button and as primary text, with a fixed
      // talktime label below it.
      if (product.isTalktime()) {
        vh.setPrimaryDetails(details);
        vh.setSecondaryVisible(true);
        vh.setSecondaryDetails(resources.getString(R.string.talktime_recharge));
      }
      else {
        // Other products use their own detail text when they have it; otherwise the primary text
        // is a size with its unit followed by the plan name, joined by a space.
        if (product.hasDetails()) {
          vh.setPrimaryDetails(product.getProductDetails());
        }
        else {
          vh.setPrimaryDetails(String.format(Locale.ENGLISH, "%s %s",
              FormatUtils.formatSizeWithUnit(product.getBytes()),
              resources.getString(product.getPlanResource())
          ));
        }

        // Validity is shown only for a positive duration. Otherwise the text is cleared as well as
        // hidden, so a recycled row keeps no old value.
        if (product.getValidityMillis() > 0) {
          vh.setSecondaryVisible(true);
          vh.setSecondaryDetails(product.getValidityString(resources));
        }
        else {
          vh.setSecondaryVisible(false);
          vh.setSecondaryDetails(null);
        }
      }

      // The balance is read on every bind, and the button is enabled when balance >= price: a
      // balance of 50 enables a product worth 50 but not one worth 60.
      AccountsDao accounts = AccountsDao.getInstance(context);
      Balance balance = accounts.getBalance(CurrencyHelper.getCurrencyCode(context));
      vh.setActionEnabled(balance.getBalance().compareTo(BigDecimal.valueOf(product.getValue())) >= 0);
      // A new listener is attached on each bind, so a recycled row always selects the product it
      // now shows.
      vh.setActionListener(new ProductClickListener(this, product));
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
    bindProductViewHolder((ProductViewHolder) v, i);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createProductViewHolder(viewGroup, i);
  }
}
