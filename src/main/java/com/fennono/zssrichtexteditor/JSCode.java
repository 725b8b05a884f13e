/*
 * Holds the JavaScript snippets sent to the editor page, plus a small value type that pairs a
 * snippet with a toolbar icon and label. Plain constants are bare function names. The prepare_
 * constants, getHTML and setHTML are String.format templates with %s slots.
 */
package com.fennono.zssrichtexteditor;

public class JSCode {
	public static final String setBold = "setBold";
	public static final String setItalic = "setItalic";
	public static final String setSubscript = "setSubscript";
	public static final String setSuperscript = "setSuperscript";
	public static final String setStrikeThrough = "setStrikeThrough"; // 删除线
	public static final String setUnderline = "setUnderline";
	public static final String removeFormating = "removeFormating"; // 清除样式
	public static final String undo = "undo";
	public static final String redo = "redo";
	public static final String setJustifyLeft = "setJustifyLeft";
	public static final String setJustifyCenter = "setJustifyCenter";
	public static final String setJustifyRight = "setJustifyRight";
	public static final String setJustifyFull = "setJustifyFull";
	public static final String setParagraph = "setParagraph"; // p标签
	public static final String h1 = "setHeading('h1')";
	public static final String h2 = "setHeading('h2')";
	public static final String h3 = "setHeading('h3')";
	public static final String h4 = "setHeading('h4')";
	public static final String h5 = "setHeading('h5')";
	public static final String h6 = "setHeading('h6')";
	/**
	 * For example, String.format(prepare_setTextColor, "#3366cc") yields
	 * "setTextColor('#3366cc')".
	 */
	public static final String prepare_setTextColor = "setTextColor('%s')";
	/**
	 * The _test constants are fixed, fully filled examples of the matching templates.
	 */
	public static final String setTextColor_test = "setTextColor('#00ff00')";
	public static final String prepare_setBackgroundColor = "setBackgroundColor('%s')";
	public static final String setBackgroundColor_test = "setBackgroundColor('#ff0000')";
	public static final String setUnorderedList = "setUnorderedList"; // ul
	public static final String setOrderedList = "setOrderedList"; // ol
	public static final String setHorizontalRule = "setHorizontalRule";
	public static final String setIndent = "setIndent";
	public static final String setOutdent = "setOutdent";
	public static final String image_test = "insertImage('http://www.baidu.com/img/baidu_jgylogo3.gif', 'image')";
	/**
	 * Image and link templates take two arguments in order. For example,
	 * String.format(prepare_link, "x", "y") yields "insertLink('x','y')".
	 */
	public static final String prepare_image = "insertImage('%s', '%s')";
	public static final String link_test = "insertLink('http://www.baidu.com', 'baidu')";
	public static final String prepare_link = "insertLink('%s','%s')";
	public static final String unlink = "unlink";
	public static final String prepare_updateLink = "updateLink('%s','%s')";
	public static final String prepare_updateImage = "updateImage('%s', '%s')";
	public static final String quickLink = "quickLink";
	public static final String viewsource = "viewsource";
	public static final String focusEditor = "focusEditor";
	public static final String prepareInsert = "prepareInsert";

	/**
	 * The getHTML slot has no quotes, so its argument goes in as a raw JavaScript expression.
	 * setHTML places its value inside single quotes.
	 */
	public static final String getHTML = "getHTML(%s)";
	public static final String setHTML = "setHTML('%s')";

	/**
	 * Snippet run when the tool is used. It may be a template.
	 */
	public final String code;
	/**
	 * Label naming the tool, such as "bold" or "source".
	 */
	public final String label;
	/**
	 * Drawable resource id for the tool's icon, such as R.drawable.zss_bold.
	 */
	public final int pic;

	public JSCode(int pic, String code, String label) {
		this.pic = pic;
		this.code = code;
		this.label = label;
	}
}
