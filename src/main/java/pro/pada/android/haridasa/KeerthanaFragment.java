/*
 * Shows one keerthana: a title and dasaru name on top and the text in a WebView. The text is read
 * from the keerthanas table by title prefix and dasaru id. newInstance packs the arguments into a
 * Bundle and onCreate unpacks them into fields. onCreateView then sets up the WebView and calls
 * getKeerthana, which reads the row, converts text not marked with the "unicode:" prefix into
 * HTML-ready lines, and overwrites the id, category and favorite fields from that row.
 * updateWebViewContent wraps the result in an HTML table and loads it.
 */
package pro.pada.android.haridasa;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link KeerthanaFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class KeerthanaFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use these same
     * constants or the values come back as defaults.
     */
    private static final String ARG_KEERTHANA_TITLE = "KEERTHANA_TITLE";
    private static final String ARG_DASARU_ID = "DASARU_ID";
    private static final String ARG_CATEGORY = "CATEGORY";
    private static final String ARG_KEERTHANAID = "KEERTHANAID";

    public String mKeerthnaTitle;
    public int mKeerthanaId = 0;
    public int mCategory = 0;
    public int mFavorite = 0;
    private int mDasaru_ID;
    /**
     * Text stored with this prefix skips conversion in getKeerthana and only has the prefix
     * stripped.
     */
    private String UNICODE_STR = "unicode:";
    String mKeerthanaTxt = "";

    WebView mWebView=null;

    /**
     * Pass arguments this way rather than through a constructor; the Bundle survives the fragment
     * being recreated.
     */
    public static KeerthanaFragment newInstance(String keerthanaTitle, int dasaru_id, int category, int keerthanaId)
    {
        KeerthanaFragment fragment = new KeerthanaFragment();

        Bundle args = new Bundle();
        args.putString(ARG_KEERTHANA_TITLE, keerthanaTitle);
        args.putInt(ARG_DASARU_ID, dasaru_id);
        args.putInt(ARG_CATEGORY, category);
        args.putInt(ARG_KEERTHANAID, keerthanaId);
        fragment.setArguments(args);
        return fragment;
    }

    public KeerthanaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: null title, zero ids and category.
        if (getArguments() != null) {
            mKeerthnaTitle = getArguments().getString(ARG_KEERTHANA_TITLE);
            mDasaru_ID = getArguments().getInt(ARG_DASARU_ID);
            mCategory = getArguments().getInt(ARG_CATEGORY);
            mKeerthanaId = getArguments().getInt(ARG_KEERTHANAID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_keerthana, container, false);


        TextView titleTV = rootView.findViewById(R.id.keerthanaTitleTV);
        titleTV.setText(mKeerthnaTitle);

        TextView dasaruNameTV = rootView.findViewById(R.id.dasaruNameTV);
        dasaruNameTV.setText(Utils.getDasaruName(getActivity(), mDasaru_ID));

        // Must be assigned before updateWebViewContent runs below, since that method writes
        // straight into mWebView.
        mWebView = rootView.findViewById(R.id.keerthanaWV);

        if (mWebView != null) {
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

            mWebView.setWebViewClient(new WebViewClient() {

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from following any link inside the page.
                    return true;
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Reset on every finished load so the theme background keeps showing behind
                    // the text.
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            });
        }

        // Replaces mKeerthanaId, mCategory and mFavorite with values from the first matching row.
        mKeerthanaTxt = getKeerthana(mKeerthnaTitle);
        updateWebViewContent(mKeerthanaTxt);

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }

    public void updateWebViewContent(String plainText)
    {
        // Null text becomes an empty cell; the text is centred in white inside a single full-size
        // table cell with an orange border.
        final String htmlText = "<html><body> <p id=\"div\"><table width='100%' height='100%' border=1 bordercolor='#F29F09' cellpadding=30 cellspacing=\"0\">\n" +
                "<tr><td><center> <font color=\"white\">" + (plainText == null ? "" : plainText) + "</font></center></td></tr></table></p> </body></html>";

        // Each "<br>" from getKeerthana is rewritten as "<br/>" before loading; there is no base
        // URL.
        mWebView.loadDataWithBaseURL (null, htmlText.replaceAll ( "<br>", "<br/>"),  "text/html",  "UTF-8", null);
    }

    public String getKeerthana(String title)
    {
        // Default when the database can't be opened or no row matches; this single space then goes
        // through the conversion branch below.
        String keerthanaTxt = new String(" ");
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity().getApplicationContext());

        if (dbHelper.openDataBase())
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // For title "Rama" and dasaru id 3 this runs "... WHERE title like ? and dasaru_id=3"
            // with argument "Rama%", so any title starting with "Rama" matches.
            String select = new String("SELECT txt, id, category, favorite FROM keerthanas WHERE title like ?");
            select += " and dasaru_id=";
            select += Integer.toString(mDasaru_ID);

            Cursor c = db.rawQuery(select, new String[] { title + "%" });

            // Only the first matching row is used; later rows are ignored.
            if (c.moveToNext())
            {
                keerthanaTxt = c.getString(0);
                mKeerthanaId = c.getInt(1);
                mCategory = c.getInt(2);
                mFavorite = c.getInt(3);
            }
            c.close();

            db.close();
        }


        // Text not marked with the prefix goes through Nudi2Unicode, loses a fixed marker string,
        // and has doubled newlines collapsed to single ones.
        if (keerthanaTxt != null && !keerthanaTxt.startsWith(UNICODE_STR))
        {
            Nudi2Unicode n2u = new Nudi2Unicode();
            keerthanaTxt = n2u.nudi2unicode(keerthanaTxt).replace("ಟಣಡ್ಜಟ್", "").replace("\n\n", "\n");
            keerthanaTxt = keerthanaTxt + "\n\n";
            // Everything from this fixed marker onward is cut off; if the marker is absent the
            // text is kept, including the two appended newlines.
            int end = keerthanaTxt.indexOf("ಮುದ್ರಿಸು");

            if (end != -1) {
                keerthanaTxt = keerthanaTxt.substring(0, end);
            }

            // Triple tabs become line breaks, " \t\t" runs are dropped, and every newline becomes
            // "<br>" for the HTML wrapper.
            keerthanaTxt = keerthanaTxt.replaceAll(           "\t\t\t", "\n")
                    .replaceAll(         " \t\t", "")
                    .replaceAll(                "\n", "<br>")
                    .replace(           "\n", "<br>");
        }

        if (keerthanaTxt != null && keerthanaTxt.startsWith(UNICODE_STR))
        {
            keerthanaTxt  = keerthanaTxt.replaceFirst(UNICODE_STR, "");
        }
        return keerthanaTxt;
    }

}
