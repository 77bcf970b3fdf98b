/*
 * Binds each BeanLanguage to an item_language row. The row shows the name and a radio image,
 * radio_yes for the selected language and radio_no otherwise. Tapping a row passes that language
 * to the listener given to setItemClickListener.
 */
package com.ralvidor.forever.free.vpn.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.bean.BeanLanguage;

import java.util.List;

/**
 * The language rows: the name and the radio of the selected one; a tap hands the language on.
 */
public class LanguageAdapter extends BaseAdapter<BeanLanguage> {
    private OnItemClickListener<BeanLanguage> itemClickListener;

    public LanguageAdapter(Context context, List<BeanLanguage> data) {
        super(R.layout.item_language, data);
        // Setting the context here makes it available before any row is created, rather than
        // waiting for onCreateViewHolder.
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener<BeanLanguage> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void convert(BaseHolder holder, BeanLanguage language, int position) {
        ((TextView) holder.getView(R.id.tv_name)).setText(language.getName());
        ((ImageView) holder.getView(R.id.iv_select)).setImageResource(language.isSelected() ? R.mipmap.radio_yes : R.mipmap.radio_no);
        // The listener is called without a null check, so it has to be set before rows can be
        // tapped.
        holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(language));
    }
}
