/*
 * Launcher activity that applies the saved theme, shows the main layout and routes button taps.
 * onOpenScreen maps the tapped view's id to a screen class and starts it, while onChooseTheme
 * hands off to the theme chooser in Utils.
 */
package pro.pada.android.haridasa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher screen: one button for each of the four screens and one for the theme chooser.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout inflates with it.
        Utils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_main);
    }

    public void onOpenScreen(View v) {
        Class<?> screen;
        switch (v.getId()) {
            case R.id.allKeerthanasButton:
                screen = AllKeerthanasActivity.class;
                break;
            case R.id.offlineKeerthanasButton:
                screen = OfflineKeerthanasActivity.class;
                break;
            case R.id.favoriteKeerthanasButton:
                screen = FavoriteKeerthanasActivity.class;
                break;
            // Any id other than the three listed, including the search button, opens the poet
            // search.
            default:
                screen = SearchDasaruActivity.class;
                break;
        }
        startActivity(new Intent(this, screen));
    }

    public void onChooseTheme(View v) {
        Utils.chooseTheme(this);
    }
}
