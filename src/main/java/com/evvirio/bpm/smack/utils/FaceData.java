/*
 * Replaces emoticon codes in chat text with short names taken from drawable resources. At class
 * load, the static block fills gifFaceInfo with 120 bracketed codes, each mapped to a drawable ID.
 * convertNormalStringToSpannableString scans a message with EMOTION_URL and looks up each
 * bracketed token in that map. For each known token, it reads the resource's string value through
 * the application Resources, trims it with options, and substitutes the result for every copy of
 * the code. Unknown bracketed text stays untouched, and the method returns a plain String, not a
 * span.
 */
package com.evvirio.bpm.smack.utils;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceData {
	/** 匹配[]里面的内容包括[] */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[[^\\]]+\\]");
	/**
	 * Each constant is the exact bracketed key that addString stores in gifFaceInfo. For entry
	 * 120, both the constant and its key use ":f120" rather than ":120", so "[:120]" is not
	 * recognised.
	 */
	public static final String f1 = "[:001]";
	public static final String f2 = "[:002]";
	public static final String f3 = "[:003]";
	public static final String f4 = "[:004]";
	public static final String f5 = "[:005]";
	public static final String f6 = "[:006]";
	public static final String f7 = "[:007]";
	public static final String f8 = "[:008]";
	public static final String f9 = "[:009]";
	public static final String f10 = "[:010]";
	public static final String f11 = "[:011]";
	public static final String f12 = "[:012]";
	public static final String f13 = "[:013]";
	public static final String f14 = "[:014]";
	public static final String f15 = "[:015]";
	public static final String f16 = "[:016]";
	public static final String f17 = "[:017]";
	public static final String f18 = "[:018]";
	public static final String f19 = "[:019]";
	public static final String f20 = "[:020]";
	public static final String f21 = "[:021]";
	public static final String f22 = "[:022]";
	public static final String f23 = "[:023]";
	public static final String f24 = "[:024]";
	public static final String f25 = "[:025]";
	public static final String f26 = "[:026]";
	public static final String f27 = "[:027]";
	public static final String f28 = "[:028]";
	public static final String f29 = "[:029]";
	public static final String f30 = "[:030]";
	public static final String f31 = "[:031]";
	public static final String f32 = "[:032]";
	public static final String f33 = "[:033]";
	public static final String f34 = "[:034]";
	public static final String f35 = "[:035]";
	public static final String f36 = "[:036]";
	public static final String f37 = "[:037]";
	public static final String f38 = "[:038]";
	public static final String f39 = "[:039]";
	public static final String f40 = "[:040]";
	public static final String f41 = "[:041]";
	public static final String f42 = "[:042]";
	public static final String f43 = "[:043]";
	public static final String f44 = "[:044]";
	public static final String f45 = "[:045]";
	public static final String f46 = "[:046]";
	public static final String f47 = "[:047]";
	public static final String f48 = "[:048]";
	public static final String f49 = "[:049]";
	public static final String f50 = "[:050]";
	public static final String f51 = "[:051]";
	public static final String f52 = "[:052]";
	public static final String f53 = "[:053]";
	public static final String f54 = "[:054]";
	public static final String f55 = "[:055]";
	public static final String f56 = "[:056]";
	public static final String f57 = "[:057]";
	public static final String f58 = "[:058]";
	public static final String f59 = "[:059]";
	public static final String f60 = "[:060]";
	public static final String f61 = "[:061]";
	public static final String f62 = "[:062]";
	public static final String f63 = "[:063]";
	public static final String f64 = "[:064]";
	public static final String f65 = "[:065]";
	public static final String f66 = "[:066]";
	public static final String f67 = "[:067]";
	public static final String f68 = "[:068]";
	public static final String f69 = "[:069]";
	public static final String f70 = "[:070]";
	public static final String f71 = "[:071]";
	public static final String f72 = "[:072]";
	public static final String f73 = "[:073]";
	public static final String f74 = "[:074]";
	public static final String f75 = "[:075]";
	public static final String f76 = "[:076]";
	public static final String f77 = "[:077]";
	public static final String f78 = "[:078]";
	public static final String f79 = "[:079]";
	public static final String f80 = "[:080]";
	public static final String f81 = "[:081]";
	public static final String f82 = "[:082]";
	public static final String f83 = "[:083]";
	public static final String f84 = "[:084]";
	public static final String f85 = "[:085]";
	public static final String f86 = "[:086]";
	public static final String f87 = "[:087]";
	public static final String f88 = "[:088]";
	public static final String f89 = "[:089]";
	public static final String f90 = "[:090]";
	public static final String f91 = "[:091]";
	public static final String f92 = "[:092]";
	public static final String f93 = "[:093]";
	public static final String f94 = "[:094]";
	public static final String f95 = "[:095]";
	public static final String f96 = "[:096]";
	public static final String f97 = "[:097]";
	public static final String f98 = "[:098]";
	public static final String f99 = "[:099]";
	public static final String f100 = "[:100]";
	public static final String f101 = "[:101]";
	public static final String f102 = "[:102]";
	public static final String f103 = "[:103]";
	public static final String f104 = "[:104]";
	public static final String f105 = "[:105]";
	public static final String f106 = "[:106]";
	public static final String f107 = "[:107]";
	public static final String f108 = "[:108]";
	public static final String f109 = "[:109]";
	public static final String f110 = "[:110]";
	public static final String f111 = "[:111]";
	public static final String f112 = "[:112]";
	public static final String f113 = "[:113]";
	public static final String f114 = "[:114]";
	public static final String f115 = "[:115]";
	public static final String f116 = "[:116]";
	public static final String f117 = "[:117]";
	public static final String f118 = "[:118]";
	public static final String f119 = "[:119]";
	public static final String f120 = "[:f120]";

	/**
	 * LinkedHashMap keeps insertion order, so iterating over it yields codes 001 through 119 and
	 * then f120, in the order the static block adds them. The map is public, static and mutable,
	 * so any caller can add or remove codes for the whole process.
	 */
	public static Map<String, Integer> gifFaceInfo = new LinkedHashMap<String, Integer>();
	/**
	 * NUM is not final, so code elsewhere can change it at runtime. With NUM at 20 and NUM_PAGE at
	 * 6, the pages hold 20 × 6 = 120 faces, which equals the number of map entries.
	 */
	public static int NUM = 20;// 每页表情的数量
	public static final int NUM_PAGE = 6;// 表情页数

	static {
		// The static block runs once at class load, before any static method here can read the
		// map. Each call adds one entry, so a repeated code would overwrite the earlier drawable
		// ID instead of adding a second entry.
		addString(gifFaceInfo, ":001", R.drawable.f001);
		addString(gifFaceInfo, ":002", R.drawable.f002);
		addString(gifFaceInfo, ":003", R.drawable.f003);
		addString(gifFaceInfo, ":004", R.drawable.f004);
		addString(gifFaceInfo, ":005", R.drawable.f005);
		addString(gifFaceInfo, ":006", R.drawable.f006);
		addString(gifFaceInfo, ":007", R.drawable.f007);
		addString(gifFaceInfo, ":008", R.drawable.f008);
		addString(gifFaceInfo, ":009", R.drawable.f009);
		addString(gifFaceInfo, ":010", R.drawable.f010);
		addString(gifFaceInfo, ":011", R.drawable.f011);
		addString(gifFaceInfo, ":012", R.drawable.f012);
		addString(gifFaceInfo, ":013", R.drawable.f013);
		addString(gifFaceInfo, ":014", R.drawable.f014);
		addString(gifFaceInfo, ":015", R.drawable.f015);
		addString(gifFaceInfo, ":016", R.drawable.f016);
		addString(gifFaceInfo, ":017", R.drawable.f017);
		addString(gifFaceInfo, ":018", R.drawable.f018);
		addString(gifFaceInfo, ":019", R.drawable.f019);
		addString(gifFaceInfo, ":020", R.drawable.f020);
		addString(gifFaceInfo, ":021", R.drawable.f021);
		addString(gifFaceInfo, ":022", R.drawable.f022);
		addString(gifFaceInfo, ":023", R.drawable.f023);
		addString(gifFaceInfo, ":024", R.drawable.f024);
		addString(gifFaceInfo, ":025", R.drawable.f025);
		addString(gifFaceInfo, ":026", R.drawable.f026);
		addString(gifFaceInfo, ":027", R.drawable.f027);
		addString(gifFaceInfo, ":028", R.drawable.f028);
		addString(gifFaceInfo, ":029", R.drawable.f029);
		addString(gifFaceInfo, ":030", R.drawable.f030);
		addString(gifFaceInfo, ":031", R.drawable.f031);
		addString(gifFaceInfo, ":032", R.drawable.f032);
		addString(gifFaceInfo, ":033", R.drawable.f033);
		addString(gifFaceInfo, ":034", R.drawable.f034);
		addString(gifFaceInfo, ":035", R.drawable.f035);
		addString(gifFaceInfo, ":036", R.drawable.f036);
		addString(gifFaceInfo, ":037", R.drawable.f037);
		addString(gifFaceInfo, ":038", R.drawable.f038);
		addString(gifFaceInfo, ":039", R.drawable.f039);
		addString(gifFaceInfo, ":040", R.drawable.f040);
		addString(gifFaceInfo, ":041", R.drawable.f041);
		addString(gifFaceInfo, ":042", R.drawable.f042);
		addString(gifFaceInfo, ":043", R.drawable.f043);
		addString(gifFaceInfo, ":044", R.drawable.f044);
		addString(gifFaceInfo, ":045", R.drawable.f045);
		addString(gifFaceInfo, ":046", R.drawable.f046);
		addString(gifFaceInfo, ":047", R.drawable.f047);
		addString(gifFaceInfo, ":048", R.drawable.f048);
		addString(gifFaceInfo, ":049", R.drawable.f049);
		addString(gifFaceInfo, ":050", R.drawable.f050);
		addString(gifFaceInfo, ":051", R.drawable.f051);
		addString(gifFaceInfo, ":052", R.drawable.f052);
		addString(gifFaceInfo, ":053", R.drawable.f053);
		addString(gifFaceInfo, ":054", R.drawable.f054);
		addString(gifFaceInfo, ":055", R.drawable.f055);
		addString(gifFaceInfo, ":056", R.drawable.f056);
		addString(gifFaceInfo, ":057", R.drawable.f057);
		addString(gifFaceInfo, ":058", R.drawable.f058);
		addString(gifFaceInfo, ":059", R.drawable.f059);
		addString(gifFaceInfo, ":060", R.drawable.f060);
		addString(gifFaceInfo, ":061", R.drawable.f061);
		addString(gifFaceInfo, ":062", R.drawable.f062);
		addString(gifFaceInfo, ":063", R.drawable.f063);
		addString(gifFaceInfo, ":064", R.drawable.f064);
		addString(gifFaceInfo, ":065", R.drawable.f065);
		addString(gifFaceInfo, ":066", R.drawable.f066);
		addString(gifFaceInfo, ":067", R.drawable.f067);
		addString(gifFaceInfo, ":068", R.drawable.f068);
		addString(gifFaceInfo, ":069", R.drawable.f069);
		addString(gifFaceInfo, ":070", R.drawable.f070);
		addString(gifFaceInfo, ":071", R.drawable.f071);
		addString(gifFaceInfo, ":072", R.drawable.f072);
		addString(gifFaceInfo, ":073", R.drawable.f073);
		addString(gifFaceInfo, ":074", R.drawable.f074);
		addString(gifFaceInfo, ":075", R.drawable.f075);
		addString(gifFaceInfo, ":076", R.drawable.f076);
		addString(gifFaceInfo, ":077", R.drawable.f077);
		addString(gifFaceInfo, ":078", R.drawable.f078);
		addString(gifFaceInfo, ":079", R.drawable.f079);
		addString(gifFaceInfo, ":080", R.drawable.f080);
		addString(gifFaceInfo, ":081", R.drawable.f081);
		addString(gifFaceInfo, ":082", R.drawable.f082);
		addString(gifFaceInfo, ":083", R.drawable.f083);
		addString(gifFaceInfo, ":084", R.drawable.f084);
		addString(gifFaceInfo, ":085", R.drawable.f085);
		addString(gifFaceInfo, ":086", R.drawable.f086);
		addString(gifFaceInfo, ":087", R.drawable.f087);
		addString(gifFaceInfo, ":088", R.drawable.f088);
		addString(gifFaceInfo, ":089", R.drawable.f089);
		addString(gifFaceInfo, ":090", R.drawable.f090);
		addString(gifFaceInfo, ":091", R.drawable.f091);
		addString(gifFaceInfo, ":092", R.drawable.f092);
		addString(gifFaceInfo, ":093", R.drawable.f093);
		addString(gifFaceInfo, ":094", R.drawable.f094);
		addString(gifFaceInfo, ":095", R.drawable.f095);
		addString(gifFaceInfo, ":096", R.drawable.f096);
		addString(gifFaceInfo, ":097", R.drawable.f097);
		addString(gifFaceInfo, ":098", R.drawable.f098);
		addString(gifFaceInfo, ":099", R.drawable.f099);
		addString(gifFaceInfo, ":100", R.drawable.f100);
		addString(gifFaceInfo, ":101", R.drawable.f101);
		addString(gifFaceInfo, ":102", R.drawable.f102);
		addString(gifFaceInfo, ":103", R.drawable.f103);
		addString(gifFaceInfo, ":104", R.drawable.f104);
		addString(gifFaceInfo, ":105", R.drawable.f105);
		addString(gifFaceInfo, ":106", R.drawable.f106);
		addString(gifFaceInfo, ":107", R.drawable.f107);
		addString(gifFaceInfo, ":108", R.drawable.f108);
		addString(gifFaceInfo, ":109", R.drawable.f109);
		addString(gifFaceInfo, ":110", R.drawable.f110);
		addString(gifFaceInfo, ":111", R.drawable.f111);
		addString(gifFaceInfo, ":112", R.drawable.f112);
		addString(gifFaceInfo, ":113", R.drawable.f113);
		addString(gifFaceInfo, ":114", R.drawable.f114);
		addString(gifFaceInfo, ":115", R.drawable.f115);
		addString(gifFaceInfo, ":116", R.drawable.f116);
		addString(gifFaceInfo, ":117", R.drawable.f117);
		addString(gifFaceInfo, ":118", R.drawable.f118);
		addString(gifFaceInfo, ":119", R.drawable.f119);
		addString(gifFaceInfo, ":f120", R.drawable.f120);
	}

	/**
	 * Keys are stored with their brackets because EMOTION_URL tokens include them. For example,
	 * ":001" is stored as "[:001]", the exact text a match returns.
	 */
	private static void addString(Map<String, Integer> map, String face,
			int draw) {
		map.put("[" + face + "]", draw);
	}

	/**
	 * 把文本中的表情代码替换为表情资源的名称
	 * 
	 * @param message
	 */
	public static String convertNormalStringToSpannableString(String message) {
		String hackTxt;
		String ss = message;
		// Only a message that both starts with "[" and ends with "]" gets a trailing space, and
		// only in hackTxt, the scanned copy. Replacements go into message, so the space never
		// reaches the result. For example, "[:001]" is scanned as "[:001] " but returned as the
		// replaced "[:001]". A null message throws NullPointerException here.
		if (ss.startsWith("[") && ss.endsWith("]")) {
			hackTxt = ss + " ";
		} else {
			hackTxt = ss;
		}
		// The matcher walks hackTxt, which replacements do not change, so match positions stay
		// valid while message is rewritten. If a code appears twice, it is found twice. The second
		// replace finds nothing left to change, but the resource is still read again.
		Matcher localMatcher = EMOTION_URL.matcher(hackTxt);
		while (localMatcher.find()) {
			String tempText = localMatcher.group();

			String key = tempText;

			// Bracketed text that is not a known code is skipped, so text such as "[note]" passes
			// through unchanged.
			if (gifFaceInfo.get(key) != null) {
				// Resources.getString receives a drawable ID rather than a string ID. The value it
				// returns is treated by options as a path ending in a four-character extension.
				String draw = LiveBosApplication.getApplication().getApplicationContext().getResources().getString(gifFaceInfo.get(key));
				CharSequence tempTxt = options(draw);
				// String.replace substitutes every occurrence of the key in message, not only the
				// one at the current match.
				message = message.replace(key, tempTxt);
			}
		}
		return message;
	}

	// 取路径中最后一个"/"之后的文件名，并去掉4个字符的扩展名
	public static CharSequence options(String draw) {
		// The result is the text after the last "/" with the final four characters removed. For
		// example, "a/b/name.gif" gives lastIndexOf 3 and length 12, so subSequence(4, 8) returns
		// "name". Without a "/", lastIndexOf returns -1 and the cut starts at index 0. If fewer
		// than four characters follow the slash, subSequence throws IndexOutOfBoundsException.
		int length = draw.length();
		int beginLast = draw.lastIndexOf("/");
		CharSequence tempTxt = draw.subSequence(beginLast + 1, length - 4);
		return tempTxt;
	}

}
