/*
 * Shows and edits the font sizes, text colors and opacity of one daily-and-memo app widget inside
 * its host settings activity. onCreate restores the widget id and builds the color helpers.
 * onCreateView then inflates the layout and runs findViews, setTitles, refreshValues,
 * setClickListeners and applyThemeColors, in that order. Each of the eight rows opens a number or
 * color picker seeded from the style that getSettings fetches from the host. A picked value
 * updates the row's summary, is written back through updateStyleValue, and the host is told to
 * redraw through onStyleChanged and refreshSecondPage. Style reads and writes all go through the
 * host activity, cast to ActivityForSettingAppWidgetDailyAndMemo.
 */
package app.widget.dailymemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.calendar3.CalendarWidgetStyle;
import app.calendar3.DateTextFormatter;

import my.Frank.R;
import my.appWidget.ActivityForSettingAppWidgetDailyAndMemo;

import app.colorpicker.ColorPickerDialogFragment;
import app.colorpicker.NumberPickerDialog;

import app.widget.CalendarColorPalette;

/**
 * Serves as the click listener for its own rows, and onClick chooses the action from the clicked
 * view's id.
 */
public class FontAndIconFragment extends Fragment implements View.OnClickListener {

    /**
     * Taken from the host in onCreate and used for the row titles and the screen_size integer that
     * caps the font-size pickers.
     */
    Resources resources;
    /**
     * Set from getActivity in onCreate and cast to ActivityForSettingAppWidgetDailyAndMemo
     * wherever style data, theme colors or redraw calls are needed, so the fragment only works
     * when hosted by that activity.
     */
    Context activity;
    /**
     * Builds the swatch drawables for the five color icons from a color int.
     */
    CalendarColorPalette drawableMaker;
    /**
     * Turns color ints into the hex text shown in the color summaries; the pickers also pass that
     * text to Color.parseColor.
     */
    DateTextFormatter colorFormatter;

    /**
     * Identifies the widget whose style getSettings fetches; newInstance sets it and onCreate sets
     * it again from the arguments.
     */
    int widgetId;

    /**
     * Section headers, tinted with the host's highlightColor when a non-default theme is stored.
     */
    TextView headerSizeLabel;
    TextView headerColorLabel;
    /**
     * Clickable rows, each an included layout holding its own textViewTitle and textViewSummary;
     * the five color rows also hold an imageViewColor.
     */
    View menuTextSizeRow;
    View itemTextSizeRow;
    View titleColorRow;
    View moveDateColorRow;
    View dateAndTimeColorRow;
    View holidayColorRow;
    View bottomButtonColorRow;
    View opacityRow;
    /**
     * Dividers under the rows; applyThemeColors recolors them and refreshValues hides two of them
     * together with their rows.
     */
    View titleColorLine;
    View moveDateLine;
    View dateAndTimeLine;
    View holidayLine;
    View bottomButtonLine;
    View menuTextSizeLine;
    /**
     * Title and summary views found inside each row; summaries show the current value as "N%" or
     * as hex text.
     */
    TextView menuTextSizeTitle;
    TextView menuTextSizeSummary;
    TextView itemTextSizeTitle;
    TextView itemTextSizeSummary;
    TextView titleColorTitle;
    TextView titleColorSummary;
    TextView moveDateTitle;
    TextView moveDateSummary;
    TextView dateAndTimeTitle;
    TextView dateAndTimeSummary;
    TextView holidayTitle;
    TextView holidaySummary;
    TextView bottomButtonTitle;
    TextView bottomButtonSummary;
    TextView opacityTitle;
    TextView opacitySummary;
    /**
     * Color swatches that refreshValues and the color pickers set from the stored colors.
     */
    ImageView titleColorIcon;
    ImageView moveDateIcon;
    ImageView dateAndTimeIcon;
    ImageView holidayIcon;
    ImageView bottomButtonIcon;

    /**
     * Fetches the style from the host on each call rather than caching it, so a read made after
     * updateStyleValue sees whatever the host now holds for widgetId. Throws ClassCastException if
     * the host is any other activity.
     */
    private CalendarWidgetStyle getSettings() {
        return ((ActivityForSettingAppWidgetDailyAndMemo) activity).getStyle(widgetId);
    }


    /**
     * widgetId picks the widget whose settings getSettings loads. It is also kept in the arguments
     * bundle so it is restored when the fragment is recreated.
     */
    public static FontAndIconFragment newInstance(int appWidgetId){
        FontAndIconFragment f = new FontAndIconFragment();
        Bundle args = new Bundle();
        args.putInt("appWidgetId", appWidgetId);
        f.setArguments(args);
        // Setting the field directly makes the id usable even before onCreate reads it back from
        // the arguments.
        f.widgetId = appWidgetId;
        return f;
    }

    /**
     * Tints the labels and dividers only when the stored widgetTheme is not 1. A missing key
     * counts as 1, so in that case the layout's own colors stay. Example: widgetTheme 2 gives
     * headers the highlightColor, row titles the primaryTextColor, summaries the
     * secondaryTextColor and dividers the panelColor. The swatch icons are never touched here.
     */
    private void applyThemeColors() {
        // The theme key is read from the app-wide "preference" file and is not tied to widgetId.
        SharedPreferences sp = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);

        if (sp.getInt("widgetTheme", 1) != 1) {
            headerColorLabel.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).highlightColor);
            headerSizeLabel.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).highlightColor);
            titleColorTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).primaryTextColor);
            titleColorSummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).secondaryTextColor);
            moveDateTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).primaryTextColor);
            moveDateSummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).secondaryTextColor);
            dateAndTimeTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).primaryTextColor);
            dateAndTimeSummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).secondaryTextColor);
            holidayTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).primaryTextColor);
            holidaySummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).secondaryTextColor);
            bottomButtonTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).primaryTextColor);
            bottomButtonSummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).secondaryTextColor);
            opacityTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).primaryTextColor);
            opacitySummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).secondaryTextColor);
            menuTextSizeTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).primaryTextColor);
            menuTextSizeSummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).secondaryTextColor);
            itemTextSizeTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).primaryTextColor);
            itemTextSizeSummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).secondaryTextColor);

            // Recolors all six dividers; the opacity row has no divider field.
            titleColorLine.setBackgroundColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).panelColor);
            moveDateLine.setBackgroundColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).panelColor);
            dateAndTimeLine.setBackgroundColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).panelColor);
            bottomButtonLine.setBackgroundColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).panelColor);
            menuTextSizeLine.setBackgroundColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).panelColor);
            holidayLine.setBackgroundColor(((ActivityForSettingAppWidgetDailyAndMemo) activity).panelColor);
        }
    }

    /**
     * Registers this fragment on the eight rows that have a case in onClick. A row added here also
     * needs a case there, or its clicks do nothing.
     */
    private void setClickListeners() {
        titleColorRow.setOnClickListener(this);
        menuTextSizeRow.setOnClickListener(this);
        itemTextSizeRow.setOnClickListener(this);
        moveDateColorRow.setOnClickListener(this);
        dateAndTimeColorRow.setOnClickListener(this);
        holidayColorRow.setOnClickListener(this);
        bottomButtonColorRow.setOnClickListener(this);
        opacityRow.setOnClickListener(this);
    }

    /**
     * Fills every summary and swatch from the current style. Example: an itemFontSize of 120
     * formats through "%s%%" to "120%". It runs only from onCreateView; after that each picker
     * updates its own row.
     */
    private void refreshValues() {
        menuTextSizeSummary.setText(String.format("%s%%", getSettings().menuFontSize));
        itemTextSizeSummary.setText(String.format("%s%%", getSettings().itemFontSize));

        titleColorSummary.setText(colorFormatter.argbToHex(getSettings().titleColor));
        moveDateSummary.setText(colorFormatter.argbToHex(getSettings().titleIconColor));
        dateAndTimeSummary.setText(colorFormatter.argbToHex(getSettings().lunarDateColor));
        holidaySummary.setText(colorFormatter.argbToHex(getSettings().sundayColor));
        bottomButtonSummary.setText(colorFormatter.argbToHex(getSettings().bottomButtonColor));

        opacitySummary.setText(String.format("%s%%", getSettings().fontAndIconOpacity));

        titleColorIcon.setBackground(drawableMaker.createDrawable(activity, getSettings().titleColor));
        moveDateIcon.setBackground(drawableMaker.createDrawable(activity, getSettings().titleIconColor));
        dateAndTimeIcon.setBackground(drawableMaker.createDrawable(activity, getSettings().lunarDateColor));
        holidayIcon.setBackground(drawableMaker.createDrawable(activity, getSettings().sundayColor));
        bottomButtonIcon.setBackground(drawableMaker.createDrawable(activity, getSettings().bottomButtonColor));

        // Visibility is adjusted only when the host has the expected type. Both branches set all
        // four views explicitly, so the result does not depend on the layout's defaults.
        if (activity instanceof ActivityForSettingAppWidgetDailyAndMemo) {
            Log.d("hewoihwe", "here " + ((ActivityForSettingAppWidgetDailyAndMemo) activity).getKindOfWidget());
            // widget kind 2 hides the date/time and move-date rows
            if (((ActivityForSettingAppWidgetDailyAndMemo) activity).getKindOfWidget() == 2) {
                dateAndTimeColorRow.setVisibility(View.GONE);
                dateAndTimeLine.setVisibility(View.GONE);
                moveDateColorRow.setVisibility(View.GONE);
                moveDateLine.setVisibility(View.GONE);
            } else {
                dateAndTimeColorRow.setVisibility(View.VISIBLE);
                dateAndTimeLine.setVisibility(View.VISIBLE);
                moveDateColorRow.setVisibility(View.VISIBLE);
                moveDateLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the static labels from string resources. onClick reuses the row titles as picker
     * titles, so this must run before any click.
     */
    private void setTitles() {
        headerSizeLabel.setText(resources.getString(R.string.size));
        headerColorLabel.setText(resources.getString(R.string.color));
        menuTextSizeTitle.setText(resources.getString(R.string.fontSizeOfMenus));
        itemTextSizeTitle.setText(resources.getString(R.string.fontSizeOfItems));
        titleColorTitle.setText(resources.getString(R.string.title_font));
        moveDateTitle.setText(resources.getString(R.string.move_date_button));
        dateAndTimeTitle.setText(resources.getString(R.string.date_and_time));
        holidayTitle.setText(resources.getString(R.string.holiday_for_app_widget_setting));
        bottomButtonTitle.setText(resources.getString(R.string.bottom_button));
        opacityTitle.setText(resources.getString(R.string.opacity));
    }

    /**
     * Finds the rows at the top level, then the title, summary and icon inside each row. Every row
     * reuses the same inner ids (textViewTitle, textViewSummary, imageViewColor), so those lookups
     * must be scoped to the row; searching from v would return the first match for every row. This
     * must run first in onCreateView because the later steps use these fields.
     */
    private void findViews(LinearLayout v) {
        headerSizeLabel = v.findViewById(R.id.includeHeaderSize);
        headerColorLabel = v.findViewById(R.id.includeHeaderColor);
        menuTextSizeRow = v.findViewById(R.id.includeMenuTextSize);
        itemTextSizeRow = v.findViewById(R.id.includeItemTextSize);
        titleColorRow = v.findViewById(R.id.includeTitleTextColor);
        moveDateColorRow = v.findViewById(R.id.includeMoveDateButtonColor);
        dateAndTimeColorRow = v.findViewById(R.id.includeDateAndTimeTextColor);
        holidayColorRow = v.findViewById(R.id.includeHolidayTextColor);
        bottomButtonColorRow = v.findViewById(R.id.includeBottomButtonColor);
        opacityRow = v.findViewById(R.id.includeOpacity);

        titleColorLine = v.findViewById(R.id.includeLineBottomOfIncludeTitleTextColor);
        moveDateLine = v.findViewById(R.id.includeLineBottomOfIncludeMoveDateButtonColor);
        dateAndTimeLine = v.findViewById(R.id.includeLineBottomOfIncludeDateAndTimeTextColor);
        holidayLine = v.findViewById(R.id.includeLineBottomOfIncludeHolidayTextColor);
        bottomButtonLine = v.findViewById(R.id.includeLineBottomOfIncludeBottomButtonColor);
        menuTextSizeLine = v.findViewById(R.id.includeLineBottomOfIncludeMenuTextSize);

        menuTextSizeTitle = menuTextSizeRow.findViewById(R.id.textViewTitle);
        menuTextSizeSummary = menuTextSizeRow.findViewById(R.id.textViewSummary);
        itemTextSizeTitle = itemTextSizeRow.findViewById(R.id.textViewTitle);
        itemTextSizeSummary = itemTextSizeRow.findViewById(R.id.textViewSummary);
        holidayTitle = holidayColorRow.findViewById(R.id.textViewTitle);
        holidaySummary = holidayColorRow.findViewById(R.id.textViewSummary);
        titleColorTitle = titleColorRow.findViewById(R.id.textViewTitle);
        titleColorSummary = titleColorRow.findViewById(R.id.textViewSummary);
        moveDateTitle = moveDateColorRow.findViewById(R.id.textViewTitle);
        moveDateSummary = moveDateColorRow.findViewById(R.id.textViewSummary);
        dateAndTimeTitle = dateAndTimeColorRow.findViewById(R.id.textViewTitle);
        dateAndTimeSummary = dateAndTimeColorRow.findViewById(R.id.textViewSummary);
        bottomButtonTitle = bottomButtonColorRow.findViewById(R.id.textViewTitle);
        bottomButtonSummary = bottomButtonColorRow.findViewById(R.id.textViewSummary);
        opacityTitle = opacityRow.findViewById(R.id.textViewTitle);
        opacitySummary = opacityRow.findViewById(R.id.textViewSummary);

        titleColorIcon = titleColorRow.findViewById(R.id.imageViewColor);
        moveDateIcon = moveDateColorRow.findViewById(R.id.imageViewColor);
        dateAndTimeIcon = dateAndTimeColorRow.findViewById(R.id.imageViewColor);
        holidayIcon = holidayColorRow.findViewById(R.id.imageViewColor);
        bottomButtonIcon = bottomButtonColorRow.findViewById(R.id.imageViewColor);
    }

    /**
     * Dispatches on the clicked row's id; an id with no case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.includeItemTextSize: {
                // font size of items
                int maxFontSize = 200;
                // The size cap depends on the screen_size resource. Example: a value of 10 raises
                // the cap to 400, and a value of 5 keeps 200. The picker gets the current
                // itemFontSize, 50, that cap and 5, with the row title and the "%s%%" pattern.
                if (resources.getInteger(R.integer.screen_size) >= 7)
                    maxFontSize = 400;
                NumberPickerDialog numberDialog =
                        NumberPickerDialog.newRangeInstance(getSettings().itemFontSize, 50, maxFontSize, 5, itemTextSizeTitle.getText().toString(), "%s%%");
                // Runs after the user picks a value. The summary is set first, then the value is
                // stored under "fontSizeOfItem" and the host is asked to redraw.
                numberDialog.setOnNumberPickedListener(
                        new NumberPickerDialog.OnNumberPickedListener() {

                            @Override
                            public void onNumberPicked(int number) {
                                itemTextSizeSummary.setText(String.format("%s%%", number));
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).updateStyleValue("fontSizeOfItem", number);
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).refreshSecondPage();
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                            }
                        }) ;
                // Shown with a null tag, so the dialog is not looked up again by tag.
                numberDialog.show(getFragmentManager(), null);
                break;
            }

            case R.id.includeMenuTextSize: {
                // font size of menus
                int maxFontSize = 200;
                // Same cap rule as the item size: a screen_size of 7 or more allows 400, anything
                // lower allows 200.
                if (resources.getInteger(R.integer.screen_size) >= 7)
                    maxFontSize = 400;
                NumberPickerDialog numberDialog =
                        NumberPickerDialog.newRangeInstance(getSettings().menuFontSize, 50, maxFontSize, 5, menuTextSizeTitle.getText().toString(), "%s%%");
                numberDialog.setOnNumberPickedListener(
                        new NumberPickerDialog.OnNumberPickedListener() {

                            @Override
                            public void onNumberPicked(int number) {
                                // The summary shows the picked number directly, e.g. 90 becomes
                                // "90%"; the number is then stored under "fontSizeOfMenu".
                                menuTextSizeSummary.setText(String.format("%s%%", number));
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).updateStyleValue("fontSizeOfMenu", number);
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).refreshSecondPage();
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                            }
                        }) ;
                numberDialog.show(getFragmentManager(), null);
                break;
            }

            // The color picker gets the current color under "oldColor" and the row title under
            // "title" through its arguments bundle.
            case R.id.includeTitleTextColor: {
                // color of title font
                ColorPickerDialogFragment colorDialog = new ColorPickerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("oldColor", getSettings().titleColor);
                bundle.putString("title", titleColorTitle.getText().toString());
                colorDialog.setArguments(bundle);
                colorDialog.setListener(new ColorPickerDialogFragment.OnColorPickedListener() {

                    @Override
                    public void onColorPicked(int color) {
                        // The picked color goes from int to hex text, then through
                        // Color.parseColor back to an int before it is stored under "colorTitle",
                        // so the stored int is the one the summary text shows. Color.parseColor
                        // throws IllegalArgumentException on text it cannot read.
                        titleColorSummary.setText(colorFormatter.argbToHex(color));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).updateStyleValue("colorTitle", Color.parseColor(colorFormatter.argbToHex(color)));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).refreshSecondPage();
                        // The swatch reads the color back through getSettings after the store
                        // instead of using the picked value, so it shows what the host now holds.
                        titleColorIcon.setBackgroundDrawable(drawableMaker.createDrawable(activity, getSettings().titleColor));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                    }
                });
                colorDialog.show(getFragmentManager(), null);
                break;
            }

            // Edits titleIconColor through the same picker flow as the title color.
            case R.id.includeMoveDateButtonColor: {
                // color of move date button
                ColorPickerDialogFragment colorDialog = new ColorPickerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("oldColor", getSettings().titleIconColor);
                bundle.putString("title", moveDateTitle.getText().toString());
                colorDialog.setArguments(bundle);
                colorDialog.setListener(new ColorPickerDialogFragment.OnColorPickedListener() {

                    @Override
                    public void onColorPicked(int color) {
                        // Stored under "colorTitleIcon" after the same int to hex to int round
                        // trip.
                        moveDateSummary.setText(colorFormatter.argbToHex(color));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).updateStyleValue("colorTitleIcon", Color.parseColor(colorFormatter.argbToHex(color)));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).refreshSecondPage();
                        // Read back through getSettings after the store, like the title swatch.
                        moveDateIcon.setBackgroundDrawable(drawableMaker.createDrawable(activity, getSettings().titleIconColor));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                    }
                });
                colorDialog.show(getFragmentManager(), null);
                break;
            }

            // Edits lunarDateColor; this row and its picker are hidden when the widget kind is 2.
            case R.id.includeDateAndTimeTextColor: {
                // color of date and time text
                ColorPickerDialogFragment colorDialog = new ColorPickerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("oldColor", getSettings().lunarDateColor);
                bundle.putString("title", dateAndTimeTitle.getText().toString());
                colorDialog.setArguments(bundle);
                colorDialog.setListener(new ColorPickerDialogFragment.OnColorPickedListener() {

                    @Override
                    public void onColorPicked(int color) {
                        // Stored under "colorLunarDate" after the hex round trip.
                        dateAndTimeSummary.setText(colorFormatter.argbToHex(color));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).updateStyleValue("colorLunarDate", Color.parseColor(colorFormatter.argbToHex(color)));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).refreshSecondPage();
                        // The swatch shows the value read back from the host's style.
                        dateAndTimeIcon.setBackgroundDrawable(drawableMaker.createDrawable(activity, getSettings().lunarDateColor));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                    }
                });
                colorDialog.show(getFragmentManager(), null);
                break;
            }

            // Edits sundayColor, shown under the holiday title.
            case R.id.includeHolidayTextColor: {
                // color of holiday text
                ColorPickerDialogFragment colorDialog = new ColorPickerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("oldColor", getSettings().sundayColor);
                bundle.putString("title", holidayTitle.getText().toString());
                colorDialog.setArguments(bundle);
                colorDialog.setListener(new ColorPickerDialogFragment.OnColorPickedListener() {

                    @Override
                    public void onColorPicked(int color) {
                        // Stored under "colorSunday" after the hex round trip.
                        holidaySummary.setText(colorFormatter.argbToHex(color));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).updateStyleValue("colorSunday", Color.parseColor(colorFormatter.argbToHex(color)));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).refreshSecondPage();
                        // The swatch is refreshed from the host's style after the store.
                        holidayIcon.setBackground(drawableMaker.createDrawable(activity, getSettings().sundayColor));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                    }
                });
                colorDialog.show(getFragmentManager(), null);
                break;
            }

            // Edits bottomButtonColor through the same picker flow.
            case R.id.includeBottomButtonColor: {
                // color of bottom button
                ColorPickerDialogFragment colorDialog = new ColorPickerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("oldColor", getSettings().bottomButtonColor);
                bundle.putString("title", bottomButtonTitle.getText().toString());
                colorDialog.setArguments(bundle);
                colorDialog.setListener(new ColorPickerDialogFragment.OnColorPickedListener() {

                    @Override
                    public void onColorPicked(int color) {
                        // Stored under "colorBottomButton" after the hex round trip.
                        bottomButtonSummary.setText(colorFormatter.argbToHex(color));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).updateStyleValue("colorBottomButton", Color.parseColor(colorFormatter.argbToHex(color)));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).refreshSecondPage();
                        // The swatch is redrawn from the value the host now holds.
                        bottomButtonIcon.setBackgroundDrawable(drawableMaker.createDrawable(activity, getSettings().bottomButtonColor));
                        ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                    }
                });
                colorDialog.show(getFragmentManager(), null);
                break;
            }

            // Uses newInstance with the current fontAndIconOpacity and 100, not the range factory,
            // so no lower bound or step is passed as the size rows pass them.
            case R.id.includeOpacity: {
                // opacity of font and icon
                NumberPickerDialog numberDialog =
                        NumberPickerDialog.newInstance(getSettings().fontAndIconOpacity, 100, opacityTitle.getText().toString(), "%s%%");
                numberDialog.setOnNumberPickedListener(
                        new NumberPickerDialog.OnNumberPickedListener() {

                            @Override
                            public void onNumberPicked(int number) {
                                // Example: a pick of 80 shows "80%" and is stored under
                                // "opacityFontAndIcon".
                                opacitySummary.setText(String.format("%s%%", number));
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).updateStyleValue("opacityFontAndIcon", number);
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).refreshSecondPage();
                                ((ActivityForSettingAppWidgetDailyAndMemo) activity).onStyleChanged();
                            }
                        }) ;
                numberDialog.show(getFragmentManager(), null);
                break;
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument overrides the field. If the key is absent, getInt's default keeps the
        // field's current value.
        if (getArguments() != null)
            widgetId = getArguments().getInt("appWidgetId", widgetId);
        // The fragment is attached by onCreate, so getActivity returns the host here; resources
        // and both helpers are built from it.
        activity = getActivity();
        resources = activity.getResources();

        drawableMaker = new CalendarColorPalette();
        colorFormatter = new DateTextFormatter(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.setting_app_widget_daily_and_memo_font_and_icon, container, false);
        // The cast needs linearLayoutRoot in this layout to be a LinearLayout, or it throws
        // ClassCastException.
        findViews((LinearLayout) view.findViewById(R.id.linearLayoutRoot));
        // Titles are set before refreshValues and before the listeners are attached, so no picker
        // can open with an empty title.
        setTitles();
        refreshValues();
        setClickListeners();
        applyThemeColors();
        return view;
    }

}
