/*
 * Turns a view, a list, a RecyclerView row or a view with a header bitmap into one image and hands
 * it to the Android share chooser. Each public share method follows the same path: capture to a
 * bitmap, stack any header above and the optional footer layout below, then shareBitmap.
 * shareBitmap writes the image to a file in the external cache, gets a Uri for it from
 * ImageShareHelper, and starts a chooser for an ACTION_SEND intent. The share texts are built once
 * in the constructor and reused by every share. When no message is given, the chooser also gets
 * extra targets with app-specific text.
 */
package com.melriro.telematics.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.ImageShareHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotSharer {
	private static final String TAG = "n";
	/**
	 * facebookText is also the text for SMS/MMS targets, and emailBody is the default text
	 * whenever the caller passes no message.
	 */
	private CharSequence facebookText;
	private CharSequence emailBody;
	private CharSequence twitterText;
	private CharSequence shareSubject;
	
	/**
	 * Fills the app name and share URL into format strings from resources; emailBody goes through
	 * Html.fromHtml, so it is a styled Spanned rather than a plain String.
	 */
	public ScreenshotSharer(Context context){
		Resources res = context.getResources();
		
		facebookText = res.getString(StringResourceIds.share_generic_sApp_sUrl, 
				res.getString(StringResourceIds.share_appName),res.getString(StringResourceIds.config_share_url));
		emailBody = Html.fromHtml(res.getString(StringResourceIds.share_how_driving_compare_body, res.getString(StringResourceIds.share_appName)));
		twitterText = res.getString(StringResourceIds.share_twitter_check_out_sApp_sUrl, 
				res.getString(StringResourceIds.share_appName),res.getString(StringResourceIds.config_share_url) );
		shareSubject =  res.getString(StringResourceIds.share_tell_this_app_can_tell_you);
	}
	
	
	
    /**
     * Used only on the default path of shareBitmap, when the caller gave no message of its own.
     */
    private void addTextAndSubject(Intent sharingIntent) {
        sharingIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
    }
	
	
	/**
	 * Queries every activity that handles mainIntent and picks targets by substring match on the
	 * package name. The checks run in order: twitter, facebook, mms or messaging, android.gm, then
	 * talk. For example, "com.google.android.apps.messaging" gets facebookText,
	 * "com.google.android.gm" gets emailBody with the subject, and a package containing only
	 * "talk" gets twitterText. A package containing "android.email" gets no entry and is instead
	 * set as the package of mainIntent itself. Any other package gets no entry.
	 */
	private LabeledIntent[] buildShareIntents(Context context, Intent mainIntent, Uri uri){
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(mainIntent, 0);

		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label and repackage the target in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if (packageName.contains("android.email")) {
				mainIntent.setPackage(packageName);
			} else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") ||
					packageName.contains("messaging") || packageName.contains("android.gm") || packageName.contains("talk")) {
				// A fresh intent for each target keeps one app's extras from leaking into
				// another's entry.
				Intent intent = createSendIntent(uri);
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				if (packageName.contains("twitter")) {
					intent.putExtra(Intent.EXTRA_TEXT, twitterText);
				}
				else if(packageName.contains("facebook")){
					intent.putExtra(Intent.EXTRA_TEXT, facebookText);
				}
				else if(packageName.contains("mms") || packageName.contains("messaging")){
					intent.putExtra(Intent.EXTRA_TEXT, facebookText);
				}
				else if(packageName.contains("android.gm")){
					intent.putExtra(Intent.EXTRA_TEXT, emailBody);
					intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
					intent.setType("image/*");
				}
				else {
					intent.putExtra(Intent.EXTRA_TEXT, twitterText);
				}
				// The label and icon come from the resolved activity, so the extra entry looks
				// like the app's normal chooser item.
				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
			}
		}
		// The array may be empty when no installed package matches.
		return intentList.toArray(new LabeledIntent[intentList.size()]);
	}
	/**
	 * The footer layout is inflated against a throwaway parent so its XML layout params apply
	 * without attaching it. It is measured at exactly the original's width, laid out and drawn
	 * into its own bitmap, then placed beneath the original.
	 */
	private Bitmap appendFooter(Context context, Bitmap original){
		LayoutInflater li = LayoutInflater.from(context);
		LinearLayout ll = new LinearLayout(context);
		View v = li.inflate(LayoutRes.footer_bonusdrive, ll, false);
		v.measure(MeasureSpec.makeMeasureSpec(original.getWidth(),
					MeasureSpec.EXACTLY), -2);
		Bitmap footerBitmap = Bitmap.createBitmap(
				v.getMeasuredWidth(), v.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(footerBitmap);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.draw(c);

		// append footer at end
		return stackBitmaps(original, footerBitmap);
	}
	
	/**
	 * The result takes the top bitmap's width and the sum of both heights. For example, a
	 * 1080x1500 top and a 1080x200 footer give a 1080x1700 image with the footer drawn at y=1500.
	 * A wider bottom bitmap is cut off at the right edge.
	 */
	private Bitmap stackBitmaps(Bitmap topBitmap, Bitmap bottomBitmap){
		Bitmap bmOverlay = Bitmap.createBitmap(topBitmap.getWidth(), topBitmap.getHeight() + bottomBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(topBitmap, 0, 0, null);
		canvas.drawBitmap(bottomBitmap, 0, topBitmap.getHeight(), null);
		return bmOverlay;
	}
	
	private Intent createSendIntent(Uri uri){
		Intent screenshotIntent = new Intent();
		screenshotIntent.setAction(Intent.ACTION_SEND);
		screenshotIntent.putExtra(Intent.EXTRA_STREAM, uri);
		screenshotIntent.setType("image/*");
		return screenshotIntent;
	}
	
	/**
	 * The bitmap is saved to a cache file first, and that file's name is passed to
	 * ImageShareHelper along with the bitmap to get the Uri that is shared.
	 */
	private Uri getShareUri(Context context, Bitmap bitmap){
		File savedImageFile = saveScreenshot(context, bitmap);
		ImageShareHelper helper = ImageShareHelper.getInstance();
		return helper.saveBitmapToUri(context, bitmap, savedImageFile.getName());
	}
	
	/** 
	 * Gets an image from a listview.
	 * @param listView the list to draw
	 * @return an image of the listview
	 */
	public static Bitmap captureListView(ListView listView) {
		// Each adapter row is inflated fresh (no convertView), measured at the list's width with
		// unbounded height and drawn through its drawing cache. The final height is the sum of the
		// row heights. With no rows, totalHeight stays 0 and Bitmap.createBitmap rejects the zero
		// height, so the adapter must hold at least one row.
		List<Bitmap> drawnListItems = new ArrayList<Bitmap>();

		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;

		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(MeasureSpec.makeMeasureSpec(listView.getWidth(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));

			listItem.layout(0, 0, listItem.getMeasuredWidth(),
					listItem.getMeasuredHeight());

			listItem.setDrawingCacheEnabled(true);
			listItem.buildDrawingCache();
			drawnListItems.add(listItem.getDrawingCache());
			totalHeight = totalHeight + listItem.getMeasuredHeight();
		}

		Bitmap bitmap = Bitmap.createBitmap(listView.getMeasuredWidth(),
				totalHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		int iHeight = 0;

		for (int i = 0; i < drawnListItems.size(); i++) {
			Bitmap bmp = drawnListItems.get(i);
			canvas.drawBitmap(bmp, 0, iHeight, paint);
			iHeight += bmp.getHeight();
			// Each row bitmap is released as soon as it has been copied into the combined image.
			bmp.recycle();
		}
		return bitmap;
	}
	
	/**
	 * Creates and binds a new holder for the position's view type instead of using an on-screen
	 * row, so items that are scrolled out of view can still be captured. The row is measured at
	 * the recycler's width with unbounded height and drawn over a white background.
	 */
	private Bitmap captureRecyclerItem(RecyclerView recycler, int position){
		 RecyclerView.Adapter adapter = recycler.getAdapter();
         int type = adapter.getItemViewType(position);
         RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, type);
         adapter.onBindViewHolder(holder, position);
         holder.itemView.measure(MeasureSpec.makeMeasureSpec(recycler.getWidth(), MeasureSpec.EXACTLY),
                 MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
         holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
         Bitmap bitmap = Bitmap.createBitmap(recycler.getMeasuredWidth(), holder.itemView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
         Canvas bigCanvas = new Canvas(bitmap);
         bigCanvas.drawColor(Color.WHITE);

         Paint paint = new Paint();
         holder.itemView.setDrawingCacheEnabled(true);
         holder.itemView.buildDrawingCache();

         bigCanvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, 0f, paint);
         // Turns the drawing cache off and frees it once it has been copied, since the holder is
         // not used again.
         holder.itemView.setDrawingCacheEnabled(false);
         holder.itemView.destroyDrawingCache();
         return bitmap;
	}
	
	/**
	 * A non-empty message becomes the only share text, and the chooser lists just the default
	 * targets. A null or empty message uses emailBody and shareSubject and adds the per-app
	 * labeled intents.
	 */
	private void shareBitmap(Context context, Bitmap screenshot, String message){
		Uri uri = getShareUri(context, screenshot);

		Intent shareIntent;
		Intent screenshotIntent = createSendIntent(uri);
		if(message != null && !message.equals("")){
			screenshotIntent.putExtra(Intent.EXTRA_TEXT, message);
			shareIntent = Intent.createChooser(screenshotIntent, context.getString(StringResourceIds.share_title));
		}
		else{
			addTextAndSubject(screenshotIntent);
			shareIntent = Intent.createChooser(screenshotIntent, context.getString(StringResourceIds.share_title));
			
		    // Offer extra targets with app-specific text in the chooser
			LabeledIntent[] labeledIntents = buildShareIntents(context, screenshotIntent, uri);
		    shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntents);
		}
		context.startActivity(shareIntent);
	}
	
	/**
	 * A null view yields a blank 1x1 bitmap. A ScrollView is laid out to the full size of its
	 * first child, so content beyond the visible area is drawn too; the ScrollView must have a
	 * child. A ListView goes through captureListView. Any other view is drawn at its current size,
	 * with a zero width or height raised to 1 because createBitmap rejects 0 (a 720x0 view gives a
	 * 720x1 bitmap).
	 */
	public Bitmap captureView(View view){
		Bitmap screenshot;
		if(view == null){
			 screenshot = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		else if(view instanceof ScrollView){
			ScrollView sv = (ScrollView) view; 

			View child = sv.getChildAt(0);
			sv.layout(0, 0, child.getWidth(), child.getHeight());

			screenshot = Bitmap.createBitmap(sv.getChildAt(0).getWidth(), sv.getChildAt(0).getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screenshot);

			// The background is drawn first so the content is painted on top of it.
			Drawable bgDrawable =sv.getBackground();
			if (bgDrawable!=null) 
				bgDrawable.draw(canvas);
			sv.draw(canvas);
			
		}
		else if(view instanceof ListView){
			ListView listView = (ListView) view;
			screenshot = captureListView(listView);
		}
		else {
			screenshot = Bitmap.createBitmap(view.getWidth() == 0 ? 1 : view.getWidth(), view.getHeight() == 0 ? 1 : view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screenshot);
			view.draw(canvas);
		}
		return screenshot;
	}
	
	/**
	 * Names the file after the current time in milliseconds under images/ in the external cache
	 * dir, creating the folder if needed. A file already at that path is deleted and created
	 * again. Errors are only logged, and the File is returned in every case.
	 */
	public File saveScreenshot(Context context, Bitmap bitmap){
		File f = new File(context.getExternalCacheDir() + "/images/screenshot-" + System.currentTimeMillis() + ".png");
		f.getParentFile().mkdirs();
		Log.d(TAG, "screenshot saved " + f.getAbsolutePath());
		if(!f.exists()){
			try {
				
				f.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "failed to create file to save bitmap", e);
			}
		}
		else{
			// found cached file, clear it
			f.delete();
			try {
				f.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "failed to create file to save bitmap", e);
			}
		}
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// Quality 100 keeps the compression at its highest setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 
					       100, 
					       out);
			out.flush();
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "couldn't save bitmap as a JPEG", e);
		}
		return f;
	}
	
	/**
	 * The optional footer goes below the single captured row before it is shared.
	 */
	public void shareRecyclerItem(Context context, RecyclerView recycler, int itemPosition, boolean appendBonusDriveLogo, String message){
		Bitmap screenshot = captureRecyclerItem(recycler, itemPosition);
		if(appendBonusDriveLogo){
			screenshot = appendFooter(context, screenshot);
		}
		shareBitmap(context, screenshot, message);
	}
	
	/**
	 * topSection is placed above the capture, so its width sets the width of the combined image,
	 * and the footer then goes below both.
	 */
	public void shareViewWithBitmap(Bitmap topSection, View viewToCapture,Context context, boolean appendBonusDriveLogo, String message){
		Bitmap screenshot =  captureView(viewToCapture);
		screenshot = stackBitmaps(topSection, screenshot);
		if(appendBonusDriveLogo){
			screenshot = appendFooter(context, screenshot);
		}
		shareBitmap(context, screenshot, message);
	}
	
	/**
	 * Passing "" selects the default text, subject and extra per-app targets in shareBitmap.
	 */
	public void shareView(View viewToCapture,Context context, boolean appendBonusDriveLogo){
		shareViewWithText(viewToCapture, context, appendBonusDriveLogo, "");
	}
	
	public void shareViewWithText(View viewToCapture,Context context, boolean appendBonusDriveLogo, String text){
		Bitmap screenshot =  captureView(viewToCapture);
		if(appendBonusDriveLogo){
			screenshot = appendFooter(context, screenshot);
		}
		shareBitmap(context, screenshot, text);
	}
	
}
