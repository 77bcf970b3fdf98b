/*
 * Inflates dialog_system in DialogTheme with both buttons hidden. setOkButton and setCancelButton
 * each reveal one button, set its label and route its clicks to a listener, returning the dialog
 * so calls chain. A button never set stays hidden, so the dialog can show zero, one or two
 * buttons.
 */
package com.ralvidor.forever.free.vpn.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvidor.forever.free.vpn.R;

/** A message dialog with up to two buttons; a button's listener gets the dialog and the view. */
public class SystemDialog extends Dialog {

    public interface OnClickListener {
        void onClick(SystemDialog dialog, View view);
    }

    public SystemDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_system);
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        findViewById(R.id.btn_ok).setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    public SystemDialog setContent(CharSequence content) {
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        return this;
    }

    public SystemDialog setOkButton(CharSequence text, OnClickListener listener) {
        return setButton(R.id.btn_ok, text, listener);
    }

    public SystemDialog setCancelButton(CharSequence text, OnClickListener listener) {
        return setButton(R.id.btn_cancel, text, listener);
    }

    private SystemDialog setButton(int id, CharSequence text, OnClickListener listener) {
        TextView button = findViewById(id);
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        // Clicks do not dismiss the dialog; closing it is up to the listener, which receives the
        // dialog. Setting the same button again replaces its label and listener.
        button.setOnClickListener(v -> listener.onClick(this, v));
        return this;
    }
}
