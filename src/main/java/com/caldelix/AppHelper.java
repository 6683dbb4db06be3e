/*
 * Gathers app-wide helpers behind one lazily created instance, while all state lives in static
 * fields shared by screens, services and notification threads. Values persist through getPrefs,
 * and the storage methods that take an int key act only when that key is 1, returning empty
 * results otherwise. Network work goes through buildQueryString, postFormData and uploadMultipart,
 * whose image parts pass through loadRotatedBitmap and decodeScaledBitmap before JPEG compression.
 * Notifications flow from buildNotificationIntent into sendNotification or
 * showBigPictureNotification, each ending in onChannel on API 26 and later. Errors are mostly
 * caught where they occur and routed to reportAnalytics, which sends hits only in production
 * builds with a network, or to logError, which logs only in staging builds.
 */
package com.caldelix;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_EditProfile.EditPhotoNew;
import com.caldelix.Mod_EditProfile.EditProfileActivity;
import com.caldelix.Mod_EditProfile.IdentityBadge;
import com.caldelix.Mod_EditProfile.MyPreferenceActivity;
import com.caldelix.Mod_EditProfile.ProfessionalBadge;
import com.caldelix.Mod_EditProfile.TrustBadgeHome;
import com.caldelix.Mod_Listall.ListallActivity;
import com.caldelix.Mod_Listall.NotificationActivity;
import com.caldelix.Mod_Listall.ListallDatabaseHelper;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Matches.PromoPopup;
import com.caldelix.Mod_Misc.FeedBack;
import com.caldelix.Mod_Misc.RatePopupActivity;
import com.caldelix.Mod_Misc.ReferandEarn;
import com.caldelix.Mod_Misc.ReportAbuse;
import com.caldelix.Mod_PrevNext.Viewprofilepager;
import com.caldelix.Mod_Registration.AddPhotoActivity;
import com.caldelix.Mod_Registration.MobileVerificationAuto;
import com.caldelix.Mod_Registration.RegistrationActivity;
import com.caldelix.Mod_Settings.SettingsActivity;
import com.caldelix.config.AppConfig;
import com.caldelix.response.ResponseParser;
import com.caldelix.response.ApiResponse;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.views.ChatBubbles;
import com.caldelix.views.ChatViewHelper;
import com.caldelix.views.ImageDisplayOptions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/*
     The purpose this AppHelper class to provide/get methods globally. Its var use to store the parameter temporary, such as device information */
public class AppHelper {
    /**
     * Reassigned to the user preference file each time getStrings or getStringValue runs, so it
     * holds whatever file getPrefs last returned for those reads.
     */
    public static SharedPreferences sharedPrefs;
    /**
     * Holds the most recently shown update dialog or block dialog; their button handlers dismiss
     * whatever this field holds at click time, so opening one of these dialogs replaces the
     * other's reference.
     */
    private static android.app.AlertDialog alertDialog;
    /**
     * Written by the sendNotification worker thread with the avatar it fetched; every call
     * overwrites it, and notification threads running at the same time share it.
     */
    private static Bitmap bitmap = null;
    public static int notificationCounter = 0;
    public static int conversationCount = 0;
    /**
     * Built by showChangePhotoDialog and reused while the context passed in is the same object the
     * dialog was made with; a different context builds a new dialog and adapter.
     */
    public static Dialog photoPickerDialog;
    public static BaseAdapter photoPickerAdapter;
    /**
     * Last typeface loaded by applyFont; applyFontToViews puts it on every TextView it reaches,
     * and applyDialogFont loads its own only while this is still null.
     */
    public static Typeface appTypeface;

    /**
     * This holds the instances of Helper class
     */
    protected static AppHelper helper = null;

    /**
     * Creates the instance on first call and returns it afterwards; since every field is static,
     * instances differ only in identity, and the methods here reach one another through this
     * instance.
     */
    public static AppHelper getInstance() {
        if (helper == null) {
            helper = new AppHelper();
        }
        return helper;
    }

    /**
     * Photo sources shown by the picker grid; showChangePhotoDialog replaces the list on each call
     * and the adapter reads this field directly, so the grid follows the latest list.
     */
    public static ArrayList<String> photoPaths = new ArrayList<String>();
    public static ArrayList<Integer> pendingIds = new ArrayList<>();
    /**
     * Cleared by navigateTo for home, list and profile destinations and by the block dialog's
     * close action; nothing in this class adds to it.
     */
    public static ArrayList<Integer> navigationHistory = new ArrayList<>();
    public static ImageDisplayOptions imageTransform = new ImageDisplayOptions(5, 0);
    /* id for the next non-chat notification */
    public static int notificationId = 1;
    /* unread chat message count per partner */
    public static HashMap<Integer, Integer> unreadCounts = new HashMap<>();
    /* unread chat messages per partner */
    public static HashMap<Integer, ArrayList<String>> unreadMessages = new HashMap<>();
    public static int currentPage = 1;
    public static int likeToChatCount = 0;
    /**
     * Largest heap the runtime will allow, in bytes, read once when the class loads.
     */
    public static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    public static final HashSet<String> processedKeys = new HashSet<>();
    public static int sessionCount = 0;
    public static int scrollPosition = 0;
    /* 1 while the "more" items of the side menu are shown */
    public static int moreMenuExpanded = 0;
    public static boolean isRefreshing = false;
    public static String validatedMessage = "";
    public static String lastCode = "";
    public static String photoAvailable = "";
    public static String lastStatus = "0";
    public static String validatedStatus = "0";

    /**
     * Walks the view tree depth first: a ViewGroup recurses into each child, and any other
     * TextView, including Button and EditText subclasses, gets appTypeface; views that are neither
     * are left alone. Each call has its own try, so a failure in one subtree is reported and the
     * walk goes on with the next sibling.
     */
    private void applyFontToViews(Context context, View view) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                AppHelper app;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View nextChild = vg.getChildAt(i);
                    app = getInstance();
                    app.applyFontToViews(context, nextChild);
                }
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTypeface(appTypeface);
            }
        } catch (Exception e) {
            AppHelper app = getInstance();
            app.reportAnalytics(context, 1, e, "HeartlinkApp/Helper/_overrideFontsInner/Exception/while set font typeface for view");
        }
    }

    /**
     * Override typefaces for all the children of a view. Typically here
     * Dialog's or Actionbar's view.
     *
     * @param context The context to access the asset
     * @param view    The view to be iterated over to replace fonts
     * @param path    The path to the font file
     */
    public void applyFont(Context context, View view, String... path) {
        // Default asset when no path is given; only the first varargs element is used, so extra
        // paths are ignored.
        String path0 = "fonts/Neris-Light.ttf";
        if (path != null && path.length > 0) {
            path0 = path[0];
        }
        // Loads a new Typeface on every call and stores it in the shared static field, so the font
        // of the last applyFont call is the one applyDialogFont and later walks use.
        appTypeface = Typeface.createFromAsset(context.getAssets(), path0);

        if (view != null) {
            // Looks up the platform action bar title id by name; when no such view is found the
            // title step is skipped, while the walk below still runs over the whole view.
            TextView title = (TextView) view.findViewById(context.getResources().getIdentifier("action_bar_title", "id", "android"));
            if (title != null) {
                title.setTypeface(appTypeface);
            }
            AppHelper app = getInstance();
            app.applyFontToViews(context, view);
        }
    }


    /**
     * Styles only the message TextView of an AlertDialog. The path argument takes effect only when
     * no typeface is cached yet; once applyFont has run, its font wins. The dialog must already
     * contain android.R.id.message, as a shown AlertDialog does, because the lookup result is used
     * without a null check.
     */
    public void applyDialogFont(Context context, android.app.AlertDialog dialog, String... path) {
        String path0 = "fonts/Neris-Light.ttf";
        if (path != null && path.length > 0) {
            path0 = path[0];
        }
        if (appTypeface == null) {
            appTypeface = Typeface.createFromAsset(context.getAssets(), path0);
        }
        if (dialog != null) {
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setTypeface(appTypeface);
            AppHelper app = getInstance();
            app.dpToPx(context, 16);
            textView.setTextColor(Color.parseColor("#868686"));
        }
    }

    /**
     * close the promo activity
     */

    public void closePromo(Context context, String intent_key, String status) {
        // Acts only for a non-empty key: stores the status under POPUP_PROMO plus the key, then
        // finishes the caller, which must be a PromoPopup for the cast to succeed. showPromoIfDue
        // reads the same key, so storing anything other than "1" keeps the popup closed until
        // showPromoIfDue finds a _TIME value more than a day old.
        if (!intent_key.isEmpty()) {
            AppHelper app = getInstance();
            app.saveString(context, 1, "POPUP_PROMO" + intent_key, status);
            ((PromoPopup) context).finish();
        }
    }

    /**
     * show promo activity
     *
     * @return
     */
    public boolean showPromoIfDue(Context context, String intent_key) {
        // Returns true when the popup was launched and false when its flag is not "1".
        boolean status = true;
        /*cehck teh last display time*/
        AppHelper app = getInstance();
        // The _TIME entry holds epoch milliseconds as text; an empty value skips the expiry check
        // entirely.
        String promo_time = app.getStringValue(context, 1, "POPUP_PROMO" + intent_key + "_TIME");
        if (!promo_time.isEmpty()) {
            // Adds one day, 86,400,000 ms: a stored 1,000,000 gives a due time of 87,400,000, and
            // once the clock passes it the flag is set back to "1" so the popup shows again. Text
            // that is not a number makes parseLong throw, which is not caught here.
            long dueTime = Long.parseLong(promo_time) + (24 * 60 * 60 * 1000);
            Date todate = new Date();
            long now = todate.getTime();
            if (dueTime < now) {
                app = getInstance();
                app.saveString(context, 1, "POPUP_PROMO" + intent_key, "1");
            }
        }
        app = getInstance();
        String promoStatus = app.getStringValue(context, 1, "POPUP_PROMO" + intent_key);
        if (promoStatus.equals("1")) {
            app = getInstance();
            // Clearing _TIME before launching means later calls skip the expiry check until a new
            // time is stored, so the flag alone decides.
            app.saveString(context, 1, "POPUP_PROMO" + intent_key + "_TIME", "");
            // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK; the
            // promo key travels in the KEY extra.
            Intent in = new Intent(context.getApplicationContext(), PromoPopup.class);
            in.putExtra("KEY", intent_key);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(in);
        } else {
            status = false;
        }
        return status;
    }

    /**
     * Build Query string Parameter to pass through URL. example url?key=value&(...)
     *
     * @param params
     * @return
     */
    public String buildQueryString(Map<String, String> params) {
        // Joins entries in the map's iteration order with '&', writing each name raw and each
        // value URL-encoded as UTF-8: a map holding a="x y" then b="1&2" gives "a=x+y&b=1%262". A
        // null or empty map gives "". On an exception the text built so far is returned, which may
        // end in "name=".
        StringBuilder result = new StringBuilder();
        try {
            boolean first = true;
            if (params != null) {
                for (String name : params.keySet()) {
                    if (first) {
                        first = false;
                    } else {
                        result.append('&');
                    }
                    result.append(name).append('=').append(URLEncoder.encode(params.get(name), "UTF-8"));
                }
            }

        } catch (UnsupportedEncodingException ex) {
            AppHelper app = getInstance();
            app.logError("RequestURL", "unsupported exception in encoding");
        } catch (Exception e) {
            AppHelper app = getInstance();
            app.logError("RequestURL", "exception occur = " + e.toString());
        }

        return result.toString();
    }

    /**
     * checks internet access?
     *
     * @param context
     * @return boolean, internet access availablity
     */
    public boolean isNetworkAvailable(Context context) {
        // True only when an active network exists and reports both connected and available; a
        // missing service, no active network or any exception leaves false.
        boolean bApp = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if ((info != null) && (info.isConnected() && info.isAvailable())) {
                    bApp = true;
                }
            }
        } catch (Exception ex) {
            // Exception occur
        }

        return bApp;
    }

    /**
     * Posting form data directly into server
     *
     * @param bodyLine
     * @param params
     * @return
     */
    public String postFormData(String bodyLine, HashMap params) {
        // Sends params as a urlencoded POST to bodyLine and returns the response body, or null on
        // any failure. HttpURLConnection throws from getInputStream for error statuses, so a 4xx
        // or 5xx reply also gives null.
        HttpURLConnection urlConnection = null;
        try {
            String buildURLParams = buildQueryString(params);
            URL url = new URL(bodyLine);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            /*Set conetnt header*/
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // The length comes from getBytes while writeBytes below sends one byte per char; they
            // agree because the encoded query is pure ASCII.
            urlConnection.setRequestProperty("Content-Length",
                    "" + Integer.toString(buildURLParams.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            //Send request
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(buildURLParams);
            wr.flush();
            wr.close();
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so each line is rejoined with '\r'; a body without a
                // final newline still gets a trailing '\r'.
                sb.append(line + '\r');
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            if (AppConfig.isDebugBuild) {
                e.printStackTrace();
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Builds a multipart/form-data body by hand and returns the response text, or "0" when nothing
     * was sent or anything failed. Text fields come from params; the "avatarfile" value and each
     * path in the JSON array under "files" become image parts. Images are not sent as their
     * original bytes: each is decoded downscaled, rotated by EXIF and re-encoded as JPEG at
     * quality 70.
     */
    public String uploadMultipart(Context context, String urlString, HashMap<String, String> params) {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The boundary is a fixed prefix plus the current milliseconds, so it differs between
        // calls; each part opens with two hyphens plus the boundary, and the body ends with the
        // boundary wrapped in two hyphens on each side.
        String boundary = "HeartlinkBoundary" + System.currentTimeMillis();
        String responseText = "0";
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Installs a process-wide default Authenticator. It applies to every later
            // HttpURLConnection that receives an authentication challenge, not just this one, so it
            // answers only challenges from this upload's own host.
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    if (!url.getHost().equalsIgnoreCase(getRequestingHost())) {
                        return null;
                    }
                    return new PasswordAuthentication(AppConfig.dbUser, AppConfig.dbPassword.toCharArray());
                }
            });
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            Boolean isEntityExists = Boolean.FALSE;
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The "files" entry is skipped here and read below as a JSON array of paths; any other
            // key marks the body as holding content.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey().equals("files")) {
                    continue;
                }
                if (!isEntityExists) {
                    isEntityExists = Boolean.TRUE;
                }
                if (entry.getKey().equals("avatarfile")) {
                    File sourceFile = new File(entry.getValue());
                    if (sourceFile.isFile()) {
                        if (!isEntityExists) {
                            isEntityExists = Boolean.TRUE;
                        }
                        dos.writeBytes(twoHyphens + boundary + lineEnd);
                        dos.writeBytes("Content-Disposition: form-data; name=\"avatarfile\"; filename=\""
                                + sourceFile.getName() + '\"' + lineEnd);
                        // The header type comes from the path's extension, while the bytes written
                        // after it always come from JPEG compression.
                        dos.writeBytes("Content-Type: " + mime.getMimeTypeFromExtension(mime.getFileExtensionFromUrl(entry.getValue())) + lineEnd);
                        dos.writeBytes(lineEnd);
                        AppHelper app1 = getInstance();
                        Bitmap btBitmap = app1.loadRotatedBitmap(context, entry.getValue());
                        btBitmap.compress(Bitmap.CompressFormat.JPEG, 70, dos);
                        // The avatar bitmap is recycled right after it is written, freeing its
                        // pixels before the remaining parts are built.
                        btBitmap.recycle();
                        dos.writeBytes(lineEnd);
                    } else {
                        AppHelper app2 = getInstance();
                        app2.logError("uploadFile", "Source File not exist :" + entry.getValue());
                    }
                } else {
                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + '\"' + lineEnd);
                    dos.writeBytes(lineEnd);
                    dos.writeBytes(entry.getValue().trim() + lineEnd);
                }
            }
            //upload multiple items
            AppHelper app2 = getInstance();
            app2.logError("FILEMAP", params.get("files"));
            // The "files" value is JSON array text such as ["/sdcard/a.jpg","/sdcard/b.jpg"],
            // giving one upfiles[] part per readable file; paths that are not files are logged and
            // skipped.
            JSONArray fileArray = new JSONArray(params.get("files"));
            if (fileArray.length() > 0) {
                for (int i = 0; i < fileArray.length(); i++) {
                    String path = fileArray.get(i).toString();
                    File sourceFile = new File(path);
                    if (sourceFile.isFile()) {
                        if (isEntityExists == false) {
                            isEntityExists = Boolean.TRUE;
                        }
                        dos.writeBytes(twoHyphens + boundary + lineEnd);
                        dos.writeBytes("Content-Disposition: form-data; name=\"upfiles[]\"; filename=\"" + sourceFile.getName() + '\"' + lineEnd);
                        dos.writeBytes("Content-Type: " + mime.getMimeTypeFromExtension(mime.getFileExtensionFromUrl(path)) + lineEnd);
                        dos.writeBytes(lineEnd);
                        //Compressing images here
                        AppHelper app1 = getInstance();
                        Bitmap btBitmap = app1.loadRotatedBitmap(context, path);
                        btBitmap.compress(Bitmap.CompressFormat.JPEG, 70, dos);
                        dos.writeBytes(lineEnd);
                    } else {
                        AppHelper app3 = getInstance();
                        app3.logError("uploadFile", "Source File not exist :" + path);
                    }
                }
            }
            if (isEntityExists) {
                // The closing delimiter, the boundary followed by two hyphens, ends the multipart
                // body; it is written only when isEntityExists was set.
                dos.writeBytes(twoHyphens + boundary + twoHyphens);
            }
            dos.close();
            if (isEntityExists) {
                // getResponseCode sends the request and waits; for codes of 400 and above the body
                // is read from the error stream, because getInputStream would throw.
                int serverResponseCode = connection.getResponseCode();
                InputStream is;
                if (serverResponseCode >= 400) {
                    /* error from server */
                    is = connection.getErrorStream();
                } else {
                    is = connection.getInputStream();
                }
                // Any status other than 200, including other 2xx codes, is reported as an
                // analytics exception hit with the URL, the params and the status, and the body is
                // still read and returned.
                if (serverResponseCode != 200) {
                    StringBuilder data = new StringBuilder();
                    data.append(urlString + '/' + '\n');
                    data.append("Request Data:" + params + '/' + "\n");
                    data.append("Response Status: " + serverResponseCode + '/' + '\n');
                    AppHelper app = getInstance();
                    app.reportAnalytics(context, 1, null, "APIRESPONSEERR", data.toString());
                }
                BufferedInputStream bis = new BufferedInputStream(is);
                BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + '\r');
                }
                reader.close();
                bis.close();
                responseText = sb.toString();
                connection.disconnect();
            } else {
                connection.disconnect();
            }
        } catch (MalformedURLException ex) {
            if (AppConfig.isDebugBuild) {
                ex.printStackTrace();
                Log.e("uploadFile", "error: " + ex.getMessage(), ex);
            }
        } catch (Exception e) {
            if (AppConfig.isDebugBuild) {
                e.printStackTrace();
                Log.e("uploadFile", "Exception : "
                        + e.getMessage(), e);
            }
        }
        // Stays "0" for an empty body, a malformed URL or any exception, so the return value alone
        // does not tell those cases from a server that answered "0".
        return responseText;
    }

    /**
     * Get Shared Prefernces based on the context
     *
     * @param context
     * @return
     */
    private SharedPreferences getPrefs(Context context) {
        // Every keyed read and write goes through this private preference file. The database path
        // is only logged, and only in staging builds, through logError.
        if (context != null) {
            File dbFile = context.getDatabasePath("com.agni.app.userdetails");
            if (dbFile != null) {
                AppHelper app = getInstance();
                app.logError("STORAGEPATH", dbFile.getAbsolutePath());
            }
        }
        return context.getSharedPreferences(
                "com.agni.app.userdetails", Context.MODE_PRIVATE);
    }

    /**
     * Save key values into shared preferences
     *
     * @param context
     * @param key
     * @param hash
     */
    public void saveAll(Context context, int key, HashMap<String, String> hash) {
        // Writes every entry with a non-empty key in one editor and commits synchronously; nothing
        // is written unless key is 1, and exceptions, such as a null map, are swallowed.
        try {
            if (key == 1) {
                SharedPreferences.Editor editor = getPrefs(context).edit();
                for (HashMap.Entry<String, String> entry : hash.entrySet()) {
                    if (!entry.getKey().equals("")) {
                        editor.putString(entry.getKey(), entry.getValue());
                    }
                }
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Save String value in common prefernce storage
     *
     * @param context
     * @param key
     * @param stringKey
     * @param stringValue
     */
    public void saveString(Context context, int key, String stringKey, String stringValue) {
        // Stores one string with a synchronous commit when key is 1; other keys do nothing. The
        // promo, block and update flags in this class are all kept through this method.
        try {
            if (key == 1) {
                SharedPreferences.Editor editor = getPrefs(context).edit();
                editor.putString(stringKey, stringValue);
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads from a separate preference file, not the one getPrefs opens, and returns an empty set
     * when the key is absent or reading fails. On success the set returned is the preference's own
     * instance, which SharedPreferences asks callers not to modify.
     */
    public HashSet<String> getStringSet(Context context, String currentKey) {
        HashSet dataSet;
        try {
            SharedPreferences shared = context.getSharedPreferences("LIST_ALL_SHARED_PREFERENCE_KEY", Context.MODE_PRIVATE);
            dataSet = new HashSet();
            dataSet = (HashSet<String>) shared.getStringSet(currentKey, new HashSet());
        } catch (Exception E) {
            AppHelper app = getInstance();
            app.reportAnalytics(context, 1, E, "HeartlinkApp/Helper/setListAllDataToStorage");
            dataSet = new HashSet();
        }
        return dataSet;
    }

    /**
     * Deletes one entry from the user preference file when key is 1; unlike the other writers it
     * has no try, so exceptions reach the caller.
     */
    public void removeKey(Context context, int key, String keyData) {
        if (key == 1) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.remove(keyData);
            editor.commit();
        }
    }

    /**
     * Get String Values from Common Prefernce storage
     *
     * @param context
     * @param key
     * @param stringKey
     * @return
     */
    public HashMap<String, String> getStrings(Context context, int key, ArrayList<String> stringKey) {
        // Builds a map with one entry per non-empty requested name, holding "" for names never
        // stored. It returns an empty map when key is not 1 and null when an exception occurs, for
        // example with a null list, so callers must handle both.
        HashMap<String, String> hash = new HashMap<String, String>();
        try {
            if (key == 1) {
                sharedPrefs = getPrefs(context);
                int size = stringKey.size();
                for (int i = 0; i < size; i++) {
                    if (!stringKey.get(i).equals("")) {
                        hash.put(stringKey.get(i), sharedPrefs.getString(stringKey.get(i), ""));
                    }
                }
            }
        } catch (Exception e) {
            hash = null;
        }
        return hash;
    }

    /**
     * Get Individual string value from common prefernce storage
     *
     * @param context
     * @param key
     * @param stringKey
     * @return
     */
    public String getStringValue(Context context, int key, String stringKey) {
        // Returns "" when the key argument is not 1, the entry is missing, the stored value is not
        // a string or reading fails, so callers can test isEmpty without a null check.
        String value = "";
        try {
            if (key == 1) {
                sharedPrefs = getPrefs(context);
                value = sharedPrefs.getString(stringKey, "");
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Removes common prefernce data from storage
     *
     * @param context
     */
    public void clearSession(Context context) {
        // Empties the whole user preference file, MEMBER_ID included, so redirectToLogin
        // afterwards sends the user to MainActivity. The bound service is stopped after the
        // commit, and the home screen, when its static instance is set, is finished last.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        /*clear the sharedpreferences*/
        editor.clear();
        editor.commit();
        AppHelper app = getInstance();
        /*stop boundservice*/
        app.stopBoundService(context);
        /*close the home screen if it is open*/
        if (MyHomeActivity.currentInstance != null) {
            MyHomeActivity.currentInstance.finish();
        }
    }

    /**
     * Show toast message in screen
     *
     * @param context,message,toastType
     */
    public void showToast(Context context, String message, int... toastType) {
        // Shows nothing for a null context. The first element of toastType is passed straight to
        // Toast as its duration, so 0 means LENGTH_SHORT and 1 LENGTH_LONG; with no element the
        // toast is long.
        if (context != null) {
            int type_toast = Toast.LENGTH_LONG;
            if (toastType != null && toastType.length > 0) {
                type_toast = toastType[0];
            }
            if (toastType != null && toastType.length > 1) {
                Toast.makeText(context, message, type_toast).show();
            } else {
                Toast.makeText(context, message, type_toast).show();
            }
        }
    }

    /**
     * Hide soft keyboard from Layout
     *
     * @param context
     */
    public void hideKeyboard(Context context) {
        // The context must be an Activity with a focused view; when nothing has focus
        // getCurrentFocus returns null, the resulting exception is caught and reported, and the
        // keyboard stays as it was.
        try {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            AppHelper app = getInstance();
            app.reportAnalytics(context, 1, e, "HeartlinkApp/Helper/keypadclose/Exception/while closing kepd");
        }
    }

    /**
     * Read Assets files from Application module
     *
     * @param context, filename
     * @return
     */
    public String loadJsonAsset(Context context, String filename) {
        // Appends ".json" to the name, so "cities" opens assets/cities.json, and decodes the bytes
        // as UTF-8. It reads once into a buffer sized by available(), and returns null when the
        // asset cannot be opened or read.
        String json = null;
        try {
            InputStream is = context.getAssets().open(filename + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            AppHelper app = getInstance();
            app.reportAnalytics(context, 1, ex, "HeartlinkApp/Helper/loadJSONFromAsset/IOException/while open assets file");
            return null;
        }
        return json;
    }

    public boolean isValidEmail(String target) {
        boolean status = false;
        try {
            Pattern pattern;
            Matcher matcher;
            String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            pattern = Pattern.compile(EMAIL_PATTERN);
            matcher = pattern.matcher(target);
            return matcher.matches();
        } catch (Exception e) {
            if (AppConfig.isDebugBuild) {
                e.printStackTrace();
            }
        }
        return status;
    }


    /**
     * True when at least one activity can handle an Intent carrying only this action, counting
     * only activities that accept the default category.
     */
    public boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null ? packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0 : Boolean.FALSE;
    }

    /**
     * Attaches the listener only when isIntentAvailable finds a handler for the action; otherwise
     * the layout is made non-clickable and the listener is dropped.
     */
    public void setClickIfAvailable(LinearLayout layoutObject, View.OnClickListener onClickLisener, String action, Context context) {
        if (isIntentAvailable(context, action)) {
            layoutObject.setOnClickListener(onClickLisener);
        } else {
            layoutObject.setClickable(false);
        }
    }

    //Create a file from camera
    public File createImageFile(Context context) throws IOException {
        // Create an image file name

        String timeStamp = "IMG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + "_";

        // Create folder if not exists
        File outputDirectory = null;
        // External storage counts as missing only when its state is null or exactly "removed"; any
        // other state, such as shared or unmounted, still takes the app's external folder.
        if (Environment.getExternalStorageState() == null || Environment.getExternalStorageState().equals("removed")) {
            File folder = Environment.getDataDirectory();
            outputDirectory = new File(folder, "HeartlinkImages");
        } else {
            // The app's own external folder: the storage root is closed to apps from API 29.
            File folder = context.getExternalFilesDir(null);
            outputDirectory = new File(folder, "HeartlinkImages");
        }

        // Fall back to /storage/emmc when the folder cannot be created
        if (!outputDirectory.exists()) {
            if (!outputDirectory.mkdirs()) {
                File folder = new File("/storage/emmc");
                outputDirectory = new File(folder, "HeartlinkImages");
                if (!outputDirectory.exists()) {
                    if (!outputDirectory.mkdirs()) {
                    }
                }
            }
        }
        // createTempFile makes a new empty file whose name joins the timestamp prefix, a generated
        // number and ".jpg", so two calls in the same second still get different files. If the
        // chosen folder does not exist, this throws IOException to the caller.
        return File.createTempFile(timeStamp, ".jpg", outputDirectory);
    }

    //Load sd card media
    public void broadcastMediaScan(String filename, Context context) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filename);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    //Get file from uri param
    public String getFilePathFromUri(Uri thumbnailUri, Context mContext) {
        // Reads the DATA column of the first row the content provider returns for the URI; the
        // result is null when the query returns no cursor or the cursor has no rows.
        String picturePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(thumbnailUri,
                filePathColumn, null, null, null);
        // Move to first row
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return picturePath;
    }

    //decode scaled bitmap
    public Bitmap decodeScaledBitmap(Context context, String imgPath, int reqWidth, int reqHight) {
        // Two passes: the first, with inJustDecodeBounds, only reads the image size; the second
        // decodes pixels subsampled by the smaller of the two size ratios. A 4000 by 3000 file
        // with a 400 by 300 request gives an inSampleSize of 10, shrinking each side by about that
        // factor. An image smaller than the request gives 0, which the decoder treats as 1.
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int imgWidth = options.outWidth;
        int imgHight = options.outHeight;
        int scale = 1;
        // Integer division truncates: a 1000 by 700 image against 400 by 300 gives min(2, 2) = 2,
        // not 2.5.
        scale = Math.min(imgWidth / reqWidth, imgHight / reqHight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        try {
            bmp = BitmapFactory.decodeFile(imgPath, options);
        } catch (Exception E) {
            AppHelper app = getInstance();
            app.reportAnalytics(context, 1, E, "HeartlinkApp/Helper/decodeFile/Exeception/while decoding image get problem");
            BitmapFactory.Options optionsN = new BitmapFactory.Options();
            optionsN.inSampleSize = 5;
            bmp = BitmapFactory.decodeFile(imgPath, optionsN);
        }
        return bmp;
    }

    public void showPhotoPreview(String mCurrentPhotoPath, final Context context, final AddPhotoActivity.PhotoGridAdapter img, final Activity activ, String from) {
        try {
            // Decodes through loadRotatedBitmap, so the preview shows the same downscaled,
            // EXIF-rotated image that uploadMultipart would send.
            AppHelper app = getInstance();
            final Bitmap localBitmap = app.loadRotatedBitmap(context, mCurrentPhotoPath);
            final Dialog dialog = new Dialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_photo_dialog, null);
            dialog.setTitle("Use this Photo?");
            ImageView photoView = (ImageView) dialogView.findViewById(R.id.dialog_full_image);
            Button uploadButton = (Button) dialogView.findViewById(R.id.photo_dialog_upbtn);
            // EDITPROFILE and both badge sources relabel the button with the upload string; any
            // other source keeps the label from the layout.
            if (from != null) {
                if (from.equals("EDITPROFILE")) {
                    uploadButton.setText(R.string.upload);
                } else if (from.equals("IDENTITYBADGE") || from.equals("PROFESSIONALBADGE")) {
                    uploadButton.setText(R.string.upload);
                }
            }
            uploadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    // A failed decode leaves localBitmap null, so the click shows a prompt instead
                    // of passing the photo on.
                    if (localBitmap == null && context != null) {
                        AppHelper.getInstance().showToast(context, "Please select image", new int[]{0});
                    } else {
                        if (img != null) {
                            /*show image view for the above selected*/
                            img.addPhoto("FROMDEVICE-" + arg0.getTag());
                        } else if (from != null && from.equals("EDITPROFILE") && activ != null && activ instanceof EditPhotoNew) {
                            ((EditPhotoNew) activ).uploadPhotoFile("file://" + arg0.getTag().toString());
                        } else if (from.equals("IDENTITYBADGE")) {
                            ((IdentityBadge) context).uploadImage(mCurrentPhotoPath);
                        } else if (from.equals("PROFESSIONALBADGE")) {
                            ((ProfessionalBadge) context).uploadImage(mCurrentPhotoPath);
                        }
                    }
                }
            });
            // The tag must be set before the user can click, since the listener reads the path
            // from the clicked view.
            uploadButton.setTag(mCurrentPhotoPath);
            photoView.setImageBitmap(localBitmap);
            dialog.setContentView(dialogView);
            // The context must be an Activity; no dialog is shown for one that is finishing.
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        } catch (Exception E) {
            AppHelper app = getInstance();
            app.reportAnalytics(context, 1, E, "HeartlinkApp/Helper/setPic(String, Context, ImageAdapter, Fragment, String)/Exception/while dialog show");
        }
    }

    /**
     * Collects build, app version and telephony fields into one JSON object nested under
     * DEVICEDET. Fields the first try fails to read keep their defaults, "" or 0, so a partial
     * failure still returns every key.
     */
    public JSONObject buildDeviceInfo(Context context) {
        String DEVICE = "", SERIAL = "", APP_VERSION_NAME = "";
        String LINE_NUMBER = "";
        String BRAND = Build.MANUFACTURER;
        String MODEL = Build.MODEL;
        String RELEASE = Build.VERSION.RELEASE;
        String PRODUCT = Build.PRODUCT;
        String MANUFACTURER = Build.MANUFACTURER;
        String DEVICEFINGERPRINT = Build.FINGERPRINT;

        String DEVICEID;
        int APP_VERSION = 0;
        String OP_NAME = "";
        String SIM_OP_NAME = "";
        try {
            // Build.SERIAL exists from API 9, so older devices send an empty SERIAL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                SERIAL = Build.SERIAL;
            }
            DEVICE = Build.DEVICE;
            APP_VERSION_NAME = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            APP_VERSION = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            OP_NAME = tManager.getNetworkOperatorName();
            SIM_OP_NAME = tManager.getSimOperator();
            LINE_NUMBER = "";
        } catch (Exception e) {
            AppHelper app = getInstance();
            app.reportAnalytics(context, 1, e, "HeartlinkApp/Helper/getDeviceId/Exception/while get device information");
        }
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        // String concatenation turns a null result into the text "null", so the hash is still
        // computed. From API 29 the hardware ids are closed to apps and count as null.
        try {
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        } catch (SecurityException e) {
            tmDevice = tmSerial = "null";
        }
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The UUID's high 64 bits come from the ANDROID_ID text's hash and the low 64 bits combine
        // the device id and SIM serial hashes, so equal inputs always yield the same id string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        DEVICEID = deviceUuid.toString();
        JSONObject deviceInfo = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("APP_VERSION", APP_VERSION);
            jsonObj.put("BRAND", BRAND);
            jsonObj.put("DEVICE", DEVICE);
            jsonObj.put("DEVICEID", DEVICEID);
            jsonObj.put("LINE_NUMBER", LINE_NUMBER);
            jsonObj.put("MANUFACTURER", MANUFACTURER);
            jsonObj.put("MODEL", MODEL);
            jsonObj.put("OP_NAME", OP_NAME);
            jsonObj.put("PRODUCT", PRODUCT);
            jsonObj.put("RELEASE", RELEASE);
            jsonObj.put("SERIAL", SERIAL);
            jsonObj.put("APP_VERSION_NAME", APP_VERSION_NAME);
            jsonObj.put("SIM_OP_NAME", SIM_OP_NAME);
            jsonObj.put("DEVICEFINGERPRINT", DEVICEFINGERPRINT);
            // Everything sits under the single DEVICEDET key; a failure while filling the inner
            // object leaves the returned object empty, {}.
            deviceInfo.put("DEVICEDET", jsonObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deviceInfo;
    }

    /*
        Install Service
     */
    public InstallService ensureInstallService(Context context) {
        // Returns the running service instance, or null when it was not running; in that case a
        // start is only requested, because startService is asynchronous and the service is created
        // later on the main thread.
        InstallService installService = InstallService.getInstance();
        if (installService == null) {
            Intent installIntent = new Intent(context, InstallService.class);
            context.startService(installIntent);
        }
        return installService;
    }

    /**
     * Cancels the service's static timer first, then asks the system to stop the service.
     */
    public void stopInstallService(Context context) {
        if (InstallService.timer != null) InstallService.timer.cancel();
        Intent iService = new Intent(context, InstallService.class);
        context.stopService(iService);
    }

    /*
    bound service
    */
    public BoundService ensureBoundService(Context context, String... mid) {
        // The member id comes from the first varargs element, or from the stored MEMBER_ID when
        // none is given.
        String memberId = "";
        BoundService boundservice = BoundService.getInstance();
        if (mid.length == 0) {
            AppHelper app = getInstance();
            memberId = app.getStringValue(context, 1, "MEMBER_ID");
        } else {
            memberId = mid[0];
        }
        // With no live service, the id and the stored MEMBER_NAME travel as extras to a new start;
        // getInstance is read right after startService, which returns before the service is
        // created, so the returned value can still be null.
        if (boundservice == null) {
            AppHelper a = getInstance();
            a.logError("XXXHELPERXXX", "boundeService new need to create");
            Intent intent = new Intent(context, BoundService.class);
            intent.putExtra("MEMBERID", memberId);
            AppHelper app = getInstance();
            intent.putExtra("MEMBERNAME", app.getStringValue(context, 1, "MEMBER_NAME"));
            context.startService(intent);
            boundservice = BoundService.getInstance();
        } else {
            // A live service is reused: its member id is replaced and connectSocket is called, so
            // the same instance serves a changed member.
            boundservice.memberId = memberId;
            boundservice.connectSocket();
            AppHelper a = getInstance();
            a.logError("XXXHELPERXXX", "boundeService existing");
        }
        return boundservice;
    }

    /**
     * Disconnects the socket on the live instance first, then stops the service; with no instance
     * only the stop request is sent.
     */
    public void stopBoundService(Context context) {
        BoundService bService = BoundService.getInstance();
        if (bService != null) {
            bService.disconnectSocket();
        }
        Intent iService = new Intent(context, BoundService.class);
        context.stopService(iService);
    }

    /**
     * Routes a destination string to its screen. Every destination, even the menu toggle "more",
     * first requires a network, otherwise only the connect-internet toast is shown; an unknown
     * destination does nothing.
     */
    public void navigateTo(Activity activContext, String to, Intent data) {
        /*first check the internet connections*/
        AppHelper app = getInstance();
        if (app.isNetworkAvailable(activContext)) {

            if (to.equals("settings")) {
                // Most destinations start from the application context, which requires
                // FLAG_ACTIVITY_NEW_TASK; the transition is still applied on the calling Activity.
                Intent i = new Intent(activContext.getApplicationContext(), SettingsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activContext.getApplicationContext().startActivity(i);
                activContext.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else if (to.equals("mymatches")) {
                Intent in = new Intent(activContext.getApplicationContext(), MyHomeActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity of the task before home
                // starts, and navigationHistory is emptied to match.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                navigationHistory.clear();
                activContext.getApplicationContext().startActivity(in);
                activContext.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                AppHelper a = getInstance();
                a.reportAnalytics(activContext.getApplicationContext(), 3, null, "LeftMenuNavEvent1");
            } else if (to.equals("connections")) {
                Intent inm = new Intent(activContext.getApplicationContext(), ListallActivity.class);
                inm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // All list destinations open ListallActivity and differ only in PageShow:
                // connections "10", likes "1", likes_received "2", viewlater "3", ignore "4".
                inm.putExtra("PageShow", "10");
                navigationHistory.clear();
                activContext.getApplicationContext().startActivity(inm);
                activContext.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else if (to.equals("likes")) {
                Intent intIn = new Intent(activContext.getApplicationContext(), ListallActivity.class);
                intIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intIn.putExtra("PageShow", "1");
                navigationHistory.clear();
                activContext.getApplicationContext().startActivity(intIn);
                activContext.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else if (to.equals("viewlater")) {
                Intent intWait = new Intent(activContext.getApplicationContext(), ListallActivity.class);
                intWait.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intWait.putExtra("PageShow", "3");
                navigationHistory.clear();
                activContext.getApplicationContext().startActivity(intWait);
                activContext.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else if (to.equals("ignore")) {
                Intent intIg = new Intent(activContext.getApplicationContext(), ListallActivity.class);
                intIg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intIg.putExtra("PageShow", "4");
                navigationHistory.clear();
                activContext.getApplicationContext().startActivity(intIg);
                activContext.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else if (to.equals("likes_received")) {
                Intent intentlike = new Intent(activContext.getApplicationContext(), ListallActivity.class);
                intentlike.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentlike.putExtra("PageShow", "2");
                navigationHistory.clear();
                activContext.getApplicationContext().startActivity(intentlike);
                activContext.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else if (to.equals("invite")) {
                Intent inviteintent = new Intent(activContext.getApplicationContext(), ReferandEarn.class);
                inviteintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activContext.getApplicationContext().startActivity(inviteintent);
                activContext.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else if (to.equals("Viewprofile")) {
                // Only this branch and chatconversation read data, so callers passing null must
                // use other destinations. FROM_PAGE_FROM_INTENT_EXTRA defaults to "VP", and "2" is
                // passed on, which makes openViewProfile start the screen for a result.
                navigationHistory.clear();
                String fromPage = "VP";
                if (data.getStringExtra("FROM_PAGE_FROM_INTENT_EXTRA") != null) {
                    fromPage = data.getStringExtra("FROM_PAGE_FROM_INTENT_EXTRA");
                }
                app = getInstance();
                app.openViewProfile(activContext, data.getStringExtra("PartnerId"), fromPage, "2");
            } else if (to.equals("chatconversation")) {
                Intent inm = new Intent(activContext.getApplicationContext(), ChatActivity.class);
                // All of data's extras, such as PartnerId, are copied to the chat screen.
                inm.putExtras(data);
                inm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activContext.getApplicationContext().startActivity(inm);
            } else if (to.equals("rateapp")) {
                app = getInstance();
                if (app.isNetworkAvailable(activContext)) {
                    Intent in = new Intent(activContext.getApplicationContext(), RatePopupActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activContext.getApplicationContext().startActivity(in);
                    AppHelper a = getInstance();
                    a.reportAnalytics(activContext.getApplicationContext(), 3, null, "LeftMenuNavEvent6");
                } else {
                    app.showToast(activContext, activContext.getString(R.string.connect_internet));
                }
            } else if (to.equals("feedback")) {
                AppHelper a = getInstance();
                a.reportAnalytics(activContext.getApplicationContext(), 3, null, "LeftMenuNavEvent7");
                Intent in = new Intent(activContext.getApplicationContext(), FeedBack.class);
                in.putExtra("ratevalue", "");
                in.putExtra("fedtype", "1");
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activContext.getApplicationContext().startActivity(in);
                activContext.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else if (to.equals("editphoto") || to.equals("editprofile")) {
                // These two start from the Activity itself, so no NEW_TASK flag is needed.
                Intent in = new Intent(activContext.getApplicationContext(), EditProfileActivity.class);
                activContext.startActivity(in);
                activContext.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else if (to.equals("trustbadge")) {
                Intent in = new Intent(activContext.getApplicationContext(), TrustBadgeHome.class);
                activContext.startActivity(in);
                activContext.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else if (to.equals("more")) {
                // Toggles the rate and feedback rows and the arrow icon; moreMenuExpanded keeps
                // the state between calls, and the calling Activity must contain lp_more, lp_rate
                // and lp_feedback.
                int[] items = new int[]{R.id.lp_rate, R.id.lp_feedback};
                if (moreMenuExpanded == 0) {
                    TextView tv = (TextView) activContext.findViewById(R.id.lp_more);
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lp_up, 0);
                    for (int val : items) {
                        activContext.findViewById(val).setVisibility(View.VISIBLE);
                    }
                    moreMenuExpanded = 1;
                } else {
                    TextView tv = (TextView) activContext.findViewById(R.id.lp_more);
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lp_down, 0);
                    for (int val : items) {
                        activContext.findViewById(val).setVisibility(View.GONE);
                    }
                    moreMenuExpanded = 0;
                }
            }
        } else {
            // No internet connection.
            app.showToast(activContext, activContext.getString(R.string.connect_internet));
        }
    }

    /**
     * Returns "" for any type other than "chat", for unknown modes and for a timestamp of "0".
     * Timestamps are Unix seconds, multiplied by 1000 for Date.
     */
    public String formatChatTime(String type, String current, String timeStamp) {
        String converted = "";
        SimpleDateFormat sdf;
        if (type.equals("chat") && current.equals("current")) {
            // The "current" mode ignores timeStamp and formats the present time in the device
            // zone, for example 03:45 PM.
            sdf = new SimpleDateFormat("hh:mm a");
            converted = sdf.format(new Date());
        } else if (type.equals("chat") && current.equals("previous")) {
            if (!timeStamp.equals("0")) {
                Date date;
                // 86400 seconds becomes 86,400,000 ms, then formatted as "dd LLL yyyy" in the
                // fixed GMT+5:30 zone, whatever zone the device uses.
                long dv = (Long.parseLong(timeStamp)) * 1000;
                date = new Date(dv);
                sdf = new SimpleDateFormat("dd LLL yyyy");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
                converted = sdf.format(date);
            }
        } else if (type.equals("chat") && current.equals("check")) {
            if (!timeStamp.equals("0")) {
                long dv = (Long.parseLong(timeStamp)) * 1000;
                Date date = new Date(dv);
                sdf = new SimpleDateFormat("d-M-y");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
                // Shows the clock time when the message's day in GMT+5:30 has the same d-M-y text
                // as the current day formatted in the device zone; otherwise the full date is
                // shown.
                if (sdf.format(date).equals(new SimpleDateFormat("d-M-y").format(new Date()))) {
                    sdf = new SimpleDateFormat("hh:mm a");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
                    converted = sdf.format(date);
                } else {
                    sdf = new SimpleDateFormat("dd LLL yyyy");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
                    converted = sdf.format(date);
                }
            }
        }
        return converted;
    }


    /**
     * Offers the share text through a chooser: one ACTION_SEND intent per listed package plus an
     * SMS intent, each with the #~# marker replaced by a different letter, so each destination's
     * text differs by that one letter.
     */
    public void shareReferral(Context context, String shareText) {
        AppHelper app = getInstance();
        app.getStringValue(context, 1, "MEMBER_NAME");
        //Refer and earn SMS implementation start
        Intent smsIntent;
        Intent lineIntent;
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        String app_names[] = new String[]{"com.facebook.katana", "com.twitter.android", "com.whatsapp", "jp.naver.line.android", "com.facebook.orca", "com.google.android.gm", "com.google.android.talk"};
        String subject = context.getResources().getString(R.string.refer_a_friend);
        for (String app_data : app_names) {
            lineIntent = new Intent(Intent.ACTION_SEND);
            lineIntent.setPackage(app_data);
            lineIntent.setType("text/plain");
            if (app_data.equals("com.facebook.katana")) {
                lineIntent.putExtra(Intent.EXTRA_TEXT, shareText.replace("#~#", "e"));
            } else if (app_data.equals("com.google.android.gm")) {
                lineIntent.putExtra(Intent.EXTRA_TEXT, shareText.replace("#~#", "c"));
                // Only the mail package also receives a subject, the same string used as the
                // chooser title.
                lineIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            } else {
                lineIntent.putExtra(Intent.EXTRA_TEXT, shareText.replace("#~#", "a"));
            }
            targetShareIntents.add(lineIntent);
        }
        smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.putExtra("sms_body", shareText.replace("#~#", "b"));
        smsIntent.setType("vnd.android-dir/mms-sms");
        targetShareIntents.add(smsIntent);
        // createChooser needs one target intent, so the first package intent is removed and used
        // as it; the rest go in as EXTRA_INITIAL_INTENTS, added as extra entries in the chooser.
        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), context.getResources().getString(R.string.refer_a_friend));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
        context.startActivity(chooserIntent);
    }

    /*
    let you analytics report
    @type: 1 exception, 2 screen, 3 event, 4 timing
    */
    public void reportAnalytics(Context context, int type, Exception E, String classname, String... msg) {
        // Nothing is sent unless the build is a production build and a network is available, and a
        // new tracker is created for each call; type values other than those handled below send
        // nothing.
        if (AppConfig.isProduction && getInstance().isNetworkAvailable(context)) {
            /*report status on production mode true*/
            try {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
                Tracker tracker = analytics.newTracker(AppConfig.analyticsId);
                switch (type) {
                    case 1:
                        // Type 1 can send two hits: one described from the exception by
                        // StandardExceptionParser and one whose description is the classname text,
                        // both marked fatal.
                        if (E != null) {
                            HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
                            builder.setDescription(new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), E));
                            builder.setFatal(true);
                            tracker.send(builder.build());
                        }
                        if (classname != null && !classname.isEmpty()) {
                            HitBuilders.ExceptionBuilder builder1 = new HitBuilders.ExceptionBuilder();
                            builder1.setDescription((classname));
                            builder1.setFatal(true);
                            tracker.send(builder1.build());
                        }
                        break;
                    case 2:
                        tracker.setScreenName((classname));
                        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                        // With a stored gender, dimension 1 is "M" and dimension 2 depends on
                        // whether the gender text contains "M"; with none stored, dimension 1 is
                        // "V".
                        String gender = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER");
                        if (!gender.isEmpty()) {
                            builder.setCustomDimension(1, "M");
                            if (gender.contains("M")) {
                                builder.setCustomDimension(2, "Male");
                            } else {
                                builder.setCustomDimension(2, "FeMale");
                            }
                        } else {
                            builder.setCustomDimension(1, "V"); // value:1,Visitor
                        }
                        tracker.send(builder.build());
                        break;
                    case 3:
                        // classname is a key into AppConfig.analyticsEvents, whose value holds
                        // category, action prefix and label; msg values are comma-joined onto the
                        // action, so prefix "open" with msg "a","b" gives "opena,b". A key with no
                        // entry makes the lookup null, and the resulting exception is caught
                        // below.
                        String[] eventParams = AppConfig.analyticsEvents.get(classname);
                        tracker.send((new HitBuilders.EventBuilder()).setCategory(eventParams[0]).setAction(eventParams[1] + TextUtils.join(",", msg)).setLabel(eventParams[2]).build());
                        break;
                    case 4:
                        /* activity timing, classname holds name-time-label */
                        String[] actParams = classname.split("-");
                        String[] timingParams = AppConfig.activityTimingMap.get(actParams[0]);
                        String sTime = actParams[1];
                        long Timems = Time.valueOf(sTime).getTime();
                        tracker.send(new HitBuilders.TimingBuilder().setCategory(timingParams[0]).setValue(Timems).setVariable(timingParams[1]).setLabel(actParams[2]).build());
                        break;
                }
            } catch (Exception ex) {
                if (AppConfig.isDebugBuild) {
                    ex.printStackTrace();
                }
            }
        }
        // In debug builds a given exception is printed whether or not any hit was sent.
        if (AppConfig.isDebugBuild && E != null) {
            E.printStackTrace();
        }
    }

    /**
     * Writes key and value to Log.e only in staging builds; elsewhere the call does nothing.
     */
    public void logError(String key, String val) {
        if (AppConfig.isStaging) {
            android.util.Log.e(key, val);
        }
    }

    /**
     * Parses both as dd-MM-yyyy in the device zone and rounds the millisecond gap to whole days,
     * so a 23-hour gap across a clock change gives 0.958, rounded to 1. A later d1 gives a
     * negative count, and an unparsable string gives -1, the same value as a real one-day-back
     * gap.
     */
    public long daysBetween(String d1, String d2) {
        // This function return the number of days between given two date string(d1<d2)
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date firstDate;
        long days = -1;
        try {
            firstDate = sdf.parse(d1);
            days = Math.round((sdf.parse(d2).getTime() - firstDate.getTime()) / (1000 * 60 * 60 * 24.0));
        } catch (Exception E) {
            AppHelper app = getInstance();
            app.logError("Helper/dateDifference", "simple date format problem");
        }
        return days;
    }

    /**
     * Decodes through decodeScaledBitmap with a 400 by 300 request, then reads the EXIF
     * orientation and rotates by 90, 180 or 270 degrees; any other orientation value, mirrored
     * ones included, rotates by 0. A 400 by 300 bitmap tagged ROTATE_90 comes back 300 by 400. An
     * IOException from the EXIF read gives null.
     */
    public Bitmap loadRotatedBitmap(Context context, String filename) {
        /**
         * [1] fixed width and height
         * [2] need to rotate based on ExifOrientation
         */
        Bitmap bmp = null;
        Matrix matrix;
        try {
            AppHelper app = getInstance();
            bmp = app.decodeScaledBitmap(context, filename, 400, 300);
            //Now it is rotate based metadata
            if (filename != null) {
                ExifInterface exif = new ExifInterface(filename);
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                int rotate = 0;
                // Determine the angle to which the image needs to be rotated to make it portrait.
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }
                matrix = new Matrix();
                matrix.postRotate(rotate);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            if (AppConfig.isDebugBuild) {
                e.printStackTrace();
            }
            bmp = null;
        }
        return bmp;
    }

    /**
     * @param context
     * @param partner_id
     * @param partner_img
     * @param notifyType
     * @return
     */
    public Intent buildNotificationIntent(Context context, String partner_id, String partner_img, String notifyType) {
        // Maps a push type code to the Intent opened from the notification. Most codes open
        // MyHomeActivity with an NAVTO extra naming a destination; "20", "37", "777", "888" and
        // "1000" open a web or store link; "999" opens the promotion web view; any code not listed
        // opens MainActivity.
        Intent i = null;
        // Several codes share a branch, such as "1" with "34" and "16" with "40"; matching depends
        // only on the exact text.
        if (notifyType.equals("1") || notifyType.equals("34")) {
            i = new Intent(context, MyHomeActivity.class);
            String fromPage = "LikeNotification"; //value to deciede from where the function Called
            i.putExtra("NAVTO", "Viewprofile");
            i.putExtra("PartnerId", partner_id);
            i.putExtra("From", fromPage);
            i.putExtra("ShowAction", "1");
        } else if (notifyType.equals("2") || notifyType.equals("35")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "chatconversation");
            i.putExtra("PartnerId", partner_id);
            i.putExtra("PartnerImage", partner_img);
        } else if (notifyType.equals("3")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "chatconversation");
            i.putExtra("PartnerId", partner_id);
            i.putExtra("PartnerImage", partner_img);
        } else if (notifyType.equals("4")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "dailyrecommendation");
        } else if (notifyType.equals("5")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "mymatches");
        } else if (notifyType.equals("7")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "mymatches");
        } else if (notifyType.equals("8")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "Viewprofile");
            i.putExtra("PartnerId", partner_id);
            i.putExtra("From", "PHOTONOTIFICATION");
            i.putExtra("FROM_PAGE_FROM_INTENT_EXTRA", "SELFPROFILE");
            i.putExtra("PARTNER_ID_FROM_INTENT_EXTRA", partner_id);
        } else if (notifyType.equals("9")) {
            /*Trust Badge*/
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "Viewprofile");
            i.putExtra("PartnerId", partner_id);
            i.putExtra("From", "TBNOTIFICATION");
            i.putExtra("FROM_PAGE_FROM_INTENT_EXTRA", "SELFPROFILE");
            i.putExtra("PARTNER_ID_FROM_INTENT_EXTRA", partner_id);
        } else if (notifyType.equals("10")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "likes_received");
            i.putExtra("From", "PERDAYNOTIFICATION");
            i.putExtra("NavTabType", "2");
        } else if (notifyType.equals("11")) {
            /*view later Activity*/
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "viewlater");
            i.putExtra("From", "VIEWLATERNOTIFICATION");
        } else if (notifyType.equals("15")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "editprofile");
            i.putExtra("From", "VALIDATIONNOTIFICATION");
        } else if (notifyType.equals("16") || notifyType.equals("40")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "editphoto");
            i.putExtra("From", "VALIDATIONNOTIFICATION");
        } else if (notifyType.equals("17")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "trustbadge");
            i.putExtra("From", "VALIDATIONNOTIFICATION");
        } else if (notifyType.equals("18")) {
            // Stores POPUP_PROMOAMT_CREDITED = "1" when the intent is built, before the user taps
            // anything.
            AppHelper app = getInstance();
            app.saveString(context, 1, "POPUP_PROMOAMT_CREDITED", "1");
            i = new Intent(context, MainActivity.class);
        } else if (notifyType.equals("20") || notifyType.equals("37")) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.caldelix"));
        } else if (notifyType.equals("30")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "invite");
            i.putExtra("From", "REFERRALNOTIFICATION");
        } else if (notifyType.equals("32")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "connections");
            i.putExtra("From", "REFERRALNOTIFICATION");
        } else if (notifyType.equals("33")) {
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "likes_received");
            i.putExtra("From", "LIKEDBYNOTIFICATION");
            i.putExtra("NavTabType", "2");
        } else if (notifyType.equals("999")) {
            // For "999" the partner_img argument is the page address put in the URL extra;
            // showBigPictureNotification passes its url argument here for that code.
            i = new Intent(context, PromotionWebView.class);
            i.putExtra("URL", partner_img);
        } else if (notifyType.equals("888")) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://twitter.com/heartlink"));
        } else if (notifyType.equals("777")) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.facebook.com/Heartlink"));
        } else if (notifyType.equals("1000")) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.heartlink.example?Page=app"));
        } else if (notifyType.equals("42")) {
            /*payment failure notification*/
            i = new Intent(context, MyHomeActivity.class);
            i.putExtra("NAVTO", "dilsstrip");
            i.putExtra("From", "PAYMENTFAILURENOTIFICATION");
        } else {
            i = new Intent(context, MainActivity.class);
        }
        AppHelper app = getInstance();
        // Every call sends the event, unknown codes included, under the key NotificationClick plus
        // the code.
        app.reportAnalytics(context, 3, null, "NotificationClick" + notifyType);
        return i;
    }

    /**
     * functCall[0] is read before anything else, so at least one value is required, and a second
     * when the first is "FROMSPLASH"; a missing one throws, the catch reports it and no dialog
     * appears.
     */
    public void showErrorDialog(final Context context, String msgs, final String... functCall) {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setMessage(msgs);
            // For FROMSPLASH the second value picks the title: "33" account locked, "36" unable to
            // sign in, anything else unable to sign up.
            if (functCall[0].equals("FROMSPLASH")) {
                if (functCall[1].equals("33")) {
                    builder.setTitle(context.getString(R.string.account_locked));
                } else if (functCall[1].equals("36")) {
                    builder.setTitle(context.getString(R.string.unable_to_sign_in));
                } else {
                    builder.setTitle(context.getString(R.string.unable_to_signup));
                }
            }
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK clears the whole session through clearSession unless the source is
                    // ADDPHOTO_GUIDE, which uploads the pending photos instead. GEOFENCE starts
                    // MainActivity and then still clears the session.
                    boolean passCond = true;
                    if (functCall.length > 0) {
                        if (functCall[0].equals("ADDPHOTO_GUIDE")) {
                            passCond = false;
                            /*call services to upload the all relevent photo to server*/
                            if (AddPhotoActivity.instance != null) {
                                AddPhotoActivity.instance.uploadPhotos();
                            }
                        } else if (functCall[0].equals("GEOFENCE")) {
                            Intent intent = new Intent(context, MainActivity.class);
                            context.startActivity(intent);
                        }
                    }
                    if (passCond) {
                        /*CLear the session as they want*/
                        AppHelper app = getInstance();
                        app.clearSession(context);
                    }
                }
            });
            android.app.AlertDialog alert = builder.create();
            // The context must be an Activity; a finishing one gets no dialog.
            if (!((Activity) context).isFinishing()) {
                alert.show();
            }
        } catch (Exception E) {
            AppHelper app = getInstance();
            app.reportAnalytics(context, 1, E, "HeartlinkApp/Helper/okAlertDialog(Context, String, String...)/Exception/while dialog show");
        }
    }

    /**
     * Same flow as showErrorDialog but with a MaterialDialog whose message is parsed as HTML, and
     * with more sources that skip clearing the session: ADDPHOTO_GUIDE, a second value of "39",
     * FROMVP and REGREFERALCODEERR.
     */
    public void showStyledDialog(final Context context, String msgs, final String... functCall) {
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            // Loads the font asset anew on each call and uses it for both title and content.
            Typeface dcustomFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Neris-Light.ttf");
            builder.typeface(dcustomFont, dcustomFont);
            builder.content(Html.fromHtml(msgs));
            String btnText = "EXIT";

            if (functCall[0].equals("FROMSPLASH")) {
                if (functCall[1].equals("33")) {
                    builder.title(context.getString(R.string.account_locked));
                } else if (functCall[1].equals("36")) {
                    builder.title(context.getString(R.string.unable_to_sign_in));
                } else {
                    builder.title(context.getString(R.string.unable_to_signup));
                }
            } else if (functCall[0].equals("FROMVP")) {
                // For FROMVP the second value shapes the title: "REJECTED" gets a fixed rejection
                // title, other non-empty text gets " Trust Badge" appended, and empty text gives
                // the plain badge title.
                if (functCall[1].equals("REJECTED")) {
                    builder.title("Profile/Photo Rejected");
                } else if (functCall[1] != null && !functCall[1].isEmpty() && !functCall[1].equals("")) {
                    builder.title(functCall[1] + " Trust Badge");
                } else {
                    builder.title("Trust Badge");
                }
                btnText = "Close";
            } else if (functCall[0].equals("REGREFERALCODEERR")) {
                btnText = "Yes";
                builder.negativeText("No");
                builder.negativeColorRes(R.color.btncolor);
            }
            // A FROMSPLASH dialog with code "39" relabels the positive button, and its click calls
            // MainActivity.login instead of clearing the session.
            if (functCall[0].equals("FROMSPLASH") && functCall[1].equals("39")) {
                btnText = "TRY AGAIN";
            }
            builder.positiveText(btnText);
            builder.positiveColorRes(R.color.btncolor);
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog materialDialog) {
                    boolean passCond = true;
                    if (functCall.length > 0) {
                        if (functCall[0].equals("ADDPHOTO_GUIDE")) {
                            passCond = false;
                            /*call services to upload the all relevent photo to server*/
                            if (AddPhotoActivity.instance != null) {
                                AddPhotoActivity.instance.uploadPhotos();
                            }
                        } else if (functCall[0].equals("GEOFENCE")) {
                            Intent intent = new Intent(context, MainActivity.class);
                            context.startActivity(intent);
                        }
                        /*invoke login function on screen*/
                        else if (functCall.length > 1 && functCall[1].equals("39") && MainActivity.instance != null) {
                            MainActivity.instance.login();
                            passCond = false;
                        } else if (functCall[0].equals("FROMVP")) {
                            passCond = false;
                        } else if (functCall[0].equals("REGREFERALCODEERR")) {
                            passCond = false;
                            // The referral error's Yes re-runs the registration form check when
                            // the context is RegistrationActivity; No has no callback and only
                            // closes.
                            if(context instanceof RegistrationActivity){
                                ((RegistrationActivity)context).validateForm();
                            }
                        }

                    }
                    if (passCond) {
                        /*CLear the session as they want*/
                        AppHelper app = getInstance();
                        app.clearSession(context);
                    }
                }
            });
            // Show Dialog
            if (!((Activity) context).isFinishing()) {
                builder.show();
            }

        } catch (Exception E) {
            AppHelper app = getInstance();
            app.reportAnalytics(context, 1, E, "HeartlinkApp/Helper/okAlertDialog(Context, String, String...)/Exception/while dialog show");
        }
    }

    /**
     * Scales by the display density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 5 dp at density 1.5 is 7.5, plus 0.5 gives 8; 16 dp at 1.5 is 24, plus 0.5 truncates
     * back to 24.
     */
    public int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /*Decision maker next action*/
    public void handleApiResponse(Context context, String JsonData) {
        // Parses the JSON into an ApiResponse and acts on two fields independently: response code
        // 35 opens the geofence form when the context is an Activity, and a non-empty
        // REGENNEWTOKENID replaces the stored MEMBER_TOKENID. A null parse result does nothing.
        ApiResponse apiObject = (ApiResponse) new ResponseParser().ObjParser(new ByteArrayInputStream(JsonData.getBytes()), 1);
        if (apiObject != null) {
            if (apiObject.RESPONSECODE == 35) {
                if (context instanceof Activity) {
                    showGeoFenceAlert(context, apiObject.MESSAGE, apiObject.MEMBERLOCATION);
                }
            }
            if (apiObject.REGENNEWTOKENID != null && !apiObject.REGENNEWTOKENID.isEmpty()) {
                AppHelper app = getInstance();
                app.saveString(context, 1, "MEMBER_TOKENID", apiObject.REGENNEWTOKENID);
            }
        }
    }

    /**
     * Does nothing for empty update text. Otherwise it shows the update layout and sets
     * MyHomeActivity.coachmarkState to 1; cancel and remind-later each either open the MYMATCHES
     * coach marks, when the home screen's three flags allow it, or set coachmarkState to 2.
     */
    public void showUpdateDialog(final Context context, String updateText, String newVersion) {
        if (!updateText.isEmpty()) {
            AppHelper app = getInstance();
            app.reportAnalytics(context, 3, null, "updateAvailable");
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.new_update_available, null);
            // applyFont on the whole layout stores the light font, then the second call below
            // switches the shared typeface to the semibold asset for the version details, so later
            // font walks use semibold until applyFont runs again.
            applyFont(context, dialoglayout);
            String upText = String.format(context.getString(R.string.title_update_available), newVersion);
            TextView titleTxt = (TextView) dialoglayout.findViewById(R.id.update_title);
            TextView msgTxt = (TextView) dialoglayout.findViewById(R.id.version_details);
            TextView remindLater = (TextView) dialoglayout.findViewById(R.id.remindmelater);
            Button updateButton = (Button) dialoglayout.findViewById(R.id.updateconfirm);

            app = getInstance();
            String neris_semibold = "fonts/Neris-SemiBold.otf";
            app.applyFont(context, msgTxt, neris_semibold);
            titleTxt.setText(upText);
            msgTxt.setText(Html.fromHtml(updateText));

            MyHomeActivity.coachmarkState = 1;

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AppHelper app = getInstance();
                    app.reportAnalytics(context, 3, null, "updateAvailableCancel");
                    /*show coach mark once cancel*/
                    if (MyHomeActivity.selfProfileMode == 0 && MyHomeActivity.pendingRefresh == Boolean.TRUE && MyHomeActivity.animationDone == 1) {
                        app = getInstance();
                        app.showCoachMarks(context, "MYMATCHES");
                    } else {
                        MyHomeActivity.coachmarkState = 2;
                    }
                }
            });
            // The shown dialog goes into the static alertDialog, which remind-later dismisses;
            // showing the block dialog afterwards would replace this reference.
            alertDialog = builder.setView(dialoglayout).show();
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appPackageName = context.getPackageName();
                    AppHelper app = getInstance();
                    app.reportAnalytics(context, 3, null, "updateAvailableUpdate");
                    try {
                        // Tries the store app's market URI first and falls back to the web address
                        // when no activity handles it; this button does not close the dialog.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            remindLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleDateFormat sdf = new SimpleDateFormat("d-M-y");
                    String currentDateandTime = sdf.format(new Date());
                    alertDialog.dismiss();
                    AppHelper app = getInstance();
                    app.reportAnalytics(context, 3, null, "updateAvailableRemaindme");
		            /*show coach mark once cancel*/
                    if (MyHomeActivity.selfProfileMode == 0 && MyHomeActivity.pendingRefresh == Boolean.TRUE && MyHomeActivity.animationDone == 1) {
                        AppHelper appmain = getInstance();
                        appmain.showCoachMarks(context, "MYMATCHES");
                    } else {
                        MyHomeActivity.coachmarkState = 2;
                    }
                    app = getInstance();
                    // Records that remind-later was chosen, with the current date as d-M-y text.
                    app.saveString(context, 1, "REMINDMEUPDATE", "1");
                    app.saveString(context, 1, "REMINDMEUPDATETIME", currentDateandTime);
                }
            });
        }
    }

    /*
    params:
    type 1 - payment 2- Referral education 3- Reffered 4- Referral
     */
    public void showPaymentDialog(final Context context, String dils, String days, String type) {
        // Types "1" to "4" pick one of four popup layouts; each formats its message from dils and
        // renders it as HTML, and any other type shows nothing. Only types 2 and 3 take part in
        // the coach mark handling.
        if (type.equals("1")) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.payment_success_popup);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView txt1 = (TextView) dialog.findViewById(R.id.credit_msg);
            TextView txt2 = (TextView) dialog.findViewById(R.id.credit_msg_validity);
            // Only type 1 uses the days argument, for the validity line.
            String creditTxt = String.format(context.getString(R.string.Dils_success_msg), dils);
            String validityTxt = String.format(context.getString(R.string.Dils_success_msg_validity), days);
            txt1.setText(Html.fromHtml(creditTxt));
            txt2.setText(Html.fromHtml(validityTxt));
            TextView textView = (TextView) dialog.findViewById(R.id.vcount);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            AppHelper app = getInstance();
            String neris_light = "fonts/Neris-Light.ttf";
            // Each applyFont call reloads the light font into the shared typeface before styling
            // the view.
            app.applyFont(context, textView, neris_light);
            app.applyFont(context, txt1, neris_light);
            app.applyFont(context, txt2, neris_light);
            dialog.show();
        } else if (type.equals("2")) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.buy_dils_popup);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView txt = (TextView) dialog.findViewById(R.id.credit_msg);
            txt.setText(Html.fromHtml(String.format(context.getString(R.string.Dils_pending_msg), dils)));
            TextView textView = (TextView) dialog.findViewById(R.id.vcount);
            textView.setText(R.string.Dils_refer_now);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // In types 2, 3 and 4 the button opens the referral screen, and the transition
                    // cast requires the context to be an Activity.
                    Intent in = new Intent(context, ReferandEarn.class);
                    context.startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }
            });
            // coachmarkState is 1 while this popup is up; cancel then either shows the coach marks
            // or sets 2, the same rule the update dialog follows.
            MyHomeActivity.coachmarkState = 1;
            /*dialog cancel listener*/
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
		            /*show coach mark once cancel*/
                    if (MyHomeActivity.selfProfileMode == 0 && MyHomeActivity.pendingRefresh == Boolean.TRUE && MyHomeActivity.animationDone == 1) {
                        AppHelper app = getInstance();
                        app.showCoachMarks(context, "MYMATCHES");
                    } else {
                        MyHomeActivity.coachmarkState = 2;
                    }
                }
            });
            AppHelper app = getInstance();
            String neris_light = "fonts/Neris-Light.ttf";
            app.applyFont(context, textView, neris_light);
            app.applyFont(context, txt, neris_light);
            dialog.show();
        } else if (type.equals("3")) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.refer_dils_popup);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            TextView txt = (TextView) dialog.findViewById(R.id.credit_msg);
            txt.setText(Html.fromHtml(String.format(context.getString(R.string.Dils_refer_earned), dils)));
            TextView textView = (TextView) dialog.findViewById(R.id.vcount);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent in = new Intent(context, ReferandEarn.class);
                    context.startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }
            });
            MyHomeActivity.coachmarkState = 1;
            /*dialog cancel listener*/
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
		            /*show coach mark once cancel*/
                    if (MyHomeActivity.selfProfileMode == 0 && MyHomeActivity.pendingRefresh == Boolean.TRUE && MyHomeActivity.animationDone == 1) {
                        AppHelper app = getInstance();
                        app.showCoachMarks(context, "MYMATCHES");
                    } else {
                        MyHomeActivity.coachmarkState = 2;
                    }
                }
            });
            AppHelper app = getInstance();
            String neris_light = "fonts/Neris-Light.ttf";
            app.applyFont(context, textView, neris_light);
            app.applyFont(context, txt, neris_light);
            dialog.show();
        } else if (type.equals("4")) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.refer_dils_default);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView textView = (TextView) dialog.findViewById(R.id.vcount);
            TextView txt = (TextView) dialog.findViewById(R.id.credit_msg);
            txt.setText(Html.fromHtml(String.format(context.getString(R.string.Dils_refer_defualt), dils)));

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent in = new Intent(context, ReferandEarn.class);
                    context.startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }
            });
            AppHelper app = getInstance();
            String neris_light = "fonts/Neris-Light.ttf";
            app.applyFont(context, textView, neris_light);
            app.applyFont(context, txt, neris_light);
            dialog.show();
        }
    }


    /*
    allow us to show the notification based on the setting value
    @param type-1,2,3,4,5
     */
    public int getNotificationFlag(Context context, String type) {
        // Returns 1 to allow a notification and 0 to block it. Types "1" to "5" each read their
        // own setting key, where a missing, empty or "1" value allows and any other value blocks;
        // a null or unlisted type always allows.
        int flag = 0;
        AppHelper a, b;
        if (type != null) {
            if (type.equals("1")) {
                b = getInstance();
                String valA = b.getStringValue(context, 1, "NOTIFICATIONLIKE");
                a = getInstance();
                a.logError("XXXsettingValueXXX", valA + "---");
                if (valA == null || valA.isEmpty() || valA.equals("1")) {
                    /*show like notification*/
                    flag = 1;
                }
            } else if (type.equals("2")) {
                b = getInstance();
                String valA = b.getStringValue(context, 1, "NOTIFICATIONMUTUAL");
                if (valA == null || valA.isEmpty() || valA.equals("1")) {
                    /*show mutual notification*/
                    flag = 1;
                }
            } else if (type.equals("3")) {
                b = getInstance();
                String valA = b.getStringValue(context, 1, "NOTIFICATIONCHAT");
                if (valA == null || valA.isEmpty() || valA.equals("1")) {
                    flag = 1;
                }
            } else if (type.equals("4")) {
                b = getInstance();
                String valA = b.getStringValue(context, 1, "NOTIFICATIONDAILY");
                if (valA == null || valA.isEmpty() || valA.equals("1")) {
                    flag = 1;
                }
            } else if (type.equals("5")) {
                b = getInstance();
                String valA = b.getStringValue(context, 1, "NOTIFICATIONMATCHES");
                if (valA == null || valA.isEmpty() || valA.equals("1")) {
                    flag = 1;
                }
            } else {
                /*show default  notification*/
                flag = 1;
            }
        } else {
            /*allow default notification*/
            flag = 1;
        }
        a = getInstance();
        a.logError("XXXALLOWXXX", Integer.toString(flag));
        return flag;
    }

    /*
    Sends the user to the main screen when no member is logged in
     */
    public void redirectToLogin(Context context) {
        // With no stored MEMBER_ID, the state clearSession leaves, the main screen is started and
        // the caller, which must be an Activity, is finished; when a member id is stored nothing
        // happens.
        AppHelper a = getInstance();
        String memberId = a.getStringValue(context, 1, "MEMBER_ID");
        if (memberId.isEmpty()) {
            Intent in = new Intent(context, MainActivity.class);
            context.startActivity(in);
            ((Activity) context).finish();
        }
    }

    /*
    MyActions for the change photo list dialog actions
     */
    public void showChangePhotoDialog(final Context context, ArrayList<String> items, String editmode, final AddPhotoActivity.PhotoGridAdapter listener) {
        // Shows a grid of photo sources in a dialog; tapping one makes it the main photo by
        // uploading it, storing it as MEMBER_PHOTOMAIN and then opening the mobile verification
        // screen.
        try {
            AppHelper a = getInstance();
            // The static list is replaced before the dialog check, so a reused dialog still shows
            // the new items once notifyDataSetChanged runs below.
            photoPaths = items;
            // The dialog and its click handler are built once per context object; the handler
            // keeps the listener from that first call, so later calls with the same context use
            // the original adapter.
            if (photoPickerDialog == null || photoPickerDialog.getContext() != context) {
                photoPickerDialog = new Dialog(context);
                LinearLayout layout = new LinearLayout(context);
                GridView gridView = new GridView(context);
                a = getInstance();
                gridView.setHorizontalSpacing(a.dpToPx(context, 5));
                a = getInstance();
                gridView.setVerticalSpacing(a.dpToPx(context, 5));
                a = getInstance();
                // Columns of about 77 dp with 5 dp gaps; AUTO_FIT fits as many as the width allows
                // and STRETCH_COLUMN_WIDTH spreads the spare space across them.
                gridView.setColumnWidth(a.dpToPx(context, 77));
                gridView.setNumColumns(GridView.AUTO_FIT);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
                gridView.setSmoothScrollbarEnabled(Boolean.FALSE);
                gridView.setVerticalScrollBarEnabled(Boolean.FALSE);
                a = getInstance();
                gridView.setPadding(a.dpToPx(context, 5), a.dpToPx(context, 5),
                        a.dpToPx(context, 5), a.dpToPx(context, 5));

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> p, View v, int position, long l) {
                        photoPickerDialog.dismiss();
                        HashMap<String, String> args = new HashMap<String, String>();
                        // The adapter builds the upload fields for the tapped photo's position in
                        // the whole grid. The auth and version fields are added on top of them.
                        int gridIndex = position;
                        for (int g = 0; g < listener.getCount(); g++) {
                            String item = (String) listener.getItem(g);
                            String path = item.contains("~BIG~") ? item.split("~BIG~")[1] : "file://" + item.replace("FROMDEVICE-", "");
                            if (photoPaths.get(position).equals(path)) {
                                gridIndex = g;
                                break;
                            }
                        }
                        // Only one index is passed, so the upload fields cover the tapped photo
                        // alone.
                        args.putAll(listener.buildUploadParams(new int[]{gridIndex}));
                        AppHelper a = getInstance();
                        a.saveString(context, 1, "MEMBER_PHOTOMAIN", photoPaths.get(position));
                        a = getInstance();
                        a.logError("XXXAVATARIMGXXX", photoPaths.get(position));
                        a = getInstance();
                        ArrayList<String> params = new ArrayList<String>(Arrays.asList("MEMBER_ID", "MEMBER_ENCRYPTIONID", "MEMBER_TOKENID", "LATITUDE", "LONGITUDE"));
                        HashMap<String, String> val;
                        // Values missing from storage come back as "", so the request still
                        // carries every field.
                        val = a.getStrings(context, 1, params);
                        args.put("OUTPUTTYPE", "2");
                        args.put("APPTYPE", "101");
                        args.put("APPVERSION", AppConfig.appVersion);
                        args.put("MEMBERID", val.get("MEMBER_ID"));
                        args.put("TOKENID", val.get("MEMBER_TOKENID"));
                        args.put("ENCID", val.get("MEMBER_ENCRYPTIONID"));
                        // Runs a multipart POST to endpoint 8 on the thread pool without a
                        // progress indicator, so it can overlap other tasks; the context must be
                        // an Activity.
                        com.caldelix.ApiRequestTask apiReq = new com.caldelix.ApiRequestTask((Activity) context, "POSTMULTIPART", args, "appfb");
                        apiReq.disableProgress();
                        ApiUrl apiCommon = new ApiUrl(1);
                        apiReq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiCommon.appendEndpoint(8));
                        try {
                            JSONObject jsonObj = new JSONObject();
                            a = getInstance();
                            String gender = a.getStringValue(context, 1, "MEMBER_GENDER");
                            jsonObj.put("GENDER", gender);
                            a = getInstance();
                            String dbID = a.getStringValue(context, 1, "MEMBER_ID");
                            jsonObj.put("MEMBERID", dbID);
                        } catch (Exception E) {/*we have nothing to handle here*/}
                        // The verification screen opens right after the upload starts, without
                        // waiting for its result.
                        Intent in = new Intent(context, MobileVerificationAuto.class);
                        context.startActivity(in);
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                });

                // The adapter reads the static photoPaths on every call, which is why replacing
                // that list and notifying is enough to refresh the grid.
                photoPickerAdapter = new BaseAdapter() {
                    @Override
                    public Object getItem(int position) {
                        return getPhotoPath(position);
                    }

                    @Override
                    public int getCount() {
                        return photoPaths.size();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Recycled views are reused; new cells are bare ImageViews that Picasso
                        // fills, fitted to the cell and passed through the shared transform.
                        convertView = convertView == null ? new ImageView(context) : convertView;
                        String photoPath = photoPaths.get(position);
                        // Load images from local storage
                        if (photoPath.startsWith("file:")) {
                            Picasso.with(context)
                                    .load(new File(photoPath.replace("file:/", ""))).transform(imageTransform)
                                    .placeholder(R.drawable.contact_picture_placeholder)
                                    .fit()
                                    .into((ImageView) convertView);
                        } else {
                            Picasso.with(context)
                                    .load(photoPath).transform(imageTransform)
                                    .placeholder(R.drawable.contact_picture_placeholder)
                                    .fit()
                                    .into((ImageView) convertView);
                        }
                        return convertView;
                    }


                    public String getPhotoPath(int position) {
                        return photoPaths.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return 1;
                    }
                };
                gridView.setAdapter(photoPickerAdapter);
                layout.addView(gridView);
                photoPickerDialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                photoPickerDialog.setTitle(context.getResources().getString(R.string.change_main_photo));
            }
            if (photoPickerAdapter != null) {
                photoPickerAdapter.notifyDataSetChanged();
            }
            // A finishing Activity gets no dialog, but the list and adapter are already updated.
            if (!((Activity) context).isFinishing()) {
                photoPickerDialog.show();
            }
        } catch (Exception E) {
            AppHelper a = getInstance();
            a.reportAnalytics(context, 1, E, "HeartlinkApp/Helper/showChangePhotoDialog/Exception/while dialog show");
        }
    }

    /*
    Show the block waring dialog with OK and Close action
	 */
    public void showBlockDialog(final Context context, final String partnerId, final String partnerName,
                                final OverrideResultReceiver receiver_data, int... multiAction) {
        context.getResources().getString(R.string.chat_list_title_block);
        //inflate view from the layout folder
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.block_member, null);
        applyFont(context, dialoglayout);
        final Button confirmBtn = (Button) dialoglayout.findViewById(R.id.blockconfirm);
        final Button cancelBtn = (Button) dialoglayout.findViewById(R.id.blockcancel);
        final TextView notice = (TextView) dialoglayout.findViewById(R.id.commoncontent);
        final TextView reportlink = (TextView) dialoglayout.findViewById(R.id.filereport);
        reportlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent in = new Intent(context, ReportAbuse.class);
                in.putExtra("PARTNERID", partnerId);
                in.putExtra("FROMPAGE", "CHATBLOCK");
                context.startActivity(in);
            }
        });
        AppHelper a = getInstance();
        // CLICKCONFIRM is reset to "0" each time the dialog opens and set to "1" after a block, so
        // the cancel button can tell whether this dialog blocked someone.
        a.saveString(context, 1, "CLICKCONFIRM", "0");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper a = getInstance();
                if (a.isNetworkAvailable(context)) {

                    // Without a network nothing changes. With one, the partner's local list rows
                    // are deleted first and the block request is posted after, so the local lists
                    // drop the partner whatever the server answers.
                    ListallDatabaseHelper db = new ListallDatabaseHelper(context);
                    db.deleteByPartnerId(partnerId);
                    /*send Block action to server with call back*/
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("PARTNERID", partnerId);
                    params.put("ACTIONTYPE", "4");
                    params.put("BLOCKREASON", "Block");
                    // Posting to a Handler creates and runs the request on this thread's looper
                    // after the click handler returns; the result goes to receiver_data.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ApiUrl apiCommon = new ApiUrl(1);
                            ApiRequestTask apiReq = new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 13, params), 13, receiver_data, apiCommon.appendEndpoint(13));
                            apiReq.execute(AppConfig.postMethod);
                        }
                    });
                    AppHelper app = getInstance();
                    app.saveString(context, 1, "CLICKCONFIRM", "1");
                    // After a block, the dialog switches to a closing state: a notice, the report
                    // link, no confirm button and a Close label.
                    notice.setText("User Blocked");
                    reportlink.setVisibility(View.VISIBLE);
                    confirmBtn.setVisibility(View.GONE);
                    cancelBtn.setText("Close");
                    a = getInstance();
                    a.showToast(context, String.format(context.getString(R.string.member_blocked), partnerName));
                } else {
                    a = getInstance();
                    a.showToast(context, context.getString(R.string.connect_internet));
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AppHelper a = getInstance();
                // Only after a block does closing open the connections list with PageShow "10",
                // clear navigationHistory and finish the calling Activity.
                if (a.getStringValue(context, 1, "CLICKCONFIRM").equals("1")) {
                    Intent intIn = new Intent(context, ListallActivity.class);
                    intIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intIn.putExtra("PageShow", "10");
                    navigationHistory.clear();
                    context.getApplicationContext().startActivity(intIn);
                    ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    ((Activity) context).finish();
                }
            }
        });
        builder.setCancelable(false);
        alertDialog = builder.setView(dialoglayout).show();
    }

    /*
    mobile number Validation based on specific country code
    @param country code and mobile number
     */
    public boolean isPhoneValid(String country_codE, String mobileno) {
        // Checks only the length of the number text: +91 and +1 need 10 characters; +971, +61 and
        // +60 need 9; +65 accepts 8 or 9; +44 needs exactly 8; any other code accepts 8 to 10. So
        // +60 with a 10-digit number fails while +49 with the same number passes. The characters
        // themselves are not checked.
        boolean pass = false;
        if (country_codE.equals("+91") || country_codE.equals("+1")) {
            if (mobileno.length() != 10) {
                pass = false;
            } else {
                pass = true;
            }
        } else if (country_codE.equals("+971") || country_codE.equals("+61") || country_codE.equals("+60")) {
            if (mobileno.length() != 9) {
                pass = false;
            } else {
                pass = true;
            }
        } else if (country_codE.equals("+65")) {
            if (mobileno.length() == 8 || mobileno.length() == 9) {
                pass = true;
            }
        } else if (country_codE.equals("+44")) {
            if (mobileno.length() == 8) {
                pass = true;
            }
        } else {
            if (mobileno.length() >= 8 && mobileno.length() <= 10) {
                pass = true;
            }
        }
        return pass;
    }

    /*
    Show geolocation notification to user
     */
    private void showGeoFenceAlert(final Context context, String msg, String location) {
        // Shows a form for a city and an email, prefilled from MainActivity's email and the given
        // location, and posts them to endpoint 42 with from "4". autoDismiss is off, so the dialog
        // stays open while a field is empty or the email fails the platform pattern.
        try {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.geo_fence_alert, null);
            TextView content = (TextView) dialoglayout.findViewById(R.id.alert_content);
            final EditText cityText = (EditText) dialoglayout.findViewById(R.id.city);
            final EditText emailText = (EditText) dialoglayout.findViewById(R.id.email);
            if (MainActivity.instance != null) {
                emailText.setText(MainActivity.instance.email);
            }
            if (location != null) {
                cityText.setText(location);
            }
            content.setText(Html.fromHtml(msg));
            cityText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing in a field clears its error, so the message stays only until the user
                    // edits.
                    cityText.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            emailText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    emailText.setError(null);
                }

                @Override
                public void afterTextChanged(Editable a) {
                }
            });

			/*set all configure here*/
            if (!((Activity) context).isFinishing()) {
                builder.positiveText("NOTIFY ME");
                builder.positiveColorRes(R.color.btncolor);
                builder.title(context.getString(R.string.unable_to_signup));
                builder.autoDismiss(Boolean.FALSE);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        if (cityText.getText().toString().equals("")) {
                            cityText.requestFocus();
                            cityText.setError(context.getString(R.string.reason_error));
                        } else if (emailText.getText().toString().equals("")) {
                            emailText.requestFocus();
                            emailText.setError(context.getString(R.string.reason_error));
                        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailText.getText().toString()).matches()) {
                            emailText.requestFocus();
                            emailText.setError("Email is invalid!");
                        } else {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("from", "4");
                            params.put("city", cityText.getText().toString());
                            params.put("email", emailText.getText().toString());
                            ApiUrl urlBuilder = new ApiUrl(1);
                            ApiRequestTask task = new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 42, params), 42, null, urlBuilder.appendEndpoint(42));
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConfig.postMethod);
                            builder.autoDismiss(Boolean.TRUE);
                            AppHelper.this.showToast(context, context.getString(R.string.geofence_post));
                        }
                    }
                });
                builder.customView(dialoglayout).show();
            }
        } catch (Exception E) {
            AppHelper a = getInstance();
            a.reportAnalytics(context, 1, E, "HeartlinkApp/Helper/geoFenceAlert/Exception/while show geo fence dialog");
        }
    }

    /*
    Show the coach marks of the given type once
    * */
    public void showCoachMarks(Context context, String type) {
        // Starts the coach mark screen unless the flag CM_DISPLAYED_ plus type plus _New is "1";
        // "MYMATCHES" checks CM_DISPLAYED_MYMATCHES_New. This method never writes that flag, so it
        // opens the screen on every call until "1" is stored.
        AppHelper a = getInstance();
        String coachFlag = a.getStringValue(context, 1, "CM_DISPLAYED_" + type + "_New");
        if (!coachFlag.equals("1")) {
            Intent intent = new Intent(context, CoachMarks.class);
            intent.putExtra("TYPE", type);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /*
    From API 26 a notification is shown only on a channel, and the channel's sound is the one played:
    put it on the app's channel, or on a silent one when it asks for no sound
     */
    private Notification onChannel(Context context, Notification notification) {
        // Below API 26 the notification is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return notification;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications without a sound go on a separate silent channel id, because a channel's
        // sound cannot be changed by the app once created; sendNotification leaves the sound unset
        // when its stored setting is "0".
        android.app.NotificationChannel channel = new android.app.NotificationChannel(notification.sound == null ? "caldelix_silent" : "caldelix", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        if (notification.sound == null) {
            channel.setSound(null, null);
        }
        // Creating a channel whose id already exists does not reset its sound, so both ids can be
        // created on every call.
        manager.createNotificationChannel(channel);
        // recoverBuilder rebuilds a builder from the finished notification so the channel id can
        // be set; a new Notification is returned.
        return Notification.Builder.recoverBuilder(context, notification).setChannelId(channel.getId()).build();
    }

    /*
    Send notification to device once app in background
     */
    public void sendNotification(final Context context, final String notifyMsg, final String imgUrl, final Intent openIntent, final String... notifyType) {
        // All work runs on a new thread, because Picasso's get() blocks while it fetches the
        // image. notifyType must hold at least four values: [0] the type code, [1] the partner id
        // as integer text, read when an image URL is given or the type is "3", [2] an optional
        // sub-tab label and [3] the title.
        Runnable runnable = new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                int id = 0;
                // Using RemoteViews to bind custom layouts into Notification
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.customnotification);
                // Three layouts are filled in parallel: the collapsed content, the expanded layout
                // with a chat message list, and the expanded layout used for other types.
                RemoteViews bigRemoteViews = new RemoteViews(context.getPackageName(), R.layout.customnotifybig);
                RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.customnotilayout);
                // Open NotificationView Class on Notification Click
                int requestCode = (int) System.currentTimeMillis();
                openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                long timemilis = System.currentTimeMillis();
                // A stored "0" leaves the notification without sound, which onChannel routes to
                // the silent channel; any other value, including none, uses the default sound.
                String getSound = AppHelper.getInstance().getStringValue(context, 1, "NOTIFICATIONSOUND");
                Uri.parse("android.resource://com.caldelix/" + R.raw.notification_sound);
                if (getSound.equals("0")) {
                }
                AppHelper a = getInstance();
                a.reportAnalytics(context, 3, null, "Notification" + notifyType[0]);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.home_icon)
                        .setTicker(notifyMsg)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setWhen(timemilis)
                        .setVibrate(new long[]{1000, 1000})
                        .setContent(remoteViews);
                if (!getSound.equals("0")) {
                    mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                }
                if (imgUrl != null && !imgUrl.equals("")) {
                    try {
                        AppHelper appHelper = getInstance();
                        appHelper.logError("PUSHNOTIFYIMG", imgUrl);
			       /*display only from the first message*/
                        AppHelper app1 = getInstance();
                        String anochat = app1.getStringValue(context, 1, notifyType[1] + "_ANOCHAT");
                        AppHelper.this.logError("ANORESPONSE", notifyType[1] + "_ANOCHAT" + "==" + anochat);
                        app1 = getInstance();
                        String gender = app1.getStringValue(context, 1, "MEMBER_GENDER");
                        // Type "3" for a male member whose stored _ANOCHAT value for this partner
                        // is non-empty and not "0" or "4" gets the avatar through ChatBubbles at
                        // 90 by 90; all other cases use ChatViewHelper at the loaded size.
                        if (notifyType[0].equals("3") && gender.equals("M") &&
                                !anochat.equals("") && !anochat.equals("0") && !anochat.equals("4")) {
                            bitmap = Picasso.with(context)
                                    .load(imgUrl)
                                    .transform(new ChatBubbles(context)).placeholder(R.drawable.contact_picture_placeholder)
                                    .resize(90, 90)
                                    .get();
                        } else {
                            ChatViewHelper viewHelper = new ChatViewHelper();
                            bitmap = Picasso.with(context)
                                    .load(imgUrl)
                                    .transform(viewHelper)
                                    .placeholder(R.drawable.contact_picture_placeholder)
                                    .get();
                        }
                        remoteViews.setImageViewBitmap(R.id.imagenotileft, bitmap);
                        bigRemoteViews.setImageViewBitmap(R.id.imagenotileft, bitmap);
                        mRemoteViews.setImageViewBitmap(R.id.imagenotileft, bitmap);
                    } catch (Exception ex) {
                        /*set default profile pictures*/
                        AppHelper app = getInstance();
                        // When the image cannot be loaded, the app icon stands in on all three
                        // layouts, as it does with no image URL.
                        app.reportAnalytics(context, 1, ex, "HeartlinkApp/Helper/sendNotification/Exception/while getting bitmap from picasso");
                        remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.app_icon);
                        bigRemoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.app_icon);
                        mRemoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.app_icon);
                    }
                } else {
                    remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.app_icon);
                    bigRemoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.app_icon);
                    mRemoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.app_icon);
                }


                remoteViews.setTextViewText(R.id.title, Html.fromHtml("<b>" + notifyType[3] + "</b>"));

                //Fast chat implementation
                String status = null;
                // For chat, unreadCounts counts messages per partner: the first gives 1 and no
                // status line, a third gives 3 and the status "3 new messages"; each message is
                // also appended to that partner's unreadMessages list.
                if (notifyType[0].equals("3")) {
                    if (unreadCounts.get(Integer.parseInt(notifyType[1])) != null) {
                        id = unreadCounts.get(Integer.parseInt(notifyType[1])) + 1;
                    } else {
                        id = 1;
                    }
                    unreadCounts.put(Integer.parseInt(notifyType[1]), id);
                    if (id > 1) {
                        status = String.valueOf(id) + " " + "new messages";
                    }

                    // The list grows with every chat message; only the display loop below limits
                    // how many are shown.
                    ArrayList<String> msges = unreadMessages.get(Integer.parseInt(notifyType[1]));
                    if (msges != null) {
                        msges.add(notifyMsg);
                    } else {
                        msges = new ArrayList<String>(10);
                        msges.add(notifyMsg);
                    }
                    unreadMessages.put(Integer.parseInt(notifyType[1]), msges);
                }

                // The sub-tab label is shown only when a non-empty third value is given.
                if (notifyType.length > 2 && !"".equals(notifyType[2])) {
                    mRemoteViews.setTextViewText(R.id.sub_tab, notifyType[2]);
                } else {
                    mRemoteViews.setViewVisibility(R.id.sub_tab, View.GONE);
                    mRemoteViews.setViewVisibility(R.id.seperator, View.GONE);

                }
                if (status != null) {
                    remoteViews.setTextViewText(R.id.text, status);
                    bigRemoteViews.setTextViewText(R.id.bottommsg, status);
                    mRemoteViews.setTextViewText(R.id.text, status);
                } else {
                    // Messages of up to 37 characters go in as is. Longer ones are cut to 37
                    // characters plus ".." in the collapsed view only before Lollipop, while both
                    // expanded layouts get the full text.
                    if (notifyMsg.length() <= 37) {
                        remoteViews.setTextViewText(R.id.text, notifyMsg);
                        mRemoteViews.setTextViewText(R.id.text, notifyMsg);
                    } else {
                        String lessText;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            lessText = notifyMsg;
                            remoteViews.setTextViewText(R.id.text, lessText);
                        } else {
                            lessText = notifyMsg.substring(0, 37) + "..";
                            remoteViews.setTextViewText(R.id.text, lessText);
                        }
                        bigRemoteViews.setTextViewText(R.id.bottommsg, notifyMsg);
                        mRemoteViews.setTextViewText(R.id.text, notifyMsg);
                    }
                }
                //Date and Time for the Notification delivery
                Date currentTime = Calendar.getInstance().getTime();
                // The "k:mm" pattern uses hours 1 to 24, so a quarter past midnight shows 24:15.
                SimpleDateFormat sdf = new SimpleDateFormat("k:mm");
                String currentDateandTime = sdf.format(currentTime);
                remoteViews.setTextViewText(R.id.curtime, currentDateandTime);
                bigRemoteViews.setTextViewText(R.id.curtime, currentDateandTime);
                mRemoteViews.setTextViewText(R.id.curtime, currentDateandTime);
                NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                //Fast chat implementation
                if (notifyType[0].equals("3") && id > 1) {
                    String str = "";
                    RemoteViews remoteViews1 = new RemoteViews(context.getPackageName(), R.layout.notifytxtview);
                    ArrayList<String> msges = unreadMessages.get(Integer.parseInt(notifyType[1]));
                    // Walks from newest to oldest, trimming each line to 37 characters plus "..".
                    // The break limits the list to ten lines: with 12 messages it stops at index
                    // 1, so indexes 11 down to 2 are shown; with 10 or fewer all are shown.
                    for (int i = msges.size() - 1; i >= 0; i--) {
                        if (msges.size() >= 10 && msges.size() - 11 == i) {
                            break;
                        }
                        String temp = msges.get(i);
                        if (temp.length() > 37) {
                            temp = temp.substring(0, 37) + "..";
                        }
                        str = str + temp + "<br>";
                    }
                    // Drops the final "<br>", four characters, before the HTML is rendered.
                    remoteViews1.setTextViewText(R.id.contenttxt, Html.fromHtml(str.substring(0, str.length() - 4)));
                    bigRemoteViews.removeAllViews(R.id.contenttxt);
                    bigRemoteViews.addView(R.id.msgcontainer, remoteViews1);
                    Notification notification = mBuilder.build();
                    notification.bigContentView = bigRemoteViews;
                    notificationmanager.notify(Integer.parseInt(notifyType[1]), onChannel(context, notification));
                } else if (notifyType[0].equals("3")) {
                    // A first chat message also uses the partner id, so the next message from that
                    // partner replaces it.
                    notificationmanager.notify(Integer.parseInt(notifyType[1]), onChannel(context, mBuilder.build()));
                } else { //Standard Notification UI
                    Notification myNotification = mBuilder.build();
                    if (notifyType[0].equals("3")) {
                        myNotification.bigContentView = bigRemoteViews;
                        notificationmanager.notify(notificationId, onChannel(context, myNotification));
                    } else {
                        // Other types get the title on their expanded layout and use the running
                        // notificationId, so they do not replace one another.
                        mRemoteViews.setTextViewText(R.id.title, Html.fromHtml("<b>" + notifyType[3] + "</b>"));
                        myNotification.bigContentView = mRemoteViews;
                        notificationmanager.notify(notificationId, onChannel(context, myNotification));
                    }
                }
                // Incremented after every notification, chat ones included, from this background
                // thread.
                notificationId = notificationId + 1;
            }

        };
        new Thread(runnable).start();
    }

    /*
    Show registration success message with REGFORM1/REGFORM2/REGFORM3/REGFORM4
     */
    public void showRegistrationSuccess(Activity activ, String source) {
        // Each known source shows two strings joined by a newline; the first value of the {1, 1}
        // array is the toast duration, LENGTH_LONG. Unknown sources show nothing.
        if (source.equals("REGFORM1")) {
            getInstance().showToast(activ, activ.getResources().getString(R.string.reg_succ_pop_txt1) + "\n" + activ.getResources().getString(R.string.reg_succ_pop_txt2), new int[]{1, 1});
        } else if (source.equals("REGFORM2")) {
            getInstance().showToast(activ, activ.getResources().getString(R.string.reg_successtxt1) + "\n" + activ.getResources().getString(R.string.reg_successtxt2), new int[]{1, 1});
        } else if (source.equals("REGFORM3")) {
            getInstance().showToast(activ, activ.getResources().getString(R.string.photo_add_successtxt1) + "\n" + activ.getResources().getString(R.string.photo_add_successtxt2), new int[]{1, 1});
        } else if (source.equals("REGFORM4")) {
            getInstance().showToast(activ, activ.getResources().getString(R.string.mobile_thankstxt1) + "\n" + activ.getResources().getString(R.string.mobile_thankstxt2), new int[]{1, 1});
        }
    }

    /*
    openViewProdile common handling
	 */
    public void openViewProfile(Context context, String partnerId, String fromPages, String... data) {
        // With "nextprev" among the data values the pager opens and the context must be a
        // ListallActivity, whose loading is cancelled first; otherwise the home screen opens in
        // view-profile mode.
        Intent intent = null;
        if (Arrays.asList(data).contains("nextprev")) {
            intent = new Intent(context, Viewprofilepager.class);
            ((ListallActivity) context).cancelLoading();
        } else {
            intent = new Intent(context, MyHomeActivity.class);
        }
        String toPage = "VP";
        intent.putExtra("PARTNER_ID_FROM_INTENT_EXTRA", partnerId);
        intent.putExtra("FROM_PAGE_FROM_INTENT_EXTRA", fromPages);
        intent.putExtra("TO_PAGE_FROM_INTENT_EXTRA", toPage);
        // The HideButoon extra is set when that exact text is among the data values, at any
        // position.
        if (Arrays.asList(data).contains("HideButoon")) {
            intent.putExtra("HideButoon", "1");
        }
        // Any data turns the start into startActivityForResult with request code 2000 and requires
        // an Activity; data[0] goes out as FROM_ACTIVITY and data[1], when given, as
        // LIST_POSITION.
        if (data.length > 0) {
            intent.putExtra("FROM_ACTIVITY", data[0]);
            if (data.length > 1) {
                intent.putExtra("LIST_POSITION", data[1]);
            }
            ((Activity) context).startActivityForResult(intent, 2000);
        } else {
            context.startActivity(intent);
        }
        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /*
    Show notification via  BIG PICTURE
     */
    public void showBigPictureNotification(final Context context, final String title, final String msg, final String imgUrl, final String type,
                                           final String partner_id, final String partner_img, final String url) {
        // Runs on a new thread because Picasso's get() blocks. The image is fetched at full size
        // and shown as the expanded picture with msg repeated as the summary; the tap intent comes
        // from buildNotificationIntent.
        Runnable runnable = new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                try {
                    // app icon used as the large icon of the notification
                    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
                    Bitmap bitmap = Picasso.with(context).load(imgUrl)
                            .placeholder(R.drawable.contact_picture_placeholder).get();
                    int requestCode = (int) System.currentTimeMillis();
                    Intent intent;
                    // For "999" the url argument takes the place of partner_img, which
                    // buildNotificationIntent puts in the URL extra for the web view.
                    if (type.equals("999")) {
                        intent = buildNotificationIntent(context, partner_id, url, type);
                    } else {
                        intent = buildNotificationIntent(context, partner_id, partner_img, type);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    Notification n = new Notification.Builder(context)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setSmallIcon(R.drawable.app_icon)
                            .setLargeIcon(largeIcon)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(msg))
                            .build();
                    // Every big picture notification uses id 0, so a new one replaces the previous
                    // one; the sound is always set, so onChannel keeps it on the main channel.
                    // Only IOException, from the image fetch, is caught.
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Will display the notification in the notification bar
                    notificationManager.notify(0, onChannel(context, n));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    /*Handle mailer request
    * Verify member_id and login id are equal
     */
    public void handleMailerLink(Context context, String mailerUrl) {
        // Reads the L, M and P query parameters; the event is logged before any check, and nothing
        // opens unless L and M are present and M equals the stored MEMBER_ID.
        AppHelper a;
        Uri mailerUri = Uri.parse(mailerUrl);
        String linkId = mailerUri.getQueryParameter("L");
        String memberId = mailerUri.getQueryParameter("M");
        String partnerId = mailerUri.getQueryParameter("P");
        a = getInstance();
        a.reportAnalytics(context, 3, null, "Mailer" + linkId);
        if (linkId != null && memberId != null) {
            /*check the memberid*/
            a = getInstance();
            String savedMemId = a.getStringValue(context, 1, "MEMBER_ID");
            if (savedMemId.equals(memberId)) {
                // L picks the screen: NL notifications, TB trust badge, MP preferences, EP edit
                // profile; IP, VL, ML and LB go through navigateTo; VP and CP open only when P is
                // present.
                if (linkId.equals("NL")) {
                        /*SHow notifications*/
                    Intent in = new Intent(context, NotificationActivity.class);
                    context.startActivity(in);
                } else if (linkId.equals("TB")) {
                        /*Trsust Badge*/
                    Intent in = new Intent(context, TrustBadgeHome.class);
                    context.startActivity(in);
                } else if (linkId.equals("MP")) {
                    Intent in = new Intent(context, MyPreferenceActivity.class);
                    context.startActivity(in);
                } else if (linkId.equals("EP")) {
                    Intent in = new Intent(context, EditProfileActivity.class);
                    context.startActivity(in);
                } else if (linkId.equals("IP")) {
                    a = getInstance();
                    // navigateTo receives null data, which these destinations never read; it also
                    // requires a network, so offline the link only shows a toast. The context must
                    // be an Activity.
                    a.navigateTo((Activity) context, "ignore", null);
                } else if (linkId.equals("VL")) {
                        /*Redirect to view later*/
                    a = getInstance();
                    a.navigateTo((Activity) context, "viewlater", null);
                } else if (linkId.equals("ML")) {
                        /*Redirect to likes*/
                    a = getInstance();
                    a.navigateTo((Activity) context, "likes", null);
                } else if (linkId.equals("LB")) {
                        /*Redirect to likes received*/
                    a = getInstance();
                    a.navigateTo((Activity) context, "likes_received", null);
                } else if (linkId.equals("VP")) {
                        /*redirect to view profile*/
                    if (partnerId != null) {
                        Intent intent = new Intent(context, MyHomeActivity.class);
                        intent.putExtra("NAVTO", "Viewprofile");
                        intent.putExtra("hideActionbar", 1);
                        intent.putExtra("PartnerId", partnerId);
                        context.startActivity(intent);
                    }
                } else if (linkId.equals("CP")) {
                        /*redirect to chat*/
                    if (partnerId != null) {
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("PartnerId", partnerId);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Disables the group itself and every descendant recursively; enableViews below mirrors it
     * with true, so calling both sets every view enabled, even ones that were disabled before.
     */
    public void disableViews(ViewGroup layout) {
        layout.setEnabled(false);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableViews((ViewGroup) child);
            } else {
                child.setEnabled(false);
            }
        }
    }

    /**
     * Sets every view in the tree to enabled, whatever its state was before disableViews ran.
     */
    public void enableViews(ViewGroup layout) {
        layout.setEnabled(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                enableViews((ViewGroup) child);
            } else {
                child.setEnabled(true);
            }
        }
    }

	/*
	SHA- key for facebook
	 */

    public String getKeyHash(Activity context) {
        // Hashes each signing certificate with SHA-1 and Base64-encodes the digest; with several
        // signatures only the last hash is returned, and on any failure null. Base64.DEFAULT ends
        // the text with a newline.
        PackageInfo info;
        String keyvalue = null;
        try {
            info = context.getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(),
                            PackageManager.GET_SIGNATURES);
            Log.e("Package Name=", context.getApplicationContext().getPackageName());
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyvalue = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("Key Hash=", keyvalue);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return keyvalue;
    }

    /*
    Whether the given permission is granted
     */
    public boolean hasPermission(Context context, String permission) {
        // checkSelfPermission on Context exists from API 23, so this must only run on API 23 or
        // later.
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Adds a missing permission to requestList and returns true only when it is missing and the
     * system says a rationale should be shown; a granted permission returns false and is not
     * added. The context must be an Activity.
     */
    public boolean checkPermission(Context context, List<String> requestList, String permission) {
        if (!getInstance().hasPermission(context, permission)) {
            requestList.add(permission);
            if (!((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /*
    Request permission for MAIN and PHOTO
    */
    public int requestPermissionsFor(final Context context, String requestType) {
        // Returns 1 when every permission of the group is already granted, otherwise 0 after
        // starting a request. Request code 123 is used for MAIN, and 124 for PHOTO and for any
        // other type, which asks for fine location.
        List<String> requestList = new ArrayList<String>();
        final List<String> listdata = new ArrayList<String>();
        int PERMISSIONCODE = 0;
        if (requestType.equals("MAIN")) {
            PERMISSIONCODE = 123;
            // listdata collects every missing permission, while requestList gets a label only when
            // a rationale is due; the labels decide whether an explaining dialog comes first.
            if (checkPermission(context, listdata, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestList.add("\n" + " - Photos, media & files");
            }
            if (checkPermission(context, listdata, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestList.add("\n" + " - Photos, media & files");
            }
            if (checkPermission(context, listdata, Manifest.permission.READ_PHONE_STATE)) {
                requestList.add("\n" + " - Make & manage phone calls");
            }
            if (checkPermission(context, listdata, Manifest.permission.CALL_PHONE)) {
                requestList.add("\n" + " - Make & manage phone calls");
            }
            if (checkPermission(context, listdata, Manifest.permission.RECEIVE_SMS)) {
                requestList.add("\n" + " - Send & view messages");
            }
            if (checkPermission(context, listdata, Manifest.permission.SEND_SMS)) {
                requestList.add("\n" + " - Send & view messages");
            }
            if (checkPermission(context, listdata, Manifest.permission.READ_SMS)) {
                requestList.add("\n" + " - Send & view messages");
            }
        } else if (requestType.equals("PHOTO")) {
            PERMISSIONCODE = 124;
            if (checkPermission(context, listdata, Manifest.permission.CAMERA)) {
                requestList.add("Camera");
            }
        } else {
            PERMISSIONCODE = 124;
            if (checkPermission(context, listdata, Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestList.add("GPS");
            }
        }

        if (listdata.size() > 0) {
            // When any missing permission needs a rationale, an OK/Cancel dialog explains first
            // and OK requests every missing one, while Cancel requests nothing; without a
            // rationale the request starts at once.
            if (requestList.size() > 0) {
                String msg = "";
                String perText = "";
                // Skips a label equal to the one just before it, so paired permissions with the
                // same label appear once: WRITE and READ external storage both due give one
                // "Photos, media & files" entry. Equal labels that are not adjacent would repeat.
                for (int i = 0; i < requestList.size(); i++) {
                    if (!perText.equals(requestList.get(i))) {
                        msg += " " + requestList.get(i);
                    }
                    perText = requestList.get(i);
                }
                String permissions = "Please allow access to - " + msg;
                // The PHOTO request uses a fixed message instead of the built list.
                if (requestType.equals("PHOTO")) {
                    permissions = "Allow heartlink to take photos";
                }
                final int finalPERMISSIONCODE = PERMISSIONCODE;
                showConfirmDialog(context, permissions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).requestPermissions(
                                listdata.toArray(new String[listdata.size()]),
                                finalPERMISSIONCODE);
                    }
                });
            } else {
                ((Activity) context).requestPermissions(
                        listdata.toArray(new String[listdata.size()]),
                        PERMISSIONCODE);
            }
            // 0 is returned before the user answers; the outcome arrives in the Activity's
            // onRequestPermissionsResult with the request code.
            return 0;
        } else {
            return 1;
        }
    }

    /*
    show java alert
     */

    public void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // OK runs the given listener and Cancel only closes; the dialog is shown at once without
        // checking whether the Activity is finishing.
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("OK", listener).setNegativeButton("Cancel", null)
                .create();
        dialog.show();
    }

	/*
	Show permission dialog while permission denied
	 */

    public void showPermissionSettingsDialog(final Context context) {
        // OK opens this app's system settings page through openAppSettings; Cancel only closes.
        String distxt = "Please give access in the permissions \n" +
                "Follow the path - Settings > Apps > Heartlink > Permissions > Select";
        getInstance().showConfirmDialog(context, distxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getInstance().openAppSettings(context);
            }
        });
    }

    public void openAppSettings(Context context) {
        // Opens the platform details page for this package; NO_HISTORY and EXCLUDE_FROM_RECENTS
        // keep that page out of the back stack and recents once left, and the transition cast
        // requires an Activity.
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }
}
