/*
 * Groups title, body and footer strings, each starting as an empty string rather than null.
 */
package unnamed;

public class TextBlock {

		public String title = "";
		public String body = "";
		public String footer = "";
	}
