/*
 * Checks, under Robolectric with a plain Application, that the app reaches its resources by the
 * ids its code holds. A layout inflated by its pinned id yields the view its holder looks up, and
 * distances are formatted through the application's resources.
 */
package com.melriro.telematics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.preferences.LengthUnits;
import com.melriro.telematics.views.ProgressViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void layoutViewsAreFoundByTheirPinnedIds() {
        Context context = RuntimeEnvironment.getApplication();
        // Inflated without a parent, so the row stands alone and the holder only has to find the
        // progress bar inside it.
        View row = LayoutInflater.from(context).inflate(LayoutRes.item_loading_fullscreen, null);
        ProgressViewHolder holder = new ProgressViewHolder(row);

        assertNotNull(holder.progressBar);
        // The pinned constant must equal both this literal and the generated id, so a resource
        // change that moves the id fails here.
        assertEquals(2131297335, ViewIds.progressBar);
        assertEquals(R.id.progressBar, ViewIds.progressBar);
    }

    @Test
    public void stringsAreReadByTheIdsTheCodeHolds() {
        Context context = RuntimeEnvironment.getApplication();

        // 12.4 comes out as whole kilometres while 0.05 keeps two decimals, and both read their
        // text from the application's resources.
        assertEquals("12 km", LengthUnits.METRIC.formatDistance(context, 12.4));
        assertEquals("0.05 km", LengthUnits.METRIC.formatDistance(context, 0.05));
    }
}
