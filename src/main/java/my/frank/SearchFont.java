/*
 * Shows the search_font layout full-screen without a title bar, on top of BaseCalendarActivity.
 */
package my.Frank;

import android.os.Bundle;
import android.view.Window;

import my.frank.BaseCalendarActivity;

public class SearchFont extends BaseCalendarActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_font);
    }
}
