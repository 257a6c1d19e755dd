/*
 * Holds one package name and the MyData row id it was read with; the one-argument constructor
 * leaves id at 0.
 */
package unnamed;

public class AppItem {

	public String packageName;
	public int id;

	public AppItem(int id,String packageName) {
		this.packageName = packageName;
		this.id=id;

	}
	public AppItem(String packageName) {
		this.packageName = packageName;


	}

}
