/*
 * Holds int identifiers for array resources as constants in a final class with no instance state,
 * so callers refer to them only by name. Each field is static final and set from an int literal,
 * which makes it a compile-time constant that Java copies into every class that reads it. Changing
 * a value therefore takes effect in those classes only once they are recompiled.
 */
package com.melriro.telematics;

/**
 * Declares no constructor, so Java supplies a public no-argument one, but an instance carries
 * nothing because every member is static.
 */
public final class ArrayResourceIds
{
	/**
	 * No two fields share a value, so each name maps to exactly one id; keep the values unique
	 * when adding or editing entries.
	 */
	public final static int badge_configuration_offline = 2130903040;
	public final static int component_scores = 2130903041;
	public final static int dashboard_menu_all_pref_keys = 2130903042;
	public final static int dashboard_menu_item_ids = 2130903043;
	public final static int dashboard_menu_pref_keys = 2130903044;
	public final static int developer_gateway_urls = 2130903045;
	public final static int developer_portal_urls = 2130903046;
	public final static int developer_trial_gateway_urls = 2130903047;
	public final static int developer_trial_portal_urls = 2130903048;
	public final static int distracted_driving_trips = 2130903049;
	public final static int driver_profile_tabs = 2130903050;
	public final static int driver_types = 2130903051;
	public final static int driving_facts_acceleration = 2130903052;
	public final static int driving_facts_braking = 2130903053;
	public final static int driving_facts_cornering = 2130903054;
	public final static int driving_facts_other = 2130903055;
	public final static int driving_facts_speeding = 2130903056;
	public final static int events_array = 2130903057;
	public final static int genders = 2130903058;
	public final static int hours_of_operation = 2130903059;
	public final static int locked_features = 2130903061;
	public final static int logbook_sort = 2130903062;
	public final static int settings_appUsage_desc = 2130903063;
	public final static int settings_appUsage_names = 2130903064;
	/**
	 * Names and values are separate ids even where they come in pairs, so code that needs both
	 * must read each constant on its own.
	 */
	public final static int settings_lengthUnits_names = 2130903065;
	public final static int settings_lengthUnits_values = 2130903066;
	public final static int snooze_durations_in_hours = 2130903067;
	public final static int snooze_durations_strings = 2130903068;
	/**
	 * KPH and MPH variants are separate ids, so code must pick the constant that matches the unit
	 * in use.
	 */
	public final static int spinnerAlertsValuesKPH = 2130903069;
	public final static int spinnerAlertsValuesMPH = 2130903070;
	public final static int spinnerEventAlerts = 2130903071;
	public final static int spinnerEventAlertsValues = 2130903072;
	public final static int spinnerItemsAlerts = 2130903073;
	public final static int spinnerTitlesAlerts = 2130903074;
	public final static int spinnerTitlesEventSpeedAlertsValuesKPH = 2130903075;
	public final static int spinnerTitlesEventSpeedAlertsValuesMPH = 2130903076;
	public final static int spinnerTitlesEventSpeedAlertskph = 2130903077;
	public final static int spinnerTitlesEventSpeedAlertsmph = 2130903078;
	public final static int transport_modes_array = 2130903079;
	public final static int transport_modes_array_trial = 2130903080;
	public final static int transport_roles_array = 2130903081;
	public final static int trip_purposes = 2130903082;
	public final static int tutorialImages = 2130903083;
	public final static int tutorialImages_feel_and_buy = 2130903084;
	public final static int tutorialMessages = 2130903085;
	public final static int tutorialMessages_feel_and_buy = 2130903086;
	public final static int tutorialMessages_wtw_account = 2130903087;
	public final static int tutorialTitles = 2130903088;
	public final static int tutorialTitles_feel_and_buy = 2130903089;
	public final static int vehicle_profile_tabs = 2130903090;
}
