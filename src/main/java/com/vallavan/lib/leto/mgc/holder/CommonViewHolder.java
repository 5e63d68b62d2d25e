package com.vallavan.lib.leto.mgc.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A list row of the coin screens that binds one item. */
public abstract class CommonViewHolder<T> extends RecyclerView.ViewHolder {
    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(T data, int position);
}
