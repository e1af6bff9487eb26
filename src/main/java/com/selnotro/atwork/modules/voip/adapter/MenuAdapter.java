/*
 * Renders a dialog's menu as one radio-button row per title string and reports taps back through a
 * MenuClickListener. createItemView picks a separate cancel layout for the row whose title equals
 * the localized cancel label and attaches a ClickListener carrying the row position and the
 * dialog, while bindView only sets the title text. The dialog supplies the Context used for
 * inflation, so rows can only be created when a dialog was given.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.voip.call2.listener.MenuClickListener;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private List<String> items;
    private Context context;
    private MenuClickListener listener;
    private Dialog dialog;

    public MenuAdapter(Dialog dialog, List<String> list, MenuClickListener listener) {
        this.dialog = dialog;
        items = list;
        this.listener = listener;
        if (dialog != null) {
            context = dialog.getContext();
        }
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; a non-empty list still throws for an out-of-range
        // position.
        if (null != items && items.size() > 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = createItemView(position);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        bindView(holder, position);
        return convertView;
    }

    private void bindView(ViewHolder holder, int position) {
        String title = items.get(position);

        // A layout without the menu_item_btn view leaves the holder empty, so both title binding
        // and click wiring are skipped.
        if (null != holder.radioButton) {
            holder.radioButton.setText(title);
        }
    }

    private View createItemView(int position) {
        ViewHolder holder = new ViewHolder();
        View view = null;
        // Matching by text means any item spelled exactly like the cancel label in the current
        // language gets the cancel layout.
        if (getItem(position).equals(context.getString(R.string.tangsdk_cancel_btn_title))) {
            view = LayoutInflater.from(context).inflate(R.layout.tangsdk_menu_cancel_item, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.tangsdk_menu_item, null);
        }
        holder.radioButton = (RadioButton) view.findViewById(R.id.menu_item_btn);

        if (null != holder.radioButton) {
            holder.radioButton.setOnClickListener(new ClickListener(position, listener, dialog));
        }

        view.setTag(holder);
        return view;
    }

    final class ViewHolder {
        RadioButton radioButton;
    }

    class ClickListener implements View.OnClickListener {

        private int position;
        private MenuClickListener listener;
        private Dialog dialog;

        public ClickListener(int position, MenuClickListener listener, Dialog dialog) {
            super();
            this.position = position;
            this.listener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Dismissing the dialog is left to the listener, which receives that dialog and the
            // position captured when the row was created; with no listener the tap does nothing.
            if (null != listener) {
                listener.onMenuClick(dialog, position);
            }
        }
    }
}
