/*
 * Builds a modal login dialog with Facebook, Google, ID-account and guest sign-in, and turns
 * whichever one the user picks into a saved access token on the ID server. Every path ends in
 * getIDProfile, which fetches the profile on a background thread and stores the user fields in
 * GosuSDKConstant statics. It then hands over to DialogSecurity, or logs out and reopens login if
 * the server rejects the token. showDialog skips the buttons when a token is already saved and
 * refreshes that token instead. The host Activity must forward onActivityResult to
 * checkLoginResult, because both the Google and the Facebook screens return there, and mContext
 * must be an Activity because it is cast to one throughout.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;
import com.dalrolia.sdk.utils.ServiceHelper;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog login with Facebook, Google, ID or as guest
 * --------------------------------*/
public class DialogMain extends Dialog implements android.view.View.OnClickListener {

    /**
     * Kept as a plain Context but cast to Activity for runOnUiThread and startActivityForResult,
     * so a non-Activity context throws ClassCastException on the first sign-in attempt.
     */
    private Context mContext;
    private LinearLayout mDialog;
    private TextView mTitle;
    private Button btnFB, btnLogin, btnPlaynow;
    private int dialogWidth, dialogHeight;
    /**
     * Carried through every path: it is passed to DialogLoginID, DialogSecurity and
     * Gosu.mGosu.showLogin, and onLoginFailed is called on it when a guest or profile reply cannot
     * be parsed.
     */
    private DialogLoginID.OnLoginListener mListener;
    /**
     * Created in showGGDialog only when the device has no Google account already signed in.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Ignores the auth code it receives and only starts the ID-profile fetch, posted to the UI
     * thread because getIDProfile starts an AsyncTask.
     */
    private DialogWebview.OpenIDListener loginGGCallback = new DialogWebview.OpenIDListener() {
        public void loginGGFinished(final String authCode){
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    getIDProfile();
                }
            });
        }
    };
    /**
     * Receives the activity results that checkLoginResult does not claim for Google and passes
     * them to the callback registered in showFacebookDialog.
     */
    CallbackManager fbCallbackManager = null;
    /**
     * Never added to a layout; it exists only so performClick can start the Facebook login flow
     * with its configured permissions.
     */
    LoginButton fbBtnLogin = null;
    /**
     * Written by GetProfileAsyncTask.doInBackground on a worker thread and read in onPostExecute
     * on the main thread; AsyncTask runs those two steps in order, so this field carries the reply
     * from one to the other.
     */
    private String http_result = "";
    /**
     * Order matters here: the window feature must be requested before setContentView, and
     * SwitchScreen must set dialogWidth and dialogHeight before createDialog sizes its layouts
     * from them.
     */
    public DialogMain(Context context, DialogLoginID.OnLoginListener mListener){
        super(context);
        this.mContext = context;
        this.mListener = mListener;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background leaves only mDialog's rounded border drawable
        // visible, so no square frame shows behind its corners.
        Drawable d = new ColorDrawable(Color.WHITE);
        d.setAlpha(0);
        this.getWindow().setBackgroundDrawable(d);
        fbCallbackManager = CallbackManager.Factory.create();

        // Init screen
        SwitchScreen(GosuSDKConstant.sizeWidth, GosuSDKConstant.sizeHeight);
        createDialog();
        setContentView(mDialog);

        /**
         * Disable click button back on device
         * */
        OnKeyListener onKeyListener = new OnKeyListener() {
            // Dialog cancels itself on the back key's up event, so consuming only ACTION_UP keeps
            // it open; the down event still returns false and passes through.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                    return true;
                }
                return false;
            }
        };
        setOnKeyListener(onKeyListener);
        // With the back key and outside taps both blocked, the dialog closes only through the
        // dismiss calls in this class, such as choosing ID login or finishing the profile fetch.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Computes a square dialog size in pixels from the given screen size. It only sets the fields,
     * so calling it after construction does not resize views that createDialog has already built.
     */
    public void SwitchScreen(int screenWidth, int screenHeight){

        if (GosuSDKUtils.isTablet(mContext)) {
            // Tablets use half the shorter side plus 60 dp. For a 1600x2560 screen where 60 dp
            // converts to 120 px, that is 800 + 120 = 920 px.
            dialogWidth = Math.min(screenWidth, screenHeight)/2 + (int) CommonUtilities.convertDpToPixel(60.0f, mContext);
        } else {
            // Phones use the shorter side minus a margin. Portrait 1080x1920, with 60 dp as 180
            // px, gives 900 px; landscape 1920x1080, with 30 dp as 90 px, gives 990 px.
            if (screenWidth < screenHeight) {
                dialogWidth = screenWidth - (int) CommonUtilities.convertDpToPixel(60.0f, mContext);
            } else {
                dialogWidth = screenHeight - (int) CommonUtilities.convertDpToPixel(30.0f, mContext);
            }
        }

        // The dialog is always square, and every vertical size in createDialog is derived from
        // this height.
        dialogHeight = dialogWidth;
    }

    /**
     * Builds the whole view tree in code: a bordered root holding a column split into header, body
     * and footer, plus the four buttons whose ids 1 to 4 pick the branch in onClick. Any exception
     * during the build is printed and swallowed, which leaves the layout partly built.
     */
    public void createDialog() {

        // Create border dialog
        mDialog = new LinearLayout(mContext);
        // A one-pixel stroke with 5 dp corners; this drawable is the only visible outline, since
        // the window background is transparent.
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
        border.setCornerRadius(CommonUtilities.convertDpToPixel(5.0f, mContext));
        border.setColor(Color.parseColor(GosuSDKConstant.color_bg));

        mDialog.setOrientation(LinearLayout.VERTICAL);
        mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        mDialog.setLayoutParams(dialogParams);

        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            mDialog.setBackgroundDrawable(border);
        else
            mDialog.setBackground(border);

        try {
            // Create content layout
            LinearLayout mLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            rParams.setMargins(0, 0, 0, 0);
            mLayout.setLayoutParams(rParams);
            mLayout.setOrientation(LinearLayout.VERTICAL);
            mDialog.addView(mLayout);

            // Create header layout
            int headerHeight = dialogHeight/6;
            // The header takes one sixth of the height, the body 3.5 sixths and the footer 1.5
            // sixths, so the three rows fill the whole dialog. For a 900 px dialog they are 150,
            // 525 and 225 px.
            LinearLayout header = new LinearLayout(mContext);
            rParams = new LinearLayout.LayoutParams(dialogWidth, headerHeight);
            rParams.setMargins(0, 0, 0, 0);
            header.setLayoutParams(rParams);
            header.setGravity(Gravity.CENTER);
            mLayout.addView(header);

            // Create title dialog
            mTitle = new TextView(mContext);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mTitle.setLayoutParams(titleParams);
            String strLabel = GosuSDKUtils.checkLanguage() ? "Login" : "Đăng Nhập";
            mTitle.setText(strLabel);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
            mTitle.setTypeface(null, Typeface.NORMAL);
            mTitle.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            header.addView(mTitle);

            // Create body layout
            int paddingLR = (int) CommonUtilities.convertDpToPixel(30.0f, mContext);
            // Button spacing follows the header height. With a 150 px header, padding is 30 px and
            // each button is 120 px tall, with 15 px above it and 30 px below.
            int padding = headerHeight/5;
            // Buttons are inset 30 dp on each side. For a 900 px dialog with 30 dp as 90 px,
            // buttonW is 720 px.
            int buttonW = dialogWidth - (2*paddingLR);
            int buttonH = headerHeight - padding;
            int cornerRadius = (int) CommonUtilities.convertDpToPixel(5.0f, mContext);

            LinearLayout body = new LinearLayout(mContext);
            rParams = new LinearLayout.LayoutParams(dialogWidth, (int) (3.5*headerHeight));
            rParams.setMargins(0, 0, 0, 0);
            body.setLayoutParams(rParams);
            body.setOrientation(LinearLayout.VERTICAL);
            body.setGravity(Gravity.CENTER_HORIZONTAL);
            mLayout.addView(body);

            // Create FB button
            GradientDrawable bgDrawableFB = new GradientDrawable();
            bgDrawableFB.setShape(GradientDrawable.RECTANGLE);
            bgDrawableFB.setCornerRadius(cornerRadius);
            bgDrawableFB.setColor(Color.parseColor(GosuSDKConstant.color_facebook));

            // Each social button is a RelativeLayout with an icon on the left and a transparent
            // Button on the right. The coloured rounded background spans both, but only the Button
            // has a click listener.
            RelativeLayout btnFBContainer = new RelativeLayout(mContext);
            rParams = new LinearLayout.LayoutParams(buttonW, buttonH);
            rParams.setMargins(0, padding/2, 0, padding);
            btnFBContainer.setLayoutParams(rParams);
            btnFBContainer.setBackground(CommonUtilities.makeDrawableSelector(bgDrawableFB, bgDrawableFB));
            body.addView(btnFBContainer);

            // Create fb icon
            Bitmap bitmap_fb = CommonUtilities.decodeIcon(getContext(), "gss_ic_fb.png", R.drawable.gss_ic_fb);
            ImageView fb_icon = new ImageView(mContext);
            // The Facebook icon is inset by the corner radius. A 120 px button with 5 dp as 15 px
            // gives a 90 px icon placed 15 px from the left edge.
            int iconW = buttonH - (2*cornerRadius);
            RelativeLayout.LayoutParams rParamBtn = new RelativeLayout.LayoutParams(iconW, iconW);
            rParamBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParamBtn.addRule(RelativeLayout.CENTER_VERTICAL);
            rParamBtn.setMargins(cornerRadius, 0, 0, 0);
            fb_icon.setPadding(0, 0, 0, 0);
            fb_icon.setLayoutParams(rParamBtn);
            fb_icon.setImageBitmap(bitmap_fb);
            btnFBContainer.addView(fb_icon);

            // Create fb button
            btnFB = new Button(mContext);
            // Ids 1 to 4 are hard-coded and matched by the switch in onClick, so changing one here
            // means changing its case there.
            btnFB.setId(1);
            // The text Button is as wide as the container minus one button height, which leaves a
            // square area on the left for the icon. With 720x120 the Button is 600 px wide.
            rParamBtn = new RelativeLayout.LayoutParams((buttonW - buttonH), buttonH);
            rParamBtn.addRule(RelativeLayout.CENTER_VERTICAL);
            rParamBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnFB.setLayoutParams(rParamBtn);
            btnFB.setBackgroundColor(Color.TRANSPARENT);
            strLabel = GosuSDKUtils.checkLanguage() ? "Login with Facebook" : "Đăng nhập bằng Facebook";
            btnFB.setText(strLabel);
            btnFB.setTransformationMethod(null);
            btnFB.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            btnFB.setTypeface(null, Typeface.BOLD);
            btnFB.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            btnFB.setOnClickListener(this);
            btnFBContainer.addView(btnFB);

            // Create GG button

            GradientDrawable bgDrawableGG = new GradientDrawable();
            bgDrawableGG.setShape(GradientDrawable.RECTANGLE);
            bgDrawableGG.setCornerRadius(cornerRadius);
            bgDrawableGG.setColor(Color.parseColor(GosuSDKConstant.color_google));

            RelativeLayout btnGGContainer = new RelativeLayout(mContext);
            rParams = new LinearLayout.LayoutParams(buttonW, buttonH);
            rParams.setMargins(0, padding/2, 0, padding);
            btnGGContainer.setLayoutParams(rParams);
            btnGGContainer.setBackground(CommonUtilities.makeDrawableSelector(bgDrawableGG, bgDrawableGG));
            body.addView(btnGGContainer);

            // Create GG icon
            Bitmap bitmap_gg = CommonUtilities.decodeIcon(getContext(), "gss_ic_gg.png", R.drawable.gss_ic_gg);

            ImageView gg_icon = new ImageView(mContext);
            // The Google icon is only 3 px smaller than the button height and has no left margin,
            // unlike the Facebook icon, which is inset by the corner radius.
            iconW = buttonH - 3;
            rParamBtn = new RelativeLayout.LayoutParams(iconW, iconW);
            rParamBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParamBtn.addRule(RelativeLayout.CENTER_VERTICAL);
            rParamBtn.setMargins(0, 0, 0, 0);
            gg_icon.setPadding(0, 0, 0, 0);
            gg_icon.setLayoutParams(rParamBtn);
            gg_icon.setImageBitmap(bitmap_gg);
            btnGGContainer.addView(gg_icon);

            // Create GG button
            Button btnGG = new Button(mContext);
            btnGG.setId(2);
            rParamBtn = new RelativeLayout.LayoutParams((buttonW - buttonH), buttonH);
            rParamBtn.addRule(RelativeLayout.CENTER_VERTICAL);
            rParamBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnGG.setLayoutParams(rParamBtn);
            btnGG.setBackgroundColor(Color.TRANSPARENT);
            strLabel = GosuSDKUtils.checkLanguage() ? "Login with Google" : "Đăng nhập bằng Google";
            btnGG.setText(strLabel);
            btnGG.setTransformationMethod(null);
            btnGG.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            btnGG.setTypeface(null, Typeface.BOLD);
            btnGG.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            btnGG.setOnClickListener(this);
            btnGGContainer.addView(btnGG);

            // Create Line view
            View lineView = new View(mContext);
            // A one-pixel full-width divider in the border colour separates the social buttons
            // from the ID login button.
            LinearLayout.LayoutParams lParamsView = new LinearLayout.LayoutParams(dialogWidth, 1);
            lParamsView.setMargins(0, padding/2, 0, padding);
            lineView.setLayoutParams(lParamsView);
            lineView.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
            body.addView(lineView);

            // Create login button
            GradientDrawable bgDrawableLogin = new GradientDrawable();
            bgDrawableLogin.setShape(GradientDrawable.RECTANGLE);
            bgDrawableLogin.setCornerRadius(cornerRadius);
            bgDrawableLogin.setColor(Color.parseColor(GosuSDKConstant.color_yellow));

            btnLogin = new Button(mContext);
            // Unlike the social buttons, the ID login button carries its own rounded background
            // and has no icon container.
            btnLogin.setId(3);
            LinearLayout.LayoutParams lParamsLogin = new LinearLayout.LayoutParams(buttonW, buttonH);
            lParamsLogin.setMargins(0, padding/2, 0, padding);
            btnLogin.setLayoutParams(lParamsLogin);
            btnLogin.setPadding(0, 0, 0, 0);
            btnLogin.setBackground(CommonUtilities.makeDrawableSelector(bgDrawableLogin, bgDrawableLogin));
            strLabel = GosuSDKUtils.checkLanguage() ? "Login with ID" : "Tài khoản ID";
            btnLogin.setText(strLabel);
            btnLogin.setTransformationMethod(null);
            btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            btnLogin.setTypeface(null, Typeface.BOLD);
            btnLogin.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            btnLogin.setOnClickListener(this);
            body.addView(btnLogin);

            // Create footer layout
            LinearLayout footer = new LinearLayout(mContext);
            // The footer is 1.5 header heights tall and centres its children; its side padding
            // matches the buttons' 30 dp inset.
            footer.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, (int) (1.5*headerHeight)));
            footer.setOrientation(LinearLayout.VERTICAL);
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(paddingLR, 0, paddingLR, 0);
            mLayout.addView(footer);

            // Create button playnow
            btnPlaynow = new Button(mContext);
            btnPlaynow.setId(4);
            LinearLayout.LayoutParams lParamsPlay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParamsPlay.setMargins(0, padding/2, 0, padding);
            btnPlaynow.setPadding(0, 0, 0, 0);
            btnPlaynow.setLayoutParams(lParamsPlay);
            btnPlaynow.setBackgroundColor(Color.TRANSPARENT);
            strLabel = GosuSDKUtils.checkLanguage() ? "Play as Guest" : "Chơi ngay";
            btnPlaynow.setText(strLabel);
            btnPlaynow.setTransformationMethod(null);
            btnPlaynow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            btnPlaynow.setTypeface(null, Typeface.BOLD);
            btnPlaynow.setTextColor(Color.parseColor(GosuSDKConstant.color_gray));
            btnPlaynow.setSelected(true);
            btnPlaynow.setOnClickListener(this);
            footer.addView(btnPlaynow);

        } catch (Exception e){
            // The error is only printed; the dialog still shows with whatever views were added
            // before the failure.
            e.printStackTrace();
        }
    }

    /**
     * A saved token is refreshed in the background, and the dialog is never shown on that path.
     * With no saved token, the call toggles visibility: it shows a hidden dialog or dismisses a
     * visible one.
     */
    public void showDialog(){
        String accessToken = GosuSDKUtils.getAccessToken(mContext);
        if(accessToken.length() > 0){
            callRefreshToken();
        } else {
            if(!isShowing())
                show();
            else
                dismiss();
        }
    }

    // Determine the action when click button
    @Override
    public void onClick(View v) {

        // Dispatches on the ids assigned in createDialog; any other id does nothing.
        switch (v.getId()){
        // Each branch sets GosuSDKConstant.isGuest first, because GetProfileAsyncTask later saves
        // that flag as the user's guest status.
        case 1:
            GosuSDKConstant.isGuest = false;
            /// Login with Facebook
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AccessToken.getCurrentAccessToken() == null) {
                        showFacebookDialog();
                    } else {
                        getFBProfile(AccessToken.getCurrentAccessToken());
                    }
                }
            });

            break;
        // onClick is already delivered on the main thread, so runOnUiThread in these branches runs
        // its Runnable immediately instead of queuing it.
        case 2:
            GosuSDKConstant.isGuest = false;

            /// Login with Google
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if (AccessToken.getCurrentAccessToken() == null) {
                        showGGDialog();
                    } else {
                        getFBProfile(AccessToken.getCurrentAccessToken());
                    }
                }
            });

            break;
        case 3:

            /// Login with ID account
            dismiss();
            // This dialog is dismissed before DialogLoginID opens, and the same listener is handed
            // on so the ID form reports to the same caller.
            GosuSDKConstant.isGuest = false;
            DialogLoginID mDialogLoginID = new DialogLoginID(mContext, mListener);
            mDialogLoginID.show();
            break;
        case 4:

            /// Play as guest
            GosuSDKConstant.isGuest = true;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callPlayNow();
                }
            });

            // The guest flag was set to true before the request, so both callPlayNow and
            // GetProfileAsyncTask save the account as a guest.
            break;
        default: break;
        }

    }

    /**
     * Reuses a Google account already signed in on this device and sends it straight to the ID
     * server. Otherwise it launches Google's sign-in screen, whose result comes back through the
     * host Activity into checkLoginResult.
     */
    private void showGGDialog(){
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(mContext);
        if(signInAccount != null){
            checkLoginGoogle(signInAccount);
        } else {
            // Only the email is requested on top of the default sign-in, because checkLoginGoogle
            // sends the email as the account identifier.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            mGoogleSignInClient = GoogleSignIn.getClient(mContext, googleSignInOptions);
            ((Activity) mContext).startActivityForResult(mGoogleSignInClient.getSignInIntent(), GosuSDKConstant.SIGNIN_GG_RQ_CODE);
        }
    }

    /**
     * Unwraps the finished Google sign-in task; getResult rethrows any failure as ApiException.
     */
    private void handleSignInGG(Task<GoogleSignInAccount> completedTask) {
        GoogleSignInAccount account;
        try {
            account = completedTask.getResult(ApiException.class);
            checkLoginGoogle(account);
        } catch (ApiException e) {
            e.printStackTrace();
            // Cancelling the Google screen produces no message; every other status code shows a
            // retry message.
            if(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) return;
            String msg;
            if(GosuSDKUtils.checkLanguage()){
                msg = "Can't sigin with Google, please try again.";
                Gosu.mGosu.showConfirmDialog("Error!", msg);
            } else {
                msg = "Không thể login với Google, vui lòng thử lại sau.";
                Gosu.mGosu.showConfirmDialog("Lỗi!", msg);
            }

        }
    }

    /**
     * Must be called from the host Activity's onActivityResult with the same arguments. The Google
     * request code is handled here, and every other code goes to the Facebook callback manager.
     */
    public void checkLoginResult(int requestCode, int resultCode, Intent data){
        if (requestCode == GosuSDKConstant.SIGNIN_GG_RQ_CODE) {
            // getSignedInAccountFromIntent wraps the result Intent in a Task that is already
            // complete, so handleSignInGG can read it at once.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInGG(task);
        } else if(fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts Facebook login by clicking a LoginButton that is never shown. The button is built
     * once and reused, and it asks for public_profile and email with the rerequest auth type so
     * previously declined permissions are asked again.
     */
    private void showFacebookDialog(){
        if(fbBtnLogin == null){
            fbBtnLogin = new LoginButton(mContext);
            fbBtnLogin.setPermissions(Arrays.asList("public_profile", "email"));
            fbBtnLogin.setAuthType("rerequest");
        }
        fbBtnLogin.performClick();

        // The callback is registered after performClick. This works because the login result only
        // arrives later, through checkLoginResult and fbCallbackManager, by which time
        // registration has run. It is registered again on every call.
        fbBtnLogin.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Success is checked against the current access token rather than against
                // loginResult; a missing token is reported as a login failure.
                if(AccessToken.getCurrentAccessToken() != null) {
                    getFBProfile(AccessToken.getCurrentAccessToken());
                } else {
                    String msg;
                    if(GosuSDKUtils.checkLanguage()){
                        msg = "Can't login with facebook.";
                        Gosu.mGosu.showConfirmDialog("Error!", msg);
                    } else {
                        msg = "Không thể đăng nhập bằng tài khoản facebook.";
                        Gosu.mGosu.showConfirmDialog("Thông báo!", msg);
                    }

                }
            }

            // Cancelling the Facebook screen shows nothing and leaves this dialog open.
            @Override
            public void onCancel() {}

            @Override
            public void onError(FacebookException error) {
                String errorDescription;
                Log.e("FacebookException", error.toString());
                if(GosuSDKUtils.checkLanguage()){
                    errorDescription = "Can't login with facebook. " + error.getMessage();
                    Gosu.mGosu.showConfirmDialog("Error!", errorDescription);
                } else {
                    errorDescription = "Không thể đăng nhập bằng tài khoản facebook. " + error.getMessage();
                    Gosu.mGosu.showConfirmDialog("Thông báo!", errorDescription);
                }
            }
        });
    }

    /**
     * Request get user data from Facebook server
     * ----------------------------------------*/
    private void getFBProfile(AccessToken accessToken){

        // Asks the Graph API for the signed-in user's fields and passes the JSON to
        // checkFacebookLogin. The callback runs after executeAsync completes, and a null object
        // and any exception both show the same error message.
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            if (object != null) {
                                // The JSON text is URL-encoded as UTF-8 and then Base64-encoded.
                                // Base64.DEFAULT inserts a line break every 76 characters, so a
                                // long profile reaches getFacebookLoginParams as multi-line text.
                                String data = URLEncoder.encode(object.toString(), "UTF-8");
                                checkFacebookLogin(Base64.encodeToString(data.getBytes(), Base64.DEFAULT));

                            } else {
                                String errorDescription;
                                if(GosuSDKUtils.checkLanguage()){
                                    errorDescription = "Can't get Facebook data.";
                                    Gosu.mGosu.showConfirmDialog("Error!", errorDescription);
                                } else {
                                    errorDescription = "Không thể truy cập thông tin tài khoản Facebook.";
                                    Gosu.mGosu.showConfirmDialog("Thông báo!", errorDescription);
                                }
                            }
                        } catch (Exception e) {
                            String errorDescription;
                            if(GosuSDKUtils.checkLanguage()){
                                errorDescription = "Can't get Facebook data.";
                                Gosu.mGosu.showConfirmDialog("Error!", errorDescription);
                            } else {
                                errorDescription = "Không thể truy cập thông tin tài khoản Facebook.";
                                Gosu.mGosu.showConfirmDialog("Thông báo!", errorDescription);
                            }
                        }

                    }

                });

        Bundle parameters = new Bundle();
        // The fields parameter limits the me request to these five fields; no others are returned.
        parameters.putString("fields", "id,name,email,token_for_business,ids_for_business");
        request.setParameters(parameters);
        // executeAsync returns at once and the callback runs later, so nothing after this call can
        // rely on the profile.
        request.executeAsync();

    }

    /**
     * Exchanges a Google account for an ID-server token by sending its email in a GET request. The
     * reply must have code 1 and a non-empty data.access_token; the token is then saved and the
     * profile fetched. A missing email stops the method before any request is made.
     */
    private void checkLoginGoogle(GoogleSignInAccount data){
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int placeID){
                Gosu.mGosu.showLoadingDialog(mContext,true);
            }

            public void onSuccess(int placeID, String result) {
                Gosu.mGosu.showLoadingDialog(mContext,false);
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // getInt and getString throw JSONException when code or message is missing,
                    // which leads to the parse-error message below.
                    int code = jsonResult.getInt("code");
                    String message = jsonResult.getString("message");

                    if(code == 1){
                        String access_token = jsonResult.getJSONObject("data").getString("access_token");
                        // Android's getString turns a JSON null into the text "null", so that
                        // string is rejected along with an empty token.
                        if(access_token == null || access_token.equals("null") || access_token.length() == 0) {
                            Gosu.mGosu.showConfirmDialog("Error", message + " - access_token null");
                            return;
                        }

                        GosuSDKUtils.saveAccessToken(mContext, access_token);
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                getIDProfile();
                            }
                        });
                    } else {
                        // Any code other than 1 shows the server's own message, with the code in
                        // the title.
                        Gosu.mGosu.showConfirmDialog("Error " + code, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Gosu.mGosu.showLoadingDialog(mContext,false);
                    String errorDescription;
                    if(GosuSDKUtils.checkLanguage()){
                        errorDescription = "Can't login Google account on server ID.";
                        Gosu.mGosu.showConfirmDialog("Error!", errorDescription);
                    } else {
                        errorDescription = "Không thể đăng nhập bằng tài khoản Google trên máy chủ ID.";
                        Gosu.mGosu.showConfirmDialog("Thông báo!", errorDescription);
                    }
                }
            }

            @Override
            public void onFailure(int placeID, String err) {
                Gosu.mGosu.showLoadingDialog(mContext,false);
                String errorDescription;
                if(GosuSDKUtils.checkLanguage()){
                    errorDescription = "Can't login Google account on server ID.";
                    Gosu.mGosu.showConfirmDialog("Error!", errorDescription);
                } else {
                    errorDescription = "Không thể đăng nhập bằng tài khoản Google trên máy chủ ID.";
                    Gosu.mGosu.showConfirmDialog("Thông báo!", errorDescription);
                }
            }
        };

        String id = data.getEmail();
        if(id == null || id.length() == 0) {
            String msg;
            if(GosuSDKUtils.checkLanguage()){
                msg = "Can't sigin with Google, please try again.";
                Gosu.mGosu.showConfirmDialog("Error!", msg);
            } else {
                msg = "Không thể login với Google, vui lòng thử lại sau.";
                Gosu.mGosu.showConfirmDialog("Lỗi!", msg);
            }
            return;
        }

        AsyncTaskEntry async = new AsyncTaskEntry(delegate);
        async.setContentType("application/json");
        // The email goes into the query string built by getGoogleLoginParams, and the body
        // argument is empty.
        String url = GosuSDKConstant.id_server + "/account/CheckLoginGoogle?" + GosuSDKUtils.getGoogleLoginParams(id, mContext);
        async.executeGet(1, url, "");
    }

    /**
     * Request login with data user from Facebook server
     * --------------------------------------------------*/
    private void checkFacebookLogin(String data){
        // Unlike the Google delegate, this one keeps the loading dialog visible on success, so it
        // stays up until GetProfileAsyncTask.onPostExecute hides it.
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int placeID){
                Gosu.mGosu.showLoadingDialog(mContext,true);
            }

            public void onSuccess(int placeID, String result) {
                try {
                    // A null reply or the literal "-1" is treated as a rejection before any JSON
                    // parsing.
                    if(result == null || result.equalsIgnoreCase("-1")){
                        Gosu.mGosu.showLoadingDialog(mContext,false);
                        String errorDescription;
                        if(GosuSDKUtils.checkLanguage()){
                            errorDescription = "Can't login Facebook account on server ID.";
                            Gosu.mGosu.showConfirmDialog("Error!", errorDescription);
                        } else {
                            errorDescription = "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.";
                            Gosu.mGosu.showConfirmDialog("Thông báo!", errorDescription);
                        }
                        return;
                    }

                    JSONObject jsonResult = new JSONObject(result);
                    // Here the token is at the top level of the reply, not under data as in the
                    // Google reply. A JSON null, read as "null", is rejected.
                    String access_token = jsonResult.getString("access_token");
                    if(access_token == null || access_token.equals("null") || access_token.length() == 0){
                        Gosu.mGosu.showLoadingDialog(mContext,false);
                        String errorDescription;
                        if(GosuSDKUtils.checkLanguage()){
                            errorDescription = "Can't login Facebook account on server ID.";
                            Gosu.mGosu.showConfirmDialog("Error!", errorDescription);
                        } else {
                            errorDescription = "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.";
                            Gosu.mGosu.showConfirmDialog("Thông báo!", errorDescription);
                        }
                        return;
                    }

                    GosuSDKUtils.saveAccessToken(mContext, access_token);
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            getIDProfile();
                        }
                    });
                } catch (JSONException e) {
                    Gosu.mGosu.showLoadingDialog(mContext,false);
                    String errorDescription;
                    if(GosuSDKUtils.checkLanguage()){
                        errorDescription = "Can't login Facebook account on server ID.";
                        Gosu.mGosu.showConfirmDialog("Error!", errorDescription);
                    } else {
                        errorDescription = "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.";
                        Gosu.mGosu.showConfirmDialog("Thông báo!", errorDescription);
                    }
                }

            }

            @Override
            public void onFailure(int placeID, String err) {
                Gosu.mGosu.showLoadingDialog(mContext,false);
                String errorDescription;
                if(GosuSDKUtils.checkLanguage()){
                    errorDescription = "Can't login Facebook account on server ID.";
                    Gosu.mGosu.showConfirmDialog("Error!", errorDescription);
                } else {
                    errorDescription = "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.";
                    Gosu.mGosu.showConfirmDialog("Thông báo!", errorDescription);
                }
            }
        };

        AsyncTaskEntry async = new AsyncTaskEntry(delegate);
        // The Base64 profile goes into the POST body built by getFacebookLoginParams.
        async.executePost(0, GosuSDKConstant.id_server + "/Account/CheckLoginFacebook?", GosuSDKUtils.getFacebookLoginParams(data, mContext));
    }

    /**
     * Play now with guest account
     * --------------------------------------------- */
    private void callPlayNow(){
        // Registers a guest account. For any reply other than "-7", the access_token is saved with
        // the guest flag and the profile is fetched; a reply that is not JSON or has no
        // access_token calls onLoginFailed.
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int placeID){
                Gosu.mGosu.showLoadingDialog(mContext,true);
            }

            @Override
            public void onSuccess(int placeID, String result) {
                // "-7" is ignored
                if(!result.equals("-7")){
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        String access_token = jsonResult.getString("access_token");
                        // The guest flag is saved here and again after the profile loads; both
                        // saves read GosuSDKConstant.isGuest, which onClick set to true.
                        GosuSDKUtils.saveAccessToken(mContext, access_token);
                        GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);

                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getIDProfile();
                            }
                        });

                    } catch (JSONException e) {
                        // Only this branch reports onLoginFailed; a network failure shows a retry
                        // message instead and leaves the listener uncalled.
                        mListener.onLoginFailed();
                        Gosu.mGosu.showLoadingDialog(mContext,false);
                    }
                }
            }

            @Override
            public void onFailure(int placeID, String err) {
                Gosu.mGosu.showLoadingDialog(mContext,false);
                String errorDescription;
                if(GosuSDKUtils.checkLanguage()){
                    errorDescription = "Play as guest fail, please try again.";
                    Gosu.mGosu.showConfirmDialog("Error!", errorDescription);
                } else {
                    errorDescription = "Lỗi chơi ngay, vui lòng thử lại.";
                    Gosu.mGosu.showConfirmDialog("Thông báo!", errorDescription);
                }
            }
        };

        AsyncTaskEntry async = new AsyncTaskEntry(delegate);
        async.executePost(2, GosuSDKConstant.id_server + "/Account/RegisterForMobile?", GosuSDKUtils.getParamPlayNow(mContext));
    }

    /**
     * Refresh the saved access token
     * ------------------------------------------------*/
    private void callRefreshToken(){
        // Trades the saved token for a fresh one. A reply containing invalid_token or time_out, an
        // unparseable reply, or a network failure all log out and, once logout succeeds, reopen
        // login with the same listener. A failed logout does nothing further.
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int placeID){
                Gosu.mGosu.showLoadingDialog(mContext,true);
            }

            public void onSuccess(int placeID, String result) {
                Gosu.mGosu.showLoadingDialog(mContext,false);
                try {
                    // These markers are matched as substrings anywhere in the reply, before any
                    // JSON parsing.
                    if (result.contains("invalid_token") || result.contains("time_out")) {
                        Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
                            @Override
                            public void onLogoutSuccessful() {
                                Gosu.mGosu.showLogin(mListener);
                            }
                            @Override
                            public void onLogoutFailed() {}
                        });

                    } else {
                        // A valid reply replaces the saved token and continues to the profile
                        // fetch, just as a new login would.
                        JSONObject object = new JSONObject(result);

                        String access_token = object.getString("access_token");
                        GosuSDKUtils.saveAccessToken(mContext, access_token);

                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                getIDProfile();
                            }
                        });
                    }
                } catch (JSONException e) {
                    Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
                        @Override
                        public void onLogoutSuccessful() {
                            Gosu.mGosu.showLogin(mListener);
                        }
                        @Override
                        public void onLogoutFailed() {}
                    });
                } catch (Exception e) {
                    // Any other exception takes the same logout path, including a
                    // NullPointerException from calling contains on a null reply.
                    Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
                        @Override
                        public void onLogoutSuccessful() {
                            Gosu.mGosu.showLogin(mListener);
                        }
                        @Override
                        public void onLogoutFailed() {}
                    });
                }
            }

            @Override
            public void onFailure(int placeID, String err) {
                Gosu.mGosu.showLoadingDialog(mContext,false);
                Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
                    @Override
                    public void onLogoutSuccessful() {
                        Gosu.mGosu.showLogin(mListener);
                    }
                    @Override
                    public void onLogoutFailed() {}
                });
            }
        };

        AsyncTaskEntry async = new AsyncTaskEntry(delegate);
        async.executePost(3, GosuSDKConstant.id_server + "/auth/freshtoken?", GosuSDKUtils.getParamRefreshToken(mContext));
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR so the profile request does not wait behind other AsyncTasks on
     * the default serial executor; callers post this call to the UI thread first.
     */
    private void getIDProfile(){
        new GetProfileAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mListener);
    }

    /**
     * Fetches the ID-server profile for the saved token. The listener passes through
     * doInBackground unchanged, while the reply itself travels through the http_result field.
     */
    private class GetProfileAsyncTask extends AsyncTask<DialogLoginID.OnLoginListener, DialogLoginID.OnLoginListener, DialogLoginID.OnLoginListener> {
        @Override
        protected DialogLoginID.OnLoginListener doInBackground(DialogLoginID.OnLoginListener... params) {
            // get and return data with service
            http_result = ServiceHelper.get(GosuSDKConstant.id_server + "/auth/profile2?", GosuSDKUtils.getProfileParam(mContext), "text/plain; charset=utf-8");
            return params[0];
        }

        @Override
        protected void onPostExecute(DialogLoginID.OnLoginListener listener) {

            // The loading dialog is always hidden first, whichever login path showed it.
            Gosu.mGosu.showLoadingDialog(mContext,false);
            // An empty reply only shows an error. A non-empty reply is either a token rejection or
            // profile JSON.
            if(http_result.length() > 0){
                Activity activity = (Activity) mContext;
                /* Kiểm tra kết quả access token trả về
                 * Nếu hết hạn hoặc không hợp lệ -> login lại
                 * Nếu access token đúng thì lưu lại giá trị trên local */
                if (http_result.contains("invalid_token") || http_result.contains("time_out")) {
                    Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
                        @Override
                        public void onLogoutSuccessful() {
                            Gosu.mGosu.showLogin(mListener);
                        }
                        @Override
                        public void onLogoutFailed() {}
                    });

                } else {

                    try {
                        JSONObject object = new JSONObject(http_result);

                        // Profile values go into static GosuSDKConstant fields. A missing UserID,
                        // UserName or SmsStatus throws and takes the onLoginFailed path, leaving
                        // isLogin unchanged.
                        GosuSDKConstant.response_userid = object.getString("UserID");
                        GosuSDKConstant.username = object.getString("UserName");
                        GosuSDKConstant.SmsStatus = object.getInt("SmsStatus");

                        // isLogin is set only after all three fields have parsed, and it is saved
                        // together with the guest flag and the user name.
                        GosuSDKConstant.isLogin = true;
                        GosuSDKUtils.saveFlagLogin(mContext, GosuSDKConstant.isLogin);
                        GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);
                        GosuSDKUtils.saveUserName(mContext, GosuSDKConstant.username);

                        // onPostExecute already runs on the main thread, so this Runnable runs at
                        // once: the login dialog closes and DialogSecurity opens with the same
                        // listener.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                dismiss();
                                GosuSDKConstant.inLoginForm = true;
                                DialogSecurity mDialogSecurity = new DialogSecurity(mContext, mListener);
                                mDialogSecurity.show();
                            }
                        });
                    }

                    catch (JSONException e) {
                        mListener.onLoginFailed();
                        String message = "Xảy ra lỗi trong quá trình xử lý dữ liệu, vui lòng thử lại.";
                        Gosu.mGosu.showConfirmDialog("Thông báo!", message);
                    }
                }
                // The app-open tracking call runs for every non-empty reply, including token
                // rejections and parse failures, and passes three empty strings.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        new OtherService(mContext).gosuTrackingAppOpen("", "", "");
                    }
                });

            } else {
                // checkLanguage picks both the title and the message.
                String msg = GosuSDKUtils.checkLanguage() ? "Can't process data on SDK." : "Xảy ra lỗi trong quá trình xử lý dữ liệu, vui lòng thử lại.";
                String message = GosuSDKUtils.checkLanguage() ? "Fail!" : "Thông báo!";
                Gosu.mGosu.showConfirmDialog(message, msg);
            }

            super.onPostExecute(listener);
        }
    }
}
