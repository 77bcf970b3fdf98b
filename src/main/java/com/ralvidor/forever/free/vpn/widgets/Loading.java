/*
 * The constructor inflates dialog_loading in DialogTheme and starts loading_anim on the icon, so
 * the spin is already running when the dialog shows. setTitle writes to the layout's tv_title
 * rather than the window title.
 */
package com.ralvidor.forever.free.vpn.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralvidor.forever.free.vpn.R;

/** A waiting dialog: a spinning icon and a title. */
public class Loading extends Dialog {

    public Loading(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_loading);
        findViewById(R.id.iv_loading).startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_anim));
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }
}
