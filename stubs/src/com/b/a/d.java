/*
 * Stand-in for the emoji text library the chat uses (named com.b.a.d as the app code names it):
 * chat text is sent with emoji as ":alias:" shortcodes (a) and shown with the shortcodes turned
 * back into emoji characters (b). A small table of common emoji; other text is left as it is.
 */
package com.b.a;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between emoji characters and their ":alias:" shortcodes.
 */
public final class d {

	/**
	 * alias, emoji; an emoji with a variation selector comes before the same emoji without it
	 */
	private static final String[][] EMOJIS = {
			{"smile", "\uD83D\uDE04"}, {"smiley", "\uD83D\uDE03"}, {"grinning", "\uD83D\uDE00"},
			{"blush", "\uD83D\uDE0A"}, {"wink", "\uD83D\uDE09"}, {"heart_eyes", "\uD83D\uDE0D"},
			{"kissing_heart", "\uD83D\uDE18"}, {"joy", "\uD83D\uDE02"}, {"laughing", "\uD83D\uDE06"},
			{"sweat_smile", "\uD83D\uDE05"}, {"stuck_out_tongue", "\uD83D\uDE1B"},
			{"stuck_out_tongue_winking_eye", "\uD83D\uDE1C"}, {"sunglasses", "\uD83D\uDE0E"},
			{"neutral_face", "\uD83D\uDE10"}, {"confused", "\uD83D\uDE15"}, {"disappointed", "\uD83D\uDE1E"},
			{"worried", "\uD83D\uDE1F"}, {"cry", "\uD83D\uDE22"}, {"sob", "\uD83D\uDE2D"},
			{"angry", "\uD83D\uDE20"}, {"rage", "\uD83D\uDE21"}, {"scream", "\uD83D\uDE31"},
			{"open_mouth", "\uD83D\uDE2E"}, {"sleeping", "\uD83D\uDE34"}, {"thinking", "\uD83E\uDD14"},
			{"heart", "\u2764\uFE0F"}, {"heart", "\u2764"}, {"broken_heart", "\uD83D\uDC94"},
			{"+1", "\uD83D\uDC4D"}, {"-1", "\uD83D\uDC4E"}, {"ok_hand", "\uD83D\uDC4C"},
			{"clap", "\uD83D\uDC4F"}, {"wave", "\uD83D\uDC4B"}, {"pray", "\uD83D\uDE4F"},
			{"muscle", "\uD83D\uDCAA"}, {"fire", "\uD83D\uDD25"}, {"tada", "\uD83C\uDF89"},
			{"star", "\u2B50"}, {"sunny", "\u2600\uFE0F"}, {"sunny", "\u2600"},
			{"coffee", "\u2615"}, {"pizza", "\uD83C\uDF55"}, {"beer", "\uD83C\uDF7A"},
			{"books", "\uD83D\uDCDA"}, {"mortar_board", "\uD83C\uDF93"}, {"100", "\uD83D\uDCAF"},
	};

	private static final Map<String, String> ALIAS_TO_EMOJI = new HashMap<String, String>();

	private static final Pattern ALIAS_PATTERN = Pattern.compile(":([a-z0-9_+\\-]+):");

	static {
		for (String[] emoji : EMOJIS) {
			if (!ALIAS_TO_EMOJI.containsKey(emoji[0])) {
				ALIAS_TO_EMOJI.put(emoji[0], emoji[1]);
			}
		}
	}

	private d() {
	}

	/**
	 * Replaces the emoji characters of the text with their ":alias:" shortcodes, e.g.
	 * "hi \uD83D\uDE04" gives "hi :smile:"
	 *
	 * @param text the text typed by the user
	 * @return the text to send, null if text is null
	 */
	public static String a(String text) {
		if (text == null) {
			return null;
		}
		String result = text;
		for (String[] emoji : EMOJIS) {
			result = result.replace(emoji[1], ":" + emoji[0] + ":");
		}
		return result;
	}

	/**
	 * Replaces the known ":alias:" shortcodes of the text with their emoji characters, e.g.
	 * "hi :smile:" gives "hi \uD83D\uDE04"; an unknown alias stays as it is
	 *
	 * @param text the received text
	 * @return the text to show, null if text is null
	 */
	public static String b(String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = ALIAS_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String emoji = ALIAS_TO_EMOJI.get(matcher.group(1));
			matcher.appendReplacement(sb, Matcher.quoteReplacement(emoji == null ? matcher.group() : emoji));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
