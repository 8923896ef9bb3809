package com.belbenex.lvke.util;

/**
 * The faces a user can put into a diary or a message (FaceAdapter's grid): plain emoji, written
 * into the text as they are.
 */
public class FaceR {
	public static final String[] faces = { "😀", "😂", "😊", "😍", "😘", "😎", "😢", "😭", "😡", "😱",
			"😴", "🤔", "👍", "👏", "🙏", "❤", "🌹", "🎉", "☀", "🌙", "⛰", "🏖", "✈", "🚗" };
}
