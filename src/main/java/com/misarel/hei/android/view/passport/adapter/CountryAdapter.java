/*
 * Lists country dialling codes in a RecyclerView, one row per HeCountryInfo, and reports the
 * tapped entry to the listener. The list is held by reference, so later changes the caller makes
 * appear once the adapter is notified.
 */
package com.misarel.hei.android.view.passport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.core.R;

import java.util.List;

/**
 * 手机号区号列表
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {
    private final List<HeCountryInfo> countryList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(HeCountryInfo countryInfo);
    }

    public CountryAdapter(List<HeCountryInfo> countryList, OnItemClickListener listener) {
        this.countryList = countryList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.he_item_passport_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final HeCountryInfo info = countryList.get(position);
        holder.nameTv.setText(info.getCountryName());
        // Prefixes the code with a plus, so a code of 86 shows as +86.
        holder.codeTv.setText(String.format("+%s", info.getCountryCode()));
        // Set on every bind because recycled holders show different entries; the lambda captures
        // the info from this bind.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(info));
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView codeTv;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.he_passport_tv_country_name);
            codeTv = itemView.findViewById(R.id.he_passport_tv_country_code);
        }
    }
}
