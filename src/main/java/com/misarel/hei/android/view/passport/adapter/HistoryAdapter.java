/*
 * Shows saved login records, each with a channel icon and a masked account. A row tap reports a
 * selection; a delete tap reports the record with its current position. The caller removes the
 * record elsewhere and hands back the remaining list through update, which animates just that one
 * removal.
 */
package com.misarel.hei.android.view.passport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.hei.android.account.history.HeLoginRecord;
import com.misarel.hei.android.view.passport.PassportLoginType;
import com.misarel.hei.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史登录记录列表：点击选中，删除按钮删除
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private final List<HeLoginRecord> records = new ArrayList<>();
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(HeLoginRecord heLoginRecord);

        void onItemDeleteClick(HeLoginRecord heLoginRecord, int position);
    }

    public HistoryAdapter(List<HeLoginRecord> records, OnItemClickListener listener) {
        // Copied into the adapter's own list, so the caller's list can change without the adapter
        // seeing it until update.
        this.records.addAll(records);
        this.listener = listener;
    }

    /**
     * @param records         删除后剩余的记录
     * @param removedPosition 被删除记录的位置
     */
    public void update(List<HeLoginRecord> records, int removedPosition) {
        this.records.clear();
        this.records.addAll(records);
        // Only one removal is announced, so the new list must equal the old one minus the record
        // at removedPosition. For example, with three records and a delete at 1, pass the other
        // two.
        notifyItemRemoved(removedPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.he_item_passport_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final HeLoginRecord record = records.get(position);
        holder.accountTv.setText(record.getEncryptedAccount());
        PassportLoginType loginType = PassportLoginType.getLoginType(record.getChannelName());
        if (loginType != null) {
            // A channel name that PassportLoginType doesn't recognise leaves the icon unset.
            holder.iconIv.setImageResource(loginType.getLoginIcon());
        }
        holder.itemView.setOnClickListener(v -> listener.onItemClick(record));
        // The position is read at click time, not bind time, because rows after a removed one
        // shift up without being rebound. It is RecyclerView.NO_POSITION while an update is
        // pending.
        holder.deleteTv.setOnClickListener(v -> listener.onItemDeleteClick(record, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconIv;
        final TextView accountTv;
        final TextView deleteTv;

        ViewHolder(View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.he_passport_iv_history_icon);
            accountTv = itemView.findViewById(R.id.he_passport_tv_history_account);
            deleteTv = itemView.findViewById(R.id.he_passport_tv_history_delete);
        }
    }
}
