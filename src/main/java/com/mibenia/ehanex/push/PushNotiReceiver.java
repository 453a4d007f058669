/*
 * Handles a push broadcast by logging its extras, taking a numeric type from the "l" field of the
 * JSON in the "d" payload, opening a screen chosen by that type, then marking the message read
 * through PushManager. It returns early, without marking anything read, when extras are missing or
 * the type is empty or not numeric. A JSON parse failure is caught and printed, which also skips
 * the read mark.
 */
package com.mibenia.ehanex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtarel.sdk.model.NotificationExtras;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.customer.CustomerCenterActivity;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.shopping.MainShopping;
import com.mibenia.ehanex.usage.UsageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            Bundle bundle = intent.getExtras();

            // With no extras nothing is logged, parsed or marked read.
            if (bundle == null) return;

            LogUtil.verbose("PushNotiReceiver", "KEY_MSG_ID : " + intent.getStringExtra("i"));
            LogUtil.verbose("PushNotiReceiver", "KEY_NOTI_TITLE : " + intent.getStringExtra("notiTitle"));
            LogUtil.verbose("PushNotiReceiver", "KEY_NOTI_MSG : " + intent.getStringExtra("notiMsg"));
            LogUtil.verbose("PushNotiReceiver", "KEY_NOTI_IMG : " + intent.getStringExtra("notiImg"));
            LogUtil.verbose("PushNotiReceiver", "KEY_MSG : " + intent.getStringExtra("message"));
            LogUtil.verbose("PushNotiReceiver", "KEY_SOUND : " + intent.getStringExtra("sound"));
            LogUtil.verbose("PushNotiReceiver", "KEY_MSG_TYPE : " + intent.getStringExtra("t"));
            LogUtil.verbose("PushNotiReceiver", "KEY_POPUP_FLAG : " + intent.getStringExtra("popupFlag"));
            LogUtil.verbose("PushNotiReceiver", "KEY_DATA : " + intent.getStringExtra("d"));

            NotificationExtras data = new NotificationExtras(intent.getExtras());

            LogUtil.verbose("PushNotiReceiver", "Popup 창을 뛰울지 말지 결정 Flag : " + data.popupFlag);

            // --------------- Detail Data 확인
            JSONObject detailData = new JSONObject(data.data);

            // A missing "l" key throws JSONException, which jumps to the catch and skips the read
            // mark.
            String link = detailData.get("l").toString();
            String pushTypeString = "";

            // PUSH 메시지의 종류를 확인하는 Type
            if (link.contains("|")) {
                // Keeps the text before the last "|": "3|abc" gives "3", while "1|2|x" gives
                // "1|2", which fails isNumeric and returns. A link without "|" leaves the empty
                // string.
                pushTypeString = link.substring(0, link.lastIndexOf("|"));
            }

            // PushType 값이 없으면 return
            if (pushTypeString == null || pushTypeString.length() == 0) {
                return;
            }

            // Type이 Numeric이 아니면 return
            if (isNumeric(pushTypeString) == false) {
                return;
            }

            // Numberic이면 int로 변환
            int pushType = Integer.parseInt(pushTypeString);

            // Ranges 0 to 5 open UsageActivity, 9 to 14 do nothing, 6 and 8 open
            // CustomerCenterActivity with push_type 0 or 1, and 7 opens MainShopping; any other
            // value such as -1 or 15 only shows a toast.
            if (pushType >= 0 && pushType <= 5) {

                Intent usage = new Intent(context, UsageActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an
                // Activity; CLEAR_TOP with SINGLE_TOP reuses an existing instance on top and
                // delivers the intent to it.
                usage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                usage.putExtra("ord_type_cd", "B");
                context.startActivity(usage);

            } else if (pushType >= 9 && pushType <= 14) {
                // 별도 처리 없음

            } else if (pushType == 6) {

                Intent customerCenter = new Intent(context, CustomerCenterActivity.class);
                customerCenter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                customerCenter.putExtra("is_push", true);
                customerCenter.putExtra("push_type", 0);
                context.startActivity(customerCenter);

            } else if (pushType == 7) {
                // 쇼핑

                Intent shopping = new Intent(context, MainShopping.class);
                shopping.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(shopping);

            } else if (pushType == 8) {

                Intent customerCenter = new Intent(context, CustomerCenterActivity.class);
                customerCenter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                customerCenter.putExtra("is_push", true);
                customerCenter.putExtra("push_type", 1);
                context.startActivity(customerCenter);

            } else {
                //잘못된 Push Type입니다.
                Utils.showToastShort(context, context.getString(R.string.err_push_type));
            }

            // Every branch, including the unknown-type toast and the no-op 9 to 14 range, reaches
            // this point, so the message is marked read whenever parsing succeeded.
            String msgId = intent.getStringExtra("i");

            // If no PushManager exists yet, this receiver's Context becomes the one stored for all
            // later requests.
            PushManager pushManager = PushManager.getInstance(context);
            pushManager.markMessageRead(msgId);

        } catch (JSONException e) {
            // JSON errors are printed and swallowed, so the broadcast ends without opening a
            // screen.
            e.printStackTrace();
        }

    }

    // 문자가 숫자타입인지 아닌지 확인
    private boolean isNumeric(String s) {
        // Uses Double.parseDouble, so any value it accepts counts as numeric; "7" returns true and
        // "abc" returns false.
        boolean result = true;
        try {
            Double.parseDouble(s);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
