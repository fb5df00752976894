package com.dravizo.view.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListTitleViewHolder;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;

/**
 * Helper class for displaying OLL custom list elements in list
 * This is just a shortcut to the SimpleListElementDisplay methods
 * with an OLL loadable image creation for common OLL resources
 *
 */
public class OLLListElementDisplay {

	public static SimpleListTitleViewHolder getTitleViewHolderForListAdapter(
			OLLController controller,
			View convertView,
			ViewGroup parent) {
		return SimpleListElementDisplay.getTitleViewHolderForListAdapter(controller.getMainActivity(), convertView, parent);
	}

	/**
	 * Returns the view for the list element displayed as an event
	 */
	public static View getViewForEvent(
			OLLController controller,
			View convertView,
			ViewGroup parent,
			Event element) {

		// create the builder
		long timeMilis = element.start * 1000L;

		// Event start is in seconds and is scaled to milliseconds, e.g. 1000 becomes 1000000.
		SLEDParams.Builder paramBuilder = new SLEDParams.Builder()
				.setIcon(new OLLLoadableImage(element.getThumbImageUrl()))
				.setTitle(element.title)
				.setShortDescription(DateFormatUtils.timeMilisToMediumDateTimeFormat(timeMilis))
				.setLongDescription(element.description);

		return SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), convertView, parent, paramBuilder);
	}

	/**
	 * General function for returning a view for a generic list adapter
	 * (just a shortcut to SimpleListElementDisplay functions)
	 */
	public static View getViewForListAdapter(
			OLLController controller,
			View convertView,
			ViewGroup parent,
			SLEDParams.Builder builder) {
		return SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), convertView, parent, builder);
	}

	/**
	 * Returns the view for the list element displayed as a user
	 */
	public static View getViewForUser(
			OLLController controller,
			View convertView,
			ViewGroup parent,
			SimpleUser element) {

		// A SimpleUser is always shown as a regular member with no position line.
		return getViewForUser(controller, convertView, parent, false, element.avatar_thumb_url, element.username, null);
	}

	/**
	 * Returns the view for the list element displayed as a user
	 */
	public static View getViewForUser(
			OLLController controller,
			View convertView,
			ViewGroup parent,
			User element) {

		// The position is shown only for special members with a non-empty position; otherwise the
		// long description is null.
		return getViewForUser(
				controller,
				convertView,
				parent,
				element.isSpecialMember(),
				element.avatar_thumb_url,
				element.username,
				((element.isSpecialMember() == true) && (Utils.isStringNullOrEmpty(element.member_position) == false) ? element.member_position : null));
	}

	/**
	 * Returns the view for the list element displayed as a user
	 */
	public static View getViewForUser(
			OLLController controller,
			View convertView,
			ViewGroup parent,
			boolean isSpecialMember,
			String avatarThumbURL,
			String username,
			String memberPosition) {

		// Only special members get the hint badge; others pass null.
		OLLLoadableImage hintIcon = (isSpecialMember ? new OLLLoadableImage(R.drawable.ic_special_member) : null);

		// Users use a very big round row without an icon outline, unlike event rows, which keep
		// the builder defaults.
		SLEDParams.Builder paramBuilder = new SLEDParams.Builder()
				.setLayout(SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND)
				.setIconBackgroundOutline(false)
				.setIcon(new OLLLoadableImage(avatarThumbURL))
				.setHintIcon(hintIcon)
				.setTitle(username)
				.setLongDescription(memberPosition);

		return SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), convertView, parent, paramBuilder);
	}

	/**
	 * General function for returning a view holder for a generic list adapter
	 * (just a shortcut to SimpleListElementDisplay functions)
	 */
	public static SimpleListElementDisplay.SimpleListElementViewHolder getViewHolderForListAdapter(
			OLLController controller,
			View convertView,
			ViewGroup parent,
			SLEDParams.Builder builder) {
		return SimpleListElementDisplay.getViewHolderForListAdapter(controller.getMainActivity(), convertView, parent, builder);
	}

}
