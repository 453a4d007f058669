/*
 * Holds stateless static helpers used around the app. They open URLs, read columns from string
 * tables, split messages, format numbers and dates, and read package information such as the
 * version and the SHA-256 hash of the signing certificate. They also create JPEG files under the
 * app's Pictures folder and convert between ImageViews, Bitmaps and JPEG bytes. Most helpers let
 * exceptions propagate, while getSignatureHash and createImageFile return null when they fail.
 */
package com.mibenia.ehanex.functional;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Utils {

    /**
     * open the url with a VIEW intent
     * @param context - Context
     * @param url
     */
    public static void openUrl(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles the URI.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Given a path string, extract and return the filename, including extension
     * @param path
     * @return
     */
    public static String getFileName(String path){
        final char slash = '/';
        // With no slash, lastIndexOf gives -1 and the whole string is returned; "a/b/c.jpg" gives
        // "c.jpg".
        return path.substring(path.lastIndexOf(slash)+1);
    }

    /**
     * Returns the index of the first row whose cell at column equals value, or -1 if none matches;
     * a null cell throws NullPointerException.
     */
    public static int indexOfValue(String[][] table, int column, String value) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][column].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * copy an integer column of a two dimensional array into a one dimensional string array
     * @param table - two dimensional array
     * @param column
     *
     */
    public static String[] getColumn(String[][] table, int column) {
        // Every row must have an entry at column, or the copy throws
        // ArrayIndexOutOfBoundsException.
        String[] prompts = new String[table.length];
        for (int i = 0; i < table.length; i++) {
            prompts[i] = table[i][column];
        }
        return prompts;
    }

    public static String getPicturesDir() {
        String retVal;

        // When external storage cannot be written, the method returns an empty string instead of a
        // path, so callers must check for it.
        if(Environment.getExternalStorageDirectory().canWrite()) {
            retVal = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/com.mibenia.ehanex/files/Pictures";
            File dir = new File(retVal);

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        else {
            Log.e("Utils", "Storage media not found or is full!");
            retVal = "";
        }

        return retVal;
    }

    public static String[] splitAtDelimiter(String msg) {
        int delimiterIndex = msg.indexOf("|||");
        String[] result = new String[2];
        // Splits only at the first "|||", so "a|||b|||c" gives ["a", "b|||c"]; without the
        // delimiter indexOf is -1 and substring throws.
        result[0] = msg.substring(0, delimiterIndex);
        result[1] = msg.substring(delimiterIndex + 3);
        return result;
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Flag 0 asks only for the basic fields, which include versionCode and versionName.
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
        return pi.versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
        return pi.versionName;
    }

    public static String formatDate(String format) {
        Date date = new Date();
        // Formats the current moment with the device's default locale, so month and day names
        // follow the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * create a file with jpg extension at picture store of App
     * @param context - Context
     */
    public static File createImageFile(Context context) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds random digits after this prefix, so two calls in the same second
        // still get different files.
        String imageFilePrefix = "HJ" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dstFile = null;
        try {
            // If storageDir is null because external storage is unavailable, createTempFile falls
            // back to the system temp directory; on IOException the method returns null.
            dstFile = File.createTempFile(imageFilePrefix, ".jpg", storageDir);
        } catch (IOException e) {}

        return dstFile;
    }

    /**
     * format toFormat with string representation of integer or long type
     * @param integerString - string representation of integer or long type
     */
    public static String formatLong(String integerString) {
        // A null argument throws NullPointerException, and non-numeric text throws
        // NumberFormatException; "1234567" becomes "1,234,567".
        if (integerString.length() == 0) {
            // "" not allowed (throws NumberFormatException)
            return "";
        } else {
            long i = Long.parseLong(integerString);
            DecimalFormat format = new DecimalFormat("###,###");
            return format.format(i);
        }
    }

    /**
     * format toFormat with string representation of float or double type
     * @param decimalString
     */
    public static String formatDecimal(String decimalString) {
        String retVal = "";
        if (decimalString.length() == 0) {
            // "" not allowed (throws NumberFormatException)
        } else {
            double i = Double.parseDouble(decimalString);
            // Keeps at most two fraction digits and drops trailing zeros: "1234.567" gives
            // "1,234.57" and "5.10" gives "5.1"; separators follow the default locale.
            DecimalFormat format = new DecimalFormat("###,###.##");
            retVal = format.format(i);
        }
        return retVal;
    }

    /**
     * format toFormat with string representation of float or double type
     * @param decimalString
     */
    public static String formatNumber(String decimalString) {
        // Empty input returns "0" rather than an empty string, unlike formatDecimal.
        String retVal = "0";
        if (decimalString.length() == 0) {
            // consturct 0 (throws NumberFormatException)
        } else {
            double i = Double.parseDouble(decimalString);
            // The default-locale number format keeps at most three fraction digits, so "1234.5678"
            // gives "1,234.568" in an English locale.
            NumberFormat format = DecimalFormat.getInstance();
            retVal = format.format(i);
        }
        return retVal;
    }

    /**
     * get signature hash value from android manifest
     * @return Base64 encoded SHA-256 Hash Value of the first signature
     */
    public static String getSignatureHash(Context context) {
        String retVal = null;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; with more than one signer, the rest are ignored.
            Signature signature = info.signatures[0];

            MessageDigest mdigest = MessageDigest.getInstance("SHA-256");
            mdigest.update(signature.toByteArray());
            // Base64.DEFAULT appends a newline, so compare with a value encoded the same way or
            // trim it first.
            retVal = Base64.encodeToString(mdigest.digest(), Base64.DEFAULT);
        } catch (Exception e) {
            LogUtil.error("Utils", e.getMessage());
            retVal = null;
        }

        return retVal;
    }

    /**
     * get timestamp string representation, format: HH_mm_ss_SSS
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeStamp() {
        long now = new Date().getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        SimpleDateFormat sdf = new SimpleDateFormat("HH_mm_ss_SSS");

        // For example, 09:05:03.007 formats as "09_05_03_007"; the Calendar step leaves the time
        // unchanged.
        return sdf.format(cal.getTime());
    }

    /**
     * convert an ArrayList of String into String[]
     */
    public static String[] toStringArray(ArrayList<String> arrayList) {
        String[] strArr = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            strArr[i] = arrayList.get(i);
        }
        return strArr;
    }

    /**
     * Sets the result code before finish so it is delivered to the calling activity.
     */
    public static void finishWithResult(Activity activity, int result) {
        activity.setResult(result);
        activity.finish();
    }

    public static void showToastLong(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * get image absolute path from content uri
     * @param context - Context
     * @param contentUri - content uri
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // A null cursor from query makes the next line throw; the finally block still runs.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // On an empty result moveToFirst returns false and getString then throws, so the Uri
            // must point to an existing row.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Bitmap getBitmapFromView(ImageView imageView) {
        Bitmap bitmap = null;

        Drawable drawable = imageView.getDrawable();
        // Any other kind of drawable, such as a vector or a color, and a missing drawable all give
        // null.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        return bitmap;
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // quality runs from 0 to 100, and higher values give larger output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteStream);
        return byteStream.toByteArray();
    }

    public static Bitmap decodeBitmap(byte[] byteArr) {
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
    }

    /** 이미지파일을 생성하고 사진 폴더가 없으면 만든다**/
    public static File prepareImageFile(Context context) {
        // The file is created before the directory check; createImageFile relies on
        // getExternalFilesDir, which creates its own folder.
        File dstFile = Utils.createImageFile(context);

        String imgDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/com.mibenia.ehanex/files/Pictures";
        File imgDirFile = new File(imgDir);

        if (!imgDirFile.exists()) {
            imgDirFile.mkdirs();
        }

        return dstFile;
    }

    /**
     * upperbound must be positive or nextInt throws IllegalArgumentException; the result is from 0
     * to upperbound - 1.
     */
    public static int randomInt(int upperbound) {
        Random rand = new Random();
        return rand.nextInt(upperbound);
    }

    /**
     * remove currency string from a formatted string
     * @param rawString
     * @return number string without currency and ","
     */
    public static String stripCurrency(Context context, String rawString) {
        String string = rawString;
        string = string.replace(context.getString(R.string.won), "");
        string = string.replace(context.getString(R.string.no_space_won), "");
        // Once both currency strings and the commas are removed, "1,000" followed by a currency
        // string becomes "1000".
        string = string.replace(",", "");

        return string;
    }

}
