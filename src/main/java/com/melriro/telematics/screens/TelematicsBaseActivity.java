/*
 * Builds the screen in onCreate from resource ids fixed at construction: the frame layout becomes
 * the content view first, then the screen's own layout goes into it, so both id lookups depend on
 * that order. The location priority and required permissions go unchanged to ImsLocationActivity,
 * and getScreenName reports the name given to the constructor.
 */
package com.melriro.telematics.screens;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.melriro.telematics.drawable.ViewIds;

import lib.common.location.LocationPriority;

import java.util.EnumSet;

/**
 * Location activity whose screen is a shared frame layout with the screen's own layout placed in
 * it: into the view stub viewStubId when given, else into the frame's screen_content.
 */
public class TelematicsBaseActivity extends ImsLocationActivity
{
    private final String screenName;
    protected final int titleRes;
    private final int frameLayout;
    private final int layoutId;
    private final int viewStubId;

    public TelematicsBaseActivity( final String screenName, final int titleRes, final int frameLayout, final int layoutId, final int viewStubId,
                                   final LocationPriority locationPriority, final EnumSet<PermissionType> permissions )
    {
        super( locationPriority, permissions );
        this.screenName = screenName;
        this.titleRes = titleRes;
        this.frameLayout = frameLayout;
        this.layoutId = layoutId;
        this.viewStubId = viewStubId;
    }

    @Override
    protected String getScreenName( )
    {
        return screenName;
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( frameLayout );
        // A layoutId of 0 means the frame alone is the screen and nothing else is inflated.
        if ( layoutId != 0 )
        {
            // Without a stub id, the layout is instead inflated as a child of the frame's
            // screen_content view.
            if ( viewStubId != 0 )
            {
                // viewStubId must name a ViewStub inside frameLayout.
                final ViewStub stub = findViewById( viewStubId );
                stub.setLayoutResource( layoutId );
                // Inflating replaces the stub in its parent with the chosen layout.
                stub.inflate( );
            }
            else
                getLayoutInflater( ).inflate( layoutId, (ViewGroup) findViewById( ViewIds.screen_content ), true );
        }
    }
}
