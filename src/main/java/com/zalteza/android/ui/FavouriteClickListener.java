/*
 * Opens KcFavourableActivity on any click with the hosting KcMoreActivity's context, making no
 * login or network check.
 */
package com.zalteza.android.ui;

import android.content.Intent;
import android.view.View;

import com.zalteza.android.service.KcFavourableActivity;

class FavouriteClickListener implements View.OnClickListener {
    final KcMoreActivity activity;

    FavouriteClickListener(final KcMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.startActivity(new Intent(this.activity.context, KcFavourableActivity.class));
    }
}
