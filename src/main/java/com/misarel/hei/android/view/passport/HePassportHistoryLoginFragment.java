/*
 * Shows the user's recent login records so they can log in again with one of them or delete them.
 * initView wires the views and, only on its first call, runs renderHistoryList, which makes the
 * first record current, shows its account text and channel icon, and installs an adapter. The
 * adapter's select and delete callbacks change _currentHeLoginRecord, the record that historyLogin
 * hands to the presenter. When deleting removes the current record, deleteLoginRecord falls back
 * to the first remaining record. If none remain, it hides the login button and asks the listener
 * to switch to another login type. dcLoginRecord sets up a temporary user for a record's channel
 * and reports analytics steps through the presenter.
 */
package com.misarel.hei.android.view.passport;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.account.history.HeLoginRecord;
import com.misarel.hei.android.account.history.HeSDkLoginHistoryManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.utils.SoftInputUtils;
import com.misarel.hei.android.view.passport.adapter.HistoryAdapter;
import com.misarel.hei.core.R;

import java.util.List;

public class HePassportHistoryLoginFragment extends BasePassportFragment {
    /**
     * Fetched once in the constructor from the user-info singleton; it supplies the recent records
     * and performs deletions.
     */
    private final HeSDkLoginHistoryManager loginHistoryManager;
    /**
     * Built once in initView and reused: each delete click replaces its message, title, buttons
     * and show listener with closures over the clicked record and position.
     */
    private HePassportDeleteHistoryDialog hePassportDeleteHistoryDialog;
    private FrameLayout historyListFl;
    private RecyclerView historyListRv;
    private HistoryAdapter historyAdapter;
    /**
     * Whether the list is expanded; toggleHistoryList forces it to false whenever the adapter is
     * missing or empty.
     */
    private boolean isShowHistoryList;
    private AppCompatTextView accountTv;
    private AppCompatImageView accountIconIv;

    /**
     * Record used by the login button; it stays null when history is empty and becomes null after
     * the last record is deleted, in which case historyLogin does nothing.
     */
    private HeLoginRecord _currentHeLoginRecord;
    /**
     * Guards renderHistoryList so that initView builds the list and picks the default record only
     * once per fragment instance.
     */
    private boolean isFirstAddFragment = true;

    public HePassportHistoryLoginFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
        loginHistoryManager = HeSDKUserInfoManager.getInstance().getLoginHistoryManager();
    }


    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.HISTORY;
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_history_login;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        hePassportDeleteHistoryDialog = new HePassportDeleteHistoryDialog(requireContext()).builder();

        // 登录按钮
        getViewById(R.id.he_passport_btn_login).setOnClickListener((v) -> {
            historyLogin();
        });
        historyListFl = getViewById(R.id.he_passport_fl_history_list);
        historyListRv = getViewById(R.id.he_passport_rv_history_list);
        historyListRv.setLayoutManager(new LinearLayoutManager(requireContext()));

        accountTv = getViewById(R.id.he_passport_input_account);
        accountTv.setOnClickListener((v) -> {
            toggleHistoryList();
        });
        accountIconIv = getViewById(R.id.he_passport_iv_account_icon);
        getViewById(R.id.he_passport_other_login).setOnClickListener((v) -> {
            PassportLoginType nextLoginType;
            // The "other login" button goes to mobile login on the CN server node and to email
            // login elsewhere, naming HISTORY as the screen it came from.
            if (HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN) {
                nextLoginType = PassportLoginType.MOBILE;
            } else {
                nextLoginType = PassportLoginType.EMAIL;
            }
            onPassportDialogClickListener.onChangeLoginType(nextLoginType, PassportLoginType.HISTORY);
        });

        if (isFirstAddFragment) {
            isFirstAddFragment = false;
            this.renderHistoryList();
        }
    }

    public void renderHistoryList() {
        List<HeLoginRecord> hisList = loginHistoryManager.getRecentLoginRecords();
        // With no records the list container is hidden, and _currentHeLoginRecord keeps its
        // earlier value (null on the first render).
        if (hisList == null || hisList.isEmpty()) {
            historyListFl.setVisibility(View.GONE);
            return;
        }
        _currentHeLoginRecord = hisList.get(0);
        // With a null record, dcLoginRecord skips its same-channel check and falls back to the
        // record just made current, so it sets up the temp user for it and reports the
        // LOGIN_CHANNEL before step.
        dcLoginRecord(true, null);

        accountTv.setText(_currentHeLoginRecord.getEncryptedAccount());
        // getLoginType returns null for a channel with no matching constant; the icon is then left
        // unchanged.
        PassportLoginType loginType = PassportLoginType.getLoginType(_currentHeLoginRecord.getChannelName());
        if (loginType != null) {
            accountIconIv.setImageResource(loginType.getLoginIcon());
        }

        historyAdapter = new HistoryAdapter(hisList, new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HeLoginRecord heLoginRecord) {
                // Both dcLoginRecord calls run before the current record is replaced, so they
                // compare the clicked channel against the old one. For example, with current
                // "google": clicking another google record skips both calls, while clicking an
                // email record reports the after step with "cancel", then the before step, each
                // for email.
                getPresenter().dcLogin(DcStep.HISTORY_SELECTED.getBefore());
                dcLoginRecord(false, heLoginRecord);
                dcLoginRecord(true, heLoginRecord);

                _currentHeLoginRecord = heLoginRecord;
                accountTv.setText(heLoginRecord.getEncryptedAccount());
                PassportLoginType loginType = PassportLoginType.getLoginType(heLoginRecord.getChannelName());
                if (loginType != null) {
                    accountIconIv.setImageResource(loginType.getLoginIcon());
                }
                // The click came from inside the open list, so toggling collapses it.
                toggleHistoryList();
            }

            @Override
            public void onItemDeleteClick(HeLoginRecord heLoginRecord, int position) {
                if (heLoginRecord == null) {
                    return;
                }
                // Confirming dismisses the dialog, reports HISTORY_CLEAR, deletes the record and
                // shows the login scroll view if the layout has one.
                hePassportDeleteHistoryDialog.setMsg(getString(R.string.txt_passport_history_delete_msg));
                hePassportDeleteHistoryDialog.setTitle(getString(R.string.txt_prompt));
                hePassportDeleteHistoryDialog.setPositiveButton(getString(R.string.txt_confirm), v -> {
                    hePassportDeleteHistoryDialog.dismiss();
                    getPresenter().dcLogin(DcStep.HISTORY_CLEAR.getBefore());
                    deleteLoginRecord(heLoginRecord, position);
                    if (getViewById(R.id.he_passport_sv_login) != null) {
                        getViewById(R.id.he_passport_sv_login).setVisibility(View.VISIBLE);
                    }
                });
                hePassportDeleteHistoryDialog.setNegativeButton(getString(R.string.txt_cancel), v -> {
                    // Cancel, show and confirm all report the same HISTORY_CLEAR step; only the
                    // result arguments ("cancel", empty, or none) tell them apart.
                    getPresenter().dcLogin(DcStep.HISTORY_CLEAR.getBefore(), "cancel", "");
                    hePassportDeleteHistoryDialog.dismiss();
                });
                hePassportDeleteHistoryDialog.setOnShowListener((dialogInterface) -> {
                    getPresenter().dcLogin(DcStep.HISTORY_CLEAR.getBefore(), "", "");
                });
                hePassportDeleteHistoryDialog.show();
            }
        });
        historyListRv.setAdapter(historyAdapter);
    }

    private void deleteLoginRecord(HeLoginRecord heLoginRecord, int position) {
        // Records are deleted by channel uid; the manager returns the remaining list, which the
        // adapter receives together with the removed position.
        List<HeLoginRecord> hisList = loginHistoryManager.deleteLoginRecord(heLoginRecord.getChannelUid());
        historyAdapter.update(hisList, position);

        // The current selection only changes when the deleted record was the one selected.
        if (heLoginRecord.equals(_currentHeLoginRecord)) {

            if (hisList.isEmpty()) {
                _currentHeLoginRecord = null;
            } else {
                _currentHeLoginRecord = hisList.get(0);
            }
            accountTv.setText(_currentHeLoginRecord != null ? _currentHeLoginRecord.getEncryptedAccount() : "");

            // The last record is gone: the list collapses, the login button hides, and the screen
            // switches to one-key login on CN or email elsewhere, with HISTORY_CLEAR as the origin
            // rather than HISTORY.
            if (_currentHeLoginRecord == null) {
                toggleHistoryList();
                getViewById(R.id.he_passport_btn_login).setVisibility(View.GONE);
                // 前往其他登录方式
                PassportLoginType nextLoginType;
                if (HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN) {
                    nextLoginType = PassportLoginType.SHAN_YAN;
                } else {
                    nextLoginType = PassportLoginType.EMAIL;
                }
                onPassportDialogClickListener.onChangeLoginType(nextLoginType, PassportLoginType.HISTORY_CLEAR);
            } else {
                PassportLoginType loginType = PassportLoginType.getLoginType(_currentHeLoginRecord.getChannelName());
                if (loginType != null) {
                    accountIconIv.setImageResource(loginType.getLoginIcon());
                }
            }
        }
    }

    private void historyLogin() {
        if (_currentHeLoginRecord == null) {
            return;
        }
        getPresenter().historyLogin(_currentHeLoginRecord);
    }

    private void toggleHistoryList() {
        // The list opens only if it was closed and the adapter has items; any other call closes
        // it. For example, open with 3 items gives closed, and closed with 0 items stays closed.
        isShowHistoryList = historyAdapter != null && historyAdapter.getItemCount() > 0 && !isShowHistoryList;
        // The arrow rotates to 0 degrees when open and to 180 when closed, over the same 300 ms as
        // the list.
        getViewById(R.id.iv_history_arrow).animate().rotation(isShowHistoryList ? 0 : 180).setDuration(300).start();
        SoftInputUtils.hideSoftInput(requireActivity());
        if (isShowHistoryList) {
            historyListFl.setVisibility(View.VISIBLE);
            // The list starts at zero height with its pivot at the top, so it grows downward;
            // closing shrinks it first and sets GONE only in the end action, so the shrink stays
            // visible.
            historyListFl.setScaleY(0);
            historyListFl.setPivotY(0);
            historyListFl.animate().scaleY(1f).setDuration(300).start();
        } else {
            historyListFl.animate().scaleY(0f).setDuration(300).withEndAction(() -> {
                historyListFl.setVisibility(View.GONE);
            }).start();
        }

    }

    @Override
    protected void initData() {

    }

    /**
     * Does nothing when the given record has the same channel as the current one, or when both are
     * null; a null record stands for the current one. before=true reports LOGIN_CHANNEL before;
     * false reports its after step with "cancel" and the record's channel.
     */
    private void dcLoginRecord(boolean before, HeLoginRecord record) {
        if (_currentHeLoginRecord != null && record != null && record.getChannelName().equals(_currentHeLoginRecord.getChannelName())) {
            return;
        }
        if (record == null) {
            record = _currentHeLoginRecord;
        }
        if (record == null) {
            return;
        }
        HeSDKUserInfoManager.getInstance().initTempUser(record.getChannelName());

        HeSDKUserInfoManager.getInstance().getTempUser().setSubChannelName(record.getSubChannelName());

        if (before) {
            getPresenter().dcLogin(DcStep.LOGIN_CHANNEL.getBefore());
        } else {

            getPresenter().dcLogin(DcStep.LOGIN_CHANNEL.getAfter(), "cancel", "history click " + record.getChannelName());
        }
    }

    /**
     * Returns an empty string when no record is selected.
     */
    public String getCurrentChannelName() {
        if (_currentHeLoginRecord != null) {
            return _currentHeLoginRecord.getChannelName();
        }
        return "";
    }

}
