/*
 * Holds one dasaru's name, id, intro and editor; the constructor takes the editor before the
 * intro.
 */
package pro.pada.android.haridasa;

public class DasaruItem {
	public String name_;
	public int id_;
	public String intro_;
	public String editor_;
	
	public DasaruItem(String nameString, int id, String editorString, String introString)
	{
		this.name_ = nameString;
		this.id_ = id;
		this.intro_ = introString;
		this.editor_ = editorString;
	}
}
