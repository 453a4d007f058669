/*
 * Shows one office's current local time and release time for each of several places, a list of
 * holiday notices that can be expanded, and a call button for the Korean office. Building the view
 * sets up a release-time request with this fragment as its callback, and every response comes back
 * to onMessage. A release-time response of type U050008 fills the time views and, in debug builds
 * only, sets up a second request whose U050009 response fills the notice list. The progressDialog
 * and webInterface fields belong to the request built last. The call button dials only after the
 * call permission is granted and only when the displayed Korean time is inside office hours.
 */
package com.mibenia.ehanex.customer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficeHourFragment extends Fragment implements View.OnClickListener,
        WebCallback {

	/**
	 * Taken from getActivity() in onCreateView and used for dialogs, toasts, strings and intents
	 * in every later step.
	 */
	private Context context;

	private TextView orLocalTime;
	private TextView orReleaseTime;
	private TextView deLocalTime;
	private TextView deReleaseTime;
	private TextView caLocalTime;
	private TextView caReleaseTime;
	private TextView njLocalTime;
	private TextView njReleaseTime;
	private TextView geLocalTime;
	private TextView geReleaseTime;
	private TextView ukLocalTime;
	private TextView ukReleaseTime;
	private TextView frLocalTime;
	private TextView frReleaseTime;
	private TextView itLocalTime;
	private TextView itReleaseTime;
	private TextView jpLocalTime;
	private TextView jpReleaseTime;
	private TextView cnLocalTime;
	private TextView cnReleaseTime;
	private TextView hkLocalTime;
	private TextView hkReleaseTime;
	/**
	 * Korea has a local-time view but no release-time view, and the text shown here is what
	 * isOutsideOfficeHour reads when the call button is tapped.
	 */
	private TextView krLocalTime;

	private ImageView callButton;

	private LinearLayout notiLayout;
	private LinearLayout notiList;
	private ImageButton expandButton;
	/**
	 * True while every holiday message is listed, false while only the first one is shown;
	 * toggleNoticeList flips it and showFirstHolidayMessage resets it.
	 */
	private boolean expanded;
	private LayoutInflater inflater;

	/**
	 * Both of these fields are replaced by each request method, so the cancel listener and the
	 * callbacks act on whichever request was built last.
	 */
	private ProgressDialog progressDialog;
	private WebInterface webInterface;

	/**
	 * Holiday notice texts in the order the server sent them; index 0 is the message shown when
	 * the list is collapsed.
	 */
	private ArrayList<String> holidayMessages;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_officehour, container, false);
		context = getActivity();
		this.inflater = inflater;

		orLocalTime = fragmentView.findViewById(R.id.tvORLocalTime);
		deLocalTime = fragmentView.findViewById(R.id.tvDELocalTime);
		njLocalTime = fragmentView.findViewById(R.id.tvNJLocalTime);
		caLocalTime = fragmentView.findViewById(R.id.tvCALocalTime);
		geLocalTime = fragmentView.findViewById(R.id.tvGELocalTime);
		ukLocalTime = fragmentView.findViewById(R.id.tvUKLocalTime);
		frLocalTime = fragmentView.findViewById(R.id.tvFRLocalTime);
		itLocalTime = fragmentView.findViewById(R.id.tvITLocalTime);
		jpLocalTime = fragmentView.findViewById(R.id.tvJPLocalTime);
		cnLocalTime = fragmentView.findViewById(R.id.tvCNLocalTime);
		hkLocalTime = fragmentView.findViewById(R.id.tvHKLocalTime);
		krLocalTime = fragmentView.findViewById(R.id.tvKRLocalTime);

		orReleaseTime = fragmentView.findViewById(R.id.tvORReleaseTime);
		deReleaseTime = fragmentView.findViewById(R.id.tvDEReleaseTime);
		caReleaseTime = fragmentView.findViewById(R.id.tvCAReleaseTime);
		njReleaseTime = fragmentView.findViewById(R.id.tvNJReleaseTime);
		geReleaseTime = fragmentView.findViewById(R.id.tvGEReleaseTime);
		ukReleaseTime = fragmentView.findViewById(R.id.tvUKReleaseTime);
		frReleaseTime = fragmentView.findViewById(R.id.tvFRReleaseTime);
		itReleaseTime = fragmentView.findViewById(R.id.tvITReleaseTime);
		jpReleaseTime = fragmentView.findViewById(R.id.tvJPReleaseTime);
		cnReleaseTime = fragmentView.findViewById(R.id.tvCNReleaseTime);
		hkReleaseTime = fragmentView.findViewById(R.id.tvHKReleaseTime);

		// call center in korea
		callButton = fragmentView.findViewById(R.id.ivKRCall);
		// The fragment handles clicks for both this button and the expand button, and onClick
		// tells them apart by view id.
		callButton.setOnClickListener(this);

		// The fragment is passed to the request as its callback, so the result reaches onMessage
		// and fills the time views found above.
		requestReleaseTime();

		notiLayout = fragmentView.findViewById(R.id.deliNotiLayout);
		notiList = fragmentView.findViewById(R.id.deliNotiList);

		expandButton = fragmentView.findViewById(R.id.expand);
		expandButton.setOnClickListener(this);

		holidayMessages = new ArrayList<String>();

		return fragmentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Cancelling the dialog cancels the web request stored in the field at that moment, not the
	 * request that was current when this listener was attached.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {
			webInterface.cancel();
			progressDialog.dismiss();
		}
	};

	/**
	 * The rows are rebuilt on each toggle: it clears the list, then adds either one row (collapse)
	 * or one row per message (expand).
	 */
	private void toggleNoticeList() {
		notiList.removeAllViews();
		if(expanded) {

			expanded = false;
			expandButton.setImageResource(R.drawable.arrow_down);

			// The collapse path reads index 0, so it needs at least one holiday message.
			LinearLayout row = (LinearLayout)inflater.inflate(R.layout.listitem_noti, null);
			TextView text = row.findViewById(R.id.text);
			text.setText(holidayMessages.get(0));
			notiList.addView(row);

		} else {
			expanded = true;
			expandButton.setImageResource(R.drawable.arrow);

			for(int i = 0; i < holidayMessages.size(); i++) {
				LinearLayout row = (LinearLayout)inflater.inflate(R.layout.listitem_noti, null);
				TextView text = row.findViewById(R.id.text);
				text.setText(holidayMessages.get(i));
				notiList.addView(row);
			}
		}
		// Reapplies match-parent width and wrap-content height so the list resizes to fit the rows
		// it now holds.
		LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		notiList.setLayoutParams(layoutParams);
	}

	/**
	 * Runs only from onMessage, after a U050008 response, when OrderUtil.debugBuild is set. It
	 * replaces the dialog and web interface of the release-time request.
	 */
	private void requestDeliveryNotices() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.search_delivery_notification));
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.setCanceledOnTouchOutside(false);

		// The request is built with the fragment's context, while requestReleaseTime passes getContext().
		webInterface = new WebInterface(context, RequestBuilder.buildCouponListRequest(context), this);
	}

	/**
	 * Prepares a dialog that cannot be dismissed by touching outside it, then builds the request;
	 * the dialog is shown only when onRequestStart runs.
	 */
	private void requestReleaseTime() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.search_release_time));
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.setCanceledOnTouchOutside(false);

		webInterface = new WebInterface(context, RequestBuilder.buildCouponCheckRequest(getContext()), this);
	}

	@Override
	public void onRequestStart() {
		progressDialog.show();
	}

	@Override
	public void onRequestFail() {
		progressDialog.dismiss();
	}

	@Override
	public void onMessage(String resultString) {
		try {
			// Dismissing first means the login redirect, the error return and the JSON failure all
			// leave no dialog open.
			progressDialog.dismiss();
			JSONObject json = new JSONObject(resultString);
			String type = json.getString("type");
			int code 	= json.getInt("code");

			// A -5 code opens the login screen in a new, cleared task, so the back button cannot
			// return to this screen.
			if (code == -5) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				return;
			}

			// When showResultError returns false, handling stops here and no views change.
			if (!OrderUtil.showResultError(context, code)) return;

			JSONObject data = json.getJSONObject("data");
			if ("U050008".equals(type)) {
				String releaseText = context.getString(R.string.release_time);
				// These are declared outside the loop, so an item whose cur_time or close_time is
				// null shows the value left by the item before it. For example, if the CA item has
				// close_time "17:00" and the next item's close_time is null, that item also shows
				// 17:00.
				String curTime = "";
				String closeTime = "";
				JSONArray timePlaceArray = data.getJSONArray("list");
				for(int i = 0; i < timePlaceArray.length(); i++) {
					JSONObject item = timePlaceArray.getJSONObject(i);

					String place = item.getString("code_valu");
					if(!item.isNull("close_time"))
						closeTime = item.getString("close_time");
					if(!item.isNull("cur_time"))
						curTime   = item.getString("cur_time");

					// Each place code selects one pair of views, as the comments in each branch
					// mark. An item with any other code is skipped.
					if("00005".equals(place)) {
						// OR
						orLocalTime.setText(curTime);
						orReleaseTime.setText(releaseText + closeTime);
						checkHolidayFlag(place, item.getString("holiday_yn"));
					} else if("00009".equals(place)) {
						// DE
						deLocalTime.setText(curTime);
						deReleaseTime.setText(releaseText + closeTime);
						checkHolidayFlag(place, item.getString("holiday_yn"));
					} else if("00001".equals(place)) {
						// CA
						caLocalTime.setText(curTime);
						caReleaseTime.setText(releaseText + closeTime);
						checkHolidayFlag(place, item.getString("holiday_yn"));
					} else if("00003".equals(place)) {
						// NJ
						njLocalTime.setText(curTime);
						njReleaseTime.setText(releaseText + closeTime);
						checkHolidayFlag(place, item.getString("holiday_yn"));
					} else if("00007".equals(place)) {
						// GE
						geLocalTime.setText(curTime);
						geReleaseTime.setText(releaseText + closeTime);
						checkHolidayFlag(place, item.getString("holiday_yn"));
					} else if("00008".equals(place)) {
						// UK
						ukLocalTime.setText(curTime);
						ukReleaseTime.setText(releaseText + closeTime);
						checkHolidayFlag(place, item.getString("holiday_yn"));
					} else if("00010".equals(place)) {
						// FR
						frLocalTime.setText(curTime);
						frReleaseTime.setText(releaseText + closeTime);
						checkHolidayFlag(place, item.getString("holiday_yn"));
					} else if("00011".equals(place)) {
						// IT
						itLocalTime.setText(curTime);
						itReleaseTime.setText(releaseText + closeTime);
						checkHolidayFlag(place, item.getString("holiday_yn"));
					} else if("00004".equals(place)) {
						// JP
						jpLocalTime.setText(curTime);
						jpReleaseTime.setText(releaseText + closeTime);
						checkHolidayFlag(place, item.getString("holiday_yn"));
					} else if("00012".equals(place)) {
						// CN
						cnLocalTime.setText(curTime);
						cnReleaseTime.setText(releaseText + closeTime);
						checkHolidayFlag(place, item.getString("holiday_yn"));
					} else if("00006".equals(place)) {
						// HK
						hkLocalTime.setText(curTime);
						hkReleaseTime.setText(releaseText + closeTime);
						checkHolidayFlag(place, item.getString("holiday_yn"));
					} else if("00002".equals(place)) {
						// KR
						krLocalTime.setText(curTime);
					    checkHolidayFlag(place, item.getString("holiday_yn"));
					}

				}
				// Holiday notices are requested only after the times have been shown, and only in
				// debug builds.
				if (OrderUtil.debugBuild) {
					requestDeliveryNotices();
				}

			} else if ("U050009".equals(type)) {

				// Each entry's holidayMsg text is appended to the messages already held, so a
				// second response adds to the list instead of replacing it.
				JSONArray holidayMsgList = data.getJSONArray("holidayMsgList");
				for(int i = 0; i < holidayMsgList.length(); i++) {
					JSONObject holidayMsgObj = holidayMsgList.getJSONObject(i);
					String msg = holidayMsgObj.getString("holidayMsg");
					holidayMessages.add(msg);
				}

				// The notice area is shown only when there is at least one message, and it starts
				// collapsed to the first message.
				if(holidayMessages.size() > 0) {
					notiLayout.setVisibility(View.VISIBLE);
					showFirstHolidayMessage();
				} else {
					notiLayout.setVisibility(View.GONE);
				}
			}

		} catch (JSONException e) {
			LogUtil.error("OfficeHourFragment", "onPostReceive JSONException");
			Utils.showToastShort(context, getString(R.string.json_parse_exception));
			progressDialog.dismiss();
		} finally {
			// Runs after the try block and the catch block alike, so the dialog is dismissed even
			// when getString or startActivity throws.
			progressDialog.dismiss();
		}
	}

	/**
	 * Adds the first message without clearing the list first, and sets the collapsed state so the
	 * next tap on the expand button lists every message.
	 */
	private void showFirstHolidayMessage() {
		LinearLayout row = (LinearLayout)inflater.inflate(R.layout.listitem_noti, null);
		TextView text = row.findViewById(R.id.text);
		text.setText(holidayMessages.get(0));
		notiList.addView(row);
		expanded = false;
	}

    private void checkHolidayFlag(String place, String holidayFlag) {
        // the flag is read but currently has no effect on the display
        holidayFlag.equals("Y");
    }

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

			case R.id.expand:
				toggleNoticeList();
				break;

			case R.id.ivKRCall:
				if (!checkCallPermission()) {
					return;
				}

				// The decision rests on the Korean local-time text shown on screen, not on the
				// device clock.
				boolean isOutsideOfficeHour = isOutsideOfficeHour(this.krLocalTime.getText().toString());
				if (!isOutsideOfficeHour) {
					intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + "0200000000"));
					startActivity(intent);
				} else {
					Utils.showToastShort(context, getString(R.string.not_office_hour));
				}

				break;
		}
	}

	/**
	 * From Android 6.0 on, a missing CALL_PHONE grant starts a runtime request with code 101 and
	 * returns false. On older versions the permission is treated as already granted.
	 */
	private boolean checkCallPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 101);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 101) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Replays the tap, so onClick checks the permission again, now granted, and goes
				// on to the office-hour test.
				callButton.performClick();
			} else {
				Utils.showToastLong(context, getString(R.string.enable_call_permission));
			}
		}
	}

    /**
     * Decides from the displayed time text. For example, text containing the AM marker with hour
     * 7, such as "7:45", gives 7 < 9, so it is outside. Text with neither marker is inside at any
     * hour.
     */
    private boolean isOutsideOfficeHour(String timeText) {
        // Weekend checks are plain case-sensitive substring matches on the text.
        if (timeText.contains("Sat") || timeText.contains("Sun")) {
            return true;
        }

        boolean bOutside = false;
        int cursor = timeText.indexOf(":");
        // The text before the first ':' must parse as an integer; a value with no colon or with
        // a non-numeric prefix, including an empty krLocalTime text, is treated as outside.
        int time;
        try {
            time = Integer.parseInt(timeText.substring(0, cursor).trim());
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return true;
        }
        // The AM rule means 9:00 AM counts as inside and 8:59 AM as outside. The PM branch flags
        // hours of 18 or more, as the hour comes in 24-hour form.
        if (timeText.contains(getString(R.string.am))) {
            if (time < 9) {
                bOutside = true;
            }
        } else if (timeText.contains(getString(R.string.pm))) {
            if (time >= 18) {
                bOutside = true;
            }
        }

        return bOutside;
    }
}
