package com.dravizo.androidutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility functions
 *
 */
public class AndroidUtils {

    /**
     * Next ID handed out by generateViewId; starts at 1 and is only changed through compareAndSet.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static final long ANIMATION_DURATION = 300; // in milliseconds

    /**
     * Check if all notifications for the app are enabled in the system settings
     * 
     * @return true if they are enabled, false if they are disabled, null if it is not supported
     */
    @Nullable
    public static Boolean areNotificationsEnabled(@NonNull Context context) {

        // Returns null below API 19, where this check does not exist, so callers must tell null
        // apart from false.
        if (

        Build.VERSION.SDK_INT < 19 // not supported
        ) {
            return null;
        }

        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Check if _v1 is a descendant of _v2
     * 
     * @param _v1
     * @param _v2
     */
    public static boolean areViewsChildAndParent(View _v1, View _v2) {

        if (_v1 == null || _v2 == null) {
            return false;
        }

        // The search starts at the parent, so a view is never counted as its own descendant.
        ViewParent v = _v1.getParent();
        while (v != null) {
            if (v == _v2) {
                return true;
            }
            v = v.getParent();
        }

        return false;
    }

    /**
     * Clears webkit cookies
     *
     * @param _context
     */
    public static void clearWebkitCookies(Context _context) {

        // From Lollipop on, the cookie manager removes and flushes directly. Older versions need a
        // sync manager running around the removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(_context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * @param _context
     * @param _colorResId
     * @return color (as defined by android.graphics.Color) as a string in the form of RRGGBB (no leading #)
     */
    public static String colorResourceToHexString(Context _context, int _colorResId) {
        return intColorToHexString(AndroidUtils.getColor(_context, _colorResId));
    }

    /**
     * Create a new color with the transparency.
     * 
     * @param _color
     * @param _alpha
     *            between 0 and 1
     * @return new color
     */
    public static int colorToAlpha(int _color, float _alpha) {

        // Alpha is clamped to [0, 1] before scaling. The cast truncates, so 0.5 gives 127, not
        // 128. The existing alpha of _color is ignored.
        if (_alpha < 0) {
            _alpha = 0;
        }
        else if (_alpha > 1) {
            _alpha = 1;
        }

        return Color.argb(
                (int) (_alpha * 255), // Alpha
                Color.red(_color), // R
                Color.green(_color), // G
                Color.blue(_color) // B
                );
    }

    /**
     * Copies the given text to the clipboard
     *
     * @param _context
     * @param _text
     */
    @SuppressLint("NewApi")
    public static void copyTextToClipboard(Context _context, String _text) {

        if (Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(_text);
        }
        else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is empty; only the text is copied.
            android.content.ClipData clip = android.content.ClipData.newPlainText("", _text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Creates a circle bitmap image with a number
     * 
     * @param _context
     * @param _number
     *            - number to draw in the bitmap
     * @param _backgroundColor
     *            - circle background color
     * @return Bitmap
     */
    public static Bitmap createBitmapCircleWithNumber(Context _context, int _number, int _backgroundColor) {

        // The bitmap is exactly one icon square, size by size, and the circle fills it.
        int size = _context.getResources().getDimensionPixelSize(R.dimen.map_icon_size);
        int borderSize = _context.getResources().getDimensionPixelSize(R.dimen.map_icon_border_size);
        int textColor = AndroidUtils.getColor(_context, R.color.white);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawCircleWithNumber(_context, canvas, size, borderSize, _backgroundColor, textColor, _number);

        return bitmap;
    }

    /**
     * Create a dummy drawable that draw a circle of the given color.
     */
    public static Drawable createDrawableCircleWithColor(final int _width, final int _height, final int _color) {
        return new Drawable() {

            @Override
            public void draw(@NonNull Canvas _canvas) {

                Paint paint = new Paint();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(_color);
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is one sixth of the width. Because it is centered on the radius, half
                // of it falls outside the bounds. For example, a width of 60 gives a stroke of 10
                // and a radius of 30, so 5 px of the stroke are outside.
                paint.setStrokeWidth(_width / 6);

                // Only _width sets the radius, so a non-square size gives a circle that is not
                // centered in the height.
                _canvas.drawCircle(_width / 2, _height / 2, _width / 2, paint);
            }

            @Override
            public void setAlpha(int arg0) {

            }

            @Override
            public void setColorFilter(ColorFilter arg0) {

            }

            // Reports OPAQUE even though only a ring is drawn. setAlpha and setColorFilter have no
            // effect on this drawable.
            @Override
            public int getOpacity() {

                return PixelFormat.OPAQUE;
            }
        };
    }

    /**
     * Draws a bigCircle of the specified color with a given number in the middle
     * 
     * @param _context
     * @param _number
     * @param _bigCircleColor
     * @return drawable with the number
     */
    public static Drawable createDrawableCircleWithNumber(final Context _context, final int _number, final int _bigCircleColor) {
        return new Drawable() {

            @Override
            public void draw(@NonNull Canvas _canvas) {
                drawCircleWithNumber(_context, _canvas, _number, _bigCircleColor);
            }

            @Override
            public void setAlpha(int arg0) {
            }

            @Override
            public void setColorFilter(ColorFilter arg0) {
            }

            // The circle does not cover the corners of its bounds, so the drawable reports itself
            // as translucent.
            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }

    /**
     * Creates a click listener that does nothing. Use this to prevent click events from bubbling in the UI.
     *
     * @param _view
     */
    public static void createDummyInterceptingClickListener(View _view) {
        _view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Do nothing, but prevent parent elements from getting the event
            }
        });
    }

    public static File createImageFileFromBitmap(Bitmap _bitmap, String _fileNamePrefix) {

        // Get the directory for the user's public pictures directory.
        File publicPicturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File imageFile = null;
        // Returns null when there is no public pictures directory or it cannot be created. The
        // file name is the prefix followed by a timestamp and ".png".
        if (publicPicturesDirectory != null) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String currentDateString = dateFormatter.format(new Date());
            String pictureFilePath = publicPicturesDirectory.getAbsolutePath() + File.separator + _fileNamePrefix + currentDateString + ".png";
            // save the bitmap to a png file

            try {
                if (publicPicturesDirectory.exists() || publicPicturesDirectory.mkdirs()) {
                    imageFile = new File(pictureFilePath);
                    FileOutputStream out = new FileOutputStream(imageFile);
                    try {
                        // PNG is lossless, so the quality of 100 is ignored. The stream is closed
                        // even if compress throws.
                        if (!_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            imageFile = null;
                        }
                    }
                    finally {
                        out.close();
                    }
                }
            }
            catch (Throwable _t) {
                _t.printStackTrace();
                imageFile = null;
            }
        }

        return imageFile;
    }

    /**
     * Creates an array adapter for a spinner with the simple_spinner_item style for [TextViews];
     * dropdown views get a minimum height and centered text
     *
     * @param <T>
     *            The type of objects in the adapter
     * @param _context
     * @param _objectsArray
     */
    public static <T> OLLArrayAdapter<T> createSimpleSpinnerArrayAdapter(final Context _context, T[] _objectsArray) {
        return new OLLArrayAdapter<T>(_context, android.R.layout.simple_spinner_item, _objectsArray) {
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                // Only the dropdown rows get the square-button minimum height and centered text.
                // The closed spinner keeps the platform style.
                v.setMinimumHeight(_context.getResources().getDimensionPixelSize(R.dimen.default_square_button_size));
                if (v instanceof TextView) {
                    ((TextView) v).setGravity(Gravity.CENTER);
                }
                return v;
            }
        };
    }

    /**
     * Creates a system calendar that is local to the device.
     * 
     * @param context
     * @param accountName
     * @param calendarName
     * @param calendarDisplayName
     * @param calendarColor
     * @return the newly created calendar
     */
    @Nullable
    private static SystemCalendarInfo createSystemLocalCalendar(@NonNull Context context, @NonNull String accountName, @NonNull String calendarName, @NonNull String calendarDisplayName, int calendarColor) {

        Uri calendarUri = SystemCalendarInfo.getCalendarContractContentUri();

        ContentValues values = new ContentValues();
        values.put(SystemCalendarInfo.getCalendarContractAccountName(), accountName);
        values.put(SystemCalendarInfo.getCalendarContractAccountType(), SystemCalendarInfo.ACCOUNT_TYPE_LOCAL);
        values.put(SystemCalendarInfo.getCalendarContractName(), calendarName);
        values.put(SystemCalendarInfo.getCalendarContractCalendarDisplayName(), calendarDisplayName);
        values.put(SystemCalendarInfo.getCalendarContractCalendarColor(), calendarColor);
        values.put(SystemCalendarInfo.getCalendarContractCalendarAccessLevel(), SystemCalendarInfo.CAL_ACCESS_OWNER);
        values.put(SystemCalendarInfo.getCalendarContractVisible(), 1);
        values.put(SystemCalendarInfo.getCalendarContractSyncEvents(), 1);

        // Marking the insert as coming from a sync adapter, with a matching account name and a
        // local account type, is what lets the calendar provider accept a new calendar row.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(SystemCalendarInfo.getCalendarContractCallerIsSyncAdapter(), "true")
                .appendQueryParameter(SystemCalendarInfo.getCalendarContractAccountName(), accountName)
                .appendQueryParameter(SystemCalendarInfo.getCalendarContractAccountType(), SystemCalendarInfo.ACCOUNT_TYPE_LOCAL).build();

        Uri result = context.getContentResolver().insert(calendarUri, values);

        Cursor c = SystemCalendarInfo.createCursorForSystemCalendarInfo(context, result);
        // The cursor starts before the first row, so it must be moved before the new calendar can
        // be read.
        c.moveToNext();
        SystemCalendarInfo calendar = SystemCalendarInfo.createFromCursor(c);
        c.close();

        return calendar;
    }

    /**
     * Delete a system calendar.
     * 
     * @param context
     * @param calendarId
     */
    public static void deleteSystemCalendar(Context context, long calendarId) {

        Uri calendarUri = SystemCalendarInfo.getCalendarContractContentUri();
        calendarUri = ContentUris.withAppendedId(calendarUri, calendarId);
        if (calendarUri != null) {
            context.getContentResolver().delete(calendarUri, null, null);
        }

    }

    /**
     * Delete a system calendar event.
     * 
     * @param context
     * @param eventSystemId
     */
    private static void deleteSystemCalendarEvent(Context context, long eventSystemId) {

        Uri eventUri = SystemEventInfo.getCalendarEventsContentUri();
        eventUri = ContentUris.withAppendedId(eventUri, eventSystemId);

        if (eventUri != null) {
            context.getContentResolver().delete(eventUri, null, null);
        }
    }

    /**
     * Deletes the first system event matching the given package name and custom app URI.
     *
     * @param _context
     * @param _appPackageName
     * @param _customAppURI
     */
    public static void deleteSystemCalendarEventWithCustomAppURI(Context _context, String _appPackageName, String _customAppURI) {

        // single quotes are doubled to keep the values inside the SQL literals
        List<SystemEventInfo> systemEvents = getAllSystemEvents(_context,
                SystemEventInfo.EventColumns.CUSTOM_APP_PACKAGE + " = '" + String.valueOf(_appPackageName).replace("'", "''") + "'" +
                        " and " +
                        SystemEventInfo.EventColumns.CUSTOM_APP_URI + " = '" + String.valueOf(_customAppURI).replace("'", "''") + "'");

        // Only the first matching event is deleted, even when more than one matches.
        if (systemEvents != null && systemEvents.size() > 0) {
            deleteSystemCalendarEvent(_context, systemEvents.get(0).id);
        }
    }

    /**
     * Converts dip value to pixels
     *
     * @param _context
     * @param _dipValue
     * @return the pixel value
     */
    public static float dipToPixels(Context _context, float _dipValue) {
        return dipToPixels(_context.getResources(), _dipValue);
    }

    /**
     * This is to be called within the UI Thread
     *
     * @param _res
     * @param _dipValue
     */
    public static float dipToPixels(Resources _res, float _dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dipValue, _res.getDisplayMetrics());
    }

    private static void drawCircleWithNumber(Context _context, Canvas _canvas, int _number, int _backgroundColor) {

        // Fixed 32 dp circle with a 3 dp border, converted to pixels at this density.
        int borderSize = (int) dipToPixels(_context, 3);
        int size = (int) dipToPixels(_context, 32);
        int textColor = Color.WHITE;

        drawCircleWithNumber(_context, _canvas, size, borderSize, _backgroundColor, textColor, _number);
    }

    /**
     * Draws a filled disc of _size in the text color, then a smaller disc in the background color
     * on top of it. What is left showing is a ring of width _borderSize. Reversing the two fills
     * would hide the ring.
     */
    private static void drawCircleWithNumber(Context _context, Canvas _canvas, int _size, int _borderSize, int _backgroundColor, int _textColor, int _number) {

        String text = _number + "";
        TextPaint tp = new TextPaint();
        tp.setTypeface(Fonts.getLatoRegular(_context));
        // The text size is half the diameter. The baseline below is at 5/7 of the diameter, which
        // roughly centers digits vertically. For example, with a size of 96 px the text is 48 px
        // and the baseline is at y = 68.
        tp.setTextSize(_size / 2);
        tp.setFlags(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(_textColor);

        _canvas.drawCircle(_size / 2, _size / 2, _size / 2, tp);

        tp.setColor(_backgroundColor);

        _canvas.drawCircle(_size / 2, _size / 2, _size / 2 - _borderSize, tp);

        int textWidth = (int) tp.measureText(text);

        tp.setColor(_textColor);

        // Horizontal centering uses the measured width of the number string, so it works for
        // multi-digit numbers too.
        _canvas.drawText(text, (_size - textWidth) / 2, 5 * _size / 7, tp);
    }

    /**
     * Draws the text multiline inside the given rect and ellipsise the text if needed.
     * Uses ALIGN_CENTER for the multi line layout.
     * 
     * @param canvas
     * @param tp
     * @param _rleft
     * @param _rtop
     * @param _rright
     * @param _rbottom
     * @param _text
     */
    public static void drawMultiLineEllipsizedText(Canvas canvas, TextPaint tp, float _rleft, float _rtop, float _rright, float _rbottom, String _text) {

        if (Utils.isStringNullOrEmpty(_text)) {
            return; // nothing to draw
        }

        // compute the allocated height for the text
        final float heightForText = _rbottom - _rtop;

        // compute multiline text layout, and try to find the index of the first line that exceeds the defined field height
        StaticLayout layout = new StaticLayout(_text, tp, (int) Math.abs(_rright - _rleft), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        int lineCount = layout.getLineCount();
        int indexLastValidLine = 0;
        // Finds the first line whose bottom lies below the box and steps back one. For example,
        // with line bottoms 20, 40, 60 and a box height of 50, the loop stops at index 2 and the
        // last line drawn is index 1.
        while (indexLastValidLine < lineCount) { // get the first invalid line
            if (layout.getLineBottom(indexLastValidLine) > heightForText) {
                break;// find the first invalid height
            }
            indexLastValidLine++;
        }
        indexLastValidLine--;// we need the last valid line

        // no valid line, the text is to big to fit
        if (indexLastValidLine < 0) {
            return;
        }

        // get the last position we can draw the text of
        int lastPos;
        try {
            // getLineEnd gives the character offset just past the last line that fits, so the
            // substring holds exactly the text that fits.
            lastPos = layout.getLineEnd(indexLastValidLine);
        }
        catch (Throwable e1) {
            // fallback to full text length
            lastPos = _text.length();
        }

        // check if the text is ellipsized or not, if not already, do ellipsize it!
        String newText = _text.substring(0, Math.max(0, lastPos));

        // text only containing "..." will not be allowed
        if (newText.length() < 3) {
            return;
        }

        // no need to ellipsize it already has been
        if (newText.length() < _text.length()) {

            // add to the string the ellipsize identifier...
            newText = newText.substring(0, Math.max(0, newText.length() - 3)) + "...";
        }

        // now create a new layout to draw with the new string
        layout = new StaticLayout(newText, tp, (int) Math.abs(_rright - _rleft), Layout.Alignment.ALIGN_CENTER, 1, 0, false);

        // save of the canvas transaltion matrix, to restore it just after
        canvas.save();

        canvas.translate(_rleft, _rtop);

        // draw or text layout
        layout.draw(canvas);

        // restore translation matrix
        canvas.restore();
    }

    /**
     * Forces the given locale to the application context's resources and as the default locale.
     * 
     * @param _context
     * @param _localeString
     *            in the form of lang-country
     */
    public static void enforceLocaleToContext(@Nullable Context _context, @Nullable String _localeString) {

        if (_context == null || _localeString == null) {
            return; // invalid parameters
        }

        // Expects exactly "lang-country", such as "en-US". "en" or "zh-Hant-TW" are ignored.
        String[] localeArray = _localeString.split("-");
        if (localeArray.length != 2) {
            return; // invalid locale string
        }

        String lang = localeArray[0];
        String country = localeArray[1];
        if (Utils.isStringNullOrEmpty(lang) || Utils.isStringNullOrEmpty(country)) {
            return; // invalid locale
        }

        Locale newLocale = new Locale(lang, country);
        boolean canUseLocale = false;
        // The locale is applied only when the runtime lists it as available, so unknown pairs have
        // no effect.
        for (Locale existingLocale : Locale.getAvailableLocales()) {
            if (Utils.isObjectsEqual(existingLocale, newLocale)) {
                canUseLocale = true;
                break;
            }
        }

        if (canUseLocale) { // applying the locale to the context

            // This changes both the JVM default locale and the application resources'
            // configuration. Resources loaded afterwards resolve against the new locale.
            Locale.setDefault(newLocale);
            Configuration config = _context.getApplicationContext().getResources().getConfiguration();
            config.locale = newLocale;
            _context.getApplicationContext().getResources().updateConfiguration(config,
                    _context.getApplicationContext().getResources().getDisplayMetrics());
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        return Html.fromHtml(source);
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Lock-free ID allocation: read the counter, work out its successor, and publish it only
        // if no other thread changed the counter in between; otherwise retry. The value returned
        // is the one read, so each caller gets a distinct ID until the range wraps.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // IDs stay within 1..0x00FFFFFF so the high byte is always zero and cannot match a
            // build-time R.id. For example, a read of 0x00FFFFFF returns 0x00FFFFFF and resets the
            // counter to 1. Zero is skipped because it is not a usable view ID.
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static List<SystemEventInfo> getAllSystemCalendarEventsWithAppPackageName(Context context, String appPackageName, long systemCalendarId) {
        return getAllSystemEvents(context, SystemEventInfo.EventColumns.CUSTOM_APP_PACKAGE + " = '" + appPackageName + "'" +
                " AND " +
                SystemEventInfo.EventColumns.CALENDAR_ID + " = '" + systemCalendarId + "'");
    }

    /**
     * Retrieves all system calendar events matching the given selection
     * 
     * @param context
     * @param arg
     *            selection clause
     */
    public static List<SystemEventInfo> getAllSystemEvents(Context context, String arg) {

        // Always returns a list and never null. A null cursor gives an empty list.
        List<SystemEventInfo> events = new ArrayList<>();

        Cursor c = SystemEventInfo.createCursorForSystemEventInfo(context, arg);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    SystemEventInfo eventInfo = SystemEventInfo.createFromCursor(c);
                    events.add(eventInfo);
                }
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return events;
    }

    /**
     * Returns the app version number integer.
     *
     * @param _defaultVersion
     * @return version nunber
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCodeFromContext(Context _context, int _defaultVersion) {
        // Returns _defaultVersion when the package info cannot be read.
        try {
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return _defaultVersion;
    }

    /**
     * Caps the sum of the R, G and B channels at _maxBrightness times 765, where 765 = 3 * 255 is
     * the sum for white. Alpha is dropped, because the result is built with Color.rgb and is
     * always opaque.
     */
    public static int getCapedBrightnessColor(int _color, float _maxBrightness) {

        int maxBrightness = (int) (_maxBrightness * 765);

        int r = Color.red(_color);
        int g = Color.green(_color);
        int b = Color.blue(_color);

        int totalBrightness = (r + g + b);

        if (
        totalBrightness > maxBrightness
        ) {

            // The excess is taken evenly from the three channels. For example, white with a cap of
            // 0.5 gives a maximum of 382 and a delta of 383; 383 / 3 = 127 comes off each channel,
            // giving (128, 128, 128). Integer division can leave the sum up to 2 above the cap.
            int delta = totalBrightness - maxBrightness;

            r -= delta / 3;
            g -= delta / 3;
            b -= delta / 3;
        }

        // A dark channel can go negative after the subtraction, so it is clamped to 0 before
        // building the color.
        r = Math.max(0, r);
        g = Math.max(0, g);
        b = Math.max(0, b);

        return Color.rgb(r, g, b);
    }

    public static int getColor(Context _context, int _colorResId) {
        return AndroidUtils.getColor(_context.getResources(), _colorResId);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Resources _resources, int _colorResId) {
        return _resources.getColor(_colorResId);
    }

    public static int getColor(View _view, int _colorResId) {
        return AndroidUtils.getColor(_view.getResources(), _colorResId);
    }

    @SuppressLint("InlinedApi")
    public static Context getDateTimePickerDialogContext(Activity _activity) {
        Context dialogContext = _activity;
        if (isBrokenSamsungDevice()) {
            dialogContext = new ContextThemeWrapper(_activity, android.R.style.Theme_Holo_Light_Dialog);
        }
        return dialogContext;
    }

    /**
     * Convenience method to get the right drawable
     *
     * @param _drawableResId
     *            drawable resource id
     * @return drawable
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context _context, int _drawableResId) {
        return _context.getResources().getDrawable(_drawableResId);
    }

    /**
     * Convenience method to check the orientation of the file image
     * from its EXIF data
     *
     * @return rotation in degrees (0, 90, 180 or 270)
     */
    private static int getImageOrientationFromFile(String filePath) {

        int rotate = 0;

        try {

            File imageFile = new File(filePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // A missing tag defaults to 1, the normal orientation, so it falls through to 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        }
        catch (Throwable _t) {
            _t.printStackTrace();
        }

        return rotate;
    }

    public static LayoutInflater getLayoutInflaterFromContext(Context _context) {

        LayoutInflater inflater;
        // An activity supplies its own inflater, which keeps its theme. Any other context uses the
        // system service.
        if (_context instanceof Activity) {
            inflater = ((Activity) _context).getLayoutInflater();
        }
        else {
            inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    static int getMaxTextureSize() {

        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        // The reported GL limit is raised to at least 2048. A query that returns 0 or a smaller
        // value still gives 2048.
        return Math.max(maxTextureSize[0], 2048);
    }

    /**
     * Retrieves meta-data value using its key as specified in the Manifest
     * 
     * @param _context
     * @param _metaDataName
     * @return value of the key
     */
    public static String getMetaDataString(Context _context, String _metaDataName) {

        String apiKey = null;
        try {
            // Returns null when the package or the key cannot be found, or the value is not a
            // string.
            ApplicationInfo ai = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                apiKey = ai.metaData.getString(_metaDataName);
            }
        }
        catch (Throwable _t) {
            // not found
        }
        return apiKey;
    }

    /**
     * Gets a calendarInfo from the system's local calendars. If it doesn't exist, it will be created.
     * 
     * @param context
     * @param accountName
     * @param calendarName
     * @param calendarDisplayName
     * @param calendarColor
     * @return the created or an existing system calendar
     */
    @Nullable
    public static SystemCalendarInfo getOrCreateSystemLocalCalendar(@NonNull Context context, @NonNull String accountName, @NonNull String calendarName, @NonNull String calendarDisplayName, int calendarColor) {

        SystemCalendarInfo appCalendar = null;

        // Only local calendars are searched, and a calendar counts as a match only when both the
        // account name and the calendar name match. The display name and color are used only when
        // a new calendar is created.
        List<SystemCalendarInfo> calendarInfos = getSystemCalendarsList(context, true);

        for (SystemCalendarInfo calendarInfo : calendarInfos) {

            if (accountName.equals(calendarInfo.accountName) && calendarName.equals(calendarInfo.name)) {
                appCalendar = calendarInfo;
                break;
            }
        }

        if (appCalendar == null) {
            appCalendar = createSystemLocalCalendar(context, accountName, calendarName, calendarDisplayName, calendarColor);
        }

        return appCalendar;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Gets a boolean value from a sharedPrefs file
     * 
     * @param _context
     * @param _sharedPrefsName
     * @param _key
     * @param _defaultValue
     *            Value to use if the key is not present
     * @return value for key, _defaultValue if key doesn't exist
     */
    public static boolean getSharedPreferenceBoolean(Context _context, String _sharedPrefsName, String _key, boolean _defaultValue) {
        return AndroidUtils.getSharedPreferences(_context, _sharedPrefsName).getBoolean(_key, _defaultValue);
    }

    /**
     * Gets an int value from a sharedPrefs file
     * 
     * @param _context
     * @param _sharedPrefsName
     * @param _key
     * @param _defaultValue
     *            Value to use if the key is not present
     * @return value for key, _defaultValue if key doesn't exist
     */
    public static int getSharedPreferenceInteger(Context _context, String _sharedPrefsName, String _key, int _defaultValue) {
        return AndroidUtils.getSharedPreferences(_context, _sharedPrefsName).getInt(_key, _defaultValue);
    }

    /**
     * Gets a long value from a sharedPrefs file
     * 
     * @param _context
     * @param _sharedPrefsName
     * @param _key
     * @param _defaultValue
     *            Value to use if the key is not present
     * @return value for key, _defaultValue if key doesn't exist
     */
    public static Long getSharedPreferenceLong(Context _context, String _sharedPrefsName, String _key, Long _defaultValue) {
        return AndroidUtils.getSharedPreferences(_context, _sharedPrefsName).getLong(_key, _defaultValue);
    }

    /**
     * Gets a String value from a sharedPrefs file
     * 
     * @param _context
     * @param _sharedPrefsName
     * @param _key
     * @param _defaultValue
     *            Value to use if the key is not present
     * @return value for key, _defaultValue if key doesn't exist
     */
    public static String getSharedPreferenceString(Context _context, String _sharedPrefsName, String _key, String _defaultValue) {
        return AndroidUtils.getSharedPreferences(_context, _sharedPrefsName).getString(_key, _defaultValue);
    }

    private static SharedPreferences getSharedPreferences(Context _context, String _sharedPrefsName) {
        return _context.getSharedPreferences(_sharedPrefsName, Context.MODE_PRIVATE);
    }

    public static List<SystemCalendarInfo> getSystemCalendarsList(Context context, boolean localCalendars) {

        List<SystemCalendarInfo> calendars = new ArrayList<>();

        Cursor c = SystemCalendarInfo.createCursorForAllSystemCalendarInfo(context);
        try {
            if (c != null) {
                while (c.moveToNext()) {

                    SystemCalendarInfo calI = SystemCalendarInfo.createFromCursor(c);

                    // The flag selects one group or the other: true keeps only local-account
                    // calendars, false keeps all the others.
                    boolean isLocalCalendar = SystemCalendarInfo.ACCOUNT_TYPE_LOCAL.equals(calI.accountType);
                    if (
                    (localCalendars && isLocalCalendar) ||
                            (!localCalendars && !isLocalCalendar)) {
                        calendars.add(calI);
                    }
                }
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return calendars;
    }

    /**
     * Get unread counter in string value for 2 digit.
     * If the value is greater than 9, it will return '9+'.
     * 
     * @param _number
     * @return String
     */
    public static String getUnreadCounter2DigitStrings(int _number) {
        // For example, 5 gives "5" and 12 gives "9+". Negative values are printed as they are.
        return _number > 9 ? "9+" : Integer.toString(_number);
    }

    /**
     * Get unread counter in string value for 3 digit.
     * If the value is greater than 99, it will return '99+'.
     * 
     * @param _number
     * @return String
     */
    public static String getUnreadCounter3DigitStrings(int _number) {
        return _number > 99 ? "99+" : Integer.toString(_number);
    }

    /**
     * Finds a specific view in a view tree
     * 
     * @param v
     *            Root view for the search in the view tree
     * @param viewClasses
     *            Array of classes to search for.
     * @return The found view
     */
    private static <T extends View> View getViewFromTree(View v, List<Class<? extends T>> viewClasses) {
        Class<? extends View> viewClass = v.getClass();

        // If the current view's class is the class being searched for, or inherits from it, return it
        for (Class<? extends T> searchedClass : viewClasses) {
            // The search is depth-first, pre-order. The root itself is checked first, and a
            // subclass of any listed class matches.
            if (searchedClass.isAssignableFrom(viewClass)) {
                return v;
            }
        }

        // If the current view is a ViewGroup, try to find a view of the given class
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View rv = getViewFromTree(vg.getChildAt(i), viewClasses);
                if (rv != null) {
                    return rv;
                }
            }
        }

        return null;
    }

    /**
     * Finds a specific view in a view tree. Returns the first matching View by class
     * 
     * @param v
     *            Root view for the search in the view tree
     * @param viewClasses
     *            Array of classes to search for.
     * @return The found view
     */
    @SafeVarargs
    public static <T extends View> View getViewFromTree(View v, Class<? extends T>... viewClasses) {
        List<Class<? extends T>> list = new ArrayList<>();
        Collections.addAll(list, viewClasses);

        return getViewFromTree(v, list);
    }

    /**
     * Gets the value of the webkit cookie with the given key. If the key does not exists, null is returned.
     * 
     * @param _cookiePath
     *            full path with protocol to where the cookie belongs to
     * @param _cookieKey
     */
    public static String getWebkitCookie(String _cookiePath, String _cookieKey) {

        String cookieValue = null;

        // A blank key returns null without reading cookies.
        if (!Utils.isTrimmedStringNullOrEmpty(_cookieKey)) {

            String cookieFromSystem = CookieManager.getInstance().getCookie(_cookiePath);

            if (!Utils.isTrimmedStringNullOrEmpty(cookieFromSystem)) {
                // Parse the cookieValue
                String[] cookies = cookieFromSystem.split(";");

                for (String cookie : cookies) {

                    if (!Utils.isTrimmedStringNullOrEmpty(cookie)) {
                        // A pair whose value contains "=" splits into more than two parts and is
                        // skipped, as is a name with no value.
                        String[] cookieData = cookie.split("=");

                        if (cookieData.length == 2 && cookieData[0] != null && cookieData[1] != null) {

                            cookieData[0] = cookieData[0].trim();
                            cookieData[1] = cookieData[1].trim();

                            // Names are compared after trimming and with case sensitivity. The
                            // first matching pair wins.
                            if (!Utils.isTrimmedStringNullOrEmpty(cookieData[0]) && cookieData[0].equals(_cookieKey)) {
                                cookieValue = cookieData[1];
                                break;
                            }
                        }
                    }
                }
            }
        }

        return cookieValue;
    }

    /**
     * Hides the soft keyboard and clears the focus of the view.
     * 
     * @param _context
     * @param _view
     */
    public static void hideSoftKeyboard(Context _context, View _view) {
        if (_view != null) {
            InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
            _view.clearFocus();
        }
    }

    /**
     * Converting a RGB color value in integer form to its hexadecimal string representation
     * 
     * @param _intColor
     *            Integer color as defined by android.graphics.Color
     * @return integer color as an hexadecimal string form
     */
    public static String intColorToHexString(int _intColor) {
        String stringHexColor;
        try {
            // The mask drops the alpha byte and %06X pads with zeros. For example, 0xFF0000FF
            // gives "0000FF" and 0x80336699 gives "336699".
            stringHexColor = String.format("%06X", 0xFFFFFF & _intColor);
        }
        catch (Throwable _t) {
            _t.printStackTrace();
            stringHexColor = "FFFFFF";// white as default
        }

        return stringHexColor;
    }

    /**
     * Both ends of the range are inclusive.
     */
    private static boolean isBetweenAndroidVersions(int minVersion, int maxVersion) {
        return Build.VERSION.SDK_INT >= minVersion && Build.VERSION.SDK_INT <= maxVersion;
    }

    /**
     * True only for Samsung devices on API 21 or 22. Date and time pickers on those devices get a
     * Holo light dialog theme instead of the activity theme.
     */
    private static boolean isBrokenSamsungDevice() {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
                isBetweenAndroidVersions(
                        Build.VERSION_CODES.LOLLIPOP, // 21
                        Build.VERSION_CODES.LOLLIPOP_MR1 // 22
                );
    }

    public static boolean isMockLocationEnabled(Context _context) {

        // Below API 23 this reads the global mock-location setting. From 23 on it always returns
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return !Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        }

        return false; // not checked starting from API 23
    }

    /**
     * Checks if the multiline text in the given area is ellipsized.
     * Uses ALIGN_CENTER for the layout, so this text could be wrong if the text is not center aligned...
     * 
     * @param tp
     * @param _rleft
     * @param _rtop
     * @param _rright
     * @param _rbottom
     * @param _text
     * @return true if the multiline text is ellipsized
     */
    public static boolean isMultiLineTextEllipsized(TextPaint tp, float _rleft, float _rtop, float _rright, float _rbottom, String _text) {

        if (Utils.isStringNullOrEmpty(_text)) {
            return false; // nothing to draw
        }

        // compute the allocated height for the text
        final float heightForText = _rbottom - _rtop;

        // compute multiline text layout, and try to find the index of the first line that exceeds the defined field height
        StaticLayout layout = new StaticLayout(_text, tp, (int) Math.abs(_rright - _rleft), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        int lineCount = layout.getLineCount();
        int indexLastValidLine = 0;
        while (indexLastValidLine < lineCount) { // get the first invalid line
            if (layout.getLineBottom(indexLastValidLine) > heightForText) {
                break;// find the first invalid height
            }
            indexLastValidLine++;
        }
        indexLastValidLine--;// we need the last valid line

        // no valid line, the text is to big to fit, that means it's ellipsized
        if (indexLastValidLine < 0) {
            return true;
        }

        // get the last position we can draw the text of
        int lastPos;
        try {
            lastPos = layout.getLineEnd(indexLastValidLine);
        }
        catch (Throwable e1) {
            // fallback to full text length
            lastPos = _text.length();
        }

        // check if the text is fully in the last valid line, which means it's not ellipsized
        int length = _text.length();
        lastPos = Math.max(0, lastPos);
        // The text counts as not ellipsized only when the last fitting line ends exactly at the
        // end of the text.
        if (length - lastPos == 0) {
            return false;
        }

        // The text is longer than the last valid line, so it's ellipsized
        return true;
    }

    /**
     * Checks if the connection is active
     *
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context _context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Test if we are on Wifi
     * 
     * @return true if on wifi.
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifiConnectionConnected(Context _context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From Lollipop on, every network is checked, so Wi-Fi counts even when it is not the
        // default network. Before that, only the Wi-Fi network info is queried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (
                networkInfo != null &&
                        networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                        networkInfo.isConnected()) {
                    return true;
                }
            }
            return false;
        }
        else {
            return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }
    }

    /**
     * Kill a fragment in the activity
     *
     * @param activity
     * @param fragment
     */
    public static void killFragment(FragmentActivity activity, Fragment fragment) {
        // Nothing happens when the activity is finishing. The commit allows state loss and is then
        // run at once, so the fragment is gone when this method returns.
        if (!activity.isFinishing() && fragment != null) {
            try {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            catch (Throwable _t) {
                _t.printStackTrace();
            }
        }
    }

    /**
     * Opens the app details settings in the native Android settings
     *
     * @param _activity
     * @param _packageName
     */
    public static void openAppDetailsPage(Activity _activity, String _packageName) {
        try {
            _activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + _packageName)));
        }
        catch (Throwable _t) {
            // not supposed to happen
            _t.printStackTrace();
        }
    }

    public static void openDevSettings(Activity _activity) {
        try {
            try {
                // Falls back to the settings action string when the platform action cannot be
                // resolved. Any failure after that is only logged.
                _activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
            }
            catch (ActivityNotFoundException ex) {
                _activity.startActivity(new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
            }
        }
        catch (Throwable _t) {
            // not supposed to happen
            _t.printStackTrace();
        }
    }

    /**
     * Opens the native Android settings for location services
     *
     * @param _activity
     */
    public static void openLocationSettings(Activity _activity) {
        try {
            _activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        catch (Throwable _t) {
            // not supposed to happen
            _t.printStackTrace();
        }
    }

    /**
     * Parses a color string returned by the API.
     * Returns null when the color cannot be parsed.
     * 
     * @param _apiColorString
     *            a string in the form of RRGGBB (ex: FFFFFF for white)
     * @return parsed color or null if cannot be parsed
     */
    @Nullable
    public static Integer parseColor(String _apiColorString) {
        // Passes null as the default despite the @NonNull on that overload, so this variant
        // returns null when parsing fails.
        return parseColor(_apiColorString, null);
    }

    /**
     * Parses a color string returned by the API.
     * Returns the given default value if the string cannot be parsed.
     * 
     * @param _apiColorString
     *            a string in the form of RRGGBB (ex: FFFFFF for white)
     * @param _default
     * @return parsed color or default value if cannot be parsed
     */
    @NonNull
    public static Integer parseColor(String _apiColorString, @NonNull Integer _default) {

        Integer color = _default;

        if (!Utils.isStringNullOrEmpty(_apiColorString)) {
            try {
                // The "#" is added here, so API strings must not include it. Color.parseColor also
                // accepts an 8-digit AARRGGBB string, and any malformed string leaves the default
                // in place.
                color = Color.parseColor("#" + _apiColorString);
            }
            catch (Throwable _t) {
                // Color is already set to default value
            }
        }

        return color;
    }

    public static void printOutAppHash(Activity _context) {

        try {
            PackageManager pm = _context.getPackageManager();

            // the package name for our application
            String packageName = "com.gotoohlala";

            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                System.out.println("KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (Throwable _t) {
            _t.printStackTrace();
        }
    }

    /**
     * Utility function for converting a raw text resource into a String.
     * Text resource files should be stored in res/raw/ with any extension.
     */
    public static String rawResourceToString(Context _context, int _resourceId) {
        StringBuilder str = new StringBuilder();

        try {
            BufferedReader buf = new BufferedReader(new InputStreamReader(_context.getResources().openRawResource(_resourceId)));
            // Lines are joined with "\n" and no newline is added at the end. The result is empty
            // when reading fails.
            String line = buf.readLine();
            while (line != null) {
                str.append(line);
                line = buf.readLine();
                if (line != null) {
                    str.append("\n");
                }
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
        }

        return str.toString();
    }

    /**
     * Opens the file in an image
     * using BitmapFactory.Options. And verify its orientation based on its file meta data
     *
     * @param _imageFile
     * @param _options
     *            may be null if you'd like to open the image using default options
     * @return Bitmap
     *         null if any error occurs
     */
    public static Bitmap readImageFromFileWithOrientation(File _imageFile, BitmapFactory.Options _options) {
        Bitmap b = null;

        boolean failed;
        // Decoding is retried until it gets through without an OutOfMemoryError. Each retry
        // decodes at a coarser sample size: with no options the first retry uses 2, and after that
        // it doubles (2, 4, 8, ...), so each step quarters the pixel count. Errors other than
        // OutOfMemoryError are not caught here and reach the caller.
        do {
            failed = false;

            try {

                // trying to decode the image file
                b = BitmapFactory.decodeFile(_imageFile.getAbsolutePath(), _options);

                // Reading file orientation
                int orientation = getImageOrientationFromFile(_imageFile.getAbsolutePath());

                // If the file has a rotation orientation
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);

                    // Rotating builds a new bitmap with filtering. For 90 and 270 degrees the
                    // width and height of the result are swapped compared with the decoded image.
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                }
            }
            catch (OutOfMemoryError E) {
                // The caller's options object is changed in place. A caller that reuses it
                // afterwards keeps the larger inSampleSize.
                failed = true;
                // we update the options, then retry.
                if (_options == null) {
                    _options = new BitmapFactory.Options();
                    _options.inSampleSize = 2;
                }
                else {
                    // A sample size of 0 or 1 both mean full resolution, so the first real
                    // reduction is to 2 rather than doubling 1.
                    if (_options.inSampleSize <= 1) {
                        _options.inSampleSize = 2; // we're already one, so we can't use fractional
                    }
                    else {
                        _options.inSampleSize *= 2; // we use the double!
                    }
                }
            }
        }
        while (failed);

        return b;
    }

    public static void setAppCompatCheckBoxColors(AppCompatCheckBox _checkbox, int _colorUnchecked, int _colorChecked) {

        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };

        int[] colors = new int[] {
                _colorUnchecked,
                _colorChecked
        };

        ColorStateList colorsState = new ColorStateList(states, colors);
        _checkbox.setSupportButtonTintList(colorsState);
    }

    public static void setAppCompatRadioButtonColors(AppCompatRadioButton _radioButton, int _colorUnchecked, int _colorChecked) {

        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };

        int[] colors = new int[] {
                _colorUnchecked,
                _colorChecked
        };

        ColorStateList colorsState = new ColorStateList(states, colors);
        _radioButton.setSupportButtonTintList(colorsState);
    }

    /**
     * Convenience methode to set a background drawable to a view
     * This will handle Jelly Bean verions, and call the new function in consequence.
     * 
     * @param _v
     * @param _drawable
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View _v, Drawable _drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            _v.setBackground(_drawable);
        }
        else {
            _v.setBackgroundDrawable(_drawable);
        }
    }

    /**
     * Sets the edit text string and the set the cursor at the position of the end.
     *
     * @param edtxt
     * @param newText
     */
    public static void setEditTextAndPlaceCursorToTheEnd(EditText edtxt, String newText) {
        if (edtxt != null) {
            if (newText == null) {
                // Null clears the field. The cursor is only moved for non-null text.
                edtxt.setText("");
            }
            else {
                edtxt.setText(newText);
                edtxt.setSelection(newText.length());
            }
        }
    }

    public static void setSwitchCompatColors(SwitchCompat switchCompat, int colorTrackUnchecked, int colorThumbUnchecked, int colorTrackChecked, int colorThumbChecked) {

        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };

        int[] colorsTrack = new int[] {
                colorTrackUnchecked,
                colorTrackChecked
        };

        int[] colorsThumb = new int[] {
                colorThumbUnchecked,
                colorThumbChecked
        };

        Drawable switchCompatTrackDrawable = DrawableCompat.wrap(switchCompat.getTrackDrawable());
        DrawableCompat.setTintList(switchCompatTrackDrawable, new ColorStateList(states, colorsTrack));
        Drawable switchCompatThumbDrawable = DrawableCompat.wrap(switchCompat.getThumbDrawable());
        DrawableCompat.setTintList(switchCompatThumbDrawable, new ColorStateList(states, colorsThumb));
    }

    public static void setSystemCalendarColor(@NonNull Context context, long calendarId, int color) {

        Uri calendarUri = SystemCalendarInfo.getCalendarContractContentUri();
        calendarUri = ContentUris.withAppendedId(calendarUri, calendarId);

        ContentValues values = new ContentValues();
        values.put(SystemCalendarInfo.getCalendarContractCalendarColor(), color);

        context.getContentResolver().update(calendarUri, values, null, null);
    }

    /**
     * Set a shadow to text view to give border to letters
     * 
     * @param _txtV
     * @param _color
     */
    public static void setTextViewShadowColor(TextView _txtV, int _color) {
        // A 5 px blur with zero offset draws an even glow around each letter.
        _txtV.setShadowLayer(5.0f, 0, 0, _color);
    }

    /**
     * Convenience method to set the alpha of a view.
     * Does nothing before Honeycomb.
     *
     * @param _v
     *            View
     * @param _a
     *            float
     *            alpha, 0f to 1f
     */
    public static void setViewAlpha(@Nullable View _v, float _a) {
        if (_v == null) {
            return;
        }

        // Below API 11 this does nothing and the view stays fully opaque.
        if (Build.VERSION.SDK_INT >= 11) {
            _v.setAlpha(_a);
        }
    }

    /**
     * Set the right padding of a view programmatically, in DIP unit
     * 
     * @param _v
     * @param _paddingDip
     */
    public static void setViewPaddingRightDip(@Nullable View _v, int _paddingDip) {
        if (_v == null) {
            return;
        }
        Context context = _v.getContext();
        if (context == null) {
            return;
        }
        // The dp value is truncated to whole pixels. For example, 5 dp at density 1.5 is 7.5 and
        // becomes 7.
        int paddingRightPx = (int) AndroidUtils.dipToPixels(context, _paddingDip);
        _v.setPadding(_v.getPaddingLeft(), _v.getPaddingTop(), paddingRightPx, _v.getPaddingBottom());
    }

    /**
     * Set the right padding of a view programmatically
     * 
     * @param _v
     * @param _paddingPx
     */
    public static void setViewPaddingRightPx(@Nullable View _v, int _paddingPx) {
        if (_v == null) {
            return;
        }
        _v.setPadding(_v.getPaddingLeft(), _v.getPaddingTop(), _paddingPx, _v.getPaddingBottom());
    }

    /**
     * Sets the visibility of the view with a fade in/out animation
     * 
     * @param _view
     * @param _visibility
     */
    public static void setViewVisibleWithFadeAnimation(final View _view, int _visibility) {

        // Nothing happens when the view already has the target visibility. That keeps repeat calls
        // from restarting the animation.
        if (_view.getVisibility() != _visibility) {

            // setting visibility right away
            _view.setVisibility(_visibility);

            // define the animation
            AlphaAnimation alpha;

            if (_visibility == View.GONE || _visibility == View.INVISIBLE) {
                alpha = new AlphaAnimation(1, 0);
            }
            else {
                alpha = new AlphaAnimation(0, 1);
            }

            alpha.setDuration(ANIMATION_DURATION);
            alpha.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation _animation) {
                    // Clearing the animation at the end keeps the finished animation from staying
                    // attached to the view.
                    _view.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation _animation) {
                }

                @Override
                public void onAnimationStart(Animation _animation) {
                }
            });

            // finally, animate it!
            _view.clearAnimation();
            _view.startAnimation(alpha);
        }
    }

    /**
     * Makes a view appear on screen by animating a translation from the bottom of it's parent
     * The animation is animated from (0, yDelta) to (0, 0)
     * 
     * @param _view
     * @param _visibility
     * @param _animationEndRunnable
     *            null is allowed
     */
    public static void setViewVisibleWithPopFromBottomAnimation(final View _view, int _visibility, @Nullable final Runnable _animationEndRunnable) {

        if (_view.getVisibility() != _visibility) {

            // setting visibility right away
            _view.setVisibility(_visibility);

            // define the animation
            AlphaAnimation alpha;

            if (_visibility == View.GONE || _visibility == View.INVISIBLE) {
                alpha = new AlphaAnimation(1, 0);
            }
            else {
                alpha = new AlphaAnimation(0, 1);
            }

            alpha.setDuration(ANIMATION_DURATION);

            TranslateAnimation translateATM = null;
            Integer translation = null; // null means the animation could not be started
            ViewParent parent = _view.getParent();
            // The slide distance is the gap from the view's bottom to its parent's bottom, using
            // measured sizes. For example, a parent 800 px tall with a view at top 600 and 150 px
            // high gives 50 px. When the parent is not a View, only the fade runs.
            if (parent instanceof View) {
                View container = (View) parent;
                int distanceTop = _view.getTop();
                int viewHeight = _view.getMeasuredHeight();
                translation = container.getMeasuredHeight() - distanceTop - viewHeight; // distance to the bottom of it's parent
            }

            // Only start if translation is not null, we need it to be computed (translation could be 0 if bottom and parent at the same position, but it's ok as it is computed (not
            // null))
            if (translation != null) {
                if (_visibility == View.GONE || _visibility == View.INVISIBLE) {
                    translateATM = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, translation);
                }
                else {
                    translateATM = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, translation, Animation.ABSOLUTE, 0);
                }

                translateATM.setDuration(ANIMATION_DURATION);
            }

            // true makes the set's overshoot interpolator apply to both the fade and the slide.
            AnimationSet animation = new AnimationSet(true);
            animation.setInterpolator(new OvershootInterpolator());
            animation.addAnimation(alpha);
            if (translateATM != null) { // Adding the translate animation only is possible (the animation can start)
                animation.addAnimation(translateATM);
            }

            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation _animation) {
                    _view.clearAnimation();
                    // The end runnable runs after the animation is cleared, on the animation's
                    // callback.
                    if (_animationEndRunnable != null) {
                        _animationEndRunnable.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation _animation) {
                }

                @Override
                public void onAnimationStart(Animation _animation) {
                }
            });

            // finally, animate it!
            _view.clearAnimation();
            _view.startAnimation(animation);
        }
    }

    private static void setupActionButton(
            final AlertDialog _dialog, View _content, final boolean[] _volontaryDismiss,
            int _viewId, String _optionText, IAnalyticsAppAction _action, final Runnable _buttonActionRunnable) {

        TextView btn = (TextView) _content.findViewById(_viewId);

        // An empty or null option text hides its button. This is how the params make buttons
        // optional.
        if (Utils.isStringNullOrEmpty(_optionText)) {// hide the button

            btn.setVisibility(View.GONE);
        }
        else {

            btn.setText(Utils.toUpperCase(_optionText));

            btn.setOnClickListener(new OLLAOnClickListener(_action) {
                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {

                    // This is set before dismiss so the cancel listener can tell a button press
                    // from a back press or outside tap.
                    _volontaryDismiss[0] = true;
                    _dialog.dismiss();

                    // The UI action completes at once because these buttons make no server call.
                    // The button's own runnable runs after the dialog is already dismissed.
                    _callback.onUIActionCompleted(); // no server call

                    if (_buttonActionRunnable != null) {
                        _buttonActionRunnable.run();
                    }
                }
            });
        }
    }

    /**
     * A safe method to execute {@link android.app.Dialog#show()}
     *
     * @param _context
     * @param _dialog
     */
    public static void showDialog(Activity _context, android.app.AlertDialog _dialog) {

        // The dialog is not shown when the activity is finishing, because showing it then would
        // fail.
        if (!_context.isFinishing()) {
            _dialog.show();
        }
    }

    /**
     * A safe method to execute {@link AlertDialog#show()}
     *
     * @param _context
     * @param _dialog
     */
    private static void showDialog(Activity _context, AlertDialog _dialog) {

        if (!_context.isFinishing()) {
            _dialog.show();
        }
    }

    public static void showLongToastMessage(final Activity _activity, final int _messageResId) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast uses the application context, so it does not keep a reference to the
                // activity.
                AndroidUtils.showLongToastMessage(_activity.getApplicationContext(), _messageResId);
            }
        });
    }

    private static void showLongToastMessage(Context applicationContext, int resId) {
        Toast.makeText(applicationContext, applicationContext.getText(resId), Toast.LENGTH_LONG).show();
    }

    public static void showMultiChoiceDialog(final @NonNull OLLMultiChoiceDialogParams _ollMultiChoiceDialogParams) {
        _ollMultiChoiceDialogParams.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMultiChoiceDialogRun(_ollMultiChoiceDialogParams);
            }
        });
    }

    private static void showMultiChoiceDialogRun(final OLLMultiChoiceDialogParams _params) {

        AlertDialog.Builder builder;
        int dialog_layout;
        // The bottom overflow style reuses the centered layout and differs only by theme. Any
        // style value not listed falls back to the centered layout with the default theme.
        if (_params.multiChoiceDialogStyle == OLLMultiChoiceDialogParams.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM) {
            dialog_layout = R.layout.dialog_multi_choice_centered;
            builder = new AlertDialog.Builder(_params.activity, R.style.BottomOptionsDialogTheme);
        }
        else if (_params.multiChoiceDialogStyle == OLLMultiChoiceDialogParams.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT) {
            dialog_layout = R.layout.dialog_multi_choice_top_right;
            builder = new AlertDialog.Builder(_params.activity, R.style.TopRightOptionsDialogTheme);
        }
        else { // MULTI_CHOICE_DIALOG_STYLE_CENTERED
            dialog_layout = R.layout.dialog_multi_choice_centered;
            builder = new AlertDialog.Builder(_params.activity);
        }

        final AlertDialog dialog = builder.create();
        // Only the centered style relies on the platform's outside-touch cancel. The other styles
        // use the decor view listener below.
        if (_params.multiChoiceDialogStyle == OLLMultiChoiceDialogParams.MULTI_CHOICE_DIALOG_STYLE_CENTERED) {
            dialog.setCanceledOnTouchOutside(true);
        }
        else { // bottom and top-right dialogs

            // Behavior to make clicking outside the dialog window close the dialog

            final Window window = dialog.getWindow();
            if (window != null) {

                final View decorView = window.getDecorView();
                if (decorView != null) {

                    // On API 23 and up the dialog window draws its own status bar background with
                    // the app color and light status bar icons. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    // needs API 23.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // lets the window draw the status bar background
                        window.setStatusBarColor(AndroidUtils.getColor(_params.activity, R.color.app_system_status_bar_background_color));
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }

                    // Any touch that reaches the decor view of these unframed dialogs is treated
                    // as an outside tap. The listener removes itself first so a burst of events
                    // dismisses only once. It returns false so the event is still delivered
                    // normally.
                    decorView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {

                            decorView.setOnTouchListener(null);
                            dialog.dismiss();
                            return false;
                        }
                    });
                }
            }
        }

        View content = _params.activity.getLayoutInflater().inflate(dialog_layout, null);

        TextView titleTextView = (TextView) content.findViewById(R.id.dialog_multi_choice_title_textview);

        if (Utils.isStringNullOrEmpty(_params.title)) {
            titleTextView.setVisibility(View.GONE);
        }
        else {
            titleTextView.setText(_params.title);
        }

        // This is a one-element array so the anonymous listeners can set it. It is set when the
        // dialog is closed by a choice, so the cancel listener does not also record a cancel
        // event.
        final boolean[] volontaryDismiss = { false };

        ListView listView = (ListView) content.findViewById(R.id.dialog_multi_choice_listview);

        listView.setDividerHeight(0);

        OLLArrayAdapter<MultiChoiceDialogChoice> adapter = new OLLArrayAdapter<MultiChoiceDialogChoice>(_params.activity, android.R.layout.simple_list_item_1, _params.choicesList) {

            @Override
            @NonNull
            public View ollGetView(int position, View convertView, ViewGroup parent) {

                SimpleListElementDisplay.RowLayout layoutStyle = SimpleListElementDisplay.RowLayout.BIG_ROW;

                SimpleListElementDisplay.SLEDParams.Builder row = new SimpleListElementDisplay.SLEDParams.Builder();

                final MultiChoiceDialogChoice choiceItem = getItem(position);
                assert choiceItem != null;

                { // layout, icon and title
                    row.setLayout(layoutStyle);
                    row.setIcon(choiceItem.icon);

                    row.setTitle(choiceItem.name);
                }

                // The view holder may reuse convertView, so every property below is set again on
                // each call; leaving any out would show stale values from a recycled row.
                SimpleListElementDisplay.SimpleListElementViewHolder viewHolder = SimpleListElementDisplay.getViewHolderForListAdapter(_params.activity, convertView, parent, row);
                {
                    // The image container and the whole row are both 52 dp tall, so the icon area
                    // sets the row height.
                    final float imageSizeDip = 52; // minimum height of the row
                    final float innerMarginDip = 8;

                    viewHolder.imageContainer.getLayoutParams().height = (int) AndroidUtils.dipToPixels(getContext(), imageSizeDip);
                    viewHolder.imageContainer.setLayoutParams(viewHolder.imageContainer.getLayoutParams());

                    { // title
                        viewHolder.titleTextView.setTypeface(Fonts.getLatoRegular(getContext()));
                        viewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                        ViewGroup.MarginLayoutParams titleLAP = (ViewGroup.MarginLayoutParams) viewHolder.titleTextView.getLayoutParams();
                        titleLAP.leftMargin = (int) AndroidUtils.dipToPixels(getContext(), innerMarginDip);
                        viewHolder.titleTextView.setLayoutParams(titleLAP);

                        viewHolder.titleTextView.setTextColor(
                                Color.BLACK);
                    }
                    viewHolder.rootView.getLayoutParams().height = (int) AndroidUtils.dipToPixels(getContext(), imageSizeDip);
                    viewHolder.rootView.setLayoutParams(viewHolder.rootView.getLayoutParams());

                    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The screen is captured before the runnable runs, because the
                            // runnable may change the current analytics context.
                            IAnalyticsAppScreen fromScreen = AnalyticsHandler.getCurrentAnalyticsContext(_params.activity);

                            // Only a choice with a runnable closes the dialog. A choice without
                            // one records its analytics event and leaves the dialog open.
                            if (choiceItem.runnable != null) {
                                choiceItem.runnable.run();
                                volontaryDismiss[0] = true;
                                dialog.dismiss();
                            }

                            AnalyticsHandler.recordNewAppEvent(_params.activity, fromScreen, choiceItem.action, choiceItem.analyticsExtraInt);
                        }
                    });
                }

                return viewHolder.rootView;
            }
        };

        listView.setAdapter(adapter);

        final AlertDialog finalDialog = dialog;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {

                if (!volontaryDismiss[0]) {

                    IAnalyticsAppScreen fromScreen = AnalyticsHandler.getCurrentAnalyticsContext(_params.activity);
                    AnalyticsHandler.recordNewAppEvent(_params.activity, fromScreen, AnalyticsHandler.getActionForDialogCancel());
                }
            }
        });

        finalDialog.setView(content);

        finalDialog.show();
    }

    /**
     * Shows a dialog that contains a number input
     *
     * @param _activity
     * @param _inputTextHint
     * @param _callback
     *            - callback with the number entered
     */
    public static void showNumberInputDialog(Activity _activity, String _inputTextHint, final CallbackNN<Integer> _callback) {

        OLLDialogParams dialogParams = new OLLDialogParams(_activity);
        dialogParams.setTextInputType(InputType.TYPE_CLASS_NUMBER);
        dialogParams.setCancelOptionText(android.R.string.cancel);
        dialogParams.setYesOptionText(android.R.string.ok);

        if (!Utils.isStringNullOrEmpty(_inputTextHint)) {
            dialogParams.setInputTextHint(_inputTextHint);
        }

        dialogParams.setOutputTextCallback(new com.dravizo.utils.Callback<String>() {

            @Override
            public void result(@Nullable String _inputStr) {
                try {
                    // Empty or non-numeric input throws here and is swallowed, so the callback is
                    // not called in that case.
                    _callback.result(Integer.parseInt(_inputStr));
                }
                catch (Throwable _t) {
                    _t.printStackTrace();
                }
            }
        });

        showOLLDialog(dialogParams);
    }

    /**
     * Shows a OLL dialog based on the passed in parameters.
     * 
     * @param _params
     */
    public static void showOLLDialog(final OLLDialogParams _params) {
        _params.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check sits inside the runnable because the activity can start finishing
                // between posting and running, and showing a dialog then would fail.
                if (!_params.activity.isFinishing()) {
                    showOLLDialogRun(_params.activity, _params);
                }
            }
        });
    }

    private static void showOLLDialogRun(final Activity _activity, final OLLDialogParams _params) {

        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(_params.canceledOnTouchOutside);

        View content = _activity.getLayoutInflater().inflate(R.layout.dialog_content, null);

        // A dialog with an output callback gets the bold title view, because setOutputTextCallback
        // turns boldTitleText on.
        TextView titleTextView = (TextView) content.findViewById(_params.boldTitleText ? R.id.dialog_content_title_textview_bold : R.id.dialog_content_title_textview_normal);
        if (Utils.isStringNullOrEmpty(_params.title)) {
            titleTextView.setVisibility(View.GONE);
        }
        else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(_params.title);
        }

        TextView messageTextView = (TextView) content.findViewById(R.id.dialog_content_message_textview);
        if (Utils.isStringNullOrEmpty(_params.message)) {
            messageTextView.setVisibility(View.GONE);
        }
        else {
            messageTextView.setText(_params.message);
        }

        final EditText inputEditText = (EditText) content.findViewById(R.id.dialog_content_edittext);
        // The input field is shown when either an input type or an output callback is set. Without
        // a type it falls back to plain text input.
        if (_params.textInputType == null && _params.outputTextCallback == null) {
            inputEditText.setVisibility(View.GONE);
        }
        else {
            if (_params.textInputType == null) {
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            else {
                inputEditText.setInputType(_params.textInputType);
            }
            inputEditText.setText(_params.initialInputText);
            inputEditText.setHint(_params.inputTextHint);
        }

        final boolean[] volontaryDismiss = { false };

        AndroidUtils.setupActionButton(
                dialog, content, volontaryDismiss,
                R.id.dialog_content_cancel_button, _params.cancelOptionText, AnalyticsHandler.getActionForDialogCancel(), _params.cancelActionRunnable);
        AndroidUtils.setupActionButton(
                dialog, content, volontaryDismiss,
                R.id.dialog_content_no_button, _params.noOptionText, AnalyticsHandler.getActionForDialogNo(), _params.noActionRunnable);
        // The yes action runs its runnable first and then passes the current input text to the
        // callback. The text is read at click time, after the dialog is dismissed.
        AndroidUtils.setupActionButton(
                dialog, content, volontaryDismiss,
                R.id.dialog_content_yes_button, _params.yesOptionText, AnalyticsHandler.getActionForDialogOkYes(), new Runnable() {

                    @Override
                    public void run() {

                        if (_params.yesActionRunnable != null) {
                            _params.yesActionRunnable.run();
                        }

                        if (_params.outputTextCallback != null) {
                            _params.outputTextCallback.result(inputEditText.getText().toString());
                        }
                    }
                });

        LinearLayout buttonsContainer = (LinearLayout) content.findViewById(R.id.dialog_content_buttons_container);
        if (_params.verticalButtonsLayout) {
            buttonsContainer.setOrientation(LinearLayout.VERTICAL);
        }

        // A back press or outside tap runs the cancel runnable here. A click on the cancel button
        // runs it through setupActionButton instead, so it never runs twice.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface di) {

                if (!volontaryDismiss[0]) {

                    if (_params.cancelActionRunnable != null) {
                        _params.cancelActionRunnable.run();
                    }

                    IAnalyticsAppScreen fromScreen = AnalyticsHandler.getCurrentAnalyticsContext(_activity);
                    AnalyticsHandler.recordNewAppEvent(_activity, fromScreen, AnalyticsHandler.getActionForDialogCancel());
                }
            }
        });

        // The keyboard is raised only once the dialog is showing, because before that the edit
        // text has no window to focus.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showSoftKeyboardWithCursorAtTheEnd(_activity, inputEditText);
            }
        });

        // The keyboard is hidden on every kind of dismissal, whether by button, back press or
        // outside tap.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideSoftKeyboard(_activity, inputEditText);
            }
        });

        dialog.setView(content);

        dialog.show();
    }

    public static void showShortToastMessage(final Activity _activity, final int _messageResId) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.showShortToastMessage(_activity.getApplicationContext(), _messageResId);
            }
        });
    }

    /**
     * Show short toast message on certain activity
     *
     * @param _activity
     * @param _message
     */
    public static void showShortToastMessage(final Activity _activity, final CharSequence _message) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_activity, _message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShortToastMessage(Context applicationContext, int resId) {
        Toast.makeText(applicationContext, applicationContext.getText(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the soft keyboard on the view.
     * 
     * @param _context
     * @param _view
     */
    public static void showSoftKeyboard(Context _context, View _view) {
        if (_view != null) {
            InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The view is focused first so the input method has a target to attach to.
            _view.requestFocus();
            imm.showSoftInput(_view, 0);
        }
    }

    /**
     * Shows the soft keyboard on the view.
     * Sets the cursor at the end of the edit text's text, helps in cases where the cursor is not at the end of the string.
     *
     * @param context
     * @param _editText
     */
    public static void showSoftKeyboardWithCursorAtTheEnd(Context context, EditText _editText) {
        AndroidUtils.showSoftKeyboard(context, _editText);
        // The text is set again to itself only to move the cursor to the end.
        AndroidUtils.setEditTextAndPlaceCursorToTheEnd(_editText, _editText.getText().toString());
    }

    /**
     * Dispatches a cancel touch event to the list view.
     * The aim is to stop the list fling
     * 
     * @param _listView
     */
    public static void stopFlingOnListView(ListView _listView) {

        long now = SystemClock.uptimeMillis();

        // A cancel event at (0, 0) ends any gesture in progress, which stops a fling. The event is
        // recycled once it has been dispatched.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        _listView.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Update the text view to contain the value number, visible if the value is not 0.
     * It will use getUnreadCounter2DigitStrings() to format the value.
     *
     * @param _unreadCounterTextView
     * @param _counterValue
     */
    public static void updateTextViewWithNumber(Activity _activity, final TextView _unreadCounterTextView, final int _counterValue) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTextViewWithNumberRun(_unreadCounterTextView, _counterValue);
            }
        });
    }

    public static void updateTextViewWithNumberRun(TextView _unreadCounterTextView, int _counterValue) {
        try {

            if (_unreadCounterTextView != null) {
                // Zero uses INVISIBLE, not GONE, so the badge keeps its space in the layout.
                if (_counterValue == 0) {
                    _unreadCounterTextView.setVisibility(View.INVISIBLE);
                }
                else {
                    _unreadCounterTextView.setVisibility(View.VISIBLE);
                    _unreadCounterTextView.setText(getUnreadCounter2DigitStrings(_counterValue));
                }
            }
        }
        catch (Throwable _t) {
            _t.printStackTrace();
        }
    }

    /**
     * Saves a boolean in a shared preference identified by its sharedPrefsName
     * 
     * @param _context
     * @param _sharedPrefsName
     * @param _key
     * @param _value
     */
    public static void writeBooleanSharedPreference(Context _context, String _sharedPrefsName, String _key, boolean _value) {
        SharedPreferences.Editor e = AndroidUtils.getSharedPreferences(_context, _sharedPrefsName).edit();
        e.putBoolean(_key, _value);
        // commit writes to disk synchronously on the calling thread.
        e.commit();
    }

    /**
     * Saves an int in a shared preference identified by its sharedPrefsName
     * 
     * @param _context
     * @param _sharedPrefsName
     * @param _key
     * @param _value
     */
    public static void writeIntegerSharedPreference(Context _context, String _sharedPrefsName, String _key, int _value) {
        SharedPreferences.Editor e = AndroidUtils.getSharedPreferences(_context, _sharedPrefsName).edit();
        e.putInt(_key, _value);
        e.commit();
    }

    /**
     * Writes a long in a shared preference
     * 
     * @param _context
     * @param _sharedPrefsName
     * @param _key
     * @param _value
     */
    public static void writeLongSharedPreference(Context _context, String _sharedPrefsName, String _key, long _value) {
        SharedPreferences.Editor e = AndroidUtils.getSharedPreferences(_context, _sharedPrefsName).edit();
        e.putLong(_key, _value);
        e.commit();
    }

    /**
     * Saves a String in a shared preference identified by its sharedPrefsName
     * 
     * @param _context
     * @param _sharedPrefsName
     * @param _key
     * @param _value
     */
    public static void writeStringSharedPreference(Context _context, String _sharedPrefsName, String _key, String _value) {
        SharedPreferences.Editor e = AndroidUtils.getSharedPreferences(_context, _sharedPrefsName).edit();
        // Null is stored as an empty string, so a later read returns "" rather than the default.
        e.putString(_key, _value == null ? "" : _value);
        e.commit();
    }

    /**
     * Parameters for {@link #showOLLDialog(OLLDialogParams)}.
     * When an option text is not set, the button will not be displayed
     * 
     */
    public static final class OLLDialogParams {

        // Android Activity is required to create the dialog
        @NonNull
        private final Activity activity;

        // Title is optional. When not set, the title is not displayed
        @Nullable
        String title;

        boolean boldTitleText = false;

        // Message is optional. When not set, the message is not displayed
        @Nullable
        String message;

        // Initial text to put in the input. Only shown if textInputType or outputTextCallback is set
        @Nullable
        String initialInputText;

        // The hint text to put in the input. Only shown if textInputType or outputTextCallback is set
        @Nullable
        String inputTextHint;

        // Text of the yes button. Default will be Ok from android
        @Nullable
        String yesOptionText;

        // Runnable of the yes button
        @Nullable
        Runnable yesActionRunnable;

        // Text of the no button. If null, the button will not be displayed
        @Nullable
        String noOptionText;

        // Runnable of the no button
        @Nullable
        Runnable noActionRunnable;

        // Text of the cancel button. If null, the button will not be displayed
        @Nullable
        String cancelOptionText;

        // Runnable of the cancel button
        @Nullable
        Runnable cancelActionRunnable;

        // The type of input for the edit text. If neither this nor outputTextCallback is set, no edit text will be displayed, type can be found in android.text.InputType
        @Nullable
        Integer textInputType = null;

        // Callback for the text found in the edit text, called when yes button is clicked
        @Nullable
        com.dravizo.utils.Callback<String> outputTextCallback;

        /**
         * By default a tap outside the standard dialog cancels it.
         */
        boolean canceledOnTouchOutside = true;

        boolean verticalButtonsLayout = false;

        public OLLDialogParams(@NonNull Activity _activity) {
            this.activity = _activity;
            // Yes defaults to the platform "OK" label, so the yes button shows unless its text is
            // set to empty.
            this.yesOptionText = activity.getString(android.R.string.ok);
        }

        public OLLDialogParams setCancelActionRunnable(@NonNull Runnable _cancelActionRunnable) {
            this.cancelActionRunnable = _cancelActionRunnable;
            return this;
        }

        public OLLDialogParams setCancelOptionText(@StringRes int _optionResId) {
            this.cancelOptionText = activity.getString(_optionResId);
            return this;
        }

        public OLLDialogParams setCancelOptionText(@NonNull String _optionText) {
            this.cancelOptionText = _optionText;
            return this;
        }

        public OLLDialogParams setCanceledOnTouchOutside(boolean _canceledOnTouchOutside) {
            this.canceledOnTouchOutside = _canceledOnTouchOutside;
            return this;
        }

        public OLLDialogParams setInitialInputText(@StringRes int _initialInputTextResId) {
            this.initialInputText = activity.getString(_initialInputTextResId);
            return this;
        }

        public OLLDialogParams setInitialInputText(@NonNull String _initialInputText) {
            this.initialInputText = _initialInputText;
            return this;
        }

        public OLLDialogParams setInputTextHint(@StringRes int _inputTextHintResId) {
            this.inputTextHint = activity.getString(_inputTextHintResId);
            return this;
        }

        public OLLDialogParams setInputTextHint(@NonNull String _inputTextHint) {
            this.inputTextHint = _inputTextHint;
            return this;
        }

        public OLLDialogParams setMessage(@StringRes int _messageResId) {
            this.message = activity.getString(_messageResId);
            return this;
        }

        public OLLDialogParams setMessage(@NonNull String _message) {
            this.message = _message;
            return this;
        }

        public OLLDialogParams setNoActionRunnable(@NonNull Runnable _noActionRunnable) {
            this.noActionRunnable = _noActionRunnable;
            return this;
        }

        public OLLDialogParams setNoOptionText(@StringRes int _optionResId) {
            this.noOptionText = activity.getString(_optionResId);
            return this;
        }

        public OLLDialogParams setNoOptionText(@NonNull String _optionText) {
            this.noOptionText = _optionText;
            return this;
        }

        public OLLDialogParams setOutputTextCallback(@NonNull com.dravizo.utils.Callback<String> _outputTextCallback) {
            this.outputTextCallback = _outputTextCallback;
            // Setting an output callback also switches the title to the bold style.
            this.boldTitleText = true;
            return this;
        }

        public OLLDialogParams setTextInputType(@NonNull Integer _textInputType) {
            this.textInputType = _textInputType;
            return this;
        }

        public OLLDialogParams setTitle(@StringRes int _titleResId) {
            this.title = activity.getString(_titleResId);
            return this;
        }

        public OLLDialogParams setTitle(@NonNull String _title) {
            this.title = _title;
            return this;
        }

        public OLLDialogParams setVerticalButtonsLayout(boolean _verticalButtonsLayout) {
            this.verticalButtonsLayout = _verticalButtonsLayout;
            return this;
        }

        public OLLDialogParams setYesActionRunnable(@NonNull Runnable _yesActionRunnable) {
            this.yesActionRunnable = _yesActionRunnable;
            return this;
        }

        public OLLDialogParams setYesOptionText(@StringRes int _optionResId) {
            this.yesOptionText = activity.getString(_optionResId);
            return this;
        }

        public OLLDialogParams setYesOptionText(@NonNull String _optionText) {
            this.yesOptionText = _optionText;
            return this;
        }
    }

    /**
     * Parameters for {@link AndroidUtils#showMultiChoiceDialog(OLLMultiChoiceDialogParams)}
     * 
     */
    public static final class OLLMultiChoiceDialogParams {

        public static final int MULTI_CHOICE_DIALOG_STYLE_CENTERED = 0;
        public static final int MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT = 1;
        public static final int MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM = 2;

        /**
         * Takes one of the three MULTI_CHOICE_DIALOG_STYLE values; showMultiChoiceDialogRun treats
         * any other value as centered.
         */
        final int multiChoiceDialogStyle;

        @Nullable
        String title;

        @NonNull
        private final Activity activity;

        @NonNull
        private final List<MultiChoiceDialogChoice> choicesList = new ArrayList<>();

        public OLLMultiChoiceDialogParams(@NonNull Activity _activity, int _multiChoiceDialogStyle) {
            this.activity = _activity;
            this.multiChoiceDialogStyle = _multiChoiceDialogStyle;
        }

        /**
         * @return the newly created choice to be modified
         */
        @NonNull
        public MultiChoiceDialogChoice addChoice(@NonNull IAnalyticsAppAction _action) {

            // Choices are shown in the order they were added. Callers set the name, icon and
            // runnable on the returned object.
            MultiChoiceDialogChoice choice = new MultiChoiceDialogChoice(activity, _action);
            this.choicesList.add(choice);
            return choice;
        }

        public OLLMultiChoiceDialogParams setTitle(int _titleResId) {
            this.title = activity.getString(_titleResId);
            return this;
        }

        public OLLMultiChoiceDialogParams setTitle(@NonNull String _title) {
            this.title = _title;
            return this;
        }
    }

    public static final class MultiChoiceDialogChoice {

        @NonNull
        private final Activity activity;

        @NonNull
        private final IAnalyticsAppAction action;

        @Nullable
        String name;

        @Nullable
        private AndroidImageLoaderUtils.OLLLoadableImage icon;

        @Nullable
        Runnable runnable;

        @Nullable
        Integer analyticsExtraInt;

        public MultiChoiceDialogChoice(@NonNull Activity _activity, @NonNull IAnalyticsAppAction _action) {
            this.activity = _activity;
            this.action = _action;
        }

        public MultiChoiceDialogChoice setAnalyticsExtraInt(@NonNull Integer analyticsExtraInt) {
            this.analyticsExtraInt = analyticsExtraInt;
            return this;
        }

        public MultiChoiceDialogChoice setIcon(@NonNull AndroidImageLoaderUtils.OLLLoadableImage _icon) {
            this.icon = _icon;
            return this;
        }

        public MultiChoiceDialogChoice setName(int _nameResId) {
            this.name = activity.getString(_nameResId);
            return this;
        }

        public MultiChoiceDialogChoice setName(@NonNull String _name) {
            this.name = _name;
            return this;
        }

        public MultiChoiceDialogChoice setRunnable(@NonNull Runnable _runnable) {
            this.runnable = _runnable;
            return this;
        }
    }
}
