/*
 * Supplies the three settings pages of one app widget to a tab pager. Each page is built for the
 * same widget id, and its tab title is read from string resources.
 */
package my.appWidget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.widget.dailymemo.BackgroundSettingFragment;
import app.widget.dailymemo.DailyMemoWidgetSettingsFragment;
import app.widget.dailymemo.FontAndIconFragment;
import my.Frank.R;

/**
 * The tabs of the daily and memo widget settings: 0 general (theme, kind, memo folder), 1 background,
 * 2 font and icon. The activity finds pages 0 and 1 by their pager tags.
 */
public class SettingPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final int appWidgetId;

    public SettingPagerAdapter(Context context, FragmentManager fragmentManager, int appWidgetId) {
        // Only the visible page reaches the resumed state; the other pages stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.appWidgetId = appWidgetId;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The adapter asks for an item only when its fragment manager holds no page for that
        // position. Each page is therefore built once, with the widget id passed through its
        // factory.
        switch (position) {
            case 0:
                return DailyMemoWidgetSettingsFragment.create(appWidgetId);
            case 1:
                return BackgroundSettingFragment.newInstance(appWidgetId);
            default:
                return FontAndIconFragment.newInstance(appWidgetId);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same order as getItem, so position 2 and any higher position read as
        // font and icon.
        switch (position) {
            case 0:
                return context.getString(R.string.general);
            case 1:
                return context.getString(R.string.background);
            default:
                return context.getString(R.string.font_and_icon);
        }
    }
}
