package pro.pada.android.haridasa;

/**
 * Represents a row in the list. This row comes from the keerthanas table
 * in the database.
 */
public class KeerthanasItem {

    /**
     * Argument order matches the column order of the query in OfflineKeerthanasActivity.addItems.
     * dasaru_name is not set here; the adapter and the click handler fill it later.
     */
    public KeerthanasItem(String title, int id, int dasaru_id, int category, String txt, int fav) {
        this.title_ = title;
        this.id_ = id;
        this.dasaru_id_ = dasaru_id;
        this.category_ = category;
        this.txt_ = txt;
        this.isFavorite = fav;
    }

    public String title_;
    public int    id_;
    public int    dasaru_id_;
    public String dasaru_name;
    public int    category_;
    public String txt_;
    public int    isFavorite;
}
