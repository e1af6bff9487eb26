/*
 * Backs a country-code picker: each row shows a dialling code, a country name in Chinese or
 * English, and a check mark on the selected country. The name language is fixed once at
 * construction by detectLanguageType from the default locale. The selection is set from outside
 * through setSelectedCountry and matched in getView by the index field, while findByCountryCode
 * resolves a code string to an entry, falling back to the first one. clear releases the inflater
 * and empties and drops the list, after which getCount and getView would hit a null list, so it
 * belongs at teardown.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.CountryCode;

import java.util.List;
import java.util.Locale;

public class CountryCodeAdapter extends BaseAdapter {
    static final String TAG = "b";
    private List<CountryCode> list;
    private LayoutInflater inflater;
    // 1: Chinese names, 2: English names
    private int languageType;
    private CountryCode selectedCountry;
    /**
     * When true, every row's check mark is hidden regardless of the selection.
     */
    private boolean checkHidden = false;

    @SuppressWarnings({"deprecation"})
    public CountryCodeAdapter(Context context, List<CountryCode> countryCodeList) {
        inflater = LayoutInflater.from(context);
        list = countryCodeList;
        checkHidden = false;
        languageType = detectLanguageType();
    }

    public int detectLanguageType() {
        // A Chinese-language default locale gives 1 (Chinese names) and every other locale gives
        // 2; the value is read only in the constructor, so a later locale change is not picked up.
        if (Locale.getDefault().getLanguage().startsWith("zh")) {
            return 1;
        }
        else {
            return 2;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public CountryCode getSelectedCountry() {
        return selectedCountry;
    }
    
    public void setSelectedCountry(CountryCode country) {
        selectedCountry = country;
    }

    /**
     * Linear scan comparing code strings exactly; an unmatched code falls back to the first entry
     * and only an empty list yields null. A null countryCode throws NullPointerException.
     */
    public CountryCode findByCountryCode(String countryCode) {
    	int count = getCount();
    	for (int i = 0; i < count; i++) {
    		if (countryCode.equals(list.get(i).countryCode)) {
    			return list.get(i);
    		}
    	}

        return count > 0 ? list.get(0) : null;
    }

    @Override
    public int getCount() {
        return list.size();
    }
    
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View view, ViewGroup group) {
        ViewHolder holder;
        RelativeLayout rl = (RelativeLayout) view;
        if (rl == null) {
            holder = new ViewHolder();
            rl = (RelativeLayout) inflater.inflate(R.layout.tangsdk_countrycode_item, null);
            holder.countryName = (TextView) rl.findViewById(R.id.settings_country_name_tv);
            holder.countryCodeText = (TextView) rl.findViewById(R.id.settings_country_code_tv);
            holder.checkIcon = (ImageView) rl.findViewById(R.id.settings_country_check_btn);
            rl.setTag(holder);
        }
        else {
            holder = (ViewHolder) rl.getTag();
        }
        
        final CountryCode country = list.get(position);
        holder.countryCodeText.setText(country.countryCode);
        if (languageType == 1) {
            holder.countryName.setText(country.countryCHName);
        }
        else {
            holder.countryName.setText(country.countryENName);
        }
        
        if (checkHidden) {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        else {
            // selectedCountry must be set before the list draws while check marks are shown;
            // comparing index fields rather than references lets a separately built CountryCode
            // with the same index still match.
            if (selectedCountry.index == country.index) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
        }
        
        return rl;
    }

    public void clear() {
        inflater = null;

        if (list != null) {
            // The list is the caller's own object, so this empties it for the caller as well.
            list.clear();
            list = null;
        }
    }
        
    class ViewHolder {
        TextView countryName;
        TextView countryCodeText;
        ImageView checkIcon;
    }
}
