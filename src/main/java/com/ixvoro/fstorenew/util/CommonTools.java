/*
 * Static helpers for an Android store app, covering build version lookup, toasts and dialogs, MD5
 * and AES string encryption, money parsing, rounding and formatting, input limits, storage paths,
 * APK installation, permission requests, network checks, status-bar styling and text spans. Most
 * helpers reach resources and system services through the BaseApplication singleton's application
 * context, so they only work once that application object exists. The AES helpers derive key and
 * IV from the MD5 hex helper, and the money helpers build on roundHalfUp and ceilToScale. Toast
 * and dialog helpers keep one shared static instance each.
 */
package com.ixvoro.fstorenew.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.DownloadModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.widget.AlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.shiro.crypto.hash.Md5Hash;

/**
 * Stateless apart from lazily cached version info on the singleton instance and the static toast
 * and dialog references below.
 */
public class CommonTools
{
    /**
     * Lazily created by getInstance; the constructor is private, so getInstance is the only way to
     * obtain an instance.
     */
    private static CommonTools instance = null;
    /**
     * One reusable custom toast: later calls swap its text and icon instead of stacking new
     * toasts.
     */
    public static Toast customToast = null;
    /**
     * Holds the most recent confirm dialog; each showConfirmDialog call replaces it and the
     * dialog's sure button clears it.
     */
    private static AlertDialog confirmDialog = null;
    /**
     * Shared plain toast reused by showToast so a new message replaces the current one.
     */
    public static Toast plainToast = null;

    /**
     * Time in milliseconds used by showToast to drop calls that come within 500 ms of it.
     */
    static long lastToastTime = 0;

    public static CommonTools getInstance()
    {
        if (instance == null)
        {
            instance = new CommonTools();
        }
        return instance;
    }

    private CommonTools()
    {

    }

    private String cachedText1 = null;
    private String cachedText2 = null;

    /**
     * Null means not yet read; a failed lookup leaves it null, so the next call tries again.
     */
    private String versionName = null;
    /**
     * Minus one marks "not yet read"; if the package lookup fails it stays minus one and is
     * returned as such.
     */
    private int versionCode = -1;

    private String cachedText3 = null;

    /**
     * Reads the app's own package info once and caches the version code in the instance field.
     */
    public int getVersionCode()
    {

        if (versionCode != -1)
        {
            return versionCode;
        }
        else
        {
            try {
                PackageInfo pi = BaseApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(BaseApplication.getInstance().getApplicationContext().getPackageName(), 0);
                versionCode = pi.versionCode;
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return versionCode;

        }
    }

    /**
     * Same caching pattern as getVersionCode, with null as the "not loaded" marker.
     */
    public String getVersionName()
    {
        if (this.versionName != null)
        {
            return this.versionName;
        }
        else
        {
            try {
                PackageInfo pi = BaseApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(BaseApplication.getInstance().getApplicationContext().getPackageName(), 0);
                this.versionName = pi.versionName;
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return versionName;

        }
    }

    /**
     * Chooses between two strings: if modelValue is non-empty the view shows format, otherwise
     * defaultValue; modelValue itself is only tested for emptiness.
     */
    public static void setTextOrDefault(String modelValue, String format, String defaultValue, TextView textView)
    {
        if(!TextUtils.isEmpty(modelValue))
        {
            textView.setText(format);
        }
        else
        {
            textView.setText(defaultValue);
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes; any failure, including a null
     * input, is caught and yields null.
     */
    public static String md5(String strSrc) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bt = md.digest(strSrc.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bt.length * 2);
            for (byte aBt : bt)
            {
                // Pads bytes below 0x10 with a leading zero so every byte takes exactly two hex
                // characters, e.g. 0x0A becomes "0a" rather than "a".
                if ((aBt & 0xff) < 0x10)
                {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(aBt & 0xff));
            }
            return sb.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes passwordkey with md5, appends a fixed suffix to password, and passes both to
     * aesEncrypt; aesEncrypt returns null on failure, and an exception here also yields null.
     */
    public static String encryptWithKey(String password, String passwordkey) {
        String encryptkey = md5(passwordkey);
        password = password + "6418ABFC8845";
        try {
            password = aesEncrypt(encryptkey, password);
        } catch (Exception e) {
            e.printStackTrace();
            password = null;
        }
        return password;
    }

    /**
     * True only for a non-empty string of exactly 11 ASCII digits.
     */
    public static boolean isPhoneNumber(String phoneNum)
    {
        return !TextUtils.isEmpty(phoneNum) && CommonTools.isDigits(phoneNum) && phoneNum.length ()== 11;
    }

    /**
     * Matches zero to twenty characters, each a digit or a dash, so an empty string passes; a null
     * argument throws from the matcher.
     */
    public static boolean isDigitsOrDash(String qq)
    {
        String strPattern = "^(\\d|-){0,20}$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(qq);

        return m.matches();
    }

    /**
     * Scans UTF-16 chars and returns true at the first one that falls in an emoji-like range or is
     * followed by the keycap combining mark U+20E3.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // A high surrogate is combined with the next char into a full code point, e.g. 0xD83D
            // followed by 0xDE00 gives 0x3D*0x400 + 0x200 + 0x10000 = 0x1F600, which lies in the
            // tested range.
            if (0xd800 <= codePoint && codePoint <= 0xdbff) {
                // 高位代理，与下一个字符组合成完整码点后判断
                if (source.length() > 1) {
                    int fullCodePoint = (codePoint - 0xd800) * 0x400 + (source.charAt(i + 1) - 0xdc00) + 0x10000;
                    if (0x1d000 <= fullCodePoint && fullCodePoint <= 0x1f77f) {
                        return true;
                    }
                }
            } else if (0x2100 <= codePoint && codePoint <= 0x27ff && codePoint != 0x263b
                    || 0x2b05 <= codePoint && codePoint <= 0x2b07
                    || 0x2934 <= codePoint && codePoint <= 0x2935
                    || 0x3297 <= codePoint && codePoint <= 0x3299
                    || codePoint == 0xa9 || codePoint == 0xae
                    || codePoint == 0x303d || codePoint == 0x3030
                    || codePoint == 0x2b55 || codePoint == 0x2b1c
                    || codePoint == 0x2b1b || codePoint == 0x2b50
                    || codePoint == 0x231a
                    || source.length() > 1 && i < source.length() - 1 && source.charAt(i + 1) == 0x20e3) {
                // Reached for BMP symbols in the listed ranges and single values, or for any char
                // whose successor is U+20E3.
                return true;
            }
        }
        return false;
    }

    /**
     * Converts a decimal price string to whole cents, e.g. "12.34" gives 1234; null or unparsable
     * input gives 0.
     */
    public static int parseCents(String priceStr)
    {
        int price =0;

        try{
            if(priceStr!=null)
            {
                // Math.round rather than a cast, so a product that lands just below a whole number
                // in binary floating point still becomes the intended cent.
                price =(int)Math.round(Double.parseDouble(priceStr)*100);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return price;
    }

    /**
     * Parses a price that may carry the full-width yen sign; empty or unparsable input gives 0.0.
     */
    public static Double parseMoney(String priceStr)
    {
        Double yuan = 0.0;

        if (TextUtils.isEmpty(priceStr))
        {
            yuan = 0D;
        }
        else
        {
            // When the sign appears anywhere, the first character is dropped, which assumes the
            // sign leads, e.g. "￥12.5" becomes "12.5".
            if (priceStr.contains("￥"))
            {
                priceStr = priceStr.substring(1, priceStr.length());
            }
            try
            {
                yuan = Double.parseDouble(priceStr);

            } catch (Exception e) {
                e.printStackTrace();
                yuan = 0D;
            }
        }

        return yuan;
    }

    public static Double nullToZero(Double price)
    {
        if(price == null)
        {
            price = 0.0;
        }
        return price;
    }

    /**
     * Same result as dpToPx.
     */
    public static int dp2px(float dp) { return dpToPx(dp); }

    /**
     * Converts dp to pixels with the app's display metrics; the cast truncates, so 10.5 dp at
     * density 3.0 gives 31.5 and then 31.
     */
    public static int dpToPx(float dp) {
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * Width in pixels from the application context's current display metrics.
     */
    public static int getScreenWidth(){
        return BaseApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(){
        return BaseApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static void showSuccessToast(String message)
    {
        showCustomToast(message, true);
    }

    /**
     * Synchronized so concurrent callers cannot both see a null customToast and build two toasts.
     */
    public static synchronized void showCustomToast(String messageContent, boolean isSuccess)
    {
        // First call inflates the layout once, positions it 80 dp above the bottom and shows it;
        // later calls reuse that view.
        if (customToast == null)
        {
            View messageLayout = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.view_custom_toast_layout, null);
            TextView messageText = (TextView) messageLayout.findViewById(R.id.view_custom_toast_layout_tv_msg);
            messageText.setText(messageContent);
            ImageView imageView = (ImageView)messageLayout.findViewById(R.id.view_custom_toast_layout_iv_icon);
            if (isSuccess)
            {
             imageView.setImageResource(R.mipmap.img_toast_right);
            }
            else
            {
                imageView.setImageResource(R.mipmap.img_toast_cancel);
            }
            customToast = new Toast(BaseApplication.getAppContext());
            customToast.setGravity(Gravity.BOTTOM, 0, dpToPx(80));
            customToast.setDuration(Toast.LENGTH_SHORT);
            customToast.setView(messageLayout);
            customToast.show();
        }
        else
        {
            // Reuse path: finds the same message and icon views in the stored toast and refreshes
            // them before showing again.
            TextView messageText = (TextView) customToast.getView().findViewById(R.id.view_custom_toast_layout_tv_msg);
            messageText.setText(messageContent);
            ImageView imageView = (ImageView)customToast.getView().findViewById(R.id.view_custom_toast_layout_iv_icon);
            if (isSuccess)
            {
                imageView.setImageResource(R.mipmap.img_toast_right);
            }
            else
            {
                imageView.setImageResource(R.mipmap.img_toast_cancel);
            }
            customToast.show();
        }
    }

    /**
     * 显示Toast信息
     */
    public static synchronized void showToast(String message)
    {
        // Calls arriving within 500 ms of lastToastTime are silently dropped.
        if (System.currentTimeMillis() - lastToastTime > 500) {
            // The first toast is created with makeText; after that the same toast object gets new
            // text and is shown again.
            if (plainToast == null)
            {
                plainToast = Toast.makeText(BaseApplication.getInstance().getApplicationContext(),
                        message, Toast.LENGTH_SHORT);
                plainToast.show();
            }
            else
            {
                plainToast.setDuration(Toast.LENGTH_SHORT);
                plainToast.setText(message);
                plainToast.show();
                lastToastTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Shows a dialog with an empty second text and a single acknowledge label; the static field is
     * overwritten on every call.
     */
    public static synchronized void showConfirmDialog(Context context, String message)
    {
        confirmDialog = new AlertDialog(context,
                message, "",
                "知道了", new AlertDialog.ButtonListener()
        {
            @Override
            public void onSure()
            {
                // Pressing the acknowledge button releases the static reference; onCancel keeps
                // it.
                confirmDialog = null;
            }

            @Override
            public void onCancel()
            {

            }
        });
        confirmDialog.show ();
    }

    /**
     * Concatenates year, month and day without zero padding, so with a four-digit year the result
     * is six to eight digits long.
     */
    public static String getCurrentDateString()
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Calendar months start at zero, hence the plus one.
        return "" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Encrypts srcStr with AES/CBC/PKCS5 and returns uppercase hex; a null argument logs and
     * returns null, and any exception also gives null.
     */
    public static String aesEncrypt(String srcStr, String key) {
        String encryptedString = null;
        try {
            if (srcStr != null && key != null) {
                //MD5值的前16位作为密钥，其余作为IV
                String md5Key = md5(key);
                // md5 returns 32 hex characters: the first 16 become a 16-byte AES-128 key and the
                // last 16 become the 16-byte IV, both as the characters' bytes rather than decoded
                // hex.
                key = md5Key.substring(0, 16);
                String newiv = md5Key.substring(16, md5Key.length());
                // srcStr is turned into bytes with the platform's default charset before
                // encryption.
                encryptedString = CommonTools.bytesToHex(aesEncryptBytes(key.getBytes(), srcStr.getBytes(), newiv.getBytes()));

            } else
                LogUtils.logInfo("CommonTools", "CommonTool encrypt  src or key is null");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }// encrypt

    /**
     * Builds an AES key from raw and runs one doFinal in CBC mode with PKCS5 padding, so the
     * output length is the input rounded up to the next 16-byte multiple.
     */
    private static byte[] aesEncryptBytes(byte[] raw, byte[] src, byte[] iv) throws Exception {
        SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(src);
    }// aesEncryptBytes

    /**
     * Inverse of aesEncrypt: same MD5-derived key and IV, hex input decoded to bytes; any failure,
     * such as a wrong key or bad hex, yields null.
     */
    public static String aesDecrypt(String srcStr, String key) {
        String str = null;
        try {
            //MD5值的前16位作为密钥，其余作为IV
            String md5Key = md5(key);
            key = md5Key.substring(0, 16);
            String newiv = md5Key.substring(16, md5Key.length());
            // The hex must be what bytesToHex produced; hexToBytes accepts either case.
            byte[] decrypted = aesDecryptBytes(key.getBytes(), CommonTools.hexToBytes(srcStr), newiv.getBytes());
            str = new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }// decrypt

    private static byte[] aesDecryptBytes(byte[] raw, byte[] src, byte[] iv) throws Exception {
        SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, sKeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(src);
    }//aesDecryptBytes

    /**
     * Renders each byte as two uppercase hex digits, e.g. bytes {10, -1} give "0AFF".
     */
    public static String bytesToHex(byte[] buf) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255 before conversion, so -1
            // becomes "ff" rather than a sign-extended value.
            String hexString = Integer.toHexString(buf[i] & 0x000000FF);
            if (hexString.length() == 1)
                hexString = '0' + hexString;
            strbuf.append(hexString.toUpperCase());
        }
        return strbuf.toString();
    }

    /**
     * @param hexstr String to byte[]
     * @return null if hexstr  length less than 1, else converted byte[]
     */
    public static byte[] hexToBytes(String hexstr) {
        // Two characters per byte, e.g. "0A1F" gives {10, 31}; an odd final character is ignored,
        // and a non-hex character throws NumberFormatException.
        byte[] byteResult;
        // An empty string returns null rather than an empty array.
        if (hexstr.length() < 1)
            return null;
        byteResult = new byte[hexstr.length() / 2];
        for (int i = 0; i < hexstr.length() / 2; i++) {
            // High nibble times 16 plus low nibble; the cast to byte maps values above 127 to
            // negatives, so "FF" becomes -1.
            int tempINT = (16 * Integer.parseInt(hexstr.substring(i * 2,
                    i * 2 + 1), 16))+ Integer.parseInt(hexstr.substring(i * 2 + 1,
                    i * 2 + 2), 16);
            byteResult[i] = (byte) tempINT;
        }
        return byteResult;
    }// hexToBytes

    /**
     * 根据时间转换成当前的时间差
     */
    public static String formatRelativeTime(String oldDate,String prepattern) {
        // Returns an empty string for null input or when parsing oldDate with prepattern fails.
        String relativeDate = "";
        if (oldDate !=null){
        try {
            //输入原始时间
            SimpleDateFormat prefmt=new SimpleDateFormat(prepattern);
            // prepattern must describe oldDate exactly or parse throws and the empty string is
            // returned.
            Date dateTime = prefmt.parse(oldDate);
            Date date = new Date();

            SimpleDateFormat yfmt = new SimpleDateFormat("yyyy");
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            //今年年初及今天零点
            Date currentYearDate = new Date(yfmt.parse(yfmt.format(date)).getTime());
            // Formatting then re-parsing with "yyyy" and "yyyy-MM-dd" drops the smaller fields,
            // yielding the start of this year and local midnight today.
            Date currentDate = new Date(fmt.parse(fmt.format(date)).getTime());
            //当前时间的前一天
            Date yesterdayDate = new Date(currentDate.getTime() - 3600 * 24 * 1000);
            // Branches are tested in order, so a date from an earlier year always shows its full
            // date even when it is only minutes old.
            if (dateTime != null) {
                //输入时间距离系统时间的毫秒数
                long interval = date.getTime() - dateTime.getTime();
                //根据时间，逐次判断
                if (dateTime.before(currentYearDate)) {
                    //超过今年，直接显示时间年月日，时
                    fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // Before this year: full "yyyy-MM-dd HH:mm".
                    relativeDate = fmt.format(dateTime);
                } else if (interval < 1000 * 60) {
                    //在1分钟之间
                    relativeDate = "刚刚";
                } else if (interval < 1000 * 3600 * 24 && dateTime.after(currentDate)) {
                    //在今天
                    fmt = new SimpleDateFormat("HH:mm");
                    // Within the last 24 hours and after midnight today: "今天" plus the time. A
                    // time less than a minute ago, or any future time, was already caught by the
                    // earlier "刚刚" branch because its interval is below 60000.
                    relativeDate = "今天"+fmt.format(dateTime);
                } else if (dateTime.after(yesterdayDate) && dateTime.before(currentDate)) {
                    //在昨天
                    fmt = new SimpleDateFormat("HH:mm");
                    // Strictly between yesterday's midnight and today's midnight; a time exactly
                    // at either midnight falls through to the month-day format.
                    relativeDate = "昨天"+fmt.format(dateTime);
                } else {
                    //超过昨天
                    fmt = new SimpleDateFormat("MM-dd HH:mm");
                    // Anything else in this year, older than yesterday, shows month, day and time.
                    relativeDate = fmt.format(dateTime);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        }

        return relativeDate;
    }

    //限制输入两位小数，整数部分最多maxDecimalNumber位
    public static void limitDecimalInput(CharSequence charSequence, EditText editText, int maxDecimalNumber) {
        // Only acts while the field has focus, so programmatic text set on an unfocused field is
        // left untouched.
        if (editText.hasFocus()) {
            // A lone "." is cleared; the later checks still run on the old sequence but change
            // nothing for it.
            if (charSequence.toString().equals(".")) {
                editText.setText("");
            }
            if (charSequence.toString().contains(".")) {
                // More than two digits after the dot are cut, e.g. "12.345" becomes "12.34", and
                // the caret moves to the end.
                if ((charSequence.length() - 1 - charSequence.toString().indexOf(".")) > 2) {
                    charSequence = charSequence.toString().subSequence(0,
                            charSequence.toString().indexOf(".") + 3);
                    editText.setText(charSequence);
                    editText.setSelection(charSequence.length());
                } else if (maxDecimalNumber > 0) {
                    // When the integer part is longer than maxDecimalNumber, it is cut to that
                    // length and the fractional part kept, e.g. with 3, "12345.6" becomes "123.6".
                    if (charSequence.toString().substring(0, charSequence.toString().indexOf(".")).length() > maxDecimalNumber) {
                        CharSequence dot = charSequence.toString().subSequence(charSequence.toString().indexOf(".")
                                , charSequence.length());
                        charSequence = charSequence.toString().
                                substring(0, charSequence.toString().indexOf(".")).substring(0, maxDecimalNumber);
                        charSequence = charSequence.toString() + dot;
                        editText.setText(charSequence);
                        editText.setSelection(charSequence.length());
                    }
                }


            } else {
                //没有小数点
                if (maxDecimalNumber > 0 && charSequence.length() > maxDecimalNumber) {
                    // No dot: the whole text is capped at maxDecimalNumber characters, e.g. with
                    // 3, "12345" becomes "123"; zero or a negative limit disables the cap.
                    charSequence = charSequence.toString().subSequence(0, maxDecimalNumber);
                    editText.setText(charSequence);
                    editText.setSelection(charSequence.length());
                }

            }
        }
    }

    /**
     * Compares two amounts after formatting each with "#.00", so values that format the same
     * compare equal, e.g. 1.001 and 1.0 both become "1.00" and return 0.
     */
    public static int compareMoney(double money1, double money2)
    {
        DecimalFormat df = new DecimalFormat("#.00");
        String s1 = df.format(money1);
        String s2 = df.format(money2);
        BigDecimal t1 = new BigDecimal(s1);
        BigDecimal t2 = new BigDecimal(s2);

        return t1.compareTo(t2);
    }

    /**
     * Same as compareDouble.
     */
    public static int compare(double money1, double money2) { return compareDouble(money1, money2); }

    /**
     * Compares the exact binary values with no rounding, so results of floating arithmetic that
     * differ only in the last bit are unequal.
     */
    public static int compareDouble(double money1, double money2)
    {
        BigDecimal t1 = new BigDecimal(money1);
        BigDecimal t2 = new BigDecimal(money2);
        return t1.compareTo(t2);
    }

    /**
     * Always two decimals, e.g. 5 gives "5.00" and 0.5 gives "0.50".
     */
    public static String formatMoney(double money)
    {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(money);
    }
    /**
     * True only when every char lies between 0x20 and 0x7E; null gives false, and an empty string
     * gives true.
     */
    public static boolean isPrintableAscii(String asciistring){
        boolean isAscii = false;
        if(asciistring!=null){
            isAscii = true;
            for(int i=0,len=asciistring.length();i<len;i++){
                char c = asciistring.charAt(i);
                if(c<=0x1f||c>=0x7F){
                    isAscii = false;
                    break;
                }
            }
        }
        return isAscii;
    }
    /**
     * Focus is requested first so the input method has a focused view to attach to; SHOW_FORCED
     * keeps the keyboard up until it is hidden explicitly.
     */
    public static void showSoftInput2(Activity context, EditText editText)
    {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the keyboard using the edit text's window token; a view not attached to a window has
     * no token to pass.
     */
    public static void hideSoftInput(Activity context, EditText editText)
    {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏输入法
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Same as hideSoftInput but accepts any View.
     */
    public static void hideSoftInputFromView(Activity context, View editText)
    {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏输入法
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Returns true and drops focus when the touch lies outside an EditText; for any other view
     * type, or null, it returns false and does nothing.
     */
    public static boolean clearFocusOnOutsideTouch(View v, MotionEvent ev)
    {
        boolean isViewGroupOutside = false;
        if (v != null && (v instanceof EditText) )
        {
            int[] l =  {0, 0};
            // Bounds are built from the view's position in its window plus its size and compared
            // with the event's x and y.
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Comparisons are strict, so a touch exactly on an edge counts as outside.
            if ((ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom))
            {
                // 点击的是输入框区域，保留点击EditText的事件
            } else
            {
                isViewGroupOutside = true;
                // Disabling focusability clears the current focus; re-enabling focus in touch mode
                // right after lets the next tap on the field focus it again.
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
            }
        }
        return isViewGroupOutside;
    }

    /**
     * Treats both null and the literal text "null" as empty.
     */
    public static String nullToEmpty(String original)
    {
        if(original==null|| "null".equals(original))
        {
            return "";
        }
        return original;
    }

    /**
     * Salted MD5 from the Apache Shiro hash class, encoded as Base64 instead of hex.
     */
    public static String md5Base64(String orginal,String salt)
    {
        return  new Md5Hash(orginal,salt).toBase64();
    }

    /**
     * 将base64转换为bitmap
     */
    public static Bitmap base64ToBitmap(String imgStr) {
        // Decoding errors are caught and give null; bytes that are valid Base64 but not an image
        // also leave the result null.
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(imgStr, android.util.Base64.DEFAULT);
            bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Accepts only ASCII digits; the pattern uses "*", so an empty string also returns true, and
     * null throws.
     */
    public static boolean isDigits(String str) {
        String reg = "[0-9]*";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 四舍五入去scale位小数
     */
    public static double roundHalfUp(double v,int scale)
    {
        // Going through Double.toString keeps the short decimal form, so 2.675 rounds to 2.68; the
        // exact binary value of 2.675 lies slightly below it and would round to 2.67.
        BigDecimal b = new BigDecimal(Double.toString(v));
        return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 截取scale+1位小数后，向远离零的方向取scale位小数
     */
    public static double ceilToScale(double v,int scale)
    {
        // Only the digit at position scale+1 can trigger rounding up: with scale 2, 1.2301
        // truncates to 1.230 and stays 1.23, while 1.2310 truncates to 1.231 and becomes 1.24.
        BigDecimal b = new BigDecimal(Double.toString(v));

        // ROUND_UP moves away from zero, so negatives grow in magnitude, e.g. -1.231 becomes
        // -1.24.
        return b.setScale(scale + 1, BigDecimal.ROUND_DOWN).setScale(scale, BigDecimal.ROUND_UP).doubleValue();
    }

    /**
     * 截取保留scale位小数
     */
    public static double floorToScale(double v,int scale)
    {
        // Drops every digit after position scale, e.g. 1.239 with scale 2 gives 1.23, and -1.239
        // gives -1.23.
        BigDecimal b = new BigDecimal(Double.toString(v));

        return b.setScale(scale + 1, BigDecimal.ROUND_DOWN).setScale(scale, BigDecimal.ROUND_DOWN).doubleValue();
    }

    /**
     * Adds in decimal so 0.1 + 0.2 is exactly 0.3, then passes the sum through ceilToScale.
     */
    public static double addMoney(double addend, double augend, int scale)
    {
        BigDecimal add = new BigDecimal(Double.toString(addend));
        BigDecimal aug = new BigDecimal(Double.toString(augend));
        BigDecimal finalPrice = add.add(aug);
        return ceilToScale(finalPrice.doubleValue(), scale);
    }

    public static double subtractMoney(double minuend, double subtractor, int scale)
    {
        BigDecimal minuendBig = new BigDecimal(Double.toString(minuend));
        BigDecimal subtractorBig = new BigDecimal(Double.toString(subtractor));
        BigDecimal differenceBig = minuendBig.subtract(subtractorBig);
        // The difference goes through ceilToScale, so a negative result is pushed further from
        // zero.
        return ceilToScale(differenceBig.doubleValue(), scale);
    }

    /**
     * e.g. 1.11 times 1.11 is 1.2321; with scale 2 it truncates to 1.232 and rounds up to 1.24.
     */
    public static double multiplyMoney(double multiplier, double multiplicand, int scale)
    {
        BigDecimal multiplierBig = new BigDecimal(Double.toString(multiplier));
        BigDecimal multiplicandBig = new BigDecimal(Double.toString(multiplicand));
        BigDecimal productBig = multiplierBig.multiply(multiplicandBig);
        return ceilToScale(productBig.doubleValue(), scale);
    }

    /**
     * Like multiplyMoney but rounds half up: 1.11 times 1.11 becomes 1.23.
     */
    public static double multiplyAndRound(double multiplier, double multiplicand, int scale)
    {
        BigDecimal bigDecimal = new BigDecimal(Double.toString(multiplier)).multiply(new BigDecimal(Double.toString(multiplicand)));
        return roundHalfUp(bigDecimal.doubleValue(), scale);
    }

    /**
     * A zero divisor throws ArithmeticException from divide.
     */
    public static double divideMoney(double dividend, double divisor, int scale)
    {
        BigDecimal dividendBig = new BigDecimal(Double.toString(dividend));
        BigDecimal divisorBig = new BigDecimal(Double.toString(divisor));

        int mode = BigDecimal.ROUND_UP; //向远离零的方向舍入

        // Divides to scale digits rounding away from zero, e.g. 10 / 3 with scale 2 gives 3.34.
        BigDecimal quotientBig = dividendBig.divide(divisorBig, scale, mode);
        // The quotient already has scale digits, so ceilToScale leaves it as it is.
        return ceilToScale(quotientBig.doubleValue(), scale);
    }

    /**
     * String.format uses the default locale, so the decimal separator follows the device settings;
     * e.g. 3.14159 with scale 2 gives "3.14" with a dot separator.
     */
    public static String formatDecimal(double value, int scale)
    {
        return String.format("%." + scale + "f", value);
    }

    public static String formatYuan(Double price, int scale)
    {
        // A null price yields the yuan sign alone.
        if (null == price)
        {
            return "¥";
        } else
        {
            return "¥" + formatDecimal(price, scale);
        }
    }

    public static String formatYuanOrZero(Double price, int scale)
    {
        // A null price yields the fixed text "¥0.00" whatever the scale.
        if (null == price)
        {
            return "¥0.00";
        } else
        {
            return "¥" + formatDecimal(price, scale);
        }
    }

    public static boolean isListEmpty(List list){
        return list == null || list.isEmpty();
    }

    /** requestPermissions / requestFragmentPermissions return null when every permission is granted. */
    public static boolean isPermissionGranted(List<String> missing) { return isListEmpty(missing); }

    /**
     * Same as isPermissionGranted: true when the list returned by a request call is null or empty.
     */
    public static boolean isGranted(List<String> missing) { return isListEmpty(missing); }

    /**
     * Passes requestCode straight through, so only 33 limits the check to the camera and 0 checks
     * all of the fragment variant's permissions.
     */
    public static List<String> requestCameraPermission(Fragment fragment, int requestCode) { return requestFragmentPermissions(fragment, requestCode); }

    /**
     * Uses the external storage root when it is mounted, otherwise the app's internal files
     * directory.
     */
    public static String getStorageRoot(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = Environment.getExternalStorageDirectory().getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }
    /**
     * Creates "fsApks" under the storage root, then a directory named after saveApkFileName inside
     * it, and returns that inner path.
     */
    public static  String getApkDirectory(String saveApkFileName){
        String path = CommonTools.getStorageRoot(BaseApplication.getInstance()) + File.separator + "fsApks";
        File pathFile = new File(path);
        // The parent is made first because mkdir creates only one level and fails when the parent
        // is missing.
        if (!pathFile.exists()){
            pathFile.mkdir();
        }
        path = path + File.separator + saveApkFileName;
        pathFile = new File(path);
        if (!pathFile.exists()){
            pathFile.mkdir();
        }


        return path;
    }

    /**
     * Clears the stored download records first, then deletes the whole "fsApks" tree, so no record
     * points to a deleted file.
     */
    public static void clearApkCache(){
        String path = CommonTools.getStorageRoot(BaseApplication.getInstance()) + File.separator + "fsApks";
        File pathFile = new File(path);
        LocalCache.getInstance().clearDownloadModels();
        deleteRecursively(pathFile);
    }

    /**
     * Salted MD5 of a file's contents via the Shiro hash class, Base64-encoded.
     */
    public static String md5File(File file, String salt)
    {
        return new Md5Hash(file, salt).toBase64();
    }

    /**
     * Post-order delete: children go first because File.delete fails on a directory that still has
     * entries.
     */
    private static void deleteRecursively(File file)
    {
        if (file != null && file.exists())
        {
            // 删除所有的子目录以及文件
            if (file.isDirectory())
            {
                // listFiles can return null on an I/O error, so that case is skipped instead of
                // iterated.
                File[] childFiles = file.listFiles();
                if (childFiles != null)
                {
                    for (File childFile : childFiles)
                    {
                        deleteRecursively(childFile);
                    }
                }
            }

            // 最终删除自己
            file.delete();
        }
    }

    /**
     * A missing path or file logs, clears the whole APK cache and returns without launching
     * anything.
     */
    public static void installApk(Context context,DownloadModel downloadModel)
    {
    String apkpath = downloadModel.filePath;
        if (TextUtils.isEmpty(apkpath)){
            Log.d("Utils", "install apk failed, apk path isn't right");
            clearApkCache();
            return;
        }
        File file = new File(apkpath);
        if (!file.exists()) {
            Log.d("Utils", "install apk failed, apk isn't exist, please reload");
            clearApkCache();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7.0 file URIs cannot be passed to another app, so a content URI from
        // FileProvider with temporary read permission is used instead.
        Uri uri = null;
        //判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 给目标应用一个临时授权
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile requires this authority to match a FileProvider declared for the app
            // and the file to lie under one of its configured paths.
            uri = FileProvider.getUriForFile(context, "com.ixvoro.fstorenew.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // The package-archive MIME type routes the view intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile data, and -1 when nothing is connected or the active
     * network is of another type.
     */
    public static int getNetworkType()
    {
        int ret = -1;

        ConnectivityManager conMan = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        TelephonyManager mTelephonyManager = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

        NetworkInfo netInfo = conMan.getActiveNetworkInfo();

        if ((netInfo != null) && (netInfo.isConnected()))
        {

            if (ConnectivityManager.TYPE_WIFI == netInfo.getType())
            {

                ret = 1;

            }

            else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {

                ret = 2;

            }

        }else{
            return -1;
        }
        return ret;
    }

    /**
     * False for a null context or when there is no active network; otherwise reports whether the
     * active network is available.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if (context != null)
        {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null)
            {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * 请求权限
     * @param requestCode (如果为0，则先检查所有权限，有没获权限的，就申请)
     */
   public static List<String> requestPermissions(Activity context,int requestCode)
    {
        // Code 0 checks every permission; 33 to 36 and 38 each check a single one: camera, phone
        // state, write storage, read storage, record audio.
        List<String> permissionList = new ArrayList<>();
        if(requestCode==0|| 33 ==requestCode)
        {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.CAMERA);
            }
        }
        if(requestCode==0|| 34 ==requestCode)
        {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        if(requestCode==0|| 35 ==requestCode) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if(requestCode==0|| 36 ==requestCode) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        if(requestCode==0 || 38 == requestCode)
        {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        // Returns null when nothing is missing, which isPermissionGranted reads as granted; a code
        // outside the listed ones also ends here.
        if (CommonTools.isListEmpty(permissionList))
        {
            permissionList = null;
        }
        else
        {
            String[] permissions = permissionList.toArray(new String[0]);
            // An all-permissions check is requested under code 37, so the result callback must
            // handle 37 rather than 0.
            if(requestCode==0)
            {
                ActivityCompat.requestPermissions(context, permissions, 37);
            }
            else
            {
                ActivityCompat.requestPermissions(context, permissions, requestCode);
            }
        }
        return permissionList;
    }

    /**
     * Fragment variant with the same rules, covering codes 33 to 36 only; code 38 finds nothing to
     * check and returns null.
     */
    public static List<String> requestFragmentPermissions(Fragment context, int requestCode)
    {
        List<String> permissionList = new ArrayList<>();
        if(requestCode==0|| 33 ==requestCode)
        {

            if (ActivityCompat.checkSelfPermission(context.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.CAMERA);
            }
        }
        if(requestCode==0|| 34 ==requestCode)
        {
            if (ActivityCompat.checkSelfPermission(context.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        if(requestCode==0|| 35 ==requestCode) {
            if (ActivityCompat.checkSelfPermission(context.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if(requestCode==0|| 36 ==requestCode) {
            if (ActivityCompat.checkSelfPermission(context.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        if (CommonTools.isListEmpty(permissionList))
        {
            permissionList =  null;
        }
        else
        {
            String[] permissions = permissionList.toArray(new String[0]);
            if(requestCode==0)
            {
                // Requests through the fragment so the result is delivered to the fragment's own
                // callback.
                context.requestPermissions(permissions, 37);
            }
            else
            {
                context.requestPermissions(permissions, requestCode);
            }
        }
        return permissionList;
    }


    //设置miui的黑色状态栏模式
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean darkMode) {
        // Returns true only when the vendor window class and setExtraFlags exist; on other devices
        // reflection throws, the error is caught and false is returned.
        if (window != null) {

            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // The flag value is read from a static field of a vendor LayoutParams class loaded
                // by name.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask: dark mode sets the flag bit, and light
                // mode writes 0 under the same mask to clear it.
                if (darkMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return false;
    }

    //设置Flyme的黑色状态栏模式
    public static boolean setMeizuStatusBarDarkMode(Window window, boolean dark) {
        // Toggles a vendor-specific bit in a private LayoutParams field by reflection; false on
        // devices without those fields.
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, hence the null receiver; the current flags
                // are read from this window's attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Changing the copied LayoutParams has no effect until it is written back with
                // setAttributes.
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    /**
     * Accepts 7 to 18 ASCII digits and nothing else.
     */
    public static boolean isNumericCode(String code)
    {
        String strPattern = "^\\d{7,18}$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(code);

        return m.matches();
    }

    public static int getColor(int id) { return getColor2(id); }

    public static Drawable getDrawable(int id) { return getDrawable2(id); }

    /**
     * Resolves a color resource id through the application's resources, so theme-specific values
     * of an activity are not used.
     */
    public static int getColor2(int id)
    {
        return BaseApplication.getInstance().getResources().getColor(id);
    }

    /**
     * Loads a drawable resource through the application's resources.
     */
    public static Drawable getDrawable2(int id)
    {
        return BaseApplication.getInstance().getResources().getDrawable(id);
    }

    /**
     * 价格添加人民币
     */
    public static String addYuanPrefix(String price)
    {
        return "¥" + price;
    }

    /**
     * Like isDigits but false for null or empty input.
     */
    public static boolean isNonEmptyDigits(String str)
    {
        if(TextUtils.isEmpty(str)) return false;
        return isDigits(str);
    }

    public static int getNavigationBarHeight(Context context)
    {
        int height = 0;
        try
        {
          Resources  rs = context.getResources();
          // getIdentifier returns 0 when the platform has no such dimension; getDimensionPixelSize
          // then throws, the catch swallows it and the height stays 0.
          int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
           height = rs.getDimensionPixelSize(id);
        }catch (Exception e)
        {

        }

        return height;
    }

    /**
     * 格式化金额，去截取
     */
    public static String formatMoneyTruncated(double money)
    {
        // RoundingMode.DOWN truncates toward zero, e.g. 1.239 gives "1.23" and -1.239 gives
        // "-1.23".
        DecimalFormat df = new DecimalFormat("0.00");
        //RoundingMode.DOWN 表示的为舍去小数位
        df.setRoundingMode(RoundingMode.DOWN);
        String s1 = df.format(money);
        // A small negative such as -0.001 truncates to "-0.00"; the minus sign is stripped so it
        // shows as "0.00".
        if(compareDouble(Double.parseDouble(s1),0)==0&&s1.startsWith("-"))
        {
            return  s1.substring(1);
        }
        return s1;
    }

    /**
     * 判断是否是数字
     *
     * @param str 字符串
     * @return true 是数字 false 不是数字
     */
    public static boolean isNumeric(String str)
    {
        // Anything Double.valueOf accepts counts, including "1e3", "NaN", "Infinity", a trailing
        // "d" or "f" and surrounding whitespace; null throws and gives false.
        boolean flag = true;
        try
        {
            Double.valueOf(str);
        }
        catch (Exception e)
        {
            flag = false;
        }
        return flag;
    }

    /**
     * 截取保留2位小数
     * @param amount 初始人民币
     * @return 保留两个小数的人民币
     */
    public static double  truncateToCents(double amount){
        // BigDecimal.valueOf uses the double's shortest decimal form, so 1.999 becomes 1.99 and no
        // binary tail is carried into the truncation.
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.DOWN).doubleValue();
    }

    /**
     * Returns 2 for an 18-character value starting "10" to "15", 1 for 16 to 24 characters
     * starting "25" to "30", and -1 otherwise, including null or empty.
     */
    public static int getCardType(String idcard) {
        int res = -1;
        if (!TextUtils.isEmpty(idcard)) {
            if (idcard.length() == 18 && (idcard.startsWith("10") || idcard.startsWith("11") || idcard.startsWith("12") || idcard.startsWith("13") || idcard.startsWith("14") || idcard.startsWith("15"))) {
                res = 2;
            } else if (idcard.length() >= 16 && idcard.length() <= 24 && (idcard.startsWith("25") || idcard.startsWith("26") || idcard.startsWith("27") || idcard.startsWith("28") || idcard.startsWith("29") || idcard.startsWith("30"))) {
                // An 18-character value starting "25" to "30" fails the first test and lands here,
                // giving 1.
                res = 1;
            }
        }
        return res;
    }


    /**
     * Groups only the part before the first dot, e.g. "1234567.89" becomes "1,234,567.89"; null
     * returns null.
     */
    public static String addThousandsSeparator(String price) {

        String result = null;
        if (price == null) return null;

        // An index of 0, as in ".5", goes to the integer branch, where groupThousands sees the dot
        // and returns the text unchanged.
        int index = price.indexOf(".");
        //如果是浮点数  则前面的位数插入千分符
        if (index > 0) {
            String prefix = price.substring(0, index);
            String sufix = price.substring(index);
            result = groupThousands(prefix) + sufix;
        } else {
            //为整数,直接加千分符
            return groupThousands(price);
        }

        return result;
    }

    /**
     * Splits a string with no dot into groups of three from the right and joins them with commas;
     * text containing a dot is returned as given.
     */
    public static String groupThousands(String price) {

        String result = price;

        if (price.indexOf(".") != -1)
            return result;

        int length = price.length();

        ArrayList array = new ArrayList();
        // Each pass cuts the last three characters, e.g. "-123456" yields "456", then "123",
        // leaving "-".
        while (length > 3) {
            String str = price.substring(length - 3);
            price = price.substring(0, length - 3);
            length = price.length();
            array.add(str);
        }
        // The remaining head holds one to three characters, or is empty for empty input.
        array.add(price);

        StringBuffer sb = new StringBuffer();
        // Groups are appended in reverse with a trailing comma each, except a lone sign, so
        // "-123456" gives "-123,456" rather than "-,123,456".
        for (int i = array.size() - 1; i >= 0; i--) {
            if (!((String) array.get(i)).equals("-") && !((String) array.get(i)).equals("+"))
                sb.append((String) array.get(i) + ",");
            else
                sb.append((String) array.get(i));
        }
        // Removes the comma after the last group; empty input ends as "," here and becomes ""
        // again.
        sb.deleteCharAt(sb.length() - 1);

        result = sb.toString();
        return result;
    }


    /**
     * 创建指定大小的Span
     */
    public static CharSequence createSizedSpan(String price,int textSize) {
        // Strings shorter than two characters are returned as plain text with no span.
        CharSequence s1 = price;
        if (!(TextUtils.isEmpty(price) || price.length() <= 1)) {
            SpannableString sp = new SpannableString(price);
            // The size is given in dp because the second argument is true, so it scales with
            // screen density.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize, true);
            // Only the first character is resized, e.g. the currency sign in "¥12.50".
            sp.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            s1 = sp;
        }
        return s1;

    }

    /**
     * 创建指定颜色的SPan
     */
    public static CharSequence createColorSpan(String text,int start,int end,int color) {
        // The color argument is a resource id, not a color value; it is resolved through
        // getColor2.
        CharSequence s1 = text;
        if (!(TextUtils.isEmpty(text) || text.length() < 1)) {
            SpannableString sp = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(CommonTools.getColor2(color));
            // start and end must lie within the text or setSpan throws; the inclusive flags make
            // text typed at either edge take the color too.
            sp.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            s1 = sp;
        }
        return s1;

    }
}
