package com.torlerex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlerex.model.ShareCityModelData;

import java.util.List;

/**
 * Shows the name of each ShareCityModelData, one row per element in list order, in the closed
 * spinner and in its drop-down. Callers read the selected element from their own list by the
 * spinner position, so the adapter keeps that same list: no copy, filter or sort.
 */
public class CustomSpinnerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ShareCityModelData> cityList;

    public CustomSpinnerAdapter(Context context, List<ShareCityModelData> cityList) {
        this.inflater = LayoutInflater.from(context);
        this.cityList = cityList;
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public ShareCityModelData getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a different city once the list changes
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindName(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindName(position, convertView, parent);
    }

    private View bindName(int position, View convertView, ViewGroup parent) {
        // Both the closed spinner and the drop-down use custom_spinner_item, whose root must be a
        // TextView; a recycled view passed in is cast the same way.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) inflater.inflate(R.layout.custom_spinner_item, parent, false);
        }
        textView.setText(getItem(position).getName());
        return textView;
    }
}
