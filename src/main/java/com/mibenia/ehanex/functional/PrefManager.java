/*
 * Stores the app's settings and login details in a private SharedPreferences file named
 * config_new_V2, one string per key. Each value is passed through AesUtil with an AESKey on the
 * way in and out. Public setters turn their argument into an encrypted string through
 * putEncryptedPref, and getters reverse it through getDecryptedPref, so callers only see plain
 * strings or null. Boolean settings are kept as "y" or "n" and read back as those strings.
 * migrateLegacyPrefs reads the older plaintext file "config" once, copies its login values into
 * the new file and then deletes the old file, so it should run before the new getters are relied
 * on.
 */
package com.mibenia.ehanex.functional;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibenia.ehanex.base.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PrefManager {
    private static final String TAG = "PrefManager";

    private PrefManager() {
    }

    /**
     * Created lazily on the first getInstance call; the object holds only constant key names, so
     * every method works through the Context it is given.
     */
    private static PrefManager instance;

    public static PrefManager getInstance() {
        if (instance == null)
            instance = new PrefManager();
        return instance;
    }

    // Prefrence to store data
    private final String PREFS_V2 = "config_new_V2"; //settings

    /**
     * Keys inside the config_new_V2 file; each one holds an encrypted string rather than the plain
     * value.
     */
    private final String PREF_AMAZON_YN = "amazon_yn"; // 아마존추적동의여부
    private final String PREF_AUTO_LOGIN_YN = "auto_login_yn"; // 자동로그인여부
    private final String PREF_EMAIL = "email"; //이메일
    private final String PREF_MEM_NM_ENG = "mem_nm_eng"; //영문이름
    private final String PREF_CPHONE1 = "cphone1";//핸드폰 번호1
    private final String PREF_CPHONE2 = "cphone2"; //핸드폰 번호2
    private final String PREF_CPHONE3 = "cphone3"; //핸드폰 번호3
    private final String PREF_SAVE_USER_YN = "save_user_yn"; //아이디 기억하기 YN
    private final String PREF_SLIM_USE_YN = "slim_use_yn"; //간편결제사용여부
    private final String PREF_STOP_EVENT_DATE = "stop_event_date"; //이벤트 팝업 보지않기 날짜
    private final String PREF_USER_ID = "user_id"; //아이디
    private final String PREF_USER_PW = "user_pw"; //비밀번호
    private final String PREF_AMAZON_TRACK = "amazon_track_yn"; //아마존추천여부
    private final String PREF_MEM_NM = "mem_nm"; //이름
    private final String PREF_SECURE_CODE = "secure_code"; //보안코드
    private final String PREF_STOP_TERMS_DATE = "stop_terms_date"; //약관 보지않기 날짜
    private final String PREF_AMAZON_QUERY = "amazon_query";

    // Prefrence to store data
    private final String PREFS = "config"; //settings
    /**
     * Keys of the older "config" file, which is read only through getPref and holds plain,
     * unencrypted strings.
     */
    private final String PREF_AUTO_ID = "auto_id"; //자동로그인시 사용자 ID
    private final String PREF_AUTO_LOGIN = "auto_login"; // 자동로그인여부
    private final String PREF_AUTO_PW = "auto_pw"; //자동로그인시 사용자 PW
    private final String PREF_PW = "pw"; //사용자 PW
    private final String PREF_SAVE_USER_ID = "save_user_id"; //아이디 기억하기 YN
    /**
     * Same key text as PREF_USER_ID, but it is read from the "config" file, so the two never
     * clash.
     */
    private final String PREF_USER_ID_PREV = "user_id"; //아이디

    /**
     * Reads a plaintext value with no decryption; returns null when the file or key is absent.
     */
    private String getPref(Context ctx, String type, String pref) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(type, Context.MODE_PRIVATE);
        return sharedPref.getString(pref, null);
    }

    /**
     * 이전버전에서 사용되었던 pref파일을 복사
     *
     * @param ctx
     */
    public void migrateLegacyPrefs(Context ctx) {
        //기존파일 경로 생성
        String packageInfo = ctx.getFilesDir().getParent(); //패키지경로 가져오기
        // Android keeps the file for getSharedPreferences("config") at this path, so it is checked
        // and deleted directly.
        String sharedPrefsPath = packageInfo + "/shared_prefs/config.xml";
        File sharedPrefsFile = new File(sharedPrefsPath);

        // Runs only while the old file still exists, so once it has been deleted at the end a
        // later call copies nothing.
        if (sharedPrefsFile.exists()) {
            //변수1- v2의 아이디 저장 체크박스를 설정하기 위해 v1의 설정값을 가져옴
            String saveUserId = getSaveUserId(ctx);
            String userId = getLegacyUserId(ctx);

            if (!TextUtils.isEmpty(saveUserId)) {
                boolean isSaveUser;

                // Only the exact lowercase "y" counts as true; "Y" or any other text stores "n".
                isSaveUser = saveUserId.equals("y");
                setSaveUserYn(ctx, isSaveUser);
                // The old user id is copied only when the save-id flag was set; a null id reaches
                // putEncryptedPref and clears the new key.
                setUserId(ctx, userId);
            }

            String pw = getPw(ctx);
            if (!TextUtils.isEmpty(pw)) {
                setUserPw(ctx, pw);
            }

            // An absent or empty flag leaves the new auto_login_yn setting untouched instead of
            // writing "n".
            String autoLogin = getAutoLogin(ctx);
            if (!TextUtils.isEmpty(autoLogin)) {
                boolean isAutoLogin;

                isAutoLogin = autoLogin.equals("y");
                setAutoLoginYn(ctx, isAutoLogin);

            }

            // Written after the id from the save-id block, so when both are present the auto-login
            // id is the one that remains.
            String autoId = getAutoId(ctx);
            if (!TextUtils.isEmpty(autoId))
                setUserId(ctx, autoId);

            // Likewise overrides the password copied from "pw" above.
            String autoPw = getAutoPw(ctx);
            if (!TextUtils.isEmpty(autoPw))
                setUserPw(ctx, autoPw);


            // Deleting the file ends the migration so it runs once.
            if (sharedPrefsFile.exists())
                sharedPrefsFile.delete();
        }
    }

    public String getAmazonYn(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_AMAZON_YN);
    }

    public void setAmazonYn(Context ctx, String amazonYn) {
        putEncryptedPref(ctx, PREFS_V2, PREF_AMAZON_YN, amazonYn);
    }

    public String getAutoLoginYn(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_AUTO_LOGIN_YN);
    }

    /**
     * Stored as "y" or "n"; getAutoLoginYn returns that string, not a boolean.
     */
    public void setAutoLoginYn(Context ctx, boolean isAutoLogin) {


        String autoLoginYn = isAutoLogin ? "y" : "n";
        putEncryptedPref(ctx, PREFS_V2, PREF_AUTO_LOGIN_YN, autoLoginYn);
    }

    public String getEmail(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_EMAIL);
    }

    public void setEmail(Context ctx, String email) {
        putEncryptedPref(ctx, PREFS_V2, PREF_EMAIL, email);
    }

    public void setMemNmEng(Context ctx, String memNmEng) {
        putEncryptedPref(ctx, PREFS_V2, PREF_MEM_NM_ENG, memNmEng);
    }

    public void setCphone1(Context ctx, String cphone1) {
        putEncryptedPref(ctx, PREFS_V2, PREF_CPHONE1, cphone1);
    }

    public void setCphone2(Context ctx, String cphone2) {
        putEncryptedPref(ctx, PREFS_V2, PREF_CPHONE2, cphone2);
    }

    public void setCphone3(Context ctx, String cphone3) {
        putEncryptedPref(ctx, PREFS_V2, PREF_CPHONE3, cphone3);
    }

    public String getSaveUserYn(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_SAVE_USER_YN);
    }

    public void setSaveUserYn(Context ctx, boolean isSaveUser) {
        String saveUserYn = isSaveUser ? "y" : "n";
        putEncryptedPref(ctx, PREFS_V2, PREF_SAVE_USER_YN, saveUserYn);
    }

    public void setSlimUseYn(Context ctx, String slimUseYn) {
        putEncryptedPref(ctx, PREFS_V2, PREF_SLIM_USE_YN, slimUseYn);
    }

    public void setStopEventDate(Context ctx, String stopEventDate) {
        putEncryptedPref(ctx, PREFS_V2, PREF_STOP_EVENT_DATE, stopEventDate);
    }

    public String getStopEventDate(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_STOP_EVENT_DATE);
    }

    public void setUserId(Context ctx, String userId) {
        putEncryptedPref(ctx, PREFS_V2, PREF_USER_ID, userId);
    }

    public String getUserPw(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_USER_PW);
    }

    public void setUserPw(Context ctx, String userPw) {
        putEncryptedPref(ctx, PREFS_V2, PREF_USER_PW, userPw);
    }

    public void setAmazonTrackYn(Context ctx, String amazonTrackYn) {
        putEncryptedPref(ctx, PREFS_V2, PREF_AMAZON_TRACK, amazonTrackYn);
    }

    public String getMemNm(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_MEM_NM);
    }

    public void setMemNm(Context ctx, String memNm) {
        putEncryptedPref(ctx, PREFS_V2, PREF_MEM_NM, memNm);
    }

    public String getCphone1(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_CPHONE1);
    }

    public String getCphone2(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_CPHONE2);
    }

    public String getCphone3(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_CPHONE3);
    }

    public String getSecureCode(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_SECURE_CODE);
    }

    public void setSecureCode(Context ctx, String secureCode) {
        putEncryptedPref(ctx, PREFS_V2, PREF_SECURE_CODE, secureCode);
    }

    public String getSlimUseYn(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_SLIM_USE_YN);
    }

    public void setStopTermsDate(Context ctx, String stopTermsDate) {
        putEncryptedPref(ctx, PREFS_V2, PREF_STOP_TERMS_DATE, stopTermsDate);
    }

    public String getUserId(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_USER_ID);
    }


    public void setAmazonQuery(Context ctx, String amazonQuery) {
        putEncryptedPref(ctx, PREFS_V2, PREF_AMAZON_QUERY, amazonQuery);
    }

    public String getAmazonQuery(Context ctx) {
        return getDecryptedPref(ctx, PREFS_V2, PREF_AMAZON_QUERY);
    }

    /**
     * These readers take plaintext values from the old "config" file and are only needed during
     * migration.
     */
    private String getAutoId(Context ctx) {
        return getPref(ctx, PREFS, PREF_AUTO_ID);
    }

    private String getAutoLogin(Context ctx) {
        return getPref(ctx, PREFS, PREF_AUTO_LOGIN);
    }

    private String getAutoPw(Context ctx) {
        return getPref(ctx, PREFS, PREF_AUTO_PW);
    }

    private String getPw(Context ctx) {
        return getPref(ctx, PREFS, PREF_PW);
    }

    private String getSaveUserId(Context ctx) {
        return getPref(ctx, PREFS, PREF_SAVE_USER_ID);
    }

    /**
     * Public, unlike the other old-file readers, so callers can read the pre-migration id
     * directly.
     */
    public String getLegacyUserId(Context ctx) {
        return getPref(ctx, PREFS, PREF_USER_ID_PREV);
    }

    // 보유하고 있는 데이터를 인코딩하여 저장
    private void putEncryptedPref(Context ctx, String type, String pref, String val) {
        SharedPreferences pref_V2 = ctx.getSharedPreferences(type, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_V2.edit();
        // A null value, or an encryption failure that returns null, reaches putString as null, and
        // SharedPreferences treats that as removing the key.
        String encPref = encrypt(val);
        editor.putString(pref, encPref);
        // apply writes to disk in the background; the in-memory value is visible to the next
        // getString right away.
        editor.apply();

    }

    /**
     * Returns null for null input or for any of the listed crypto exceptions, which are only
     * logged.
     */
    private String encrypt(String str) {
        String retVal = null;
        if (str != null) {
            try {
                // A new AESKey is built on each call; decrypt must use the same key for stored
                // values to read back.
                retVal = AesUtil.encrypt(str, new AESKey().getAESKey());
            } catch (UnsupportedEncodingException e) {
                LogUtil.error(TAG, "#encode# UnsupportedEncodingException occurs...");
            } catch (NoSuchAlgorithmException e) {
                LogUtil.error(TAG, "#encode# NoSuchAlgorithmException occurs...");
            } catch (NoSuchPaddingException e) {
                LogUtil.error(TAG, "#encode# NoSuchPaddingException occurs...");
            } catch (InvalidKeyException e) {
                LogUtil.error(TAG, "#encode# InvalidKeyException occurs...");
            } catch (IllegalBlockSizeException e) {
                LogUtil.error(TAG, "#encode# IllegalBlockSizeException occurs...");
            } catch (BadPaddingException e) {
                LogUtil.error(TAG, "#encode# BadPaddingException occurs...");
            }
        }
        return retVal;
    }

    // 보유하고있는 데이터를 디코딩하여 리턴
    private String getDecryptedPref(Context ctx, String type, String pref) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(type, Context.MODE_PRIVATE);
        String encPref = sharedPref.getString(pref, null);
        // A missing key gives null here, and decrypt then returns null without calling AesUtil.
        return decrypt(encPref);
    }

    private String decrypt(String str) {
        String retVal = null;
        if (str != null) {
            try {
                // A stored value that cannot be decrypted comes back as null, the same result as a
                // missing key.
                retVal = AesUtil.decrypt(str, new AESKey().getAESKey());
            } catch (UnsupportedEncodingException e) {
                LogUtil.error(TAG, "#decode# UnsupportedEncodingException occurs...");
            } catch (NoSuchAlgorithmException e) {
                LogUtil.error(TAG, "#decode# NoSuchAlgorithmException occurs...");
            } catch (NoSuchPaddingException e) {
                LogUtil.error(TAG, "#decode# NoSuchPaddingException occurs...");
            } catch (InvalidKeyException e) {
                LogUtil.error(TAG, "#decode# InvalidKeyException occurs...");
            } catch (IllegalBlockSizeException e) {
                LogUtil.error(TAG, "#decode# IllegalBlockSizeException occurs...");
            } catch (BadPaddingException e) {
                LogUtil.error(TAG, "#decode# BadPaddingException occurs...");
            }
        }
        return retVal;
    }
}
