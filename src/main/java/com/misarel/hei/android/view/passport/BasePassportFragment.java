/*
 * Base for the pages shown inside HePassportDialogFragment. It inflates the subclass layout, wires
 * the close and back buttons and the privacy checkbox with its linked text, and renders other
 * login methods as icons. Pages read and write shared state, such as the privacy flag, through the
 * parent's presenter, and report clicks through the listener given at construction. Lifecycle
 * order matters: onCreate reads the arguments, onCreateView stores rootView, and onViewCreated
 * runs initView before initData. Subclasses therefore find their views already wired when their
 * data loads.
 */
package com.misarel.hei.android.view.passport;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.misarel.gsp.android.ProjectPassPort;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.DensityUtils;
import com.misarel.hei.core.R;

import java.util.List;

/**
 * passport 各页面的基类：顶部关闭与返回，底部隐私协议与其他登录方式，验证码倒计时。
 */
public abstract class BasePassportFragment extends Fragment {
    protected OnPassportDialogClickListener onPassportDialogClickListener;
    /**
     * Stays NONE unless the arguments name a login type that PassportLoginType.getLoginType
     * resolves.
     */
    protected PassportLoginType loginSource = PassportLoginType.NONE;
    protected View backView;
    /**
     * Subclasses assign the timer they start here, so that onDestroyView can cancel it.
     */
    protected CountDownTimer countDownTimer;
    /**
     * Null until onCreateView runs, so getViewById returns null before then.
     */
    private View rootView;

    public BasePassportFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        this.onPassportDialogClickListener = onPassportDialogClickListener;
    }

    protected abstract int initLayoutRes();

    protected abstract PassportLoginType loginType();

    protected abstract boolean showCloseView();

    protected abstract void initData();

    protected boolean showBackView() {
        // The back button shows only when an earlier page sits on the parent's back stack; the
        // first page has none.
        return getParentFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String source = getArguments().getString(HePassportDialogFragment.ARGUMENT_LOGIN_SOURCE);
            // An empty string is treated like a missing one. An unknown name makes getLoginType
            // return null, which also falls back to NONE.
            PassportLoginType sourceType = TextUtils.isEmpty(source) ? null : PassportLoginType.getLoginType(source);
            loginSource = sourceType == null ? PassportLoginType.NONE : sourceType;
            // Only ever turns the presenter flag on. A false or missing argument leaves whatever
            // the presenter already holds.
            if (getArguments().getBoolean(HePassportDialogFragment.ARGUMENT_PRIVACY_CHECKED, false)) {
                getPresenter().setCheckPrivacy(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(initLayoutRes(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    protected void initView() {
        // The close and back views are used without null checks, so every subclass layout must
        // contain both ids. The privacy views below are optional.
        View closeView = getViewById(R.id.he_passport_close);
        closeView.setVisibility(showCloseView() ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(v -> onPassportDialogClickListener.onCloseClick());
        backView = getViewById(R.id.he_passport_back);
        backView.setVisibility(showBackView() ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(v -> onBackListener());

        // The checkbox mirrors the presenter's flag in both directions, so the choice carries over
        // between pages that share the presenter.
        CheckBox privacyCb = getViewById(R.id.he_passport_cb_privacy);
        if (privacyCb != null) {
            privacyCb.setChecked(getPresenter().isCheckPrivacy());
            privacyCb.setOnCheckedChangeListener((buttonView, isChecked) -> getPresenter().setCheckPrivacy(isChecked));
        }
        TextView privacyTv = getViewById(R.id.he_passport_tv_privacy);
        if (privacyTv != null) {
            SpannableString text = new SpannableString(getString(R.string.he_passport_privacy_text));
            // A name becomes a link only if it occurs in the text and its URL is non-empty;
            // otherwise that part stays plain text.
            link(text, getString(R.string.he_passport_agreement), getPresenter().getAgreementUrl());
            link(text, getString(R.string.he_passport_privacy), getPresenter().getPrivacyUrl());
            privacyTv.setText(text);
            // Without LinkMovementMethod the URLSpans would be drawn but would not respond to
            // taps.
            privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static void link(SpannableString text, String name, String url) {
        int start = text.toString().indexOf(name);
        if (start >= 0 && !TextUtils.isEmpty(url)) {
            text.setSpan(new URLSpan(url), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        // Unchecked cast: the type the caller assigns to must match the real view, or a
        // ClassCastException surfaces at the call site.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    protected PassportContract.HePassportPresenter getPresenter() {
        // Assumes this fragment is a child of HePassportDialogFragment; hosted anywhere else, the
        // cast fails.
        return ((HePassportDialogFragment) getParentFragment()).presenter;
    }

    protected HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory() {
        return getPresenter().getDcLoginCategory();
    }

    protected void onBackListener() {
        onPassportDialogClickListener.onBackClick(loginType());
    }

    /**
     * 每秒以 "n s" 刷新，结束时 setCodeText(…, true)
     */
    protected CountDownTimer getCountDownTimer(int seconds) {
        // seconds * 1000L is computed as a long. The timer comes back unstarted, so the caller
        // must start it and store it in countDownTimer.
        return new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,990 ms remaining shows as "59 s".
                setCodeText(String.format("%s s", millisUntilFinished / 1000), false);
            }

            @Override
            public void onFinish() {
                setCodeText("", true);
            }
        };
    }

    /**
     * Does nothing here. Pages that show the countdown override it, and they receive empty text
     * with isCompleted true when the timer ends.
     */
    protected void setCodeText(String text, boolean isCompleted) {
    }

    /**
     * 其他登录方式：每种一个图标，点击切换到该方式
     */
    void renderOtherLogins(List<PassportLoginType> otherLogins) {
        LinearLayout container = getViewById(R.id.he_passport_ll_other_logins);
        if (container == null) {
            return;
        }
        // Cleared first, so a second call replaces the icons instead of adding another set.
        container.removeAllViews();
        showOtherLoginList(otherLogins != null && !otherLogins.isEmpty(), loginType());
        // A null list hides the row and returns before adjustDialogHeight. An empty list also
        // hides the row but still adjusts the height.
        if (otherLogins == null) {
            return;
        }
        // Each icon is a 40dp square with a quarter of that as its side margins, for example 80 px
        // and 20 px at density 2.
        int size = DensityUtils.dp2px(requireContext(), 40);
        for (final PassportLoginType type : otherLogins) {
            ImageView icon = new ImageView(requireContext());
            icon.setImageResource(type.getLoginIcon());
            // getLoginName is a string resource id; zero or less means there is no name to use as
            // the description.
            if (type.getLoginName() > 0) {
                icon.setContentDescription(getString(type.getLoginName()));
            }
            icon.setOnClickListener(v -> onPassportDialogClickListener.onChangeLoginType(type, loginType()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            container.addView(icon, params);
        }
        // Must run after the visibility is set above, because adjustDialogHeight reads that
        // visibility.
        adjustDialogHeight();
    }

    protected void showOtherLoginList(boolean show, PassportLoginType type) {
        View container = getViewById(R.id.he_passport_ll_other_logins);
        if (container != null) {
            container.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 按当前页面类型、是否有其他登录方式、是否有隐私协议（国服）调整对话框高度
     */
    protected void adjustDialogHeight() {
        View container = getViewById(R.id.he_passport_ll_other_logins);
        // A missing container counts as having no other logins.
        boolean showOtherLogins = container != null && container.getVisibility() == View.VISIBLE;
        boolean isCn = HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN;
        String channelName = loginType().getChannelName();
        onPassportDialogClickListener.changeDialogHeight(
                ProjectPassPort.getDialogHeight(requireContext(), channelName, showOtherLogins, isCn), channelName);
    }

    @Override
    public void onDestroyView() {
        // Stops pending ticks from calling setCodeText after the views are gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }
}
