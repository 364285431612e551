package my.Frank;

import android.os.Bundle;

public class SearchFont extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.search_font);
    }
}
