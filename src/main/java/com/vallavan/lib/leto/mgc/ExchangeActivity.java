/*
 * Opens the coin exchange screen as a full-screen FrameLayout that holds a single
 * ExchangeFragment.
 */
package com.vallavan.lib.leto.mgc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

/** The coin exchange screen (coin exchange type 2): hosts ExchangeFragment. */
public class ExchangeActivity extends FragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ExchangeActivity.class);
        // NEW_TASK is required when starting from a context that is not an Activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // A platform id lets the fragment transaction target the container without a layout
        // resource.
        root.setId(android.R.id.custom);
        setContentView(root);
        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, ExchangeFragment.create()).commit();
        }
    }
}
