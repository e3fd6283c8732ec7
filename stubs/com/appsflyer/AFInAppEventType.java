// Stand-in for AppsFlyer's AFInAppEventType: the event names the SDK sends.
package com.appsflyer;

public class AFInAppEventType {
	public static final String LOGIN = "af_login";
	public static final String START_TRIAL = "af_start_trial";
	public static final String TUTORIAL_COMPLETION = "af_tutorial_completion";
	public static final String LEVEL_ACHIEVED = "af_level_achieved";
	public static final String ACHIEVEMENT_UNLOCKED = "af_achievement_unlocked";
	public static final String SPENT_CREDIT = "af_spent_credits";
}
