package com.melriro.telematics.profile;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melriro.telematics.XmlResources;
import com.melriro.telematics.analytics.GoogleAnalyticsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Lists the time zones from timezones.xml with their UTC offsets. A selection is passed on only if
 * the host activity implements TimeZoneSelectionListener.
 */
public class TimeZonePicker extends ListFragment {
  // The method onTimeZoneSelected is called when the user has made a selection from the custom
  // time zone selection entries.

  public interface TimeZoneSelectionListener {
    void onTimeZoneSelected(TimeZone item);
  }

  private TimeZoneSelectionListener listener;

  /**
   * Loads the list of time zones from timezones.xml and populates each of the list items.
   */
  public static List<Map<String, Object>> loadTimeZones(Context context) {
    // Entries are ordered by raw offset, which ignores daylight saving, so the order matches the
    // shown UTC offsets.
    List<Map<String, Object>> time_zones = new ArrayList<>();

    try {
// get timezones from timezones.xml
      XmlResourceParser xrp = context.getResources().getXml(XmlResources.timezones);
// Advance to the timezones start tag
      while (xrp.next() != XmlPullParser.START_TAG) ;
// Now advance to the first timezone
      xrp.next();
// Process the rest of the list of timezones
      while (xrp.getEventType() != XmlPullParser.END_TAG) {
// Advance to - and get - one of the time zones.
        while (xrp.getEventType() != XmlPullParser.START_TAG) {
          // Reaching the end of the document here returns the entries collected so far, skipping
          // the sort below.
          if (xrp.getEventType() == XmlPullParser.END_DOCUMENT) {
            return time_zones;
          }
          xrp.next();
        }
        if (xrp.getName().equals("timezone")) {
          // The id is read from the first attribute by position. nextText leaves the parser on
          // this element's end tag.
          String id = xrp.getAttributeValue(0);
          String name = xrp.nextText();
// Build a timezone data structure for use in the list view so the user can
// see the user friendly timezone names and the selection can be mapped back to
// a TimeZone by its id.
          Map<String, Object> m = new HashMap<>();
          m.put("key:id", id);
          TimeZone timeZone = TimeZone.getTimeZone(id);
          m.put("key:displayname", name); //display name field
          // This is the raw offset, the same one the label uses, so a zone sorts beside its label.
          m.put("key:offset", timeZone.getRawOffset()); // timezone offset in milliseconds
          m.put("key:gmt", formatGmtOffset(timeZone)); //time zone name with UTC offset
          time_zones.add(m);
        }
// Advance to the next timezone element or the end of all timezones
        while (xrp.getEventType() != XmlPullParser.END_TAG) {
          xrp.next();
        }
// Advance to the next timezone start tag or the end of the XML file.
        xrp.next();
      }
      xrp.close();
    } catch (XmlPullParserException e) {
      Log.e("TimeZonePicker", "Ill-formatted timezones.xml file");
    } catch (IOException e) {
      Log.e("TimeZonePicker", "Unable to read timezones.xml file");
    }

// sort by offset from GMT
    Collections.sort(time_zones, new OffsetComparator());

    return time_zones;
  }

  /**
   * Return the formatted timezone GMT offset in the form: UTC[sign]hh:mm
   */
  static String formatGmtOffset(TimeZone timeZone) {
    // Raw offset -19800000 gives hours 5, minutes 30 and sign "-", so the label reads "UTC-05:30",
    // because %02d pads single-digit hours with a zero. An offset of zero gets "+".
    int hours = Math.abs((timeZone.getRawOffset() / 3600000));
    int minutes = Math.abs((timeZone.getRawOffset() / 60000)) % 60;
    String sign = (timeZone.getRawOffset() >= 0) ? "+" : "-";
    return String.format(Locale.US, "UTC%s%02d:%02d", sign, hours, minutes);
  }

  SimpleAdapter createAdapter() {
    String[] fields = {"key:displayname", "key:gmt"};
    // timezones.xml is parsed again every time an adapter is created.
    return new SimpleAdapter(getActivity(), loadTimeZones(getActivity()),
        android.R.layout.simple_list_item_2,
        fields,
        new int[]{android.R.id.text1, android.R.id.text2});
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setListAdapter(createAdapter());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof TimeZoneSelectionListener) {
      listener = (TimeZoneSelectionListener) activity;
    }
  }


  @Override

  public void onListItemClick(ListView l, View v, int position, long id) {
    @SuppressWarnings("all")
        Map<String, Object> item = (Map<String, Object>) l.getItemAtPosition(position);
    String itemId = (String) item.get("key:id");
    Tracker t = GoogleAnalyticsHelper.getTracker(getActivity());

    t.send(new HitBuilders.EventBuilder()
        .setCategory("custom timezone")
        .setAction("select")
        .setLabel(itemId)
        .build());


    // The stored id maps the row back to a TimeZone.
    TimeZone timeZone = TimeZone.getTimeZone(itemId);

    if (listener != null) {
      listener.onTimeZoneSelected(timeZone);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Tracker t = GoogleAnalyticsHelper.getTracker(getActivity());
    t.setScreenName("setting custom time zone");
    t.send(new HitBuilders.AppViewBuilder().build());
  }

  private static class OffsetComparator implements Comparator<Map<?, ?>> {
    // Compare the GMT offset fields in two TimeZone data structures
    @Override
    public int compare(Map<?, ?> object1, Map<?, ?> object2) {
      Object offset1 = object1.get("key:offset");
      Object offset2 = object2.get("key:offset");
      @SuppressWarnings("all")
      int result = ((Comparable) offset1).compareTo(offset2);
      return result;
    }
  }
}
