package com.valtarel.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.PopupConfig;
import com.valtarel.sdk.common.util.PushSettings;

import java.io.Serializable;

/**
 * The type Apms sdk 2.
 **/
public class ApmsSdk2 implements Serializable {
    /**
     * Shared instance handed out by getInstance. The public constructor can still create extra
     * instances that are not stored here.
     */
    private static ApmsSdk2 instance;
    /**
     * Static, so getInstance sets these before any construction. init reads them when it runs, and
     * it runs only once per instance.
     */
    private static Boolean showOnInit = false;
    private static String key = "", label = "";
    /**
     * The Core.
     */
    public PopupConfig core = null;
    /**
     * The closeListener
     */
    private final PopupConfig.ClickListener closeListener = new PopupConfig.ClickListener() {
        @Override
        public void onClick() {
            getActivity().finish();
        }
    };
    /**
     * The closeAndRefreshListener
     */
    private final PopupConfig.ClickListener closeAndRefreshListener = new PopupConfig.ClickListener() {
        @Override
        public void onClick() {
            notifyReadAndBroadcast();
            getActivity().finish();
        }
    };
    /**
     * The openUrlListener
     */
    private final PopupConfig.TouchListener openUrlListener = new PopupConfig.TouchListener() {
        @Override
        public void onWebLinkTouch() {
            markRead();
            final Intent intent = new Intent( Intent.ACTION_VIEW );
            // NEW_TASK together with MULTIPLE_TASK opens the link in its own task. NO_HISTORY
            // keeps it off the back stack once the user leaves it.
            intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION );
            // getUrl() is parsed as given. A null or malformed URL reaches the platform unchecked.
            intent.setData( Uri.parse( getUrl() ) );
            try {
                getActivity().startActivity( intent );
            } catch ( final ActivityNotFoundException exception ) {
                ApmsLogger.error( exception.getMessage() );
            }
        }
    };

    /**
     * Instantiates a new Apms sdk 2.
     *
     * @param context the context
     */
    public ApmsSdk2( final Context context ) {
        // init reads the static showOnInit and key. These must be assigned before construction, as
        // getInstance does.
        init( context );
    }

    /**
     * Stores the given settings and returns the shared instance, creating it on first use.
     *
     * @return the instance
     */
    public static ApmsSdk2 getInstance( final Context context, final String keyname, final Boolean showOnInitFlag, final String labelName ) {
        showOnInit = showOnInitFlag;
        key = keyname;
        label = labelName;
        // Unsynchronised check. Two threads calling this at the same time can each construct an
        // instance.
        if ( instance == null ) {
            instance = new ApmsSdk2( context );
        }
        return instance;
    }

    /**
     * Initialize popup.
     *
     * @param context the context
     */
    private void init( final Context context ) {
        // A fresh PopupConfig per instance, initialised with the context before any setter runs.
        core = new PopupConfig();
        core.init( context );
        core.setPackageName( key );
        // Inside this branch showOnInit is true, so setShowTitle always receives false here.
        if ( showOnInit ) {
            setShowTitle( !showOnInit );
            // Applies the built-in defaults and saves them straight away when showOnInit was
            // requested.
            configureDefaults();
        }
    }

    /**
     * Gets popup activity.
     *
     * @return the activity
     */
    public Activity getActivity() {
        // Delegates to core. Every listener and broadcast below depends on this being non-null
        // when it runs.
        return core.getPopupActivity();
    }

    /**
     * Sets content text color.
     *
     * @param r the r
     * @param g the g
     * @param b the b
     */
    public void setBackgroundColor( final int r, final int g, final int b ) {
        core.setContentTextColor( r, g, b );
    }

    /**
     * Sets rich btn count.
     *
     * @param style the style
     */
    public void setStyle( final int style ) {
        core.setBottomRichBtnCount( style );
    }

    /**
     * Sets top layout flag.
     *
     * @param enabled the enabled
     */
    public void setEnabled( final Boolean enabled ) {
        core.setTopLayoutFlag( enabled );
    }

    /**
     * Sets bottom btn text state.
     *
     * @param cancelable the cancelable
     */
    public void setCancelable( final Boolean cancelable ) {
        core.setBottomBtnTextState( cancelable );
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle( final String title ) {
        core.setTopTitleText( title );
    }

    /**
     * Sets strings.
     *
     * @param btnstrings the btnstrings
     */
    public void setStrings( final String... btnstrings ) {
        core.setBottomBtnTextNames( btnstrings );
    }

    /**
     * Sets text color.
     *
     * @param r the r
     * @param g the g
     * @param b the b
     */
    public void setTextColor( final int r, final int g, final int b ) {
        core.setTopTextColor( r, g, b );
    }

    /**
     * Sets text click listeners.
     *
     * @param listeners the listeners
     */
    public void setTextClickListeners( final PopupConfig.ClickListener... listeners ) {
        core.setBottomBtnTextClickListeners( listeners );
    }

    /**
     * Sets rich click listeners.
     *
     * @param listeners the listeners
     */
    public void setRichClickListeners( final PopupConfig.ClickListener... listeners ) {
        core.setBottomBtnRichClickListeners( listeners );
    }

    /**
     * Sets top title type.
     *
     * @param message the message
     */
    public void setMessage( final String message ) {
        core.setTopTitleType( message );
    }

    /**
     * Sets web link touch listener.
     *
     * @param listener the listener
     */
    public void setWebLinkTouchListener( final PopupConfig.TouchListener listener ) {
        core.setWebLinkRichTouchListener( listener );
    }

    /**
     * Sets popup background color.
     *
     * @param left   the left
     * @param top    the top
     * @param right  the right
     * @param bottom the bottom
     */
    public void setMargins( final int left, final int top, final int right, final int bottom ) {
        core.setPopupBackgroundColor( left, top, right, bottom );
    }

    /**
     * Applies the popup settings.
     */
    public void show() {
        // Persists everything set so far. Setters called after this are not saved until show() is
        // called again.
        core.saveSettings();
    }

    /**
     * Mark read notification.
     **/
    public void markRead() {
        // Logs the same read list that is stored in the next line.
        ApmsLogger.debug( String.format( "msgId:%s", core.getReadList() ) );
        // Appends to the stored "read_list" array rather than replacing it, so calling this again
        // adds another entry.
        PushSettings.appendToJsonArray( getActivity(), "read_list", PushSettings.buildMessageJson( core.getReadList() ) );
    }

    /**
     * Notify read and send broadcast.
     */
    public void notifyReadAndBroadcast() {
        markRead();
        // Both values come from stored push settings, read through the application context.
        final String receiverAction = PushSettings.getNotiReceiverAction( getActivity().getApplicationContext() );
        final String receiverClassName = PushSettings.getNotiReceiverClass( getActivity().getApplicationContext() );
        Class clazz;
        Intent innerIntent = null;
        try {
            // With no stored class name, no explicit intent is built and the implicit fallback
            // below is used.
            if ( receiverClassName != null ) {
                clazz = Class.forName( receiverClassName );
                // The extras are copied from the popup activity's own launch intent.
                innerIntent = new Intent( getActivity(), clazz ).putExtras( getActivity().getIntent().getExtras() );
                innerIntent.setAction( receiverAction );
            }
        } catch ( final ClassNotFoundException exception ) {
            // An unknown class is only logged. innerIntent stays null and the implicit fallback
            // runs.
            exception.printStackTrace();
        }
        // Reached when the class name is missing or the class cannot be loaded. The broadcast is
        // then addressed by action alone.
        if ( innerIntent == null ) {
            ApmsLogger.debug( "innerIntent is null" );
            ApmsLogger.debug( "receiverAction : " + receiverAction );
            innerIntent = new Intent( receiverAction ).putExtras( getActivity().getIntent().getExtras() );
        }
        // Exactly one broadcast is sent, either explicit (class plus action) or implicit (action
        // only).
        getActivity().sendBroadcast( innerIntent );
    }

    /**
     * Sets text btn count.
     *
     * @param count the count
     */
    public void setTextSize( final int count ) {
        core.setBottomTextBtnCount( count );
    }

    /**
     * Sets xml rich button types.
     *
     * @param buttons the buttons
     */
    public void setButtons( final String... buttons ) {
        core.setXmlRichButtonTypes( buttons );
    }

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl() {
        return core.getWebLinkUrl();
    }

    /**
     * Sets xml rich btn names.
     *
     * @param strings the strings
     */
    public void setLabels( final String... strings ) {
        core.setXmlRichButtonTagNames( strings );
    }

    /**
     * Sets rich res id by name.
     *
     * @param name the name
     */
    public void setButtonLabel( final String name ) {
        core.setLayoutRichResIdByName( name );
    }

    /**
     * Sets text res id by name.
     *
     * @param name the name
     */
    public void setSubtitle( final String name ) {
        core.setLayoutTextResIdByName( name );
    }

    /**
     * Sets xml and default flag.
     *
     * @param flag the flag
     */
    public void setShowTitle( final Boolean flag ) {
        core.setXmlAndDefaultFlag( flag );
    }

    /**
     * Sets xml text button tag names.
     *
     * @param hints the hints
     */
    public void setHints( final String... hints ) {
        core.setXmlTextButtonTagNames( hints );
    }

    /**
     * Sets xml text button types.
     *
     * @param names the names
     */
    public void setTags( final String... names ) {
        core.setXmlTextButtonTypes( names );
    }

    /**
     * Configures the default popup and applies it.
     **/
    public void configureDefaults() {
        // The values are passed straight to setPopupBackgroundColor, despite this method's name.
        setMargins( 128, 128, 128, 200 );
        setEnabled( true );
        setMessage( "text" );
        setTextColor( 255, 255, 255 );
        setTitle( label );
        setBackgroundColor( 255, 255, 255 );
        // Two text buttons, matching the two labels and two listeners set below.
        setTextSize( 2 );
        setStyle( 1 );
        setCancelable( false );
        // Labels pair with the text click listeners by position: the first closes, the second
        // marks read, broadcasts and closes.
        setStrings( "닫기", "자세히 보기" );
        setTextClickListeners( closeListener, closeAndRefreshListener );
        setRichClickListeners( closeListener );
        setWebLinkTouchListener( openUrlListener );
        // Must come last so that every default above is included in the saved settings.
        show();
    }
}
