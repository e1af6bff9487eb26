/*
 * Lists the ways to place a call, a VoIP entry first and the caller's phone numbers or types after
 * it, with a check mark on the selected one. The constructor builds its own list, so the caller's
 * list is only read. getView picks the VoIP or phone icon by comparing each entry with the
 * localized VoIP label and shows the check where the entry equals selectedType.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;

import java.util.ArrayList;

public class PhoneTypeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> phoneTypes;
    private String selectedType;

    public PhoneTypeAdapter(Context context, ArrayList<String> list, String selected) {
        super();
        mContext = context;
        // Index 0 is always the VoIP label; entries from list follow in order, with null and empty
        // strings dropped and duplicates kept, so ["", "home"] yields [VoIP label, "home"].
        phoneTypes = new ArrayList<>();
        phoneTypes.add(mContext.getString(R.string.tangsdk_voice_voip_type));
        if (null != list) {
            for (String s: list) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                phoneTypes.add(s);
            }
        }
        selectedType = selected;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        if (view == null) {
            view = createItemView();
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        String type = getItemAt(position);
        // An entry from the caller that reads exactly like the VoIP label also gets the VoIP icon.
        if (type.equals(mContext.getString(R.string.tangsdk_voice_voip_type))) {
            holder.typeIcon.setImageResource(R.mipmap.tangsdk_dialpad_voip_icon);
        } else {
            holder.typeIcon.setImageResource(R.mipmap.tangsdk_dialpad_phone_icon);
        }
        holder.valueText.setText(type);
        // selected must be non-null, since equals is called on it for every row.
        if (selectedType.equals(type)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        return view;
    }

    private View createItemView() {
        // Requires an Activity context for its layout inflater.
        View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.tangsdk_phone_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.typeIcon = (ImageView) view.findViewById(R.id.voice_type_iv);
        holder.valueText = (TextView) view.findViewById(R.id.value_tv);
        holder.checkIcon = (ImageView) view.findViewById(R.id.check_item_iv);
        view.setTag(holder);
        return view;
    }

    public final class ViewHolder {
        public ImageView typeIcon;
        public TextView valueText;
        public ImageView checkIcon;
    }

    @Override
    public int getCount() {
        return phoneTypes != null ? phoneTypes.size() : 0;
    }
    
    public String getItemAt(int index) {
        // Out-of-range indices return null rather than throwing.
        if(index < 0 || index >= getCount()) return null;
        return phoneTypes.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
