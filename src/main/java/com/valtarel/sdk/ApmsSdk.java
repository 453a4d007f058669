package com.valtarel.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.PmsDatabase;
import com.valtarel.sdk.push.PushMessageFilter;
import com.valtarel.sdk.push.PushReceiver;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.Serializable;

/**
 * Process-wide entry point. One instance is kept, but its context is replaced on every getInstance
 * call.
 */
public class ApmsSdk implements Serializable {

  private static ApmsSdk instance;
  private static ApmsSdk2 config;

  @SuppressWarnings("unused")
  private PushMessageFilter pushConfig;

  private Context context = null;

  private static final String VERSION = "Version:2.6.1,UpdateDate:201912300906";

  /**
   * Constructor ApmsSdk Default Setting
   * @param context Application context
   */
  private ApmsSdk(Context context) {
    // Open Database
    PmsDatabase.getInstance(context);

    ApmsLogger.info(VERSION);

    // Default Setting
    initDefaults(context);
  }

  /**
   * Manage ApmsSdk Instance
   * 
   * @param context Application context
   * @return ApmsSdk(self)
   */
  public static ApmsSdk getInstance(Context context) {

    String projectId = PushSettings.getGcmProjectId(context);
    ApmsLogger.debug("getInstance:projectId=" + projectId);

    if (instance == null) {
      instance = new ApmsSdk(context);
    }

    // Whichever context was passed last is used by every setter on the shared instance.
    instance.setContext(context);

    String token = PushSettings.getRegistrationId(context);

    // Request a token when none is stored yet
    if (TextUtils.isEmpty(token) || "noToken".equals(token)) {
      FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
        @Override
        public void onSuccess(InstanceIdResult instanceIdResult) {
          String token = instanceIdResult.getToken();
          PushSettings.setRegistrationId(context, token);
          ApmsLogger.debug("FirebaseInstanceId " + token);
        }
      });
    }

    return instance;
  }

  /*
   * initConfig로 생성된 설정 객체
   * @return ApmsSdk2
   */
  @Deprecated
  public static ApmsSdk2 getConfig() {
    return config;
  }

  /*
   * Set, Context
   */
  private void setContext(Context context) {
    this.context = context;
  }

  /**
   * DESC: Obsolete Method
   * Vibration 값을 입력 받아서 저장한다.
   */
  @Deprecated
  public void setVibeFlag(boolean vibFlag) {
    DataKeyUtil.setValue(context, "vibe_flag", vibFlag ? "Y" : "N");
  }

  /**
   * DESC: 사용자 설정 값이 없으면 기본값을 입력한다.
   * 
   * @param context Application context
   */
  private void initDefaults(Context context) {
    if (StringUtil.isEmpty(DataKeyUtil.getValue(context, "ring_flag"))) {
      DataKeyUtil.setValue(context, "ring_flag", "Y");
    }

    if (StringUtil.isEmpty(DataKeyUtil.getValue(context, "vibe_flag"))) {
      DataKeyUtil.setValue(context, "vibe_flag", "Y");
    }

    if (StringUtil.isEmpty(DataKeyUtil.getValue(context, "alert_flag"))) {
      DataKeyUtil.setValue(context, "alert_flag", "Y");
    }

    if (StringUtil.isEmpty(DataKeyUtil.getValue(context, "max_user_msg_id"))) {
      // A stored message id of "-1" means no message id has been recorded yet.
      DataKeyUtil.setValue(context, "max_user_msg_id", "-1");
    }

    if (StringUtil.isEmpty(DataKeyUtil.getValue(context, "immediately_sender"))) {
      DataKeyUtil.setValue(context, "immediately_sender", "N");
    }

    if (StringUtil.isEmpty(DataKeyUtil.getValue(context, "sender_time"))) {
      DataKeyUtil.setValue(context, "sender_time", "60");
    }

    if (StringUtil.isEmpty(DataKeyUtil.getValue(context, "sender_count"))) {
      DataKeyUtil.setValue(context, "sender_count", "50");
    }
  }

  /**
   * DESC: Obsolete Method
   * Sound 값을 입력 받아서 저장한다.
   */
  @Deprecated
  public void setSoundSetting(Boolean sound) {
    PushSettings.setSoundSetting(context, sound);
  }

  /**
   * DESC: Obsolete Method
   * 벨소리 값을 입력 받아서 저장한다.
   */
  @Deprecated
  public void setRingFlag(boolean ringFlag) {
    DataKeyUtil.setValue(context, "ring_flag", ringFlag ? "Y" : "N");
  }

  /**
   * DESC:디바이스 토큰을 등록한다.
   * 
   * @param deviceToken 디바이스 토큰 값
   */
  public void setToken(String deviceToken) {
    PushSettings.setRegistrationId(context, deviceToken);
  }

  /**
   * DESC: 설정 객체를 생성한다.
   */
  @SuppressWarnings("static-access")
  @Deprecated
  public void initConfig(Boolean showOnInit, String label) {
    config = ApmsSdk2.getInstance(this.context, context.getPackageName(), showOnInit, label);
  }

  /**
   * DESC: Obsolete Method
   * 즉발 여부를 셋팅한다.
   */
  @Deprecated
  public void setImmediateSender(Boolean bool) {
    DataKeyUtil.setValue(context, "immediately_sender", bool ? "Y" : "N");
  }

  /**
   * DESC: Obsolete Method
   * 수신처리 횟수 셋팅...
   * 
   */
  @Deprecated
  public void setSenderCount(int msg) {
    DataKeyUtil.setValue(context, "sender_count", String.valueOf(msg));
  }

  /**
   * DESC:배지 설정을 업데이트 합니다.
   * 
   * @param enabled true=표시, false=표시 안함
   */
  public void sendBadgeUpdate(boolean enabled) {
    Intent badge = new Intent(context, PushReceiver.class);
    badge.setAction("pushreceiver.badge.action");
    badge.putExtra("pushreceiver.badge.type", 4);
    badge.putExtra("pushreceiver.badge.extra", enabled);
    context.sendBroadcast(badge);
  }

  /**
   * DESC:Obsolete Method
   * 배지, 목록에 알림표시 값을 입력 받아서 저장한다.
   */
  @Deprecated
  public void setAlertSetting(Boolean newValue) {
    PushSettings.setAlertSetting(context, newValue);
  }

  /**
   * DESC: Obsolete Method
   * 배지, 목록에 알림표시 값을 입력 받아서 저장한다.
   */
  @Deprecated
  public void setAlertFlag(boolean alertFlag) {
    DataKeyUtil.setValue(context, "alert_flag", alertFlag ? "Y" : "N");
  }

  /**
   * @return PushMessageFilter
   */
  public PushMessageFilter getPushConfig() {
    return pushConfig;
  }

  /**
   * DESC: Obsolete Method
   * 수신처리 시간 셋팅...
   */
  @Deprecated
  public void setSenderTime(int senderTime) {
    DataKeyUtil.setValue(context, "sender_time", String.valueOf(senderTime));
  }
}
