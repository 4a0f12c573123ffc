/*
 * Extends the base application start-up by registering the About screen with the side-navigation
 * router and giving that router a fallback link list. The fallback adds four custom-URL links, for
 * warranty, terms, privacy and patents, each with its title and URL string resources. It then adds
 * an EULA link created with false.
 */
package com.melriro.telematics;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.navigation2.SidenavBuilder;
import com.melriro.telematics.screens.AboutScreen;
import com.melriro.telematics.screens.sidenav.SideNavItem;

public class FBFSTelematicsApplication extends MainTelematicsApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		SidenavBuilder builder = AppConfig.getInstance(this).getScreenRouter();
		builder.registerScreen(new SideNavItem(ViewIds.screen_about, AboutScreen.class, null, 0, 0, 0));
		// The lambda receives a context and the list to fill, and it adds the links in the order
		// written here.
		builder.setFallbackScreen((context, list) -> {
			list.add(new AboutScreen.CustomUrlLink("Warranty", StringResourceIds.about_vehicle_warranty_title, StringResourceIds.vehicle_warranty_page_url_string));
			list.add(new AboutScreen.CustomUrlLink("Terms", StringResourceIds.about_terms_and_conditions_title, StringResourceIds.terms_and_conditions_page_url_string));
			list.add(new AboutScreen.CustomUrlLink("Privacy", StringResourceIds.about_privacyTitle, StringResourceIds.custom_url_privacy_policy));
			list.add(new AboutScreen.CustomUrlLink("Patents", StringResourceIds.about_patents_title, StringResourceIds.patents_page_url_string));
			list.add(new AboutScreen.EulaLink("Eula", StringResourceIds.about_eulaTitle, false));
		});
	}
}
