/*
 * Turns a preset key into its "<`>"-separated extension list in lower case; any other string comes
 * back only lower-cased.
 */
package zenraren.redirects.newredirects;

public class simplealias {

	static String movies = "mp4<`>avi<`>3gp<`>mov<`>MOV<`>mpg<`>wmv<`>mkv<`>mpeg<`>asf<`>srt<`>stl<`>m4v<`>flv";
	static String audio = "wav<`>flac<`>mp3<`>m4a<`>aac<`>rm<`>m3u<`>pamp<`>aiff";
	static String documents = "docx<`>doc<`>ppt<`>pdf<`>odt";

	public static String extensions(String s) {
		// For example, "documentredirect" gives "docx<`>doc<`>ppt<`>pdf<`>odt" and "Foo" gives
		// "foo"; s must not be null.
		s = ((s.equals("movieredirect") || s.equals("audioredirect") || s
				.equals("documentredirect")) ? ((s.equals("movieredirect")) ? movies
				: ((s.equals("audioredirect")) ? audio
						: ((s.equals("documentredirect")) ? documents : s)))
				: s).toLowerCase();
		return s;
	}

}
