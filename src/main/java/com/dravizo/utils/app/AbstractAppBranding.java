package com.dravizo.utils.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.app.model.AppSerializedPreference;

/**
 * The App Branding
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractAppBranding<T extends AbstractAppContext<?>>{


    /**
     * Set once by getInstance from the first app context that asks and kept for the life of the
     * process; later contexts never replace it.
     */
    private static volatile @Nullable AbstractAppBranding currentInstance = null;

    /**
     * The default branding color
     */
    private final static int BRANDING_COLOR_DEFAULT_VALUE = 0xFF777777;//default is gray
    /**
     * Both preferences are created lazily on first use and cached, so the default passed to the
     * factory method is fixed at that first call.
     */
    private static volatile AppSerializedPreference<Integer> brandingColor = null;
    private static volatile AppSerializedPreference<Integer> uiBrandingColor = null;



    /**
     * Returns the current user defined UI branding color for this application
     * @param <T>
     *
     * @param _appContext
     * @return the current user defined UI branding color for this application
     */
    public static <T> int getBrandingColorForUIControl(final AbstractAppContext<T> _appContext){
        return getUIBrandingColor(_appContext);
    }



    /**
     * Double-checked lazy creation under the class lock; the field is volatile, so other threads
     * never see a partly built preference.
     */
    public static <T> @NonNull AppSerializedPreference<Integer> getBrandingColorPref(final AbstractAppContext<T> _appContext){
        if(brandingColor == null){
            synchronized(AbstractAppBranding.class){
                if(brandingColor == null){
                    brandingColor = getInstance(_appContext).createBrandingColorPreference(_appContext, BRANDING_COLOR_DEFAULT_VALUE);
                }
            }
        }
        return brandingColor;
    }

    /**
     * A stored null falls back to the gray default, so callers always get a usable color int.
     */
    private static <T> int getBrandingColor(final AbstractAppContext<T> _appContext){
        Integer color = getBrandingColorPref(_appContext).getValue();
        if(color == null){
            color = BRANDING_COLOR_DEFAULT_VALUE;
        }
        return color;
    }

    /**
     * Same lazy creation as getBrandingColorPref, but through the UI factory method and into its
     * own cached field.
     */
    public static <T> @NonNull AppSerializedPreference<Integer> getUIBrandingColorPref(final AbstractAppContext<T> _appContext){
        if(uiBrandingColor == null){
            synchronized(AbstractAppBranding.class){
                if(uiBrandingColor == null){
                    uiBrandingColor = getInstance(_appContext).createUIBrandingColorPreference(_appContext, BRANDING_COLOR_DEFAULT_VALUE);
                }
            }
        }
        return uiBrandingColor;
    }

    /**
     * A stored null falls back to the gray default, so callers always get a usable color int.
     */
    private static <T> int getUIBrandingColor(final AbstractAppContext<T> _appContext){
        Integer color = getUIBrandingColorPref(_appContext).getValue();
        if(color == null){
            color = BRANDING_COLOR_DEFAULT_VALUE;
        }
        return color;
    }

    protected abstract AppSerializedPreference<Integer> createBrandingColorPreference(final T _appContext, final int _defaultColorValue);

    protected abstract AppSerializedPreference<Integer> createUIBrandingColorPreference(final T _appContext, final int _defaultColorValue);

    /**
     * Returns the singleton AppBranding object
     * @param _appContext the app context
     * @return the singleton AppBranding object
     */
    private static <T> @NonNull AbstractAppBranding<AbstractAppContext<T>> getInstance(final AbstractAppContext<T> _appContext){
        // The first caller's context decides which subclass is created; every later call returns
        // that same object.
        if(currentInstance == null){
            synchronized(AbstractAppBranding.class){
                if(currentInstance == null){
                    currentInstance = _appContext.createAppBranding();
                }
            }
        }
        return currentInstance;
    }
}
