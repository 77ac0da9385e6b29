/*
 * A RecyclerView adapter over a filtered copy of the country list. setNewDate rebuilds mData from
 * the full list and a filter, setLastCode marks one code, and each bind highlights and wires its
 * row. Both setters redraw the whole list. After destroy, taps are ignored and the list is empty.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadara.yogrt.android.entity.Country;
import com.quadara.yogrt.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the country picker: name and code, the current code highlighted. A tap hands the row's
 * country to the listener.
 */
public class RegisterCountryCodeAdapter extends RecyclerView.Adapter<RegisterCountryCodeAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(Country bean);
    }

    private final LayoutInflater mInflater;
    private final int mLastColor;
    private OnItemClickListener mListener;
    private final List<Country> mData = new ArrayList<>();
    /**
     * Compared with each row's code by equals, so it must have the same "+62" form; null
     * highlights no row.
     */
    private String mLastCode;

    public RegisterCountryCodeAdapter(Context context, OnItemClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mLastColor = ContextCompat.getColor(context, R.color.grey_d7);
        mListener = listener;
    }

    public void setLastCode(String code) {
        mLastCode = code;
        notifyDataSetChanged();
    }

    /**
     * Keeps the countries whose name or code contains filter (all of them for an empty filter).
     */
    public void setNewDate(List<Country> countries, String filter) {
        mData.clear();
        // The filter is lowercased and matched against lowercased names, while codes are matched
        // as stored. For example, "ind" keeps names containing "ind", and "62" keeps the code
        // "+62".
        String key = filter == null ? "" : filter.toLowerCase();
        for (Country country : countries) {
            if (country.getName().toLowerCase().contains(key) || country.getCountryCode().contains(key)) {
                mData.add(country);
            }
        }
        notifyDataSetChanged();
    }

    public void destroy() {
        mListener = null;
        mData.clear();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(mInflater.inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Country country = mData.get(position);
        holder.name.setText(country.getName());
        holder.code.setText(country.getCountryCode());
        // Color 0 is transparent. It must be set on every bind, because a recycled row keeps its
        // previous row's background.
        holder.itemView.setBackgroundColor(country.getCountryCode().equals(mLastCode) ? mLastColor : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, since destroy may clear the listener while rows are still
                // shown.
                if (mListener != null) {
                    mListener.onItemClick(country);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, code;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txt_name);
            code = (TextView) itemView.findViewById(R.id.txt_country_code);
        }
    }
}
