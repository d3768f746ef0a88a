/*
 * Runs the passport login dialog, which shows one child login screen at a time (mobile, email,
 * email code, history or password reset) in a single container and serves as the view for a
 * presenter. The static show methods pack their options into a Bundle, and onViewCreated reads
 * that Bundle, builds one instance of each child and opens the first one without a back stack
 * entry. Children report user actions through a shared click listener: a login type change either
 * swaps the child, adding a back stack entry only when a source type is given, or closes the
 * dialog and starts an external login call. Back navigation sets isBack and backSourceLoginType
 * before popping the child back stack, and the listener registered in onCreate reads both fields
 * to restore mCurrentFragment, record analytics and reset them. Dialog size is recomputed in
 * onStart and onResume and whenever a child asks for a new height.
 */
package com.misarel.hei.android.view.passport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.DensityUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

import java.util.List;

public class HePassportDialogFragment extends DialogFragment implements PassportContract.IHePassportDialogView {
    /**
     * Argument keys written by the static show methods and read in onViewCreated; the login source
     * and privacy flag are also forwarded into the first child's own arguments.
     */
    public static final String ARGUMENT_LOGIN_TYPE = "loginType";
    public static final String ARGUMENT_LOGIN_SOURCE = "loginSource";
    public static final String ARGUMENT_DC_LOGIN_CATEGORY = "dcLoginCategory";
    public static final String ARGUMENT_PRIVACY_CHECKED = "privacyChecked";
    public static final String ARGUMENT_IS_HISTORY_LOGIN = "isHistoryLogin";
    public static final String ARGUMENT_NO_USE_SDK_MOBILE = "noUseSdkMobile";
    public static final String ARGUMENT_ORIGIN_CHANNEL_NAME = "originChannelName";

    public static final String TAG = "[HePassportDialogFragment] ";

    private String loginSource = "";
    /**
     * Set to true only right before a pop in handleBackPress or popBack; the back stack listener
     * does nothing while it is false, so entries added during forward navigation do not trigger
     * its analytics.
     */
    private boolean isBack = false;
    /**
     * The type a child passed with its back click, set only by handleBackPress; the back stack
     * listener resets it to NONE once it resolves a non-empty channel name, and popBack leaves it
     * unchanged.
     */
    private PassportLoginType backSourceLoginType = PassportLoginType.NONE;
    private boolean noUseSdkMobile = false;
    private String originChannelName = "";

    /**
     * Tracked apart from the container: firstOpenFragment, changeToPassportLoginType and the back
     * stack listener update it, but changeToEmailCode does not, so it keeps the previous screen
     * while the email code screen shows.
     */
    private BasePassportFragment mCurrentFragment;
    private HePassportMobileFragment mobileFragment;
    private HePassportEmailFragment emailFragment;
    private HePassportEmailCodeFragment emailCodeFragment;
    private HePassportHistoryLoginFragment historyLoginFragment;
    private HePassportForgetFragment forgetFragment;
    /**
     * Created in onCreate, so it exists before onViewCreated, onStart and onResume call it.
     */
    protected PassportContract.HePassportPresenter presenter;

    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * The stored listener is called from onDismiss after the framework's own dismiss handling has
     * run.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        this.onDismissListener = onDismissListener;
    }
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null){
            onDismissListener.onDismiss(dialog);
        }
    }
    /**
     * Builds the options Bundle and shows the dialog; dcLoginCategory must be non-null because
     * getCategory is called on it. An empty loginSource is left out, so onViewCreated reads its
     * default of an empty string. The returned fragment's view is created later, when the show
     * transaction runs.
     */
    public static HePassportDialogFragment showPassportLoginDialog(AppCompatActivity activity, String loginType, HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory, String loginSource, boolean isPrivacyChecked, String originChannelName, boolean noUseSdkMobile) {
        HePassportDialogFragment dialogFragment = new HePassportDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_LOGIN_TYPE, loginType);
        bundle.putString(ARGUMENT_DC_LOGIN_CATEGORY, dcLoginCategory.getCategory());
        if (!TextUtils.isEmpty(loginSource)) {
            bundle.putString(ARGUMENT_LOGIN_SOURCE, loginSource);
        }
        bundle.putBoolean(ARGUMENT_PRIVACY_CHECKED, isPrivacyChecked);
        bundle.putString(ARGUMENT_ORIGIN_CHANNEL_NAME, originChannelName);
        bundle.putBoolean(ARGUMENT_NO_USE_SDK_MOBILE, noUseSdkMobile);
        dialogFragment.setArguments(bundle);

        dialogFragment.show(activity.getSupportFragmentManager(), "HePassportDialogFragmentPassport");

        return dialogFragment;
    }


    /**
     * Opens the history screen directly: no login type is stored, the category is fixed to LOGIN,
     * and with no privacy flag the child receives false.
     */
    public static HePassportDialogFragment showHistoryLoginDialog( AppCompatActivity activity, String originChannelName, boolean noUseSdkMobile) {
        HePassportDialogFragment dialogFragment = new HePassportDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_DC_LOGIN_CATEGORY, HeSDKAnalyticHelper.DcLoginCategory.LOGIN.getCategory());
        bundle.putBoolean(ARGUMENT_IS_HISTORY_LOGIN, true);
        bundle.putString(ARGUMENT_ORIGIN_CHANNEL_NAME, originChannelName);
        bundle.putBoolean(ARGUMENT_NO_USE_SDK_MOBILE, noUseSdkMobile);
        dialogFragment.setArguments(bundle);

        dialogFragment.show(activity.getSupportFragmentManager(), "HePassportDialogFragmentHistory");


        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(RRUtils.layout(requireActivity(), R.layout.dialog_fragment_login), container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, RRUtils.style(requireActivity(), R.style.HeActivityDialog));
        presenter = new HePassportPresenter(this);

        // Runs after every child back stack change, but returns at once unless a back action set
        // isBack. For example, popping back to the email screen gives channelName "email"; in BIND
        // mode that becomes the bind channel, and if both "email" and the back source are login
        // channels, a cancelled channel step and a click step are recorded and the passport
        // channel is set.
        getChildFragmentManager().addOnBackStackChangedListener(() -> {
                if (!isBack){
                    return;
                }
                // The container is read after the pop, so this is the screen that was revealed.
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof BasePassportFragment){
                    mCurrentFragment =  (BasePassportFragment)currentFragment;
                }
                String channelName = "";
                if (mCurrentFragment instanceof HePassportEmailFragment){
                    channelName = HeLoginChannel.email.name();
                }else if (mCurrentFragment instanceof HePassportMobileFragment){
                    channelName = HeLoginChannel.mobile.name();
                }else if (mCurrentFragment instanceof HePassportHistoryLoginFragment){
                    // The history screen reports whichever channel it currently has selected
                    // instead of a fixed name.
                    channelName = ((HePassportHistoryLoginFragment)mCurrentFragment).getCurrentChannelName();
                }
                HeLog.d(TAG + "onBackStackChanged , " + isBack + ", " + channelName);
                if (!TextUtils.isEmpty(channelName)){
                    if (presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
                        HeSDKBuilder.getInstance().setBindChannelName(channelName);
                    }
                    PassportLoginType loginType = PassportLoginType.getLoginType(channelName);
                    // getLoginType can yield null for a name it does not match, so null is checked
                    // before isLoginChannel is called.
                    if (loginType != null && loginType.isLoginChannel() && backSourceLoginType.isLoginChannel()){
                        presenter.dcLogin(DcStep.LOGIN_CHANNEL.getAfter(), "cancel","onekey click " + loginType.getChannelName());
                        presenter.dcLogin(DcStep.LOGIN_CLICK.getBefore(), "success", loginType.getChannelName());
                        HeSDKUserInfoManager.getInstance().setPassportChannel(loginType.getChannelName());
                    }
                    backSourceLoginType = PassportLoginType.NONE;
                    if (mCurrentFragment instanceof HePassportHistoryLoginFragment){
                        ((HePassportHistoryLoginFragment)mCurrentFragment).renderHistoryList();
                    }
                }
                // Cleared in every case, so the next forward transaction is ignored by the check
                // at the top.
                isBack = false;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if ( getDialog() != null &&getDialog().getWindow()!=null){
            getDialog().getWindow().setWindowAnimations(0);

            // The width comes from the presenter for the current child's channel, and the cast
            // expects that child to be a BasePassportFragment.
            int width = presenter.getDialogWidth(requireContext(), ((BasePassportFragment)getCurrentFragment()).loginType().getChannelName());
            HeLog.d("Kestrel " + TAG + "onStart , " + width);
            int currentOrientation = requireContext().getResources().getConfiguration().orientation;
            // The height is 290 dp in BIND mode and 315 dp otherwise.
            int height = DensityUtils.dp2px(requireContext(),
                    presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? 290 : 315);
            
            // When the presenter's width is zero or negative, a fallback is used: in landscape the
            // screen height becomes the width, and in portrait the width is the screen width minus
            // 40 dp.
            if ( width<=0){
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = DensityUtils.getScreenHeight(requireContext());
                } else {
                    width = DensityUtils.getScreenWidth(requireContext()) - DensityUtils.dp2px(requireContext(),40);
                }
            }
            getDialog().getWindow().setLayout( width, height);
            // Returning true on the key-up of BACK consumes it, so the system back key never
            // closes the dialog; going back works only through a child's back click.
            getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Mobile is the default when no arguments or no login type were given.
        String loginType = HeLoginChannel.mobile.name();
        Bundle bundle = new Bundle();
        boolean isHistoryLogin = false;
        if (getArguments() != null) {
            loginType = getArguments().getString(ARGUMENT_LOGIN_TYPE, loginType);
            String dcLoginCategory = getArguments().getString(ARGUMENT_DC_LOGIN_CATEGORY, HeSDKAnalyticHelper.DcLoginCategory.LOGIN.getCategory());
            presenter.setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory.get(dcLoginCategory));
            loginSource = getArguments().getString(ARGUMENT_LOGIN_SOURCE, "");
            if (!TextUtils.isEmpty(loginSource)){
                // Any non-empty source other than "history" maps to SHAN_YAN, and the child
                // receives that type's channel name instead of the raw source string.
                PassportLoginType sourceLoginType =  loginSource.equals("history") ?
                        PassportLoginType.HISTORY :
                        PassportLoginType.SHAN_YAN;
                bundle.putString(ARGUMENT_LOGIN_SOURCE, sourceLoginType.getChannelName());
            }
            bundle.putBoolean(ARGUMENT_PRIVACY_CHECKED, getArguments().getBoolean(ARGUMENT_PRIVACY_CHECKED, false));
            isHistoryLogin = getArguments().getBoolean(ARGUMENT_IS_HISTORY_LOGIN, false);

            noUseSdkMobile = getArguments().getBoolean(ARGUMENT_NO_USE_SDK_MOBILE, false);
            originChannelName = getArguments().getString(ARGUMENT_ORIGIN_CHANNEL_NAME, "");
            
        }
        // Each child gets its own listener instance, and every instance calls back into this
        // dialog; all five children are rebuilt each time onViewCreated runs.
        mobileFragment = new HePassportMobileFragment( getOnPassportDialogClickListener());
        emailFragment = new HePassportEmailFragment(getOnPassportDialogClickListener());
        emailCodeFragment = new HePassportEmailCodeFragment(getOnPassportDialogClickListener());
        historyLoginFragment = new HePassportHistoryLoginFragment(getOnPassportDialogClickListener());
        forgetFragment = new HePassportForgetFragment(getOnPassportDialogClickListener());
        // The history path ignores the login type argument and returns early.
        if (isHistoryLogin){
            historyLoginFragment.setArguments(bundle);
            firstOpenFragment(historyLoginFragment);
            return;
        }
        BasePassportFragment fragment;
        HeLoginChannel loginChannel = HeLoginChannel.fromName(loginType);
        // Every channel except email, including unexpected values, falls through to the mobile
        // screen.
        switch (loginChannel) {
            case email:
                fragment = emailFragment;
                fragment.setArguments(bundle);
                firstOpenFragment(fragment);
                break;
            case mobile:
            default:
                fragment = mobileFragment;
                fragment.setArguments(bundle);
                firstOpenFragment(fragment);
                break;
        }
    }

    /**
     * Records the login channel step only for login channel screens. The replace runs only when
     * the container is empty, so if a child is already present, the new instance is not shown and
     * mCurrentFragment keeps its old value. No back stack entry is added, so back from the first
     * screen pops nothing.
     */
    private void firstOpenFragment(BasePassportFragment fragment) {
        if (fragment.loginType().isLoginChannel()){
            presenter.dcLogin(DcStep.LOGIN_CHANNEL.getBefore());
        }
        if (getChildFragmentManager().findFragmentById(RRUtils.id(requireContext(), R.id.login_container)) == null) {
            getChildFragmentManager().beginTransaction().replace(RRUtils.id(requireContext(), R.id.login_container), fragment).commitAllowingStateLoss();
            mCurrentFragment = fragment;
        }
    }

    /**
     * A back stack entry named after the outgoing screen is added only when a current screen
     * exists and the source type is not NONE. For example, a switch from a cleared history arrives
     * here with NONE, so the history screen cannot be returned to. Exceptions are printed and
     * swallowed; if one is thrown before the last line, mCurrentFragment keeps its old value.
     */
    private void changeToPassportLoginType(PassportLoginType  backSourceLoginType,BasePassportFragment fragment ) {
        try {
            if (fragment.loginType().isLoginChannel()){
                presenter.dcLogin(DcStep.LOGIN_CHANNEL.getBefore());
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (mCurrentFragment != null && backSourceLoginType != PassportLoginType.NONE) {
                transaction.addToBackStack(mCurrentFragment.getClass().getSimpleName());
            }
            transaction.replace(RRUtils.id(requireContext(), R.id.login_container), fragment);
            transaction.commitAllowingStateLoss();
            mCurrentFragment = fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the email code screen is already showing, the code is re-sent with the new values
     * instead of the screen being replaced.
     */
    private void changeToEmailCode(String emailAccount, String pwd,int codeLength,int coolDownSeconds) {
        Fragment current = getCurrentFragment();
        if (current == emailCodeFragment) {
            emailCodeFragment.reSendCode(emailAccount,pwd,codeLength,coolDownSeconds);
            return;
        }
        Bundle bundle= new Bundle();
        bundle.putString("emailAccount", emailAccount);
        bundle.putString("pwd", pwd);
        bundle.putInt("codeLength", codeLength);
        bundle.putInt("coolDownSeconds", coolDownSeconds);
        // Once the fragment is added, the values go through setCustomArguments instead of the
        // framework arguments.
        if (emailCodeFragment.isAdded()){
            emailCodeFragment.setCustomArguments(bundle);
        }else {
            emailCodeFragment.setArguments(bundle);
        }
        // This always adds an unnamed back stack entry, so back from the code screen returns to
        // the screen that opened it.
        getChildFragmentManager().beginTransaction().replace(RRUtils.id(requireContext(), R.id.login_container), emailCodeFragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Returns a new listener object on each call; all of them share this dialog's presenter and
     * fields.
     */
    private OnPassportDialogClickListener getOnPassportDialogClickListener(){
        return new OnPassportDialogClickListener() {
            @Override
            public void changeDialogHeight(int height, String channelName) {
                changeDialogSize( height,  channelName);
            }

            @Override
            public void onChangeLoginType(PassportLoginType  loginType, PassportLoginType sourceType) {
                // In BIND mode, the chosen type becomes the bind channel before any analytics or
                // navigation.
                if (presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
                    HeSDKBuilder.getInstance().setBindChannelName(loginType.getChannelName());
                }
                // A switch caused by clearing the history skips the click analytics and is
                // forwarded below with NONE as its source.
                if (sourceType != PassportLoginType.HISTORY_CLEAR){
                    presenter.dcLogin(DcStep.LOGIN_CLICK.getBefore(),"success", loginType.getChannelName());
                }
                if (loginType.isLoginChannel()){
                    //DC派点：login_click > login_channel
                    presenter.dcLogin(DcStep.LOGIN_CHANNEL.getAfter(), "cancel","onekey click " + loginType.getChannelName());
                    // One-key login records mobile as its channel through setShanYanChannel, while
                    // other login channels set the passport channel directly.
                    if (loginType == PassportLoginType.SHAN_YAN){
                        HeSDKUserInfoManager.getInstance().setShanYanChannel(HeLoginChannel.mobile.name());
                    }else {
                        HeSDKUserInfoManager.getInstance().setPassportChannel(loginType.getChannelName());
                    }
                }
                changeLoginType(loginType,sourceType == PassportLoginType.HISTORY_CLEAR ? PassportLoginType.NONE: sourceType);
            }

            @Override
            public void onBackClick(PassportLoginType backType ) {
                handleBackPress(backType);
            }

            @Override
            public void onCloseClick() {
                dismiss();
            }
        };
    }

    /**
     * Does nothing without a dialog window. The height is capped at 95% of the screen height: with
     * a 2000 px screen, the cap is 1900, so a request for 2100 becomes 1900. A positive presenter
     * width for the channel overrides the orientation fallback, which is the same one onStart
     * uses.
     */
    private void changeDialogSize(int height,String channel) {
        if (getDialog() == null || getDialog().getWindow()==null){
            return;
        }

        int currentOrientation = requireContext().getResources().getConfiguration().orientation;

        int maxHeight = (int) (DensityUtils.getScreenHeight(requireContext()) * 0.95);
        int realHeight = Math.min(height, maxHeight);

        int realWidth;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            realWidth =DensityUtils.getScreenHeight(requireContext());
        } else {
            realWidth = DensityUtils.getScreenWidth(requireContext()) - DensityUtils.dp2px(requireContext(),40);
        }
        int width = presenter.getDialogWidth(requireContext(), channel);
        realWidth = width > 0 ? width: realWidth;
        HeLog.d(TAG + "changeDialogHeight , " + height +", " + realHeight +", "+ realWidth);
        getDialog().getWindow().setLayout( realWidth,realHeight);
    }

    private void changeLoginType(PassportLoginType loginType, PassportLoginType sourceType){
        // GUEST, SHAN_YAN and unmatched types close this dialog before starting the login call.
        // The other cases only swap the child fragment, passing sourceType as the back source.
        switch (loginType) {
            case MOBILE:
                changeToPassportLoginType( sourceType, mobileFragment);
                break;
            case EMAIL:
                changeToPassportLoginType( sourceType, emailFragment);
                break;
            case HISTORY:
                changeToPassportLoginType( sourceType, historyLoginFragment);
                break;
            case GUEST:
                // Resume login is turned off and the dialog is closed before the guest temp user
                // and channel are set and the guest login starts.
                HeSDKBuilder.getInstance().setResumeLogin(false);
                closeDialog();
                HeSDKUserInfoManager.getInstance().initTempUser(HeLoginChannel.guest.name());
                HeSDKUserInfoManager.getInstance().setPassportChannel(HeLoginChannel.guest.name());

                HeSDKAccountHelper.getInstance().loginByGuest(HeSDKBuilder.getInstance().getActivity(), presenter.getDcLoginCategory());
                break;
            case EMAIL_FORGET:
                changeToPassportLoginType( sourceType, forgetFragment);
                break;
            case SHAN_YAN:
                HeSDKBuilder.getInstance().setResumeLogin(false);
                closeDialog();
                HeSDKUserInfoManager.getInstance().initTempUser(HeLoginSubChannel.OneKey.getLowerName());
                // Passes sourceType's channel name along, which is NONE's channel name when the
                // switch came from a cleared history.
                HeSDKAccountHelper.getInstance().loginByShanYan(HeSDKBuilder.getInstance().getActivity(), presenter.getDcLoginCategory(), originChannelName, noUseSdkMobile, sourceType.getChannelName());
                break;
            default:
                HeSDKBuilder.getInstance().setResumeLogin(false);
                closeDialog();
                HeSDKAccountHelper.getInstance().login(HeSDKBuilder.instance.getActivity(), presenter.getDcLoginCategory());
        }
    }

    
    /**
     * Returns true only when an entry was popped, and onBackClick ignores the result. popBackStack
     * is asynchronous, so both fields must be set before it for the back stack listener to read
     * them.
     */
    private boolean handleBackPress(PassportLoginType  backType) {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            isBack = true;
            backSourceLoginType = backType;
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

        /**
         * Reads the container by its plain resource id, and returns null when nothing is attached.
         */
        private Fragment getCurrentFragment(){
        return getChildFragmentManager().findFragmentById(R.id.login_container);
    }
    
    @Override
    public void dismiss(){
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // The presenter is released before the view goes away, so later presenter callbacks are
        // not meant to reach these views.
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public Context getViewContext() {
        return requireContext();
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        // The loading indicator is tied to the host activity, not to this dialog.
        UIUtils.showLoadingDialog(requireActivity());
    }

    @Override
    public void hideLoading() {
        UIUtils.hideLoadingDialog(requireActivity());
    }

    @Override
    public void goEmailCode(String emailAccount,String pwd,int codeLength,int coolDownSeconds) {
        changeToEmailCode( emailAccount,  pwd, codeLength, coolDownSeconds);
    }


    /**
     * Like handleBackPress, but it leaves backSourceLoginType as it was, so the listener's channel
     * analytics depend on any earlier value.
     */
    @Override
    public void popBack() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            isBack = true;
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void startMobileCountDown(int codeLength,int coolDownSeconds) {
        // A count-down for a mobile screen that is not attached is dropped.
        if (mobileFragment.isAdded()){
            mobileFragment.startCountDown(codeLength,coolDownSeconds);
        }
    }


    @Override
    public void startForgetCountDown(int codeLength, int coolDownSeconds) {
        // The reset screen gets its count-down only while attached; otherwise the call has no
        // effect.
        if (forgetFragment.isAdded()){
            forgetFragment.startCountDown(codeLength, coolDownSeconds);
        }
    }

    @Override
    public void closeDialog() {
        dismissAllowingStateLoss();
    }




    @Override
    public void renderCountryList(List<HeCountryInfo> allCountries, int defaultCountryIndex) {
        // The country list is dropped unless the mobile screen is attached.
        if (mobileFragment.isAdded()){
            mobileFragment.renderCountryList(allCountries, defaultCountryIndex);
        }
    }


    @Override
    public void renderOtherLogins( PassportLoginType currentType, List<PassportLoginType> otherLoginTypes) {
        // Only the attached screen that matches currentType renders the list; any other type is
        // ignored.
        if (mobileFragment.isAdded() && currentType == PassportLoginType.MOBILE){
            mobileFragment.renderOtherLogins(otherLoginTypes);
        }
        if (emailFragment.isAdded() && currentType == PassportLoginType.EMAIL){
            emailFragment.renderOtherLogins(otherLoginTypes);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the size with the same 290 or 315 dp height as onStart, but through
        // changeDialogSize, which also applies the 95% screen height cap.
        if (getCurrentFragment() != null && getCurrentFragment() instanceof BasePassportFragment){
            int height = DensityUtils.dp2px(requireContext(),
                    presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? 290 : 315);
            changeDialogSize( height, ((BasePassportFragment)getCurrentFragment()).loginType().getChannelName());
        }
    }
}
