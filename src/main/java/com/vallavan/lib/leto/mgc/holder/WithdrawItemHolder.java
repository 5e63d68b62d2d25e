/*
 * Shows one withdraw point in a grid row. create inflates the row and wraps it, and the
 * constructor finds the price label once. onBind then rewrites the amount, the selected state and
 * the position tag for each item. A listener set through setOnClickListener reads that tag to tell
 * which point was tapped.
 */
package com.vallavan.lib.leto.mgc.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.mgc.bean.WithdrawItem;

/** One withdraw point of a grid: its amount, shown selected or not; a tap's view carries the position as its tag. */
public class WithdrawItemHolder extends CommonViewHolder<WithdrawItem> {
    private final TextView _priceLabel;

    public static WithdrawItemHolder create(Context context) {
        // With a null parent and attachToRoot false, the row is inflated on its own and is added
        // to the list later.
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_mgc_withdraw_item"), null, false);
        return new WithdrawItemHolder(view);
    }

    public WithdrawItemHolder(View itemView) {
        super(itemView);
        _priceLabel = itemView.findViewById(MResource.getIdByName(itemView.getContext(), "R.id.price"));
    }

    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    @Override
    public void onBind(WithdrawItem item, int position) {
        Context context = itemView.getContext();
        // The amount is followed by the string R.string.leto_mgc_dollar, e.g. a price of 10
        // becomes 10 followed by that string.
        _priceLabel.setText(item.getPrice() + context.getString(MResource.getIdByName(context, "R.string.leto_mgc_dollar")));
        itemView.setSelected(item.isSelected());
        // The tag is rewritten on every bind because holders are reused for other positions, and a
        // stale tag would report the wrong point.
        itemView.setTag(position);
    }
}
