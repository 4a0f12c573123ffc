/*
 * Map-based activity base that ignores location updates, can wrap the view its superclass created
 * inside a shell layout, and reports a screen name on each resume. Subclasses must set
 * contentLayoutRes and screenName before onCreate runs, since the first is read there and the
 * second in onResume.
 */
package com.melriro.telematics.screens;

import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.screens.base.BaseMapActivity;

import ims.common.analytics.ScreenTracker;

public class BaseTelematicsActivity extends BaseMapActivity
{
    protected int contentLayoutRes;
    protected String screenName;

    @Override
    public void onLocationUpdate( Location location)
    {

    }

    protected String getScreenName( )
    {
        return screenName;
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Wraps only when a shell layout is given and neither a toolbar nor a drawer is present,
        // so a layout that already has them is left alone.
        if (
               contentLayoutRes != 0 &&
               ! ( findViewById( ViewIds.toolbar ) != null || findViewById( ViewIds.drawer_layout ) != null )
           )
        {
            final ViewGroup content = (ViewGroup)findViewById( android.R.id.content );

            if (
                    content != null &&
                    content.getChildCount( ) > 0
               )
            {
                // The first child of the content frame is held, the shell replaces the content,
                // and the held view is re-added inside screen_content.
                final ViewGroup myContent = (ViewGroup) content.getChildAt( 0 );
                setContentView( contentLayoutRes );
                final ViewGroup screenContent = (ViewGroup) findViewById( ViewIds.screen_content );
                screenContent.addView( myContent );
            }
        }
    }

    @Override
    protected void onResume( )
    {
        super.onResume( );

        // A null screen name skips tracking.
        if ( getScreenName( ) != null )
            ScreenTracker.getInstance( ).trackScreen( this, getScreenName( ) );
    }
}
