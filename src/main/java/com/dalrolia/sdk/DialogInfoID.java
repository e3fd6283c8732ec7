/*
 * Shows a borderless dialog holding a three-page form: page one asks for name and birthday, page
 * two for an ID number with its issue date and place, and page three for phone and address. The
 * int field step records which page is showing. The single action button checks the current page
 * and moves forward, and on the last page it reports success to OnInfoIdListener and dismisses.
 * The back image in the title moves one page back, or on the first page reports failure and
 * dismisses. The two date fields share view id 50 and open a DatePickerDialog, and onDateSet
 * writes the picked date into the field on the current page.
 */
package com.dalrolia.sdk;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The dialog is its own click listener and date-set listener, so every button, date field and
 * picker callback ends up in onClick or onDateSet.
 */
public class DialogInfoID extends Dialog implements android.view.View.OnClickListener, DatePickerDialog.OnDateSetListener
{
	/**
	 * Holds the last picker opened from onClick. A new picker is created on every tap of a date
	 * field.
	 */
	private DatePickerDialog dgDatePicker = null;
	private Context mContext;
	/**
	 * Must not be null: onClick and Submit call it without a check.
	 */
	private OnInfoIdListener mListener = null;
	private String username;
	private String password;
	private String email;
	private String http_result;

	private LinearLayout mRegisLayout;
	private LinearLayout mLoginLayout;
	private LinearLayout mInfoLayout;

	private EditText mEdtCmnd;
	private EditText mEdtCmndRange;
	private EditText mEdtCmndNC;
	private EditText mEdtPhone;
	private EditText mEdtAddress;

	private EditText mEdtEmailRegis;

	private ImageView icEyeLogin;

	/**
	 * Set by SwitchScreen and read by createDialog and initInfoLayout, so SwitchScreen has to run
	 * first. dialogHeight always equals dialogWidth, which makes the dialog square.
	 */
	private int dialogWidth;
	private int dialogHeight;
	private LinearLayout mDialog;
	private ImageView icEyeRegis;
	Button btnSendRegis;
	LinearLayout inputLayout;
	LinearLayout inputLayout2;
	LinearLayout inputLayout3;
	private EditText mEdtFullname;
	private EditText mEdtBirthday;
	/**
	 * Birth year from the last date picked while on page one. VerifyStep1 uses it for the age
	 * check.
	 */
	private int yearBirthday;
	/**
	 * Current page: 0 for name and birthday, 1 for ID details, 2 for phone and address. Only
	 * onClick changes it, one step at a time, and onDateSet reads it to choose the target field.
	 */
	int step = 0;
	/**
	 * Action button height in pixels. It is kept as a field because onClick rebuilds the button's
	 * rounded background with the same corner radius whenever the page changes.
	 */
	int btnH;


	public DialogInfoID(Context context, OnInfoIdListener listener)
	{
		super(context);
		this.mContext = context;
		this.mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable d = new ColorDrawable(Color.WHITE);
		// Alpha 0 makes the window background fully transparent, so only the rounded shape that
		// createDialog puts on mDialog can be seen.
		d.setAlpha(0);
		getWindow().setBackgroundDrawable(d);

		// Must come before createDialog, since every view size is computed from the dialogWidth
		// and dialogHeight set here.
		SwitchScreen(GosuSDKConstant.sizeWidth, GosuSDKConstant.sizeHeight);
		createDialog();
		setContentView(mDialog);
		// Dialog runs this listener before its own key handling. Returning true for the back key's
		// release means the dialog's default cancel on back never happens, so the dialog closes
		// only through its buttons or Submit.
		setOnKeyListener(new OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				// The press event still returns false. Only the release is consumed, and that is
				// the event the default dialog handling uses to cancel.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==  KeyEvent.ACTION_UP)
				{
					return true;
				}
				return false;
			}
		});
		// Together with the key listener above, this keeps the dialog open until the form is
		// finished or the back image is used on the first page.
		setCanceledOnTouchOutside(false);
	}

	public void SwitchScreen(int W, int H)
	{
		// On a tablet, width is half the shorter screen side plus 60 dp converted to pixels. On a
		// phone it is a fixed pixel inset from the shorter side.
		if(GosuSDKUtils.isTablet(mContext))
		{
			dialogWidth = Math.min(W, H) / 2 + (int) CommonUtilities.convertDpToPixel(60, mContext);
		}
		else
		{
			// Portrait phone 1080 x 1920 gives 1080 - 60 = 1020. Landscape 1920 x 1080 gives 1080
			// - 80 = 1000.
			if(W < H)
				dialogWidth = W - 60;
			else
				dialogWidth = H - 80;
		}
		// The dialog is square, and initInfoLayout divides this height into the title, input page
		// and button areas.
		dialogHeight = dialogWidth;
	}

	public void createDialog()
	{
		// Root view that the constructor passes to setContentView. It carries the rounded
		// white-on-transparent card look.
		mDialog = new LinearLayout(mContext);

		GradientDrawable shape =  new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		// The border is 1 pixel and the corner radius is 5 dp converted to pixels.
		shape.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
		shape.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
		shape.setColor(Color.parseColor(GosuSDKConstant.color_bg));

		mDialog.setOrientation(LinearLayout.VERTICAL);
		mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
		// Fixed pixel size from SwitchScreen. The card does not grow with its content, so the
		// child heights built in initInfoLayout must fit inside dialogHeight.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
		mDialog.setLayoutParams(params);
		// setBackground exists only from API level 16 (JELLY_BEAN), so older devices use the
		// deprecated setBackgroundDrawable with the same shape.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			mDialog.setBackgroundDrawable(shape);
		else
			mDialog.setBackground(shape);

		// Adds the whole form into mDialog. It must run after mDialog exists, because its first
		// step adds mRegisLayout to it.
		initInfoLayout();
	}

	/**
	 * Builds the title bar, three stacked input pages of which only one is visible, and the action
	 * button row. Everything is sized as fractions of dialogHeight.
	 */
	private void initInfoLayout()
	{

			// Single vertical column, the same size as the card, stacking in order the title bar,
			// the three input pages and the button area.
			mRegisLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams paraLinearHeader = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
			paraLinearHeader.setMargins(0, 0, 0, 0);
			mRegisLayout.setLayoutParams(paraLinearHeader);
			mRegisLayout.setOrientation(LinearLayout.VERTICAL);
			mRegisLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			mDialog.addView(mRegisLayout);

			//add Title
			// Worked budget for a 1020 px dialog: itemHeight 170, frMargin 34, btnH 136, title
			// 127, input page 467. With the later itemHeight of 155 the button area is 387. Total
			// 981 px, which fits inside 1020.
			int itemHeight = dialogHeight / 6;
			int itemWidth = dialogWidth;

			int frPadding = (int) CommonUtilities.convertDpToPixel(30, mContext);
			// Margin is a fifth of a row. It is reused as the gap above each input row and below
			// the action button.
			int frMargin = itemHeight / 5;

			// The value is stored in the btnH field so onClick can rebuild the button background
			// with the same radius later.
			btnH = itemHeight - frMargin;

			int heightLine = (int) CommonUtilities.convertDpToPixel(1, mContext);

			double ratio = 0.75;

			// Title

			int heightTitle = (int) (itemHeight * ratio);

			RelativeLayout titleLayout = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams paraTitle = new RelativeLayout.LayoutParams(itemWidth, heightTitle);
			paraTitle.setMargins(0, 0, 0, 0);
			titleLayout.setLayoutParams(paraTitle);
			mRegisLayout.addView(titleLayout);

			TextView txtTitle = new TextView(mContext);
			RelativeLayout.LayoutParams paraTxtTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paraTxtTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
			txtTitle.setLayoutParams(paraTxtTitle);
			txtTitle.setText("Cập nhật thông tin");
			txtTitle.setTextSize(19);
			txtTitle.setTypeface(null, Typeface.BOLD);
			txtTitle.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			titleLayout.addView(txtTitle);

			// Each icon is looked up in the same order: classpath resource under icons/, then the
			// asset of the same file name, then the packaged drawable. A source that lacks it or
			// gives no image moves on to the next.
			Bitmap back = CommonUtilities.decodeIcon(getContext(), "gss_btn_back_normal.png", R.drawable.gss_btn_back_normal);


			ImageView btnBack = new ImageView(mContext);
			// Id 101 sends taps on this image to the back branch of onClick.
			btnBack.setId(101);
			RelativeLayout.LayoutParams paraBack = new RelativeLayout.LayoutParams(heightTitle, heightTitle);
			paraBack.addRule(RelativeLayout.CENTER_VERTICAL);
			paraBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paraBack.setMargins(frMargin, frMargin, frMargin, frMargin);
			btnBack.setLayoutParams(paraBack);
			// CENTER shows the bitmap at its own size inside the square heightTitle box, without
			// scaling it.
			btnBack.setScaleType(ImageView.ScaleType.CENTER);
			btnBack.setAdjustViewBounds(true);
			btnBack.setImageBitmap(back);
			btnBack.setBackgroundColor(Color.TRANSPARENT);
			btnBack.setOnClickListener(this);

			titleLayout.addView(btnBack);
			// End Title

			// Info

			int heightInfo = (int) (itemHeight * 2.75);

			// First page, visible from the start, matching step 0.
			inputLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams paraLinear = new LinearLayout.LayoutParams(itemWidth, heightInfo);
			inputLayout.setLayoutParams(paraLinear);
			inputLayout.setOrientation(LinearLayout.VERTICAL);
			inputLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			mRegisLayout.addView(inputLayout);

			inputLayout2 = new LinearLayout(mContext);
			LinearLayout.LayoutParams paraLinear2 = new LinearLayout.LayoutParams(itemWidth, heightInfo);
			inputLayout2.setLayoutParams(paraLinear2);
			inputLayout2.setOrientation(LinearLayout.VERTICAL);
			inputLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
			// GONE pages take up no space, so whichever page is visible sits in the same slot and
			// the button area below does not move.
			inputLayout2.setVisibility(View.GONE);
			mRegisLayout.addView(inputLayout2);

			inputLayout3 = new LinearLayout(mContext);
			LinearLayout.LayoutParams paraLinear3 = new LinearLayout.LayoutParams(itemWidth, heightInfo);
			inputLayout3.setLayoutParams(paraLinear3);
			inputLayout3.setOrientation(LinearLayout.VERTICAL);
			inputLayout3.setGravity(Gravity.CENTER_HORIZONTAL);
			inputLayout3.setVisibility(View.GONE);
			mRegisLayout.addView(inputLayout3);

			// From here itemHeight is the height of one input row. For the 1020 px dialog, 467 / 3
			// = 155. Each row is 155 - 34 = 121 px tall with a 34 px top margin, so three rows use
			// 465 of the 467 px.
			itemHeight = heightInfo / 3 ;
			itemWidth = dialogWidth;

			//////////////////////////////////////////////////////////////////////////////////////////////////////
			/// Step 1
			//////////////////////////////////////////////////////////////////////////////////////////////////////

			// Họ tên
			RelativeLayout paraRlNamebg = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams paraRl = new RelativeLayout.LayoutParams(itemWidth, itemHeight - frMargin);
			paraRl.setMargins(0, frMargin, 0, 0);
			// The horizontal padding of 30 dp keeps the icon and the underline away from the card
			// edges.
			paraRlNamebg.setPadding(frPadding, 0, frPadding, 0);
			paraRlNamebg.setLayoutParams(paraRl);
			inputLayout.addView(paraRlNamebg);

			Bitmap icUserBitmap = CommonUtilities.decodeIcon(getContext(), "gss_ic_user.png", R.drawable.gss_ic_user);
			ImageView ivAvatar = new ImageView(mContext);
			// RIGHT_OF rules match ids only among siblings in the same RelativeLayout. That lets
			// each row reuse ids 9, 10 and 12 for its own icon.
			ivAvatar.setId(9);
			// Icon side is a third of a row: 155 / 3 = 51 px on the 1020 px dialog.
			RelativeLayout.LayoutParams paraIcUser = new RelativeLayout.LayoutParams(itemHeight / 3, itemHeight / 3);
			paraIcUser.addRule(RelativeLayout.CENTER_VERTICAL);
			paraIcUser.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paraIcUser.setMargins(0, 0, 0, 0);
			ivAvatar.setPadding(0, 0, 0, 0);
			ivAvatar.setLayoutParams(paraIcUser);
			ivAvatar.setImageBitmap(icUserBitmap);
			paraRlNamebg.addView(ivAvatar);

			mEdtFullname = new EditText(mContext);
			RelativeLayout.LayoutParams paraName = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paraName.addRule(RelativeLayout.CENTER_VERTICAL);
			paraName.addRule(RelativeLayout.RIGHT_OF, ivAvatar.getId());
			paraName.setMargins(0, 0, 0, 0);
			mEdtFullname.setLayoutParams(paraName);
			// Left padding of frPadding / 3, which is 10 dp, separates the text from the icon on
			// its left.
			mEdtFullname.setPadding(frPadding/3, 0, 0, 0);
			mEdtFullname.setHint(GosuSDKUtils.checkLanguage() ? "Fullname" : "Tên đầy đủ");
			mEdtFullname.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtFullname.setSingleLine(true);
			mEdtFullname.setBackgroundColor(Color.TRANSPARENT);
			mEdtFullname.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtFullname.setTextSize(17);
			// NO_EXTRACT_UI keeps the keyboard from opening its full-screen edit box in landscape,
			// so the dialog stays in view while typing.
			mEdtFullname.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			paraRlNamebg.addView(mEdtFullname);

			View viewNameCap = new View(mContext);
			// A 1 dp bar pinned to the bottom of the row acts as the field's underline, because
			// the EditText background itself is transparent.
			RelativeLayout.LayoutParams paraName2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightLine);
			paraName2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			viewNameCap.setLayoutParams(paraName2);
			viewNameCap.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
			paraRlNamebg.addView(viewNameCap);

			// Birthday
			RelativeLayout paraRlBirthdaybg = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams paraRl2 = new RelativeLayout.LayoutParams(itemWidth, itemHeight - frMargin);
			paraRl2.setMargins(0, frMargin, 0, 0);
			paraRlBirthdaybg.setPadding(frPadding, 0, frPadding, 0);
			paraRlBirthdaybg.setLayoutParams(paraRl2);
			inputLayout.addView(paraRlBirthdaybg);

			Bitmap icBirthdayBitmap = CommonUtilities.decodeIcon(getContext(), "gss_ic_birthday.png", R.drawable.gss_ic_birthday);
			ImageView ivBirthday = new ImageView(mContext);
			ivBirthday.setId(10);
			RelativeLayout.LayoutParams paraIcBirthday = new RelativeLayout.LayoutParams(itemHeight / 3, itemHeight / 3);
			paraIcBirthday.addRule(RelativeLayout.CENTER_VERTICAL);
			paraIcBirthday.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paraIcBirthday.setMargins(0, 0, 0, 0);
			ivBirthday.setPadding(0, 0, 0, 0);
			ivBirthday.setLayoutParams(paraIcBirthday);
			ivBirthday.setImageBitmap(icBirthdayBitmap);
			paraRlBirthdaybg.addView(ivBirthday);

			Bitmap eyeBitmap = CommonUtilities.decodeIcon(getContext(), "gss_ic_eye.png", R.drawable.gss_ic_eye);
			Bitmap eyeFocusBitmap = CommonUtilities.decodeIcon(getContext(), "gss_ic_eye_focus.png", R.drawable.gss_ic_eye_focus);

			// built but never attached to the layout
			icEyeRegis = new ImageView(mContext);
			icEyeRegis.setId(11);
			RelativeLayout.LayoutParams paraEye = new RelativeLayout.LayoutParams(itemHeight / 3, itemHeight / 3);
			paraEye.addRule(RelativeLayout.CENTER_VERTICAL);
			paraEye.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paraEye.setMargins(0, 0, 0, 0);
			icEyeRegis.setPadding(0, 0, 0, 0);
			icEyeRegis.setLayoutParams(paraEye);
			icEyeRegis.setImageDrawable(CommonUtilities.makeDrawableSelector(GosuSDKUtils.toDrawable(mContext, eyeBitmap), GosuSDKUtils.toDrawable(mContext, eyeFocusBitmap)));

			mEdtBirthday = new EditText(mContext);
			RelativeLayout.LayoutParams paraEdtBirthday = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paraEdtBirthday.addRule(RelativeLayout.CENTER_VERTICAL);
			paraEdtBirthday.addRule(RelativeLayout.RIGHT_OF, ivBirthday.getId());
			paraEdtBirthday.setMargins(0, 0, 0, 0);
			mEdtBirthday.setLayoutParams(paraEdtBirthday);
			// Id 50 sends taps to the date-picker branch of onClick. mEdtCmndRange uses the same
			// id, and onDateSet tells the two apart by step.
			mEdtBirthday.setId(50);
			mEdtBirthday.setPadding(frPadding/3, 0, 0, 0);
			mEdtBirthday.setHint(GosuSDKUtils.checkLanguage() ? "Birthday" : "Ngày sinh");
			mEdtBirthday.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtBirthday.setSingleLine(true);
			mEdtBirthday.setBackgroundColor(Color.TRANSPARENT);
			mEdtBirthday.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtBirthday.setTextSize(17);
			// A field that cannot take focus shows no keyboard, so a tap becomes a click handled
			// by onClick. Its text is set by onDateSet, which records yearBirthday at the same
			// time.
			mEdtBirthday.setFocusable(false);
			mEdtBirthday.setOnClickListener(this);
			mEdtBirthday.setInputType(InputType.TYPE_CLASS_TEXT);
			mEdtBirthday.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			paraRlBirthdaybg.addView(mEdtBirthday);

			View viewBirthdayCap = new View(mContext);
			RelativeLayout.LayoutParams paraCap = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightLine);
			paraCap.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			viewBirthdayCap.setLayoutParams(paraCap);
			viewBirthdayCap.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
			paraRlBirthdaybg.addView(viewBirthdayCap);


			// Email

			RelativeLayout paraRl3 = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams paraRl3Layout = new RelativeLayout.LayoutParams(itemWidth, itemHeight - frMargin);
			paraRl3Layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paraRl3Layout.setMargins(0, frMargin, 0, 0);
			paraRl3.setPadding(frPadding, 0, frPadding, 0);
			paraRl3.setLayoutParams(paraRl3Layout);
			inputLayout.addView(paraRl3);
			// The email row is hidden, so the first page shows only the name and birthday rows.
			paraRl3.setVisibility(View.GONE);

			Bitmap icEmailBitmap = CommonUtilities.decodeIcon(getContext(), "gss_ic_email.png", R.drawable.gss_ic_email);
			ImageView ivEmail = new ImageView(mContext);
			ivEmail.setId(12);
			RelativeLayout.LayoutParams paraIcEmail = new RelativeLayout.LayoutParams(itemHeight / 3, itemHeight / 3);
			paraIcEmail.addRule(RelativeLayout.CENTER_VERTICAL);
			paraIcEmail.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paraIcEmail.setMargins(0, 0, 0, 0);
			ivEmail.setPadding(0, 0, 0, 0);
			ivEmail.setLayoutParams(paraIcEmail);
			ivEmail.setImageBitmap(icEmailBitmap);
			paraRl3.addView(ivEmail);

			mEdtEmailRegis = new EditText(mContext);
			RelativeLayout.LayoutParams paraEmail = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paraEmail.addRule(RelativeLayout.CENTER_VERTICAL);
			paraEmail.addRule(RelativeLayout.RIGHT_OF, ivEmail.getId());
			paraEmail.setMargins(0, 0, 0, 0);
			mEdtEmailRegis.setLayoutParams(paraEmail);
			mEdtEmailRegis.setPadding(frPadding/3, 0, 0, 0);
			mEdtEmailRegis.setHint(GosuSDKUtils.checkLanguage() ? "Email" : "Email");
			mEdtEmailRegis.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtEmailRegis.setSingleLine(true);
			mEdtEmailRegis.setBackgroundColor(Color.TRANSPARENT);
			mEdtEmailRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtEmailRegis.setTextSize(17);
			mEdtEmailRegis.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			paraRl3.addView(mEdtEmailRegis);

			View viewEmailCap = new View(mContext);
			RelativeLayout.LayoutParams paraCap3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightLine);
			paraCap3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			viewEmailCap.setLayoutParams(paraCap3);
			viewEmailCap.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
			paraRl3.addView(viewEmailCap);

			//////////////////////////////////////////////////////////////////////////////////////////////////////
			/// ///////// end step 1
			//////////////////////////////////////////////////////////////////////////////////////////////////////

			//////////////////////////////////////////////////////////////////////////////////////////////////////
			/// Step 2
			//////////////////////////////////////////////////////////////////////////////////////////////////////

			// Số cmt

			RelativeLayout paraRl1_2 = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams paraRl1Layout_2 = new RelativeLayout.LayoutParams(itemWidth, itemHeight - frMargin);
			paraRl1Layout_2.setMargins(0, frMargin, 0, 0);
			paraRl1_2.setPadding(frPadding, 0, frPadding, 0);
			paraRl1_2.setLayoutParams(paraRl1Layout_2);
			inputLayout2.addView(paraRl1_2);

			Bitmap icIdCardBitmap = CommonUtilities.decodeIcon(getContext(), "gss_ic_idcard.png", R.drawable.gss_ic_idcard);
			ImageView ivIdCard_2 = new ImageView(mContext);
			ivIdCard_2.setId(9);
			RelativeLayout.LayoutParams paraIcID = new RelativeLayout.LayoutParams(itemHeight / 3, itemHeight / 3);
			paraIcID.addRule(RelativeLayout.CENTER_VERTICAL);
			paraIcID.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paraIcID.setMargins(0, 0, 0, 0);
			ivIdCard_2.setPadding(0, 0, 0, 0);
			ivIdCard_2.setLayoutParams(paraIcID);
			ivIdCard_2.setImageBitmap(icIdCardBitmap);
			paraRl1_2.addView(ivIdCard_2);

			mEdtCmnd = new EditText(mContext);
			RelativeLayout.LayoutParams paraEdtCmnd_2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paraEdtCmnd_2.addRule(RelativeLayout.CENTER_VERTICAL);
			// ivAvatar.getId() is 9. Inside paraRl1_2 that id belongs to ivIdCard_2, so the field
			// is placed right of the ID-card icon.
			paraEdtCmnd_2.addRule(RelativeLayout.RIGHT_OF, ivAvatar.getId());
			paraEdtCmnd_2.setMargins(0, 0, 0, 0);
			mEdtCmnd.setLayoutParams(paraEdtCmnd_2);
			mEdtCmnd.setPadding(frPadding/3, 0, 0, 0);
			mEdtCmnd.setHint(GosuSDKUtils.checkLanguage() ? "CMND" : "CMND");
			mEdtCmnd.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtCmnd.setSingleLine(true);
			mEdtCmnd.setBackgroundColor(Color.TRANSPARENT);
			// Phone input class brings up a numeric keypad. VerifyStep2 then checks only the
			// trimmed length.
			mEdtCmnd.setInputType(InputType.TYPE_CLASS_PHONE);
			mEdtCmnd.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtCmnd.setTextSize(17);
			mEdtCmnd.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			paraRl1_2.addView(mEdtCmnd);

			View viewCmndCap_2 = new View(mContext);
			RelativeLayout.LayoutParams paraCMT = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightLine);
			paraCMT.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			viewCmndCap_2.setLayoutParams(paraCMT);
			viewCmndCap_2.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
			paraRl1_2.addView(viewCmndCap_2);

			// Ngày cấp
			RelativeLayout paraRl2_2 = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams paraRl2Layout_2 = new RelativeLayout.LayoutParams(itemWidth, itemHeight - frMargin);
			paraRl2Layout_2.setMargins(0, frMargin, 0, 0);
			paraRl2_2.setPadding(frPadding, 0, frPadding, 0);
			paraRl2_2.setLayoutParams(paraRl2Layout_2);
			inputLayout2.addView(paraRl2_2);

			Bitmap icDayBitmap = CommonUtilities.decodeIcon(getContext(), "gss_ic_day.png", R.drawable.gss_ic_day);
			ImageView ivDay = new ImageView(mContext);
			ivDay.setId(10);
			RelativeLayout.LayoutParams paraDay = new RelativeLayout.LayoutParams(itemHeight / 3, itemHeight / 3);
			paraDay.addRule(RelativeLayout.CENTER_VERTICAL);
			paraDay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paraDay.setMargins(0, 0, 0, 0);
			ivDay.setPadding(0, 0, 0, 0);
			ivDay.setLayoutParams(paraDay);
			ivDay.setImageBitmap(icDayBitmap);
			paraRl2_2.addView(ivDay);

			mEdtCmndRange = new EditText(mContext);
			RelativeLayout.LayoutParams paraDate_2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paraDate_2.addRule(RelativeLayout.CENTER_VERTICAL);
			// ivBirthday.getId() is 10, which inside paraRl2_2 is ivDay.
			paraDate_2.addRule(RelativeLayout.RIGHT_OF, ivBirthday.getId());
			paraDate_2.setMargins(0, 0, 0, 0);
			mEdtCmndRange.setLayoutParams(paraDate_2);
			// Same id 50 as mEdtBirthday, so this field opens the same picker. onDateSet writes
			// here only while step is 1.
			mEdtCmndRange.setId(50);
			mEdtCmndRange.setPadding(frPadding/3, 0, 0, 0);
			mEdtCmndRange.setHint(GosuSDKUtils.checkLanguage() ? "Ngày cấp" : "Ngày cấp");
			mEdtCmndRange.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtCmndRange.setSingleLine(true);
			mEdtCmndRange.setBackgroundColor(Color.TRANSPARENT);
			mEdtCmndRange.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtCmndRange.setTextSize(17);
			mEdtCmndRange.setOnClickListener(this);
			// Not focusable for the same reason as the birthday field: a tap opens the picker
			// instead of the keyboard.
			mEdtCmndRange.setFocusable(false);
			mEdtCmndRange.setInputType(InputType.TYPE_CLASS_TEXT);
			mEdtCmndRange.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			paraRl2_2.addView(mEdtCmndRange);

			View viewDayCap_2 = new View(mContext);
			RelativeLayout.LayoutParams paraDayCap_2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightLine);
			paraDayCap_2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			viewDayCap_2.setLayoutParams(paraDayCap_2);
			viewDayCap_2.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
			paraRl2_2.addView(viewDayCap_2);

			// Nơi cấp
			RelativeLayout paraRl3_2 = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams paraRl3Layout_2 = new RelativeLayout.LayoutParams(itemWidth, itemHeight - frMargin);
			paraRl3Layout_2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paraRl3Layout_2.setMargins(0, frMargin, 0, 0);
			paraRl3_2.setPadding(frPadding, 0, frPadding, 0);
			paraRl3_2.setLayoutParams(paraRl3Layout_2);
			inputLayout2.addView(paraRl3_2);

			Bitmap icAddressBitmap_2 = CommonUtilities.decodeIcon(getContext(), "gss_ic_address.png", R.drawable.gss_ic_address);
			ImageView ivAddress_2 = new ImageView(mContext);
			ivAddress_2.setId(12);
			RelativeLayout.LayoutParams paraIcAddress_2 = new RelativeLayout.LayoutParams(itemHeight / 3, itemHeight / 3);
			paraIcAddress_2.addRule(RelativeLayout.CENTER_VERTICAL);
			paraIcAddress_2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paraIcAddress_2.setMargins(0, 0, 0, 0);
			ivAddress_2.setPadding(0, 0, 0, 0);
			ivAddress_2.setLayoutParams(paraIcAddress_2);
			ivAddress_2.setImageBitmap(icAddressBitmap_2);
			paraRl3_2.addView(ivAddress_2);

			mEdtCmndNC = new EditText(mContext);
			RelativeLayout.LayoutParams paraEdtCmndNC_2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paraEdtCmndNC_2.addRule(RelativeLayout.CENTER_VERTICAL);
			// ivEmail.getId() is 12, which inside paraRl3_2 is ivAddress_2.
			paraEdtCmndNC_2.addRule(RelativeLayout.RIGHT_OF, ivEmail.getId());
			paraEdtCmndNC_2.setMargins(0, 0, 0, 0);
			mEdtCmndNC.setLayoutParams(paraEdtCmndNC_2);
			mEdtCmndNC.setPadding(frPadding/3, 0, 0, 0);
			mEdtCmndNC.setHint(GosuSDKUtils.checkLanguage() ? "Nơi cấp" : "Nơi cấp");
			mEdtCmndNC.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtCmndNC.setSingleLine(true);
			mEdtCmndNC.setBackgroundColor(Color.TRANSPARENT);
			mEdtCmndNC.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtCmndNC.setTextSize(17);
			mEdtCmndNC.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			paraRl3_2.addView(mEdtCmndNC);

			View viewCmndNCCap_2 = new View(mContext);
			RelativeLayout.LayoutParams paraCmndNCCap_2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightLine);
			paraCmndNCCap_2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			viewCmndNCCap_2.setLayoutParams(paraCmndNCCap_2);
			viewCmndNCCap_2.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
			paraRl3_2.addView(viewCmndNCCap_2);

			//////////////////////////////////////////////////////////////////////////////////////////////////////
			/// ///////// end step 2
			//////////////////////////////////////////////////////////////////////////////////////////////////////


			//////////////////////////////////////////////////////////////////////////////////////////////////////
			/// Step 3
			//////////////////////////////////////////////////////////////////////////////////////////////////////

			// SDT

			RelativeLayout paraRl1_3 = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams paraRl1Layout_3 = new RelativeLayout.LayoutParams(itemWidth, itemHeight - frMargin);
			paraRl1Layout_3.setMargins(0, frMargin, 0, 0);
			paraRl1_3.setPadding(frPadding, 0, frPadding, 0);
			paraRl1_3.setLayoutParams(paraRl1Layout_3);
			inputLayout3.addView(paraRl1_3);

			Bitmap icPhoneBitmap_3 = CommonUtilities.decodeIcon(getContext(), "gss_ic_phone_2.png", R.drawable.gss_ic_phone_2);
			ImageView ivPhone_3 = new ImageView(mContext);
			ivPhone_3.setId(9);
			RelativeLayout.LayoutParams paraIcPhone_3 = new RelativeLayout.LayoutParams(itemHeight / 3, itemHeight / 3);
			paraIcPhone_3.addRule(RelativeLayout.CENTER_VERTICAL);
			paraIcPhone_3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paraIcPhone_3.setMargins(0, 0, 0, 0);
			ivPhone_3.setPadding(0, 0, 0, 0);
			ivPhone_3.setLayoutParams(paraIcPhone_3);
			ivPhone_3.setImageBitmap(icPhoneBitmap_3);
			paraRl1_3.addView(ivPhone_3);

			mEdtPhone = new EditText(mContext);
			RelativeLayout.LayoutParams paraEdtPhone_3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paraEdtPhone_3.addRule(RelativeLayout.CENTER_VERTICAL);
			// ivAvatar.getId() is 9, which inside paraRl1_3 is ivPhone_3.
			paraEdtPhone_3.addRule(RelativeLayout.RIGHT_OF, ivAvatar.getId());
			paraEdtPhone_3.setMargins(0, 0, 0, 0);
			mEdtPhone.setLayoutParams(paraEdtPhone_3);
			mEdtPhone.setPadding(frPadding/3, 0, 0, 0);
			mEdtPhone.setHint(GosuSDKUtils.checkLanguage() ? "Phone" : "Số điện thoại");
			mEdtPhone.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtPhone.setSingleLine(true);
			// Phone class input gives a dial-pad keyboard. VerifyStep3 only checks that the field
			// is not empty.
			mEdtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
			mEdtPhone.setBackgroundColor(Color.TRANSPARENT);
			mEdtPhone.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtPhone.setTextSize(17);
			mEdtPhone.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			paraRl1_3.addView(mEdtPhone);

			View viewPhone_3 = new View(mContext);
			RelativeLayout.LayoutParams paraPhone_3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightLine);
			paraPhone_3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			viewPhone_3.setLayoutParams(paraPhone_3);
			viewPhone_3.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
			paraRl1_3.addView(viewPhone_3);

			// Địa chỉ
			RelativeLayout paraRl2_3 = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams paraRl2Layout_3 = new RelativeLayout.LayoutParams(itemWidth, itemHeight - frMargin);
			paraRl2Layout_3.setMargins(0, frMargin, 0, 0);
			paraRl2_3.setPadding(frPadding, 0, frPadding, 0);
			paraRl2_3.setLayoutParams(paraRl2Layout_3);
			inputLayout3.addView(paraRl2_3);

			Bitmap icAddressBitmap_3 = CommonUtilities.decodeIcon(getContext(), "gss_ic_address.png", R.drawable.gss_ic_address);
			ImageView ivAddress_3 = new ImageView(mContext);
			// Id 10 matches ivBirthday.getId(), which mEdtAddress uses for its RIGHT_OF rule.
			ivAddress_3.setId(10);
			RelativeLayout.LayoutParams paraIcAddress_3 = new RelativeLayout.LayoutParams(itemHeight / 3, itemHeight / 3);
			paraIcAddress_3.addRule(RelativeLayout.CENTER_VERTICAL);
			paraIcAddress_3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paraIcAddress_3.setMargins(0, 0, 0, 0);
			ivAddress_3.setPadding(0, 0, 0, 0);
			ivAddress_3.setLayoutParams(paraIcAddress_3);
			ivAddress_3.setImageBitmap(icAddressBitmap_3);
			paraRl2_3.addView(ivAddress_3);

			mEdtAddress = new EditText(mContext);
			RelativeLayout.LayoutParams paraEdtAddress_3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paraEdtAddress_3.addRule(RelativeLayout.CENTER_VERTICAL);
			// ivBirthday.getId() is 10, which inside paraRl2_3 is ivAddress_3.
			paraEdtAddress_3.addRule(RelativeLayout.RIGHT_OF, ivBirthday.getId());
			paraEdtAddress_3.setMargins(0, 0, 0, 0);
			mEdtAddress.setLayoutParams(paraEdtAddress_3);
			// Id 13 is not handled by onClick, and mEdtAddress is not the anchor of any rule, so
			// the id has no effect in the code shown.
			mEdtAddress.setId(13);
			mEdtAddress.setPadding(frPadding/3, 0, 0, 0);
			mEdtAddress.setHint(GosuSDKUtils.checkLanguage() ? "Địa chỉ" : "Địa chỉ");
			mEdtAddress.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtAddress.setSingleLine(true);
			mEdtAddress.setBackgroundColor(Color.TRANSPARENT);
			mEdtAddress.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			mEdtAddress.setTextSize(17);
			mEdtAddress.setInputType(InputType.TYPE_CLASS_TEXT);
			mEdtAddress.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			paraRl2_3.addView(mEdtAddress);

			View viewAddressCap_3 = new View(mContext);
			RelativeLayout.LayoutParams paraAddressCap_3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightLine);
			paraAddressCap_3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			viewAddressCap_3.setLayoutParams(paraAddressCap_3);
			viewAddressCap_3.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
			paraRl2_3.addView(viewAddressCap_3);

			//////////////////////////////////////////////////////////////////////////////////////////////////////
			/// ///////// end step 3
			//////////////////////////////////////////////////////////////////////////////////////////////////////

			// button

			int heightBtnBg = (int) (itemHeight * 2.5);

			// Button area takes 2.5 rows: 155 x 2.5 = 387 px on the 1020 px dialog, with the
			// button centred inside it.
			LinearLayout btnBg = new LinearLayout(mContext);
			LinearLayout.LayoutParams paraBtnBg = new LinearLayout.LayoutParams(itemWidth, heightBtnBg);
			paraBtnBg.setMargins(0, 0, 0, 0);
			btnBg.setPadding(0, 0, 0, 0);
			btnBg.setGravity(Gravity.CENTER);
			btnBg.setOrientation(LinearLayout.VERTICAL);
			btnBg.setLayoutParams(paraBtnBg);
			mRegisLayout.addView(btnBg);

			GradientDrawable shape2 = new GradientDrawable();
			shape2.setShape(GradientDrawable.RECTANGLE);
			shape2.setStroke(0, Color.parseColor(GosuSDKConstant.color_border));
			shape2.setCornerRadius(btnH / 2);
			shape2.setColor(Color.parseColor(GosuSDKConstant.color_black));


			btnSendRegis = new Button(mContext);
			// Id 100 sends taps to the page-advance branch of onClick.
			btnSendRegis.setId(100);
			LinearLayout.LayoutParams paraBtnLogin2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, btnH);
			// The bottom margin of frMargin shifts the centred button slightly upward within its
			// area.
			paraBtnLogin2.setMargins(0, 0, 0, frMargin);
			btnSendRegis.setPadding(2 * frPadding, 0, 2 * frPadding, 0);
			btnSendRegis.setLayoutParams(paraBtnLogin2);
			// Both selector states get the same black pill drawable. onClick swaps this for a
			// yellow pill on the last page and back to black when returning.
			btnSendRegis.setBackground(CommonUtilities.makeDrawableSelector(getBackgroundBtn(btnH, GosuSDKConstant.color_black), getBackgroundBtn(btnH, GosuSDKConstant.color_black)));
			btnSendRegis.setText(GosuSDKUtils.checkLanguage() ? "Next" : "Tiếp theo");
			// Removing the transformation method stops the Button's default all-caps rendering, so
			// the label shows exactly as set.
			btnSendRegis.setTransformationMethod(null);
			btnSendRegis.setTextSize(17);
			btnSendRegis.setTypeface(null, Typeface.NORMAL);
			btnSendRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
			btnSendRegis.setOnClickListener(this);
			btnBg.addView(btnSendRegis);

	}

	/**
	 * Corner radius of half the height gives a pill with fully rounded ends. For btnH 136 the
	 * radius is 68.
	 */
	GradientDrawable getBackgroundBtn(int height, String colorBg)
	{
		GradientDrawable shape =  new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setCornerRadius(height / 2);
		shape.setColor(Color.parseColor(colorBg));
		return shape;
	}

	@Override
	public void onClick(View v) 
	{
		// Ids are set in initInfoLayout: 50 for both date fields, 100 for the action button and
		// 101 for the back image. Clicks on any other view fall through to default.
		switch(v.getId()) 
		{
		case 50:
			// The picker opens on today's date in the device's default time zone. The chosen date
			// comes back through onDateSet.
			Calendar now = Calendar.getInstance(TimeZone.getDefault());
			dgDatePicker = new DatePickerDialog(mContext, this,
					now.get(Calendar.YEAR), // Initial year selection
					now.get(Calendar.MONTH), // Initial month selection
					now.get(Calendar.DAY_OF_MONTH) // Initial day selection
					);
			dgDatePicker.show();
			break;
		case 100:
			// Each page's verify method must return true before the form moves on. On failure the
			// page stays put and the method has already shown a message.
			if(step==0)
			{
				if(!VerifyStep1())
					break;
				inputLayout.setVisibility(View.GONE);
				inputLayout2.setVisibility(View.VISIBLE);
				step = 1;
			}
			else if(step == 1)
			{
				if(!VerifyStep2())
					break;
				inputLayout2.setVisibility(View.GONE);
				inputLayout3.setVisibility(View.VISIBLE);
				step = 2;
				// Reaching the last page turns the button into a yellow Confirm button. The back
				// branch restores the black Next style.
				btnSendRegis.setText(GosuSDKUtils.checkLanguage() ? "Confirm" : "Xác nhận");
				btnSendRegis.setBackground(CommonUtilities.makeDrawableSelector(
						getBackgroundBtn(btnH, GosuSDKConstant.color_yellow), 
						getBackgroundBtn(btnH, GosuSDKConstant.color_yellow))
						);
			}
			else if(step == 2)
			{
				if(!VerifyStep3())
					break;
				// On page three a successful check finishes the form through Submit, which
				// notifies the listener and closes the dialog.
				Submit();
			}
			break;
		case 101:
			// On the first page the back image leaves the whole form and reports it through
			// onUpdateFailed before dismissing.
			if(step == 0)
			{
				// The listener is told before the dialog is dismissed.
				mListener.onUpdateFailed();
				dismiss();
			}
			else if(step == 1)
			{
				// Going back from page two also hides the third page and resets the button to the
				// black Next style, so the view state always matches step.
				step = 0;
				inputLayout.setVisibility(View.VISIBLE);
				inputLayout2.setVisibility(View.GONE);
				inputLayout3.setVisibility(View.GONE);
				btnSendRegis.setText(GosuSDKUtils.checkLanguage() ? "Next" : "Tiếp theo");
				btnSendRegis.setBackground(CommonUtilities.makeDrawableSelector(
						getBackgroundBtn(btnH, GosuSDKConstant.color_black), getBackgroundBtn(btnH, GosuSDKConstant.color_black))
						);
			}
			else if(step == 2)
			{
				// Going back from the last page brings back page two and undoes the yellow Confirm
				// styling set when the last page was reached.
				step = 1;
				inputLayout.setVisibility(View.GONE);
				inputLayout2.setVisibility(View.VISIBLE);
				inputLayout3.setVisibility(View.GONE);
				btnSendRegis.setText(GosuSDKUtils.checkLanguage() ? "Next" : "Tiếp theo");
				btnSendRegis.setBackground(CommonUtilities.makeDrawableSelector(
						getBackgroundBtn(btnH, GosuSDKConstant.color_black), getBackgroundBtn(btnH, GosuSDKConstant.color_black))
						);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Checks run in order and stop at the first failure, reporting it through
	 * Gosu.mGosu.showConfirmDialog. When checkLanguage() returns true the English text is used,
	 * otherwise the Vietnamese text.
	 */
	private boolean VerifyStep1()
	{
		if(mEdtFullname.getText().length() <= 0)
		{
			if(GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", "Fullname incorrect, please try again.");
			else
				Gosu.mGosu.showConfirmDialog("Thông báo!", "Tên không hợp lệ, vui lòng thử lại.");

			return false;
		}
		// An empty birthday means no date was picked on this page, and yearBirthday is only
		// meaningful once a date has been picked.
		if(mEdtBirthday.getText().length() <= 0)
		{
			if(GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", "Birthday incorrect, please try again.");
			else
				Gosu.mGosu.showConfirmDialog("Thông báo!","Ngày sinh không hợp lệ, vui lòng thử lại.");
			return false;
		}
		Calendar now = Calendar.getInstance(TimeZone.getDefault());
		int year = now.get(Calendar.YEAR);
		// Only calendar years are compared. A birth year exactly 18 below the current one passes
		// whatever the month and day, and one 17 below fails.
		if((year - yearBirthday) < 18)
		{
			if(GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", "Birthday incorrect, please try again.");
			else
				Gosu.mGosu.showConfirmDialog("Thông báo!","Bạn chưa đủ 18 tuổi.");
			return false;
		}
		return true;
	}

	private boolean VerifyStep2()
	{
		// The text is trimmed first, so surrounding spaces do not count. "123456789" (9) and a
		// 12-character value pass, while 10 or 11 characters fail.
		String cmnd = mEdtCmnd.getText().toString().trim();
		if(cmnd.length() != 9 && cmnd.length() != 12)
		{
			if(GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", "CMND incorrect, please try again.");
			else
				Gosu.mGosu.showConfirmDialog("Thông báo!","CMND đúng phải có 9 hoặc 12 số.");
			return false;
		}
		// The issue date field is filled only by onDateSet while step is 1, so it is empty until a
		// date has been picked on this page.
		if(mEdtCmndRange.getText().length() <= 0)
		{
			if(GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", "CMND incorrect, please try again.");
			else
				Gosu.mGosu.showConfirmDialog("Thông báo!","Ngày cấp CMND không hợp lệ, vui lòng thử lại.");
			return false;
		}
		if(mEdtCmndNC.getText().length() <= 0)
		{
			if(GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", "CMND incorrect, please try again.");
			else
				Gosu.mGosu.showConfirmDialog("Thông báo!","Nơi cấp CMND không hợp lệ, vui lòng thử lại.");
			return false;
		}
		return true;
	}

	private boolean VerifyStep3()
	{
		// Both checks only test for empty text. Any non-empty phone or address passes.
		if(mEdtPhone.getText().length() <= 0)
		{
			if(GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", "Phone incorrect, please try again.");
			else
				Gosu.mGosu.showConfirmDialog("Thông báo!","Số điện thoại không hợp lệ, vui lòng thử lại.");
			return false;
		}
		if(mEdtAddress.getText().length() <= 0)
		{
			if(GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", "Address incorrect, please try again.");
			else
				Gosu.mGosu.showConfirmDialog("Thông báo!","Địa chỉ không hợp lệ, vui lòng thử lại.");
			return false;
		}
		return true;
	}

	/**
	 * Notifies the listener before dismissing. This is the only path that calls
	 * onUpdateSuccessful.
	 */
	private void Submit()
	{
		mListener.onUpdateSuccessful();
		dismiss();
	}

	/**
	 * Callback for how the form ends. onUpdateSuccessful fires from Submit after all three pages
	 * pass their checks, and onUpdateFailed fires when the back image is tapped on the first page.
	 * Each call is followed by dismiss.
	 */
	public interface OnInfoIdListener
	{
		public abstract void onUpdateSuccessful();
		public abstract void onUpdateFailed();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
        // DatePicker months start at zero, so 1 is added. Day 5 with monthOfYear 2 gives "5/3/"
        // followed by the year, with no zero padding.
        int month = monthOfYear + 1;
        // Only the birthday pick updates yearBirthday, which VerifyStep1 uses for its age check.
        if(step == 0)
        {
	        yearBirthday = year;
	        mEdtBirthday.setText(dayOfMonth + "/" + month + "/" + year);
        }
        // On the last page neither date field is visible, so no picker is opened there and no
        // field is written.
        if(step==1)
        	mEdtCmndRange.setText(dayOfMonth + "/" + month + "/" + year);
	}
}
