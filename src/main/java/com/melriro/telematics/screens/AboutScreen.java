/*
 * Builds the About screen: a version line, an optional build tag, and a list of links that each
 * open a dialog, an in-app web page, an external URL or the EULA. In onCreate the link list is
 * filled first, by either the router's callback or this class's own showAboutList, and only then
 * wrapped in a LinkAdapter, so the adapter and onItemClick index the same list. Each AboutLink
 * decides its own visibility and, when tapped, how it opens; the subclasses narrow both. Taps on
 * the Eula, Privacy and Patents keys are also reported to analytics after the link opens.
 */
package com.melriro.telematics.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.debug.CrashReporter;
import com.melriro.telematics.debug.TestCrashException;
import com.melriro.telematics.eula.EulaActivity;
import com.melriro.telematics.eula.WebViewActivity;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.tripdetection.AboutTripDetection;
import com.melriro.utility.android.DeviceInfo;

import lib.common.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AboutScreen extends ImsFragmentActivity implements AboutListCallback,AdapterView.OnItemClickListener
{
    /**
     * Describes one row of the list; a resource id of 0 means that target is absent.
     */
    public static class AboutLink
    {
        /**
         * Passed to WebViewActivity and matched in onItemClick to choose an analytics event.
         */
        protected final String key;
        protected final int titleRes;
        protected final int messageRes;
        protected final int urlRes;
        protected final int customUrlRes;
        /**
         * Forwarded to EulaActivity.launchEulaSimple when the link falls through to the EULA.
         */
        protected final boolean eulaFlag;

        /**
         * The base link is always visible; only the feature flag checked in addLinkIfVisible can
         * hide it.
         */
        public boolean isVisible( final Context context )
        {
            return true;
        }

        /**
         * Tries the targets in a fixed order and uses the first whose id is nonzero and whose
         * string is non-empty: message dialog, then web page, then custom URL, and finally the
         * EULA. For example, the Licenses link shows its licenses text in a dialog; if that string
         * is empty it opens custom_url_eula, and if that is empty too it launches the EULA with
         * eulaFlag false. The anchor view is not used here.
         */
        protected void open( final Context context, final View anchor )
        {
            if ( ( messageRes != 0 ) && ( ! context.getString( messageRes ).isEmpty( ) ) )
                new ConfirmDialogBuilder( context, titleRes, messageRes, StringResourceIds.close, 0 ).show( );
            else
            if ( ( urlRes != 0 ) && ( ! context.getString( urlRes ).isEmpty( ) ) )
                WebViewActivity.launch( context, key, urlRes );
            else
            if ( ( customUrlRes != 0 ) && ( ! context.getString( customUrlRes ).isEmpty( ) ) )
                IntentHelper.openUrlResource( context, customUrlRes );
            else
                EulaActivity.launchEulaSimple( context, eulaFlag );
        }

        public AboutLink( final String key, final int titleRes, final int messageRes, final int urlRes, final int customUrlRes, final boolean eulaFlag )
        {
            this.key = key;
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.urlRes = urlRes;
            this.customUrlRes = customUrlRes;
            this.eulaFlag = eulaFlag;
        }
    }

    /**
     * A link that only opens a custom URL resource; it hides itself when that URL is empty instead
     * of falling back to the EULA.
     */
    public static class CustomUrlLink extends AboutLink
    {
        public CustomUrlLink( final String key, final int title, final int urlRes )
        {
            super( key, title, 0, 0, urlRes, false );
        }

        @Override
        public boolean isVisible( final Context context )
        {
            // Visible only when the URL resource is set and resolves to a non-empty string, so
            // open never gets an empty URL from a visible row.
            return ( ( super.isVisible( context ) ) && ( customUrlRes != 0 ) && ( ! context.getString( customUrlRes ).isEmpty( ) ) );
        }

        @Override
        protected void open( final Context context, final View anchor )
        {
            IntentHelper.openUrlResource( context, customUrlRes );
        }
    }

    /**
     * A link that always launches the EULA, whatever its other fields hold; the auto argument
     * becomes eulaFlag.
     */
    public static class EulaLink extends AboutLink
    {
        public EulaLink( final String key, final int title, final boolean auto )
        {
            super( key, title, 0, 0, 0, auto );
        }

        @Override
        protected void open( final Context context, final View anchor )
        {
            EulaActivity.launchEulaSimple( context, eulaFlag );
        }
    }

    private final static String LOG_TAG = AboutScreen.class.getSimpleName( );
    /**
     * Filled once in onCreate and shared by the adapter and onItemClick, so list positions map
     * directly to links.
     */
    private final List<AboutLink> links = new ArrayList<>( );

    /**
     * Adds the link only when both tests pass. A flag id of 0 skips the boolean resource check;
     * otherwise that boolean resource must be true. The link's own isVisible must also return
     * true. Links keep the order in which they are added.
     */
    protected void addLinkIfVisible( final List<AboutLink> list, final int visibleFlagRes, final AboutLink link )
    {
        if ( ( visibleFlagRes == 0 || getResources( ).getBoolean( visibleFlagRes ) ) && ( link.isVisible( this ) ) )
            list.add( link );
    }

    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( LayoutRes.activity_about_screen );
        setTitle( getString( StringResourceIds.side_nav_about, getString( StringResourceIds.app_name ) ) );

        final TextView version = (TextView) findViewById( ViewIds.version );
        if ( version != null )
        {
            // The version reads as the version name and code joined by a dot; for example, name
            // 4.2 and code 310 give 4.2.310.
            version.setText( getString( StringResourceIds.about_appVersion_s, DeviceInfo.getVersionName( this ) + "." + DeviceInfo.getVersionCode( this ) ) );
            // Tapping the version opens the trip detection screen only when trip debug info is
            // enabled in AppConfig.
            if ( AppConfig.getInstance( this.getBaseContext( ) ).isTripDetailsDebugInfoShown( ) )
            {
                version.setOnClickListener( ( view )->
                                            {
                                                startActivity( new Intent( getBaseContext( ), AboutTripDetection.class ) );
                                            } );
            }
        }

        final TextView tag = (TextView)findViewById( ViewIds.tag );
        // The tag is shown on small screens or when the build tag string is empty; otherwise it
        // keeps the visibility set in the layout.
        if ( ( tag != null ) && ( ( AppConfig.getInstance( this ).isSmallScreen( ) ) || ( getString( StringResourceIds.app_build_tag ).isEmpty( ) ) ) )
        {
            tag.setVisibility( View.VISIBLE );
            // Two lines: the settings key from AppConfig, then the git description.
            tag.setText( AppConfig.getInstance( this ).getSettingsKeyB( ) + "\n" + getString( StringResourceIds.git_description ) );
            // A long press asks for confirmation before forcing a test crash; returning true
            // consumes the press, so no click follows.
            tag.setOnLongClickListener( new View.OnLongClickListener( )
            {
                @Override
                public boolean onLongClick( final View v )
                {
                    final ConfirmDialogBuilder builder = new ConfirmDialogBuilder( AboutScreen.this );
                    builder.setMessage( "Are you sure you want to crash the app?" );
                    builder.setOkAndCancel( );
                    builder.setListener( new ConfirmDialogBuilder.ForwardingListener( )
                    {
                        @Override
                        public void onPositive( )
                        {
                            super.onPositive( );
                            Logger.debug( LOG_TAG, "Trigger crash" );
                            CrashReporter.recordException( AboutScreen.this, "test", new TestCrashException( "test" ) );
                            CrashReporter.sendTestCrash( AboutScreen.this );
                        }
                    } );
                    builder.show( );
                    return true;
                }
            } );
        }

        final ImageView powered_by_drivesync = (ImageView)findViewById( ViewIds.powered_by_drivesync );

        // The logo stays as laid out unless its feature flag is false, in which case GONE removes
        // it from the layout.
        if ( ! getResources( ).getBoolean( FeatureFlags.enable_powered_by_drivesync_logo ) )
           powered_by_drivesync.setVisibility( View.GONE );

        final ListView list = (ListView)findViewById( ViewIds.about_link_list );
        list.setOnItemClickListener( this );
        // Links are added before the adapter is created. Which links appear is up to the router's
        // callback, or this screen's own list when the app set none.
        final AboutListCallback callback = AppConfig.getInstance( this ).getScreenRouter( ).getAboutListCallback( );
        ( callback != null ? callback : this ).showAboutList( this, links );
        list.setAdapter( new LinkAdapter( this, links ) );
    }

    @Override
    public void onItemClick( final AdapterView<?> adapter, final View view, int position, long id )
    {
        // The position comes from the same list the adapter shows, so it indexes links directly.
        final AboutLink link = links.get( position );
        if ( link != null )
        {
            // The link opens before any analytics event is logged.
            link.open( this, view );
            if ( link.key != null )
            {
                // Only the Eula, Privacy and Patents keys log events, and Eula logs a terms click.
                // Other keys, such as Terms or Licenses, log nothing.
                switch ( link.key )
                {
                    case "Eula":
                    {
                        AnalyticsFactory.create( this ).logTermsClicked( );
                        break;
                    }
                    case "Privacy":
                    {
                        AnalyticsFactory.create( this ).logPrivacyClicked( );
                        break;
                    }
                    case "Patents" :
                    {
                        AnalyticsFactory.create( this ).logPatentsClicked( );
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item )
    {
        switch ( item.getItemId( ) )
        {
            // For Up navigation, when the parent would belong to another task, a new back stack
            // holding the parent chain is started; otherwise the screen returns to its parent in
            // the current task. Home is consumed either way.
            case android.R.id.home:
            {
                final Intent upIntent = NavUtils.getParentActivityIntent( this );
                if ( NavUtils.shouldUpRecreateTask( this, upIntent ) )
                {
                    final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create( this );
                    taskStackBuilder.addNextIntentWithParentStack( upIntent );
                    taskStackBuilder.startActivities( );
                }
                else
                    NavUtils.navigateUpFromSameTask( this );
                return true;
            }
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    /**
     * Default link set, used when the router supplies no callback. Eula and Licenses have flag 0
     * and are always added; the rest depend on their feature flags. Privacy opens
     * custom_url_privacy_policy and falls back to the EULA with eulaFlag true when that URL is
     * empty. Eula has no targets, so it goes straight to the EULA with eulaFlag false.
     */
    @Override
    public void showAboutList( final Context context, final List<AboutLink> links )
    {
        addLinkIfVisible( links, 0, new AboutLink( "Eula",         StringResourceIds.about_terms_title,             0,                                             0, 0,                                  false));
        addLinkIfVisible( links, FeatureFlags.show_links_to_patents,       new AboutLink( "Patents", StringResourceIds.about_patents_title, 0, StringResourceIds.patents_page_url_string, 0, false ));
        addLinkIfVisible( links, FeatureFlags.show_links_to_disclosure,    new AboutLink( "Disclosure",  StringResourceIds.about_disclosure_title, 0, StringResourceIds.disclosure_page_url_string, 0, false ));
        addLinkIfVisible( links, FeatureFlags.show_links_to_vehicle_warranty, new AboutLink( "Warranty", StringResourceIds.about_vehicle_warranty_title, 0, StringResourceIds.vehicle_warranty_page_url_string, 0, false ));
        addLinkIfVisible( links, FeatureFlags.show_links_to_terms_and_conditions, new AboutLink( "Terms", StringResourceIds.about_terms_and_conditions_title, 0, StringResourceIds.terms_and_conditions_page_url_string, 0, false ));
        addLinkIfVisible( links, FeatureFlags.show_privacy_policy, new AboutLink( "Privacy",                                    StringResourceIds.about_privacyTitle,          0, 0, StringResourceIds.custom_url_privacy_policy, true ));
        addLinkIfVisible( links, 0,                                        new AboutLink( "Licenses", StringResourceIds.about_licensesTitle,             StringResourceIds.licenses,                    0, StringResourceIds.custom_url_eula,              false));
    }

    @Override
    protected String getScreenName( )
    {
        return "About";
    }

    /**
     * Renders each link as a single text row using the given item layout.
     */
    private static class LinkAdapter extends ArrayAdapter<AboutLink>
    {
        public LinkAdapter( final Context context, final List<AboutLink> about )
        {
            super( context, LayoutRes.about_screen_link_item, about );
        }

        @Override
        public View getView( final int position, final View convertView, final ViewGroup parent )
        {
            // ArrayAdapter first fills the row with the item's toString text, and the title
            // resource then overwrites it. The cast requires the root of the row layout to be an
            // AppCompatTextView.
            final AppCompatTextView view  = (AppCompatTextView)super.getView( position, convertView, parent );
            final AboutLink         link  = getItem( position );
            if ( link != null )
                view.setText( link.titleRes );
            return view;
        }
    }
}
