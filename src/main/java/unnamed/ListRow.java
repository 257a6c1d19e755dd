/*
 * Serializable row with a title, a subtitle and a position. The position can be set after
 * construction but has no getter, so only the title and subtitle can be read back. With no
 * serialVersionUID declared, Java derives one from the class's shape.
 */
package unnamed;

import java.io.Serializable;

public class ListRow implements Serializable{

	private String title;
	private String subtitle;
	private int position;


	public ListRow(int position, String title, String subtitle) {	
		this.position = position;
		this.title = title;
		this.subtitle= subtitle;


	}
	public String getTitle() {
		return title;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getSubtitle() {
		return subtitle;
	}
}
