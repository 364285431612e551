package my.Frank;

import android.os.Bundle;

import my.frank.BaseCalendarActivity;

public class SearchFont extends BaseCalendarActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.search_font);
    }
}
