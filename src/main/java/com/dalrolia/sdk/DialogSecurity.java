/*
 * Shows a no-title, full-screen transparent dialog with a rounded welcome bar near the top of the
 * screen. The bar holds an avatar, a greeting with the username (or a bind prompt for guest
 * accounts) and a Logout or Bind button. Once the views are built, it sends a game-status GET
 * request. A success code starts a three-second timer that reports the login to Firebase,
 * AppsFlyer and the OnLoginListener, then dismisses the dialog. Tapping the button cancels that
 * timer and switches to the login flow or the account-binding flow.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.dalrolia.sdk.DialogInfoID.OnInfoIdListener;
import com.dalrolia.sdk.DialogLoginID.OnLoginListener;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class shows the welcome bar after login and finishes the login flow.
 */
@SuppressLint("RtlHardcoded") 
public  class DialogSecurity extends Dialog implements View.OnClickListener{

	private Context mContext;
	private RelativeLayout mDialog;	
	private OnLoginListener mListener;
		
	/**
	 * Stays null until a status response with code 0 or 1 starts the timer, which is why onClick
	 * checks it before cancelling.
	 */
	private CountDownTimer cTimer = null;
	
	private int dialogWidth,dialogHeight;
	/**
	 * Pixel height and width of the welcome bar, set by SwitchScreen and read by createDialog when
	 * it sizes the bar and its children.
	 */
	private int mainH,mainW;
	

	/**
	 * This method inits a new DialogSecurity instance.
	 * 
	 * @param context is a context of activity or application.
	 * @param listener is a callback for listening
	 * when processing authorize success or not.
	 */
	public DialogSecurity(Context context, OnLoginListener listener) {
		super(context);
		mContext = context;
		mListener = listener;	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This must run before createDialog, because createDialog sizes the bar from mainW and
		// mainH, which are still 0 until SwitchScreen sets them.
		SwitchScreen(GosuSDKConstant.sizeWidth, GosuSDKConstant.sizeHeight);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		createDialog();
		setContentView(mDialog);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		// A dim amount of zero leaves the activity behind the dialog undimmed, so only the bar
		// appears over the game.
		windowParams.dimAmount = 0.0f;
		getWindow().setAttributes(windowParams);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming the back key's release stops the dialog from cancelling itself, so the
				// user leaves only through the button or the timer.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				} else {
					return false;
				}
			}
		});
		setCanceledOnTouchOutside(false);
	}
	/**
	 * In portrait the bar spans the screen less 10 px, so 1080x1920 gives mainW 1070. In landscape
	 * it is the bar height plus the screen height, so with mainH 180 on 1920x1080 it is 180 + 1080
	 * = 1260. Equal sides take the landscape branch.
	 */
	public void SwitchScreen(int widthScreen,int heightScreen){
		
		dialogWidth=widthScreen;
		dialogHeight=heightScreen;
		
		mainH=(int) CommonUtilities.convertDpToPixel(60, mContext);
		
		if(dialogWidth < dialogHeight){
			mainW=dialogWidth-10;

		}else {
			mainW=mainH+dialogHeight;			
		}								
	}
	@SuppressLint("NewApi")
	public void createDialog() {
							
			mDialog = new RelativeLayout(mContext);	
			
			GradientDrawable bg = new GradientDrawable();
			bg.setShape(GradientDrawable.RECTANGLE);
			bg.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
			bg.setColor(Color.TRANSPARENT);
			// The root layout takes the size stored in GosuSDKConstant rather than the arguments
			// passed to SwitchScreen, so the two sizes match only when SwitchScreen got those same
			// values.
			RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(GosuSDKConstant.sizeWidth, GosuSDKConstant.sizeHeight);
			
			mDialog.setLayoutParams(dialogParams);			
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mDialog.setBackgroundDrawable(bg);
			} else {
				mDialog.setBackground(bg);
			}			
			
			/*********************************** CONTENT *****************************************/
			GradientDrawable menuBg = new GradientDrawable();
			menuBg.setShape(GradientDrawable.RECTANGLE);
			menuBg.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
			menuBg.setColor(Color.parseColor(GosuSDKConstant.color_bg));
			
			int marginDef = (int)CommonUtilities.convertDpToPixel(10, mContext);						
						
			//Main Layout							
			RelativeLayout mainContent = new RelativeLayout(mContext);			
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(mainW,mainH);			
			lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The bar is centred horizontally and pushed down by half the default margin from the
			// top of the root layout.
			lParams.setMargins(0, marginDef/2, 0, 0);					
			mainContent.setLayoutParams(lParams);								
			mainContent.setBackgroundDrawable(menuBg);			
			mDialog.addView(mainContent);
						
							
					//Build Avatar
					Bitmap b_avatar = CommonUtilities.decodeIcon(getContext(), "gss_ic_user.png", R.drawable.gss_ic_user);
					ImageView imgvAvatar =  new ImageView(mContext);					
					// Ids 1, 2 and 3 serve both as RelativeLayout anchors for the greeting text
					// and as the keys onClick switches on.
					imgvAvatar.setId(1);
					// The avatar is a square one third of the bar height, so a 180 px bar gives a
					// 60 px icon.
					RelativeLayout.LayoutParams mParamsAvatar = new RelativeLayout.LayoutParams(mainH/3, mainH/3);
					mParamsAvatar.addRule(RelativeLayout.CENTER_VERTICAL);
					mParamsAvatar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					mParamsAvatar.setMargins(marginDef, 0, 0, 0);
					imgvAvatar.setPadding(0, 0, 0, 0);
					imgvAvatar.setScaleType(ScaleType.FIT_XY);
					imgvAvatar.setLayoutParams(mParamsAvatar);
					imgvAvatar.setImageBitmap(b_avatar);
					mainContent.addView(imgvAvatar);
					
					//Button Logout
					int hBTN = mainH-(2*marginDef);
					GradientDrawable logoutBG = new GradientDrawable();
					logoutBG.setShape(GradientDrawable.RECTANGLE);
					logoutBG.setCornerRadius(hBTN/2);
					logoutBG.setStroke((int)CommonUtilities.convertDpToPixel(1, mContext), Color.parseColor(GosuSDKConstant.color_yellow));
					logoutBG.setColor(Color.TRANSPARENT);
					
					Button btnLogout = new Button(mContext);		
					btnLogout.setId(2);		
					RelativeLayout.LayoutParams mParamsBtn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,hBTN);
					mParamsBtn.addRule(RelativeLayout.CENTER_VERTICAL);
					mParamsBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					mParamsBtn.setMargins(marginDef, 0, marginDef, 0);
					btnLogout.setPadding(0, 0, 0, 0);					
					btnLogout.setLayoutParams(mParamsBtn);
					btnLogout.setBackground(CommonUtilities.makeDrawableSelector(logoutBG, logoutBG));
					
					if (GosuSDKUtils.checkLanguage()) {
						btnLogout.setText("Logout");
					}else{
						btnLogout.setText("Thoát");
					}
					btnLogout.setTransformationMethod(null);
					btnLogout.setTextSize(15);
					btnLogout.setTypeface(null, Typeface.NORMAL);
					btnLogout.setTextColor(Color.parseColor(GosuSDKConstant.color_yellow));
					btnLogout.setOnClickListener(this);
					mainContent.addView(btnLogout);
					
					//TextView View welcome
					String text_security_vi = "<font color=#222222>Xin chào, </font> <font color=#E99215>"+GosuSDKConstant.username+"</font>";
					String text_security_en = "<font color=#222222>Welcome, </font> <font color=#E99215>"+GosuSDKConstant.username+"</font>";
					// For a guest account the greeting shows the game id with a play-now label
					// plus a bind prompt, and the button is re-purposed from logout to bind.
					if (GosuSDKUtils.getFlagGuest(mContext)) {
						
						text_security_vi = "<font color=#222222>Xin chào, </font> <font color=#E99215>"+GosuSDKConstant.game_id+GosuSDKConstant.id_play_now_vi
								+"</font><font color=#222222> Liên kết để bảo vệ tài khoản an toàn.</font>";
						text_security_en = "<font color=#222222>Welcome, </font> <font color=#E99215>"+GosuSDKConstant.game_id+GosuSDKConstant.id_play_now_en
								+"</font><font color=#222222> bind account to save your progress.</font>";
						
						// Changing the id before the greeting's LEFT_OF rule is built means the
						// rule reads 3 here. onClick then routes the tap to the bind case instead
						// of logout.
						btnLogout.setId(3);
						btnLogout.setText(GosuSDKUtils.checkLanguage() ? "Bind" : "Liên kết");
					}
					
					TextView txtSecurity = new TextView(mContext);
					RelativeLayout.LayoutParams mParamsWelcome = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					mParamsWelcome.addRule(RelativeLayout.CENTER_VERTICAL);	
					mParamsWelcome.addRule(RelativeLayout.RIGHT_OF,imgvAvatar.getId());
					// The greeting sits between the avatar and the button. Its width shrinks with
					// the button text, and its HTML colours override the white set below for the
					// wrapped spans.
					mParamsWelcome.addRule(RelativeLayout.LEFT_OF,btnLogout.getId());
					txtSecurity.setLayoutParams(mParamsWelcome);
					txtSecurity.setPadding(marginDef, 0, marginDef, 0);	
					txtSecurity.setTextSize(15);
					txtSecurity.setTypeface(null, Typeface.ITALIC);
					txtSecurity.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
					txtSecurity.setText(Html.fromHtml(GosuSDKUtils.checkLanguage() ? text_security_en : text_security_vi));
					mainContent.addView(txtSecurity);

			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					checkGameStatus();
				}
			});
			
	}   
	
	private void beginStartCountDown(){
		DialogInfoID infoDialog=new DialogInfoID(mContext, new OnInfoIdListener() {
			
			@Override
			public void onUpdateSuccessful() {
				
				Gosu.mGosu.showConfirmDialog("Thông báo!", "Bạn cập nhật thông tin thành công!");
				cTimer=new CountDownTimer(3000, 1000) {
					
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						((Activity) mContext).runOnUiThread(new Runnable() {
							public void run() {
								Gosu.mGosu.setUserIdOnFirebase(GosuSDKConstant.response_userid);
								Gosu.mGosu.trackingLoginOnFirebase(GosuSDKConstant.response_userid, GosuSDKConstant.username);

								AppsFlyerLib.getInstance().setCustomerUserId(GosuSDKConstant.response_userid);
								Gosu.mGosu.trackLoginEventAF(mContext, GosuSDKConstant.response_userid, GosuSDKConstant.username);
								
								mListener.onLoginSuccessful(GosuSDKConstant.response_userid, GosuSDKConstant.username, GosuSDKUtils.getAccessToken(mContext));
								GosuSDKConstant.mContext = mContext;
								dismiss();
							}
						});
					}
				};
				cTimer.start();
				
			}
			
			@Override
			public void onUpdateFailed() {
				Gosu.mGosu.showConfirmDialog("Thông báo!", "Bạn cập nhật thông tin thất bại!");
			}
		});
		infoDialog.show();
	}
	
	private void beginStartCountDown2(){
		// The timer runs 3000 ms with 1000 ms ticks. Only onFinish does work, so the welcome bar
		// stays visible for three seconds before login completes, and a button tap can cancel it
		// in that window.
		cTimer=new CountDownTimer(3000, 1000) {
			
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				((Activity) mContext).runOnUiThread(new Runnable() {
					// The user id and username come from GosuSDKConstant, so they must already be
					// filled in before the timer finishes. Analytics are updated first, then the
					// listener receives the saved access token, and the dialog closes last.
					public void run() {
						Gosu.mGosu.setUserIdOnFirebase(GosuSDKConstant.response_userid);
						Gosu.mGosu.trackingLoginOnFirebase(GosuSDKConstant.response_userid, GosuSDKConstant.username);
						
						AppsFlyerLib.getInstance().setCustomerUserId(GosuSDKConstant.response_userid);
						Gosu.mGosu.trackLoginEventAF(mContext, GosuSDKConstant.response_userid, GosuSDKConstant.username);
						
						mListener.onLoginSuccessful(GosuSDKConstant.response_userid, GosuSDKConstant.username, GosuSDKUtils.getAccessToken(mContext));
						GosuSDKConstant.mContext = mContext;
						dismiss();
					}
				});
			}
		};
		cTimer.start();
	}
	
	@Override
	public void onClick(View currentView) {
		switch (currentView.getId()) {
		case 2:
			
			// Cancelling first stops a pending timer from still reporting a successful login after
			// the user has chosen to log out.
			if(cTimer!=null) cTimer.cancel();
			
			// The saved token is cleared and the Facebook session is logged out, so the next login
			// screen cannot reuse the previous session.
			GosuSDKUtils.saveAccessToken(mContext,"");
			GosuSDKConstant.isShowDialogLogin=true;
			
			LoginManager.getInstance().logOut();
			
			Gosu.mGosu.removeFloatingView();	
			
			// The same listener is passed on, so whoever started this dialog is still told about
			// the eventual login.
			Gosu.mGosu.showLogin(mListener);
			dismiss();
			break;
			
		case 3://bind account
			if(cTimer!=null) cTimer.cancel();
			if(GosuSDKUtils.getFlagGuest(mContext)){
				// The account type picks the follow-up dialog. Both dialogs get the same listener
				// and mode 1, and this dialog closes once the new one is shown.
				new DialogLinkID(1, mContext, mListener).show();
			}else{
				new DialogGetCode(1, mContext, mListener).show();
			}
			
			dismiss();
			
			break;
			
		default:
			break;
		}
	}

	/**
	 * The response must be JSON carrying both an int code and a string msg. Codes 0 and 1 continue
	 * the login, and any other code shows msg in a notice without completing login.
	 */
	private void checkGameStatus () {
		AsyncTaskEntryDelegate taskEntryDelegate = new AsyncTaskEntryDelegate() {
			
			@Override
			public void onSuccess(int idRequest, String content) {

				Gosu.mGosu.showLoadingDialog(mContext, false);
				
				try {
					JSONObject obj = new JSONObject(content);
					int status = obj.getInt("code");
					// msg is read before code is tested, so a response with code 1 but no msg
					// throws JSONException and shows the server-error notice instead of logging
					// in.
					String msg = obj.getString("msg");
					
					if (status == 1 || status == 0) {
						beginStartCountDown2();
					} else {
						if(GosuSDKUtils.checkLanguage()){
							Gosu.mGosu.showConfirmDialog("Notifition!", msg);
						}else{
							Gosu.mGosu.showConfirmDialog("Thông báo!", msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Gosu.mGosu.showLoadingDialog(mContext, false);
					if(GosuSDKUtils.checkLanguage()){
						Gosu.mGosu.showConfirmDialog("Error!", "Can't check status server.");
					}else{
						Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể kiểm tra trạng thái máy chủ.");
					}
				} 
			}
			
			@Override
			public void onStart(int idRequest) {
			}
			
			@Override
			public void onFailure(int idRequest, String content) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				if(GosuSDKUtils.checkLanguage()){
					Gosu.mGosu.showConfirmDialog("Error!", "Can't check status server.");
				}else{
					Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể kiểm tra trạng thái máy chủ.");
				}
			}
		};
		
		AsyncTaskEntry request = new AsyncTaskEntry(taskEntryDelegate);
		request.setContentType("application/json");
		// The URL is the pay server's /game/status path with a query string from GosuSDKUtils. The
		// request is sent as GET with request id 1 and an empty body.
		String url = GosuSDKConstant.pay_server + "/game/status?" + GosuSDKUtils.getGameStatusParams(mContext);
		request.executeGet(1, url, "");
	} 
}
