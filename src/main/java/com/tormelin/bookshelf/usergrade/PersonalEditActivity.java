/*
 * Shows and edits the signed-in user's profile: name, gender, avatar, birthday, address,
 * introduction, email, phone, password and linked accounts. loadSession copies values from the
 * current UserSession into fields, and refreshViews and refreshLinks push them into views; this
 * reload runs on create, on every resume and in the profile callbacks. Each edit either opens a
 * child activity whose result comes back through onActivityResult by request code, or happens on
 * this screen through the gender dialog, the birthday wheels or the avatar picker. Profile edits
 * then start a UserGradeTask with the current field values and set RESULT_OK with the shared
 * resultIntent. The birthday wheels keep the day list matched to the chosen year and month.
 */
package com.tormelin.bookshelf.usergrade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.PermissionCallback;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.analytics.Analytics2;
import com.tormelin.bookread.text.localviewcache.ViewCacheManager;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.widget.dialog.ActionDialog;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.ActivityCallback;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mvp.devices.DeviceActivity;
import com.tormelin.mvp.personal.AvatarPicker;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.ClearCacheActivity;
import com.tormelin.share.ShareAuthListener;
import com.tormelin.share.ShareAuthUtil;
import com.tormelin.storage.StorageManager2;
import com.tormelin.utilfile.file.FileUtil;
import com.tormelin.utils.dialog.ConfirmDialog2;
import com.tormelin.wheel.widget.WheelListener;
import com.tormelin.wheel.widget.WheelView;
import com.tormelin.wheel.widget.adapters.WheelAdapter;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.sessionmanage.SessionLoader;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Map;

/**
 * Serves as the click listener for the rows bound in bindViews, the change listener for the date
 * wheels and the profile-task callback, so one onClick switch and one onActivityResult switch
 * route all screen events.
 */
public class PersonalEditActivity extends BaseActivity implements View.OnClickListener, UserGradeTask.ProfileUpdateCallback, ActivityCallback, WheelListener {
    /**
     * Gender code from the session: 1 and 2 select the first and second entries of R.array.gender,
     * and any other value, such as the initial -1, counts as unset.
     */
    private int gender = -1;
    private final int genderArrayRes = R.array.gender;
    /**
     * Highest valid gender code; refreshViews treats any value above this, or at or below zero, as
     * unset.
     */
    private final int maxGender = 2 ;

    private View nameRow;
    private View genderRow;

	private TextView nameText;
	private TextView introduceText;
	private TextView accountText;
	private TextView genderText;
	private UserHeadView headView;
	private TextView emailText;
    private View vipRow;
    private View introduceRow;
    private View privacyRow;
    private View phoneRow;
    private View messageRow;
    private View avatarRow;
    private View deviceRow;
    private View passwordRow;
    
    private TextView locationText;
    private View locationLayout;
    
    private Button timeConfirmButton;
    private Button timeCancelButton;
    
	private TextView linkText, fbText;
	/**
	 * Gender passed to every UserGradeTask; refreshViews copies gender into it, and the gender
	 * dialog sets both at once.
	 */
	private int originalGender = -1;
	private String accountName;
	private String headUrl;
	private int vipIndex;
	private ImageView photoView1, photoView2, photoView3, photoView4, photoView5, photoView6, photoView7, photoView8;
	private int expLevel;
    private String expImageUrl;
    private String vipUrl;
	private TextView phoneText;
	private ImageView vipImage;
	private ExpLevelView vipStarView;
	/**
	 * Names from R.array.user_vip, indexed by vipIndex; filled in loadSession and read by
	 * refreshViews.
	 */
	private String[] vipNames;
	/**
	 * Runs gallery and camera selection; its state is saved and restored with the activity, and it
	 * sees every activity result before the request-code switch.
	 */
	AvatarPicker photoPresenter;
	private String email;
	private boolean emailBound;
	private String phoneNumber;
	private String introduce;
	private boolean autoAccount;
	private IDrawablePullover imagePullover;
	private String facebookAccount;
	private String nickname;
	private Intent sharedIntent;
	/**
	 * Last avatar image decoded from the picker; passed to every UserGradeTask and recycled in
	 * onDestroy.
	 */
	private Bitmap photoBitmap;
	/**
	 * The one result intent given to each setResult call, so an extra added on account change
	 * stays on it for later results.
	 */
	private Intent resultIntent = new Intent();
	private TextView addressText;
	private TextView birthdayText;
	private View wheelTimeView;
	private View wheelPanel;
	/**
	 * Birthday text sent with profile updates, in yyyy-MM-dd form; copied from birthday in
	 * resetDateWheel and set from the wheels on confirm.
	 */
	private String birthdayValue;
	private String province, city, birthday, country;

    private NavigationBar navBar;

    private WheelView dayWheel;
    private WheelView monthWheel;
    private WheelView yearWheel;
    /**
     * Wheel labels: index i of yearNames is year 1900+i, and index i of monthNames and dayNames is
     * i+1, each with a localized suffix that is stripped again when the wheels are read.
     */
    private String[] yearNames;
	private String[] monthNames;
	private String[] dayNames;
	private ImageView moreAvatarImage;
    private View accountHintView;
    private View changeView;
    private View bindView;
	
	/**
	 * Request codes matched in onActivityResult; the login screen uses the literal 1100, and the
	 * photo dialog uses dialog id 2.
	 */
	private static final int requestName = 1;
	private static final int requestEmail = 1010;
	private static final int requestPhone = 1011;
	private static final int requestAddress = 1012;
    private static final int requestIntroduce = 1013;
    private static final int requestPassword = 1019;
	
	private static final String tempUriKey = "KEY_TEMP_URI";

    /**
     * Builds 200 years (1900 to 2099), 12 months and 31 days; refreshDate later rebuilds dayNames
     * to the real length of the chosen month.
     */
    private void initDateOptions() {
        yearNames = new String[200];// 年
        monthNames = new String[12];// 月
        dayNames = new String[31];// 日

        for (int i = 0; i < yearNames.length; i++) {
            yearNames[i] = (1900 + i) + mContext.getString(R.string.date_year);
        }

        for (int i = 0; i < monthNames.length; i++) {
            monthNames[i] = (i + 1) + mContext.getString(R.string.date_month);
        }
        for (int i = 0; i < dayNames.length; i++) {
            dayNames[i] = (i + 1) + mContext.getString(R.string.date_day);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal_edit_activity);
		// The pullover must exist before reloadProfile, because refreshViews loads the VIP image
		// through it.
		imagePullover = DrawablePulloverHolder.getPullover();
        sharedIntent = new Intent();

        // The chosen image is decoded, kept in photoBitmap and sent at once together with the
        // other current profile fields.
        photoPresenter = new AvatarPicker(this, new AvatarPicker.AvatarCallback() {

            @Override
            public void onImageSelected(Uri selectedUri) {
                // A null Uri is ignored, and no update is started.
                if (selectedUri == null)
                    return;

                try {
                    try (InputStream is = getContentResolver().openInputStream(selectedUri)) {
                        // decodeStream returns null for data it cannot decode; photoBitmap then
                        // becomes null and the update still runs.
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        photoBitmap = bitmap;
                    }

                    new UserGradeTask(PersonalEditActivity.this, sharedIntent, photoBitmap, nickname, originalGender, province, city, birthdayValue,
                            country, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    setResult(RESULT_OK, resultIntent);

                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

            }
        });
        // Assigned before bindViews, which shows the location row only when this client is
        // non-null.
        locationClient = LocationHelper.LocationManager.getInstance();
        
        bindViews();
        // initTimeWheel runs before reloadProfile, so loadSession has not yet filled birthday and
        // the wheels start at the first year and month; showBirthdayPicker later resets them to
        // the loaded birthday.
        initTimeWheel();
        reloadProfile();
        Analytics2.trackClick("change", "", "20010202");
        
        if (locationClient != null) {
        	locationClient.onCreate(this);
        	// Location is requested only after both location permissions are granted; on denial
        	// nothing happens and the location text stays as laid out.
        	requestPermission(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},new PermissionCallback()	{

				@Override
				public void onPermissionGranted(String[] permissions) {
					locationClient.requestLocation(new LocationHelper.LocationListener() {
						
						@Override
						public void onLocated(LocationHelper.LocationInfo information) {
							// A null result changes nothing; with a known province the text reads
							// province-city, otherwise country - district with a spaced dash.
							if (information == null)
								return;
							
							if (!StringUtil.isEmpty(information.province))
								locationText.setText(information.province+"-"+information.city);
							else
								locationText.setText(information.country+" - "+information.district);
						}
					});
				}
				
				@Override
				public void onPermissionDenied(String[] permissions) {
				}
        	});
        }
	}

    @Override
    public Dialog onCreateDialog(int id) {
        // Only dialog id 2, opened from the avatar row and image, is built here; every other id
        // gives no dialog.
        if (id != 2) {
            return null;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
        final ConfirmDialog2 dialog = new ConfirmDialog2(this, R.string.usergrade_photo, view, R.string.cancel, 0);
        dialog.setCanceledOnTouchOutside(false);
        View galleryItem = view.findViewById(R.id.ly_from_gallery);
        View cameraItem = view.findViewById(R.id.ly_from_camera);

        galleryItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The dialog is dismissed before the gallery starts; a null picker skips the
                // start, but the click is still tracked.
                dialog.dismiss();

                AvatarPicker presenter = photoPresenter;
                if (presenter != null) {
                    presenter.startGallery();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        cameraItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The camera opens only after the camera permission is granted; the dialog is
                // dismissed right away either way, so a denial simply closes it.
                requestPermission(new String[] { Manifest.permission.CAMERA }, new PermissionCallback() {

                    @Override
                    public void onPermissionGranted(String[] permissions) {
                        openCamera();
                    }

                    @Override
                    public void onPermissionDenied(String[] permissions) {

                    }
                });
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return dialog;

    }
    
    private void showImages(String[] imageUrls, ImageView[] views) {

		int i = 0;
		for (i = 0; i < views.length; i++) {
			views[i].setVisibility(View.GONE);
		}
		
		if (imageUrls != null && imageUrls.length > 0 ) {
			
			for (i = 0; i < imageUrls.length; i++) {
				if (i >= 8) {
					break;
				}
				
				if(!TextUtils.isEmpty(imageUrls[i])){
					showImage(views[i],imageUrls[i]);
				}
			}
		}
    	
    }
    
    /**
     * Strips an <img src='...'/> wrapper if present, so <img src='a.png'/> becomes a.png, then
     * loads the result into the view and makes it visible; a null view or an empty result leaves
     * the view unchanged.
     */
    private void showImage(ImageView imageView,String imageUrl) {
    	
		if (imageView == null )
			return;
		
		if (TextUtils.isEmpty(imageUrl) ) 
			imageUrl = "";
		else
			imageUrl = imageUrl.replace("<img src='", "").replace("'/>", "");
		
		if (TextUtils.isEmpty(imageUrl) ) 
			return;

    	imagePullover.pullForImageView(imageUrl, imageView);
    	imageView.setVisibility(View.VISIBLE);
    }
    
    /**
     * The labels must be built before resetDateWheel, which hands them to the wheel adapters.
     */
    private void setupWheels() {
		initDateOptions();

        yearWheel.setVisibleItems(7);
        monthWheel.setVisibleItems(7);
        dayWheel.setVisibleItems(7);

        resetDateWheel();
    }
    
    private void resetDateWheel() {
    	
    	// birthdayValue is overwritten with the stored birthday each time, so reopening the picker
    	// drops any wheel choice that was not confirmed.
    	birthdayValue = birthday;
    	// With no birthday the wheels show 1900, January and day 1 of a 31-day list.
    	if (TextUtils.isEmpty(birthdayValue)) {
            setYearIndex(0);
            setMonthIndex(0);
    		refreshDate(true, false);
    	}
    	else {
    		refreshDate(false, false);
    	}
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PersonalEditActivity.class));
    }

    /**
     * Gregorian month length for a 1-based month; February has 29 days when the year divides by 4
     * but not by 100, or divides by 400, so 2000 gives 29 and 1900 gives 28; months outside 1 to
     * 12 fall through to 30.
     */
    private int daysInMonth(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return (year % 4 == 0 && (year % 100 != 0 | year % 400 == 0)) ? 29 : 28;
        }
        return 30;
    }
    
    private void showGenderDialog(){
    	// Preselects the first entry for gender 1 and the second for anything else, including
    	// unset.
    	int defcheck = (this.gender == 1) ? 0 : 1   ;

        new ActionDialog.ActionDialogBuilder(this, R.style.new_dialog, true)
                .setTitle(mContext.getString(R.string.usergrade_edit_gender))
                .setSingleChoiceItems(R.array.gender, defcheck, (dialog, which) -> {
            dialog.dismiss();

            if (genderText != null) {
				// Choice 0 maps to gender code 1 and any other choice to 2; gender and
				// originalGender both change, so the update and later refreshes agree.
				if(which == 0){
					gender = originalGender = 1;
				}else{
					gender = originalGender = 2;
				}
				genderText.setText(getResources().getStringArray(R.array.gender)[which]);
				Analytics2.trackEvent("change", "sex", "20010202",null,null,String.valueOf(gender),null);
				// The choice is stored locally, also written into the session so a later
				// loadSession keeps it, and then passed to a UserGradeTask with the other current
				// fields.
				StorageManager2.getInstance().putInt("first_select_gender", gender);

                UserSession session = SessionManager.getCurrentSession();
                if (session != null) {
                    session.setGender(gender);
                }

                new UserGradeTask(PersonalEditActivity.this, sharedIntent, photoBitmap, nickname, originalGender, province, city, birthdayValue, country,
                        false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                setResult(RESULT_OK, resultIntent);
            }
            // Tracked even when genderText is null and nothing else happened.
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }).create().show();
    }
    
    /**
     * Three modes: init resets the day wheel to the full 31-day list at day 1; refreshAll rebuilds
     * the days for the year and month now on the wheels and keeps the chosen day when it still
     * fits; otherwise all three wheels are set from birthdayValue.
     */
    private void refreshDate(boolean init, boolean refreshAll) {

    	if (init) {
            dayWheel.setViewAdapter(new WheelAdapter<>(PersonalEditActivity.this, dayNames));
    		dayWheel.setCurrentItem(0);
    	}
    	else if (refreshAll) {
    		// Labels are turned back into numbers by removing the localized suffix, so index 100
    		// of yearNames gives 2000.
    		String year = yearNames[yearWheel.getCurrentItem()].replace(mContext.getString(R.string.date_year),"");
    		String month = monthNames[monthWheel.getCurrentItem()].replace(mContext.getString(R.string.date_month),"");
    		String day = dayNames[dayWheel.getCurrentItem()].replace(mContext.getString(R.string.date_day),"");
    		
            int iDays = daysInMonth(Integer.valueOf(year), Integer.valueOf(month));

            dayNames = null;
            dayNames = new String[iDays];
            
            for (int i = 0; i < dayNames.length; i++) {
            	dayNames[i] = (i + 1) + mContext.getString(R.string.date_day);
            }
            
            dayWheel.setViewAdapter(new WheelAdapter<>(PersonalEditActivity.this, dayNames));
            // Clamps the day: with day 31 selected and February 2000 chosen, iDays is 29 and the
            // wheel moves to index 28, the 29th.
            if (Integer.valueOf(day).intValue() < iDays) {
            	dayWheel.setCurrentItem(Integer.valueOf(day).intValue() - 1);
            }else {
            	dayWheel.setCurrentItem(iDays - 1);
            }
    	}
    	else {
    		int iDays;
			try {
				// birthdayValue must hold year-month-day separated by dashes; a null value, fewer
				// than three parts or non-numeric text throws, and the exception is only logged,
				// leaving the wheels where they were.
				String[] array = birthdayValue.split("-");
				String year = array[0];
				String month = array[1];
				// Strips the leading zero of single-digit months, so 03 becomes 3; because this
				// removes every 0, it runs only below 10, which keeps 10 intact.
				if (Integer.valueOf(month).intValue() < 10) {
					month = month.replace("0", "");
				}
				String day = array[2];
				
				iDays = daysInMonth(Integer.valueOf(year), Integer.valueOf(month));
				dayNames = null;
				dayNames = new String[iDays];
				
				for (int i = 0; i < dayNames.length; i++) {
	            	dayNames[i] = (i + 1) + mContext.getString(R.string.date_day);
	            }
				
	    		// Year and month indices are offsets from 1900 and from January, so 1995-03-07
	    		// gives indices 95, 2 and 6.
	    		setYearIndex(Integer.valueOf(year).intValue() - 1900);
	            setMonthIndex(Integer.valueOf(month).intValue() - 1);
	            
	            dayWheel.setViewAdapter(new WheelAdapter<>(PersonalEditActivity.this, dayNames));
	            dayWheel.setCurrentItem(Integer.valueOf(day).intValue() - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

    	}

    }

    /**
     * Shows the email followed by a bound or not-bound label in brackets; an empty email shows
     * nothing.
     */
    private void refreshEmail() {
        String email2 = "";
        if (!StringUtil.isEmpty(this.email)) {
            email2 = this.email + (emailBound ? "(" + ResourceUtil.getString(R.string.binded) + ")" : "(" + ResourceUtil.getString(R.string.usergrade_edit_none_email) + ")");
        }
        emailText.setText(email2);

    }

	private void hideTimePicker() {

        // Acts only while the picker is showing, so any tap or key may call it without toggling
        // the picker.
        if (wheelTimeView == null || wheelTimeView.getVisibility() != View.VISIBLE)
            return;

        findViewById(R.id.l_touch).setVisibility(View.GONE);
        wheelTimeView.setVisibility(View.GONE);
        wheelPanel.setVisibility(View.GONE);

        // Views are hidden first, then the 300 ms hide animation plays on the panel.
        Animation anim_hide = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
        anim_hide.setDuration(300);
        wheelPanel.startAnimation(anim_hide);
    }

	/**
	 * Order matters: loadSession fills the fields that refreshViews and refreshLinks then display.
	 */
	private void reloadProfile() {
    	loadSession();
    	refreshViews();
    	refreshLinks();
	}

	/**
	 * Writes every profile field into its view; it also resets originalGender to gender and
	 * re-reads the device-row visibility.
	 */
	private void refreshViews() {
        if (!StringUtil.isEmpty(this.nickname)) {
            nameText.setText(this.nickname);
        } else {
            nameText.setText("");
        }
        if (!StringUtil.isEmpty(this.introduce)) {
            introduceText.setText(this.introduce);
        } else {
            introduceText.setText("");
        }
		accountText.setText(accountName);
        UserSession session = SessionManager.getCurrentSession();
        if (session != null) {
            headView.setVip(session.vipLevel, session.vipPoints);
        }
        headView.setHeadUrl(headUrl);

        // Gender outside 1 to maxGender shows the gender_1 string; otherwise the code is a 1-based
        // index into genderArrayRes.
        if (gender > maxGender || gender <= 0) {
			genderText.setText(R.string.gender_1);
		} else {
			genderText.setText(getResources().getStringArray(genderArrayRes)[gender - 1]);
		}
		originalGender = gender;
		refreshEmail();
		
		// The binding text view is looked up and given its listener on each refresh; its text only
		// says bound or not bound, never the account name.
		fbText = (TextView) findViewById(R.id.tv_fb);
        if (!TextUtils.isEmpty(facebookAccount)) {
            fbText.setText(getResources().getString(R.string.binded));
        } else {
            fbText.setText(getResources().getString(R.string.usergrade_edit_none_email));
        }
        fbText.setOnClickListener(this);
        
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneText.setText(getResources().getText(R.string.usergrade_edit_none_email));
        } else {
            phoneText.setText(phoneNumber);
        }
		// The phone row is shown only when the show_bind_phone flag is true.
		phoneRow.setVisibility(getResources().getBoolean(R.bool.show_bind_phone) ? View.VISIBLE : View.GONE);
        
        vipStarView.setExpImgString(expImageUrl);
        vipStarView.setVisibility(expLevel > 0 ? View.VISIBLE : View.GONE);
        
        // The VIP image shows only for an index from 1 to vipNames.length - 1, and the name at
        // that index goes through showImage as an image reference; index 0 hides it.
        if (vipIndex > 0 ) {
        	int len = vipNames.length;
        	if (vipIndex < len) {
        		String vipKey = vipNames[vipIndex];
        		showImage(vipImage, vipKey);
        	}
        	else {
        		vipImage.setVisibility(View.GONE);
        	}
        }
        else {
    		vipImage.setVisibility(View.GONE);
        }
        
        if (TextUtils.isEmpty(birthday))
            birthdayText.setText(R.string.user_no_setting);
        else{

            // Dashes, whitespace and colons are removed so the date compares as a number:
            // 1899-12-31 gives 18991231, which is below 19000101, so it is replaced with
            // 1990-01-01; any other non-digit character makes Long.valueOf throw
            // NumberFormatException here.
            if (Long.valueOf(birthday.replaceAll("[-\\s:]", "")) < Long.valueOf("1900-01-01".replaceAll("[-\\s:]", ""))) {
                this.birthday = "1990-01-01";
            }

            birthdayText.setText(birthday);
        }
        	
		if (TextUtils.isEmpty(city) && TextUtils.isEmpty(province)) {
			addressText.setText(R.string.user_no_setting);
		} else {
			// Province and city are joined with no separator, and a null part counts as empty.
			addressText.setText((province == null ? "" : province) + (city == null ? "" : city));
		}
		deviceRow.setVisibility(isPrivilegedAccount() ? View.VISIBLE : View.GONE);
    }

	private void refreshLinks() {
		updateLinks(null);
	}
   
    /**
     * With a null argument the current session is used; with no session at all the link views are
     * left untouched.
     */
    private void updateLinks(UserSession session) {
    	if (session == null)
    		session = SessionManager.getCurrentSession();
    	
    	if (session == null)
    		return;
    	
    	String twitterName = session.twitterAccount;
    	String fbName = session.facebookAccount;
    	String gmailName = "";
    	// The icon list shows when any linked account name is non-empty; otherwise the plain text
    	// takes its place.
    	boolean hasLink = !StringUtil.isEmpty(twitterName) || !StringUtil.isEmpty(fbName) || !StringUtil.isEmpty(gmailName);
    	if (!hasLink) {
    		findViewById(R.id.link_ll).setVisibility(View.GONE);
    		linkText.setVisibility(View.VISIBLE);
    	}
    	else {
    		linkText.setVisibility(View.GONE);
    		findViewById(R.id.link_ll).setVisibility(View.VISIBLE);

            // flags and states are parallel arrays, so each icon's visibility follows the account
            // at the same index.
            int[] flags = { R.id.link_tw, R.id.link_fb, R.id.link_line };

            boolean[] states = { !TextUtils.isEmpty(twitterName), !TextUtils.isEmpty(fbName), !TextUtils.isEmpty(gmailName) };

            ImageView imageView;
    		for (int i = 0; i < flags.length; i++) {
    			imageView = (ImageView) findViewById(flags[i]);
    			imageView.setVisibility(states[i] ? View.VISIBLE : View.GONE);
    		}
    	}
    }
    
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
    	
    	// AppUtil.isClickAllowed drops repeat taps on the same view; every exit from this method,
    	// this one included, still reports the click to the tracker.
    	if (!AppUtil.isClickAllowed(view.hashCode(), 1000) ) {
    		SensorsDataAutoTrackHelper.trackViewOnClick(view);
    		return;
    	}
    	
    	Intent intent = null;
    	int viewId = view.getId();
    	switch (viewId) {
    	case R.id.et_name_rt:
    	case R.id.et_name:
            	reportTrackPositionRelative(2);
            intent = new Intent(this,UserEditNameActivity.class);
            // The current nickname goes out under the name key, and the edited one comes back
            // under the same key in onActivityResult.
            intent.putExtra("name",nickname);
        	startActivityForResult(intent, requestName);
        	break;
        case R.id.et_avatar_rt:
        case R.id.more_avatar:
            reportTrackPositionRelative(1);
            // Id 2 is the photo dialog built in onCreateDialog.
            showDialog(2);
            Analytics2.trackClick("change", "avatar", "20010202");
            break;
        case R.id.et_gender_rt:
        case R.id.sp_gender:
        	reportTrackPositionRelative(3);
        	try{
        		showGenderDialog();
        	}catch(Throwable ex){
        		ex.printStackTrace();
        	}
            break;
        case R.id.et_vip_rt:
        	reportTrackPositionRelative(4);
	        intent = new Intent(this,ShowInfoBrowserActivity.class);
	        // Without a VIP url nothing opens, but the click is still tracked.
	        if (!TextUtils.isEmpty(vipUrl)) {
	            NetWriter netWriter = new NetWriter(vipUrl);
	            intent.putExtra("code_visit_url", netWriter.url());
	        	startActivity(intent);
	        }
	        Analytics2.trackClick("change", "vip", "20010202");
	    	break;
	    case R.id.et_privacy:
	    	reportTrackPositionRelative(9);
	        startActivity(new Intent(view.getContext(), PrivateSettingActivity.class));
	        Analytics2.trackClick("change", "privacy", "20010202");

	        break;
        case R.id.er_introduce:
            	reportTrackPositionRelative(5);
            intent = new Intent(this, IntroduceEditActivity.class);
            // The introduction goes out and comes back under PARA_DATA.
            intent.putExtra("PARA_DATA", this.introduce);
            startActivityForResult(intent, requestIntroduce);
            break;
        case R.id.rt_set_message:
        	reportTrackPositionRelative(7);
        	openEmailBinding();
        	break;
        case R.id.rt_set_passward:
        	reportTrackPositionRelative(8);
        	intent = new Intent(this, ResetPasswardActivity.class);
        	intent.putExtra("account", accountName);
        	intent.putExtra("isAutoAccount ", autoAccount);
        	startActivityForResult(intent, requestPassword);
        	Analytics2.trackClick("change", "Password", "20010202");
            break;
        case R.id.rt_link_account:
        	reportTrackPositionRelative(6);
            BindAccountActivity.start(this);
            break;
        case R.id.rt_set_phone:
        	intent = new Intent(this, PhoneBindingActivity.class);
        	// The phone screen receives the displayed text, which may be the not-set placeholder
        	// rather than a number.
        	intent.putExtra("phone", phoneText.getText().toString().trim());
        	intent.putExtra("account", accountName);
        	startActivityForResult(intent, requestPhone);
        	break;
		case R.id.tv_brithday:
		case R.id.rt_brithday:
			showBirthdayPicker();
			break;
		case R.id.l_main:
		case R.id.main:
		case R.id.l_touch:
			hideTimePicker();
			break;
		case R.id.time_confirm:
            // Confirm builds yyyy-MM-dd from the wheels, padding month and day to two digits, so
            // indices 95, 2 and 6 give 1995-03-07.
            String year = yearNames[yearWheel.getCurrentItem()].replace(mContext.getString(R.string.date_year), "");
            String month = monthNames[monthWheel.getCurrentItem()].replace(mContext.getString(R.string.date_month), "");
			String monthValue = month.length() < 2 ? "0" + month : month;

            String day = dayNames[dayWheel.getCurrentItem()].replace(mContext.getString(R.string.date_day),"");

            birthdayValue = year + "-" + monthValue + "-" + (day.length() < 2 ? "0" + day : day);
			birthdayText.setText(birthdayValue);
			hideTimePicker();
			// birthday is updated too, so reopening the picker through resetDateWheel starts from
			// the confirmed date.
			this.birthday = birthdayValue;
			// Unlike the other updates, this one takes the name from the text view rather than
			// from the nickname field.
			new UserGradeTask(this, sharedIntent, photoBitmap, nameText.getText().toString(), originalGender, province, city, birthdayValue,
					country, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			setResult(Activity.RESULT_OK, resultIntent);
			break;
		case R.id.rt_life_addr:
            intent = new Intent(this, UserProvinceCicyActicivity.class);
            intent.putExtra("country", country);
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            startActivityForResult(intent, requestAddress);
			break;
		case R.id.time_cancel:
			hideTimePicker();
			// Cancel returns the wheels to birthdayValue; if that is empty or null, the parse
			// fails, the error is logged and the wheels stay as they are.
			refreshDate(false, false);
            break;
		case R.id.change_acount_hint:
            hideAccountHint();
            break;
        case R.id.logout_tv://退出账号时的对话框提示

            reportTrackPositionRelative(10);
            boolean hasAccount;
            // Whether an account counts as bound depends on the user_exit_check_phone flag: either
            // a phone number, or else a non-empty email or facebookAccount.
            if (getResources().getBoolean(R.bool.user_exit_check_phone)) {
                hasAccount = !TextUtils.isEmpty(phoneNumber);
            } else {
                hasAccount = !TextUtils.isEmpty((email == null ? "" : email)
                        + (facebookAccount == null ? "" : facebookAccount));
            }
            // A bound account goes to the login screen under request 1100; otherwise the account
            // hint first offers change or bind.
            if (hasAccount) {
                intent = new Intent(this, UserLoginActivity.class);
                startActivityForResult(intent, 1100);
            } else {
                showAccountHint();
            }
            Analytics2.trackClick("change", "esc", "20010202");
            break;
        case R.id.change:
            // Uses the same request code 1100 as the logout path, so the account-change branch of
            // onActivityResult handles both.
            startActivityForResult(new Intent(this, UserLoginActivity.class), 1100);
            hideAccountHint();
            break;
        case R.id.bind:
            // Binding goes to phone when show_bind_phone is set and to email otherwise; the phone
            // screen here is started without asking for a result.
            if (getResources().getBoolean(R.bool.show_bind_phone)){
            	intent = new Intent(this, PhoneBindingActivity.class);
            	intent.putExtra("account", accountName);
            	intent.putExtra("phone", phoneText.getText().toString().trim());
            	startActivity(intent);
            }
            else {
                openEmailBinding();
            }
            hideAccountHint();
			break;
        case R.id.rt_bind_fb:
            bindFacebook();
            break;
        case R.id.rt_set_device:
            DeviceActivity.start(this);
            break;
        case R.id.iv_change_head:
            // With no avatar URL the tap is ignored, though it is still tracked.
            if (TextUtils.isEmpty(headUrl)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            UserHeadActivity.start(this, headUrl);
            break;
		default:
			break;
    	}
    	SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    
	/**
	 * In this class it is reached only after the camera permission is granted in the photo dialog.
	 */
	protected void openCamera() {
		AvatarPicker presenter = photoPresenter;
		if (presenter != null) {
		    presenter.startCamera();
		}
    }

	/**
	 * A stored, non-empty BIND_EMAIL_ACTION takes precedence and is run as an action; otherwise a
	 * bound email does nothing, and an unbound one opens the mail binding screen with request
	 * requestEmail.
	 */
	private void openEmailBinding() {
        String bind_eamil_action = StorageManager2.getInstance().getString("BIND_EMAIL_ACTION", "");
        if (!StringUtil.isEmpty(bind_eamil_action)) {
            executeNdAction(bind_eamil_action);
		} else if (emailBound) {
			return ;
		}
		else {
			Intent intent = new Intent(this, MailBindingActivity.class);
			intent.putExtra("eMail", email);
			startActivityForResult(intent, requestEmail);
		}
	}

	/**
	 * Authorizes through ShareAuthUtil, then registers the returned uid in a 611 request; outcomes
	 * are reported by toast and, on success, by the binding text.
	 */
	private void bindFacebook() {
		ShareAuthUtil.getInstance(this).getPlatformInfo(this,901,new ShareAuthListener() {
			
			@Override
			public void onError(int action,int platform, Throwable t) {
				// The toast starts with the numeric action code, followed by the failure text and
				// the error message.
				ToastUtil.showWarning(action + getString(R.string.grant_failed) + t.getMessage());
			}
			
			@Override
			public void onComplete(int action,int platform, Map<String, String> res) {
				final String userName = res.get("name");
				final String uId = res.get("uid");
				String token = res.get("accessToken");
				if(StringUtil.isEmpty(token)){
					token = res.get("access_token");
				}
				NetWriter writer = new NetWriter();
				// The uid is sent as OpenId, with Login set to 0.
				writer.append("OpenId", uId);
				writer.append("Login", 0);
				String url = writer.url(611);
				new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 611, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
					
					@Override
					public void onPulled(int action, ProtocolData.BaseResponse t, LoadOptions options) {
						// A null response is ignored; only a success state marks the account as
						// bound, and any other state shows the response's errMsg.
						if(t == null)
							return;
						if(t.resultState == BaseNdData.RESULT_SUCCSSED){
							fbText.setText(R.string.binded);
							ToastUtil.showSuccess(R.string.usergrade_edit_seccess_facebook);
						}else{
							ToastUtil.showError(t.errMsg);
						}
					}
					
					@Override
					public void onException(int action, int errorCode, LoadOptions options, Throwable t) {
						DataListenerHelper.dispatchException(this, action, errorCode, options, t);
					}
					
					@Override
					public void onError(int action, int errorCode, LoadOptions options) {
						ToastUtil.showError("errorCode:"+errorCode);
					}
				}, true);
			}
			
			@Override
			public void onCancel(int action,int platform) {
				ToastUtil.showInfo(R.string.grant_cancel);
			}
		});
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// The picker restores its own state before the framework restores the views, and it saves
    	// that state alongside the activity state, so its pick state carries over when the
    	// activity is recreated.
    	photoPresenter.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
		photoPresenter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and back both close an open birthday picker first and consume the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (wheelTimeView.getVisibility() == View.VISIBLE) {
                    hideTimePicker();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (wheelTimeView != null && wheelTimeView.getVisibility() == View.VISIBLE) {
                    hideTimePicker();
                    return true; // 不执行父类点击事件
                }
                // Back with no picker open finishes directly and skips the base class handling.
                finish();
                return true; // 不执行父类点击事件
        }
        return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * Copies the current session into fields; with no session every field keeps its old value, and
	 * vipNames, which is loaded only here, stays unset.
	 */
	private void loadSession() {
        UserSession session = SessionManager.getCurrentSession();
        if (session == null)
            return;
        nickname = session.getNickname();
		accountName = session.getAccountName();
		headUrl = session.getHeadUrl();
		vipIndex = session.getVipIndex();
		expLevel = session.getExpLevel();
		expImageUrl = session.getExpImageUrl();
		vipUrl = session.getVipUrl();
		province = session.getProvince();
		autoAccount = session.isAutoAccount();
		city = session.getCity();
		birthday = session.getBirthday();
		country = session.getCountry();
		introduce = session.getIntroduce();
		phoneNumber = session.getPhone();
        vipNames = getResources().getStringArray(R.array.user_vip);
        email = session.getEmail();
        emailBound = session.isEmailBound();
		gender = session.getGender();
 	}

    private void showBirthdayPicker() {

        // Opens only from the fully hidden state; a visible or invisible picker is left alone.
        if (wheelTimeView == null || wheelTimeView.getVisibility() != View.GONE)
            return;

        // The wheels are reset to the stored birthday each time the picker opens.
        this.resetDateWheel();
		findViewById(R.id.l_touch).setVisibility(View.VISIBLE);
        wheelTimeView.setVisibility(View.VISIBLE);
        wheelPanel.setVisibility(View.VISIBLE);

        Animation anim_show = AnimationUtils.loadAnimation(this, R.anim.show_anim);
        anim_show.setDuration(300);
        wheelPanel.startAnimation(anim_show);
    }

    /**
     * The wheels and buttons live inside the wheel_time view; listeners are attached before
     * setupWheels sets the wheel positions.
     */
    private void initTimeWheel() {
        wheelTimeView = findViewById(R.id.wheel_time);
        wheelPanel = wheelTimeView.findViewById(R.id.timeWheelPanel);
        yearWheel = (WheelView) wheelTimeView.findViewById(R.id.id_year);
        monthWheel = (WheelView) wheelTimeView.findViewById(R.id.id_month);
        dayWheel = (WheelView) wheelTimeView.findViewById(R.id.id_day);
        timeConfirmButton = (Button) wheelTimeView.findViewById(R.id.time_confirm);
        timeCancelButton = (Button) wheelTimeView.findViewById(R.id.time_cancel);

        yearWheel.addChangingListener(this);
        monthWheel.addChangingListener(this);
        dayWheel.addChangingListener(this);
        timeConfirmButton.setOnClickListener(this);
        timeCancelButton.setOnClickListener(this);
        setupWheels();
    }


    private String[] splitImages(String imageText) {
    	
    	if (TextUtils.isEmpty(imageText))
    		return null;
    	
    	String[] images = imageText.split("<img src='");
    	int len = images.length;
    	for (int i = 0; i < len && i < 8; i ++) {
    		if (TextUtils.isEmpty(images[i]))
    				continue;
    		images[i] = images[i].replace("<img src='", "");
    		images[i] = images[i].replace("'/>", "");
    	}
    	
    	return images;
    }

	/**
	 * A fresh adapter is set on each call before the 0-based month index is selected.
	 */
	private void setMonthIndex(int month) {
        monthWheel.setViewAdapter(new WheelAdapter<>(PersonalEditActivity.this, monthNames));
        monthWheel.setCurrentItem(month);
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Only year and month change the length of the month; a day change needs no rebuild.
        if (wheel == yearWheel) { // 监听年的滑动事件
        	refreshDate(false, true);
        } else if (wheel == monthWheel) {
        	refreshDate(false, true);
		}
    }

	private void setYearIndex(int year) {
    	 yearWheel.setViewAdapter(new WheelAdapter<>(PersonalEditActivity.this, yearNames));
    	 yearWheel.setCurrentItem(year);
    }
	
	public void showAccountHint(){
		accountHintView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPermissionHandled() {
		
	}
	
	/**
	 * True only when a session exists and its deviceId is non-empty and equals the app session id,
	 * the stored UUID or the Android id.
	 */
	public boolean isPrivilegedAccount(){
		UserSession currentSession = SessionManager.getCurrentSession();
		
		if(currentSession != null){
			String deviceId = SessionManager.getCurrentSession().deviceId;
			boolean isSameDevice = !TextUtils.isEmpty(deviceId) && (deviceId.equals(ApplicationInit.sessionId) || deviceId.equals(AppUtil.getOrCreateUuid()) || deviceId.equals(AppUtil.getAndroidId()));

			if (isSameDevice) {
				return true;
			}
		}

		return false;
	}
	
	public void hideAccountHint(){
		accountHintView.setVisibility(View.GONE);
	}
	
	/**
	 * Looks up the views and makes this activity their click listener; it reads locationClient, so
	 * it must run after that field is assigned.
	 */
	private void bindViews(){
		navBar = (NavigationBar) findViewById(R.id.navigationBar);
        navBar.setTitle(getString(R.string.personal_label));
	
		// These casts require the rows to be RelativeLayouts in the layout.
		nameRow = (RelativeLayout) findViewById(R.id.et_name_rt);
		nameRow.setOnClickListener(this);
		genderRow = (RelativeLayout) findViewById(R.id.et_gender_rt);
		genderRow.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.et_name);
		introduceText = (TextView) findViewById(R.id.tv_introduce);
		accountText = (TextView) findViewById(R.id.tv_account);
		genderText = (TextView) findViewById(R.id.sp_gender);
		headView = (UserHeadView) findViewById(R.id.iv_change_head);
		locationLayout = findViewById(R.id.ll_location);
		locationLayout.setVisibility(locationClient != null ? View.VISIBLE : View.GONE);
		locationText = (TextView) findViewById(R.id.tv_location);
        headView.setOnClickListener(this);
        genderText.setOnClickListener(this);

		emailText = (TextView) findViewById(R.id.tv_email);
        vipRow = (RelativeLayout) findViewById(R.id.et_vip_rt);
        vipRow.setOnClickListener(this);
        introduceRow = findViewById(R.id.er_introduce);
    	introduceRow.setOnClickListener(this);
    	privacyRow = findViewById(R.id.et_privacy);
        privacyRow.setOnClickListener(this);
        phoneRow = (RelativeLayout) findViewById(R.id.rt_set_phone);
        phoneRow.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        vipStarView = (ExpLevelView)findViewById(R.id.layout_vip_star);
        vipStarView.setIconSize(13);
		vipImage = (ImageView)findViewById(R.id.img_vip);
		findViewById(R.id.main).setOnClickListener(this);
		findViewById(R.id.l_main).setOnClickListener(this);
		findViewById(R.id.l_touch).setOnClickListener(this);

		View brithdayRt = findViewById(R.id.rt_brithday);
		brithdayRt.setOnClickListener(this);
		// The birthday and address rows are hidden when the is_ereader_spain_product flag is set.
		brithdayRt.setVisibility(ResourceUtil.getBoolean(R.bool.is_ereader_spain_product) ? View.GONE : View.VISIBLE);
		birthdayText = (TextView) findViewById(R.id.tv_brithday);
		birthdayText.setOnClickListener(this);
		messageRow = findViewById(R.id.rt_set_message);
		messageRow.setOnClickListener(this);
		passwordRow = findViewById(R.id.rt_set_passward);
		passwordRow.setOnClickListener(this);
		View addressLayout = findViewById(R.id.rt_life_addr);
		addressLayout.setOnClickListener(this);
		addressLayout.setVisibility(ResourceUtil.getBoolean(R.bool.is_ereader_spain_product) ? View.GONE : View.VISIBLE);
		addressText = (TextView) findViewById(R.id.tv_life_addr);
		moreAvatarImage = (ImageView)findViewById(R.id.more_avatar);
		moreAvatarImage.setOnClickListener(this);
		avatarRow = (RelativeLayout)findViewById(R.id.et_avatar_rt);
		avatarRow.setOnClickListener(PersonalEditActivity.this);
		
		deviceRow = findViewById(R.id.rt_set_device);
		deviceRow.setOnClickListener(PersonalEditActivity.this);
		// Set here at bind time and again on every refreshViews.
		deviceRow.setVisibility(isPrivilegedAccount() ? View.VISIBLE : View.GONE);
		View bindFaceRow = findViewById(R.id.rt_bind_fb);
		View linkRow = findViewById(R.id.rt_link_account);
		linkText = (TextView) findViewById(R.id.tv_link);
		linkRow.setOnClickListener(this);
        bindFaceRow.setOnClickListener(this);
        // The binding row ends up hidden in both branches, and whatever this sets for linkRow is
        // then replaced by the show_app_link flag below.
        if (getResources().getBoolean(R.bool.support_auth) && ShareAuthUtil.isAuthSupported(this)) {
        	linkRow.setVisibility(View.VISIBLE);
        	bindFaceRow.setVisibility(View.GONE);
		}else {
			bindFaceRow.setVisibility(View.GONE);
        	linkRow.setVisibility(View.GONE);
		}
        
        linkRow.setVisibility(ResourceUtil.getBoolean(R.bool.show_app_link) ? View.VISIBLE : View.GONE);
        
        find(R.id.logout_tv).setOnClickListener(this);
        
        accountHintView = PersonalEditActivity.this.findViewById(R.id.change_acount_hint);
        changeView = PersonalEditActivity.this.findViewById(R.id.change);
        bindView = PersonalEditActivity.this.findViewById(R.id.bind);

        // Tapping the hint backdrop itself hides it, through the change_acount_hint case in
        // onClick.
        accountHintView.setOnClickListener(this);
        changeView.setOnClickListener(this);
        bindView.setOnClickListener(this);
	}

	@Override
	public void onUserInfoLoaded(ProtocolData.GetUserInfoResponse response) {
		// Skips the reload for a closed screen: destroyed (checked only on API 17 and above, where
		// isDestroyed exists), finishing, or with views not yet bound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (isDestroyed()) {
				return;
			}
		}
		
		if (isFinishing()) {
			return;
		}
		
		if (nameText == null)
			return;
		
		reloadProfile();
	}
	
	@Override
	public void onUserInfoUpdated(ProtocolData.GetUserInfoResponse response) {
		// The reload goes through runOnUiThread, so this may be called from a background thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				reloadProfile();
			}
		});
	}
	
	/**
	 * Null when LocationHelper supplies no manager instance; location is then neither requested
	 * nor shown.
	 */
	LocationHelper.LocationClient locationClient;

    @Override
    protected void onDestroy() {
    	if (locationClient != null) {
    		locationClient.onDestroy(this);
    	}
        // The decoded avatar is recycled before super.onDestroy, and the pullover, kept in a
        // local, is released after it.
        IDrawablePullover p = imagePullover;
        BitmapUtil.recycle(photoBitmap);
        super.onDestroy();
        
        if (p != null) {
        	p.releaseHolderCache();
        	p.releaseResource();
        	p.destroy();
        	imagePullover = null;
        }
    }

    @Override
	protected void onResume() {
        // Every resume reloads from the session, so any field not also written to the session is
        // reset to the session's value here.
        reloadProfile();
		super.onResume();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Every result reaches the auth helper and the picker before the request-code switch,
        // whatever its code.
        ShareAuthUtil.getInstance(this).onActivityResult(requestCode, resultCode, data);
        
        AvatarPicker presenter = photoPresenter;
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
        
        switch (requestCode) {
	        case 1100:
	        	UserSession session = SessionLoader.load(this);
	        	// Only a different account name, compared ignoring case, counts as an account
	        	// change; logging back into the same account does nothing here.
	        	if (session != null && !TextUtils.isEmpty(session.getAccountName()) && !session.getAccountName().equalsIgnoreCase(accountName)) {
		        	loadSession();
		            try {
		            	refreshViews();
		            } catch (Exception e) {
		                e.printStackTrace();
					}

	                // The caller learns of the change through param_change_account on the shared
	                // result intent.
	                resultIntent.putExtra("param_change_account", true);
	                setResult(RESULT_OK,resultIntent);
					// A waiting indicator covers the background cache clearing and is hidden in
					// onPostExecute; doInBackground catches every error, so the hide still runs
					// when clearing fails.
					showWaiting(0);
					new AsyncTask<Object, Object, Object>() {

						@Override
						protected Object doInBackground(Object[] params) {
							try {
								NdDataHelper.clearPlugInTmp();
								ViewCacheManager.clearCache();

								LinkedList<String> cachePathList = ClearCacheActivity.getCachePath();
								// Drains the cache path list and skips null entries; beginDelete
								// and endDelete bracket each delete.
								while (!cachePathList.isEmpty()) {
									String cachePath = cachePathList.removeFirst();
									if (cachePath == null)
										continue;
									ClearCacheActivity.beginDelete();
									FileUtil.deleteFiles(new File(cachePath), ClearCacheActivity.getCacheFilter(cachePath, null, null), null);
									ClearCacheActivity.endDelete();
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							hideWaiting();
						}

					}.executeOnExecutor(ThreadPools.executor);
	        	}
	        	break;
	        case requestEmail:
	        	// The result code is not checked; any returned data carrying eMail updates the
	        	// field, the session and the view.
	        	if(data != null){
	            	String bundle = data.getExtras().getString("eMail");
	            	if(bundle != null){
	            		email = bundle;
	            		SessionManager.getCurrentSession().setEmail(email);
	            		Analytics2.trackEvent("change", "email", "20010202",null,null,email,null);
	            		refreshEmail();
	            	}
	        	}

	        	break;
	        case requestName:
	        	if(data != null){
	            	String bundle = data.getExtras().getString("name");
	            	// A missing name extra sets nickname to null and leaves the name text empty.
	            	this.nickname = bundle;
	            	nameText.setText(nickname);
	            	Analytics2.trackEvent("change", "nickname", "20010202",null,null,nickname,null);
	            	new UserGradeTask(this, sharedIntent, photoBitmap, nickname, originalGender, province, city, birthdayValue, country,
							false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            	setResult(RESULT_OK,resultIntent);
	            	
	            	// The session nickname is updated as well, so the next reload keeps the new
	            	// name.
	            	session = SessionManager.getCurrentSession();
	            	if (session != null) {
	            		session.setNickname(nickname);
	            	}
	        	}
	        	break;
	        case requestIntroduce:
	        	if(data != null){
	            	String bundle = data.getExtras().getString("PARA_DATA");
	            	if(bundle != null){
	            		introduce = bundle;
		            	introduceText.setText(bundle);
		            	// This update also passes the new introduction, through the longer
		            	// UserGradeTask constructor.
		            	new UserGradeTask(this, sharedIntent, photoBitmap, nickname, originalGender, province, city, birthdayValue, country, introduce,
								false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		            	Analytics2.trackEvent("change", "info", "20010202",null,null,introduce,null);
		            	setResult(RESULT_OK,resultIntent);
	            	}
	        	}
	        	break;
	        case requestPhone:
	        	if(data != null){
	        		String phoneNo2 = "";
                    // The phone comes from the current session, not from the returned data; an
                    // empty value and the not-set placeholder text both show the placeholder.
                    if (!TextUtils.isEmpty(SessionManager.getCurrentSession().getPhone()) && !SessionManager.getCurrentSession().getPhone().equals(
                            getResources().getString(R.string.usergrade_edit_none_email))) {
                        phoneNo2 = SessionManager.getCurrentSession().getPhone();
	            	} else{
	            		phoneNo2 = getResources().getString(R.string.usergrade_edit_none_email);
	            	}
	            	phoneText.setText(phoneNo2);
	            	Analytics2.trackEvent("change", "phone", "20010202",null,null,phoneNo2,null);
	        	}
	        	break;
	        case requestAddress:
                if (data != null) {
                	Bundle bundle = data.getExtras();
                	String country2 = bundle.getString("country");
                	String province2 = bundle.getString("province");
                	String city2 = bundle.getString("city");
                	// The fields always take the returned values, but the view and an update
                	// follow only when country, province and city are all non-empty.
                	this.country = country2;
                	this.province = province2;
                	this.city = city2;
                    if (!TextUtils.isEmpty(country2) && !TextUtils.isEmpty(province2) && !TextUtils.isEmpty(city2)) {
                        addressText.setText(province2 + city2);
                        new UserGradeTask(this, sharedIntent, photoBitmap, nickname, originalGender, province2, city2, birthdayValue, country2, false)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        setResult(RESULT_OK, resultIntent);
	            	}
	        	}
	        	break;
			case requestPassword:
				// Only a successful password change clears the auto-account flag, both locally and
				// in the session.
				if (autoAccount && resultCode == RESULT_OK) {
					autoAccount = false;

					UserSession session2 = SessionManager.getCurrentSession();
					if (session2 !=null) {
						session2.setAutoAccount(false);
					}
				}
				break;
        	default:
        		break;
        }
    } 
}
