/*
 * Checks the profile tab's groups pages against the SLMAPIStandIn service, the same way as the
 * other profile tests: seed group records, open "My groups", tap by text and check what is shown
 * and stored. The list shows only the groups the user is a member of and that have the default
 * type. Joining happens from a club's page and leaving from a group's settings, and both change
 * is_member on the stored group record. Each group's member list opens either the user's own
 * profile, after a confirmation, or another member's page.
 */
package com.dravizo.view.page.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import slmapi.standin.SLMAPIStandIn;

/**
 * Groups of the profile tab: the user's groups, joining one from the clubs, leaving one from its
 * settings, its members
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GroupsTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void start() throws Exception {
		this.standIn = AppHarness.startStandIn();
		// The returned user record is not kept, because no test here needs the user's id
		AppHarness.seedSchoolAndUser(this.standIn);
		ProfileSeeds.addAppConfig(this.standIn);
	}

	@After
	public void stop() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	private MainActivity openMyGroups() throws Exception {
		this.app = ProfileSeeds.openProfileTab(this.standIn);
		AppHarness.click(this.app.get(), this.app.get().getString(R.string.my_groups));
		// A fixed wait instead of waiting for a text, because the list may be empty
		AppHarness.run(1000);
		return this.app.get();
	}

	private boolean shown(String _text) {
		return AppHarness.findShownView(this.app.get().getWindow().getDecorView(), _text) != null;
	}

	@Test
	public void myGroupsListsTheGroupsTheUserIsIn() throws Exception {
		// Group records added through ProfileSeeds.addGroup, each with its id, name and lenient
		// JSON overrides
		ProfileSeeds.addGroup(this.standIn, 70, "Chess club", "{}");
		ProfileSeeds.addGroup(this.standIn, 72, "MATH 101", "{group_type:1}");
		ProfileSeeds.addGroup(this.standIn, 71, "Robotics club", "{is_member:false}");
		MainActivity activity = this.openMyGroups();
		AppHarness.showScreen(activity, "profile-my-groups");
		assertTrue(this.shown("Chess club"));
		// A group with group_type 1 is left out even though no override takes away its membership
		assertFalse(this.shown("MATH 101"));
		// is_member false keeps the club out of the user's groups
		assertFalse(this.shown("Robotics club"));
	}

	@Test
	public void leaveAGroup() throws Exception {
		ProfileSeeds.addGroup(this.standIn, 70, "Chess club", "{}");
		MainActivity activity = this.openMyGroups();
		AppHarness.clickRow(activity, "Chess club");
		AppHarness.click(activity, activity.getString(R.string.settings));
		AppHarness.click(activity, activity.getString(R.string.leave_group));
		AppHarness.run(1500);
		// Leaving sets is_member to false on the stored group; get(0) is the only group seeded in
		// this test
		assertFalse(this.standIn.get("group").get(0).getBoolean("is_member"));
		assertFalse(this.shown(activity.getString(R.string.leave_group)));
		// With the only group left, the empty placeholder shows; all visible texts serve as the
		// failure message
		assertTrue(AppHarness.visibleTexts(activity).toString(), this.shown(activity.getString(R.string.my_groups_empty_placeholder_text)));
	}

	@Test
	public void joinAClubsGroup() throws Exception {
		// group_type 6 and related_obj_id 5 tie this group to store 5, and that store's group_id
		// 71 points back to the group
		ProfileSeeds.addGroup(this.standIn, 71, "Robotics club", "{is_member:false,group_type:6,related_obj_id:5}");
		this.standIn.add("store", new JSONObject("{id:5,name:'Robotics club',secondary_name:'',category_id:0,franchise_id:0,franchise_name:'',franchise_logo_url:'',"
				+ "latitude:0,longitude:0,logo_url:'',item_preview:'',group_id:71,total_item_count:0}"));
		MainActivity activity = this.openMyGroups();
		AppHarness.click(activity, activity.getString(R.string.browse_groups));
		AppHarness.clickRow(activity, "Robotics club");
		AppHarness.run(1000);
		// The club page's "Group" tab opens the club's group, which offers joining
		AppHarness.click(activity, "Group");
		AppHarness.showScreen(activity, "profile-club-group");
		AppHarness.click(activity, activity.getString(R.string.join_group));
		AppHarness.run(1500);
		// Joining sets is_member to true on the stored group
		assertTrue(this.standIn.get("group").get(0).getBoolean("is_member"));
		assertFalse(this.shown(activity.getString(R.string.join_group)));
		AppHarness.click(activity, "Back");
		AppHarness.click(activity, "Back");
		// Two steps back reach "My groups" again, which now lists the joined club
		assertTrue(AppHarness.runUntilShown(activity, "Robotics club", 2000));
	}

	@Test
	public void aGroupsMembers() throws Exception {
		ProfileSeeds.addGroup(this.standIn, 70, "Chess club", "{}");
		ProfileSeeds.addBob(this.standIn, "{}");
		MainActivity activity = this.openMyGroups();
		AppHarness.clickRow(activity, "Chess club");
		// The member count row reads "2 members" with Ann and Bob seeded
		AppHarness.click(activity, "2 members");
		assertTrue(AppHarness.runUntilShown(activity, "bob", 3000));
		AppHarness.showScreen(activity, "profile-group-members");
		// The member list request names group 70
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("group_id=70"));
		AppHarness.clickRow(activity, "ann");
		// Tapping one's own row asks for confirmation before the own profile opens
		assertTrue(ProfileSeeds.dialogTexts().contains(activity.getString(R.string.open_own_profile_confirmation)));
		AppHarness.clickInDialog(activity.getString(R.string.yes));
		// Confirming leaves the member list for the profile tab, where "My friends" shows
		assertFalse(this.shown(activity.getString(R.string.members_list)));
		assertTrue(this.shown(activity.getString(R.string.my_friends)));

		AppHarness.click(activity, activity.getString(R.string.my_groups));
		AppHarness.clickRow(activity, "Chess club");
		AppHarness.click(activity, "2 members");
		AppHarness.clickRow(activity, "bob");
		// Tapping another member opens their page, which offers a friend request since they are
		// not friends
		assertTrue(AppHarness.runUntilShown(activity, activity.getString(R.string.add_friend), 3000));
	}
}
