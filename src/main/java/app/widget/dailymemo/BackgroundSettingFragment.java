/*
 * Settings page for the background of the daily-and-memo widget: header and content-area colors,
 * corner radius, opacity and an independent-cell flag. onCreate restores the style index and
 * builds helpers from the context; onCreateView then inflates the layout, looks up views, sets
 * labels and values, wires clicks and applies the theme. Current values are read from the hosting
 * ActivityForSettingAppWidgetDailyAndMemo through getSettings. Each edit updates the row's summary
 * and then calls updateStyleValue, refreshFirstPage and onStyleChanged on that activity in that
 * order. The host must be that activity class, or every cast fails.
 */
package app.widget.dailymemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.calendar3.CalendarWidgetStyle;
import app.calendar3.DateTextFormatter;

import my.Frank.R;
import my.appWidget.ActivityForSettingAppWidgetDailyAndMemo;

import app.colorpicker.ColorPickerDialogFragment;
import app.colorpicker.NumberPickerDialog;

import app.util.ColorUtils;

public class BackgroundSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Position of the edited style in the host's style list; it is passed to getStyle on every
     * read.
     */
    int settingsIndex;
    LinearLayout settingModeLayout;
    LinearLayout titleBackgroundLayout;
    LinearLayout dayBackgroundLayout;
    LinearLayout cornerRadiusLayout;
    LinearLayout opacityLayout;
    LinearLayout independenceLayout;

    TextView headerColorLabel;
    TextView headerShapeLabel;
    TextView titleBackgroundTitle;
    TextView titleBackgroundSummary;
    TextView dayBackgroundTitle;
    TextView dayBackgroundSummary;
    TextView cornerRadiusTitle;
    TextView cornerRadiusSummary;
    TextView opacityTitle;
    TextView opacitySummary;
    TextView independenceTitle;
    TextView independenceSummary;
    View independenceLine;
    View titleLine;
    View dayLine;
    ImageView titleColorPreview;
    ImageView dayColorPreview;
    SeekBar cornerRadiusSeekBar;
    SeekBar opacitySeekBar;

    CheckBox independenceCheckBox;

    /**
     * The hosting activity; it is cast to ActivityForSettingAppWidgetDailyAndMemo wherever host
     * values or callbacks are needed.
     */
    Context context;
    Resources resources;
    /**
     * Turns ARGB color ints into the hex text shown in the color rows' summaries.
     */
    DateTextFormatter colorFormatter;
    /**
     * Pixels per dp, used only to size the swatch outline.
     */
    float density;

    /**
     * Builds the round swatch shown beside a color row. The stroke is density truncated to int: at
     * density 2.0 a light color gets a 2 px outline, while at density 0.75 it truncates to 0 and
     * no outline is drawn.
     */
    private Drawable createColorDrawable(int color) {

        // light colors get a thin black outline so they stay visible
        final int strokeWidth = ColorUtils.isLightColor(color) ? (int) (density * 1.0F) : 0;

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        if(strokeWidth != 0){
            gd.setStroke(strokeWidth, Color.BLACK);
        }
        gd.setColor(color);
        return gd;
    }

    /**
     * The style is fetched from the host on every call and nothing is cached here, so each read
     * sees whatever the host currently holds for settingsIndex.
     */
    private CalendarWidgetStyle getSettings() {
        return ((ActivityForSettingAppWidgetDailyAndMemo) context).getStyle(settingsIndex);
    }

    /**
     * Only the summary text is updated for the new radius; the corner-radius seek bar is left as
     * it is.
     */
    private void applyCornerRadius(int value) {
        cornerRadiusSummary.setText(String.format("%s", value));
        ((ActivityForSettingAppWidgetDailyAndMemo) context).updateStyleValue("cornerRadius", value);
        ((ActivityForSettingAppWidgetDailyAndMemo) context).refreshFirstPage();
        ((ActivityForSettingAppWidgetDailyAndMemo) context).onStyleChanged();
    }

    /**
     * The index is kept in this field and in the arguments Bundle, so an instance the framework
     * recreates reads it back in onCreate.
     */
    public static BackgroundSettingFragment newInstance(int settingsIndex) {

        BackgroundSettingFragment fragment = new BackgroundSettingFragment();
        fragment.settingsIndex = settingsIndex;
        Bundle args = new Bundle();
        args.putInt("settingsIndex", settingsIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The "widgetTheme" value is read from the private "preference" file with default 1. When the
     * key is absent or equals 1, the layout's own colors stay; any other value recolors headers,
     * titles, summaries and divider lines from the host's palette.
     */
    private void applyTheme() {
        SharedPreferences settingPreferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
        if (settingPreferences.getInt("widgetTheme", 1) != 1) {
            headerShapeLabel.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).highlightColor);
            headerColorLabel.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).highlightColor);
            independenceTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).primaryTextColor);
            independenceSummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).secondaryTextColor);
            cornerRadiusTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).primaryTextColor);
            cornerRadiusSummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).secondaryTextColor);
            titleBackgroundTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).primaryTextColor);
            titleBackgroundSummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).secondaryTextColor);
            dayBackgroundTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).primaryTextColor);
            dayBackgroundSummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).secondaryTextColor);
            opacityTitle.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).primaryTextColor);
            opacitySummary.setTextColor(((ActivityForSettingAppWidgetDailyAndMemo) context).secondaryTextColor);
            independenceLine.setBackgroundColor(((ActivityForSettingAppWidgetDailyAndMemo) context).panelColor);
            titleLine.setBackgroundColor(((ActivityForSettingAppWidgetDailyAndMemo) context).panelColor);
            dayLine.setBackgroundColor(((ActivityForSettingAppWidgetDailyAndMemo) context).panelColor);
        }
    }

    /**
     * All five rows report to onClick, which tells them apart by the row's view id.
     */
    private void setClickListeners() {
        titleBackgroundLayout.setOnClickListener(this);
        dayBackgroundLayout.setOnClickListener(this);
        independenceLayout.setOnClickListener(this);
        cornerRadiusLayout.setOnClickListener(this);
        opacityLayout.setOnClickListener(this);
    }

    /**
     * Copies the current style into the summaries, swatches and checkbox; it also runs again from
     * refresh.
     */
    private void bindValues() {
        titleBackgroundSummary.setText(this.colorFormatter.argbToHex
                (getSettings().titleAreaColor));
        dayBackgroundSummary.setText(this.colorFormatter.argbToHex
                (getSettings().itemAreaColor));
        titleColorPreview.setBackgroundDrawable(createColorDrawable(getSettings().titleAreaColor));
        dayColorPreview.setBackgroundDrawable(createColorDrawable(getSettings().itemAreaColor));
        cornerRadiusSummary.setText(String.format("%s", getSettings().cornerRadius));
        opacitySummary.setText(String.format("%s%%", getSettings().backgroundOpacity));
        // Turning off state saving stops the framework from restoring an old checked state over
        // the value just taken from the style.
        independenceCheckBox.setSaveEnabled(false);
        independenceCheckBox.setChecked(getSettings().independentCell);
        // On Android 12 (API 31) and above, the independent-cell row and its divider are hidden,
        // so that option cannot be changed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            independenceLine.setVisibility(View.GONE);
            independenceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The rows share generic title and summary ids, so their text is set here rather than in the
     * layout.
     */
    private void bindLabels() {
        headerColorLabel.setText(resources.getString(R.string.color));
        titleBackgroundTitle.setText(resources.getString(R.string.header));
        dayBackgroundTitle.setText(resources.getString(R.string.content_area));
        opacityTitle.setText(resources.getString(R.string.opacity));
        headerShapeLabel.setText(resources.getString(R.string.shape));
        cornerRadiusTitle.setText(resources.getString(R.string.amount_of_corner_radius_of_app_widget_background));
        independenceTitle.setText(resources.getString(R.string.title_of_independent_area));
        independenceSummary.setText(resources.getString(R.string.summary_of_independent_area));
    }

    /**
     * Each row is an include that reuses ids such as textViewTitle, textViewSummary and
     * imageViewColor. Those children are looked up inside their own row; a lookup from the root
     * would return the first match in the whole tree.
     */
    private void findViews(LinearLayout linearLayoutRoot) {

        settingModeLayout = linearLayoutRoot.findViewById(R.id.includeSettingMode);

        titleBackgroundLayout = linearLayoutRoot.findViewById(R.id.includeTitleBackground);
        dayBackgroundLayout = linearLayoutRoot.findViewById(R.id.includeDayBackground);
        cornerRadiusLayout = linearLayoutRoot.findViewById(R.id.includeBackgroundCornerRadius);
        opacityLayout = linearLayoutRoot.findViewById(R.id.includeOpacityOfBackground);
        independenceLayout = linearLayoutRoot.findViewById(R.id.includeSetIndependenceOfItemCell);

        headerColorLabel = linearLayoutRoot.findViewById(R.id.includeHeaderColor);
        headerShapeLabel = linearLayoutRoot.findViewById(R.id.includeHeaderShape);

        titleBackgroundTitle = titleBackgroundLayout.findViewById(R.id.textViewTitle);
        titleBackgroundSummary = titleBackgroundLayout.findViewById(R.id.textViewSummary);
        dayBackgroundTitle = dayBackgroundLayout.findViewById(R.id.textViewTitle);
        dayBackgroundSummary = dayBackgroundLayout.findViewById(R.id.textViewSummary);
        cornerRadiusTitle = cornerRadiusLayout.findViewById(R.id.textViewTitle);
        cornerRadiusSummary = cornerRadiusLayout.findViewById(R.id.textViewSummary);
        opacityTitle = opacityLayout.findViewById(R.id.textViewTitle);
        opacitySummary = opacityLayout.findViewById(R.id.textViewSummary);
        independenceTitle = independenceLayout.findViewById(R.id.textViewTitle);
        independenceSummary = independenceLayout.findViewById(R.id.textViewSummary);

        independenceCheckBox = independenceLayout.findViewById(R.id.checkBox);

        independenceLine = linearLayoutRoot.findViewById(R.id.includeLineBottomOfIncludeSetIndependenceOfItemCell);
        titleLine = linearLayoutRoot.findViewById(R.id.includeLineBottomOfIncludeTitleBackground);
        dayLine = linearLayoutRoot.findViewById(R.id.includeLineBottomOfIncludeDayBackground);

        titleColorPreview = titleBackgroundLayout.findViewById(R.id.imageViewColor);
        dayColorPreview = dayBackgroundLayout.findViewById(R.id.imageViewColor);

        cornerRadiusSeekBar = cornerRadiusLayout.findViewById(R.id.seekBar);
        opacitySeekBar = opacityLayout.findViewById(R.id.seekBar);
    }

    /**
     * Re-reads the style into the views; it depends on findViews having run in onCreateView.
     */
    public void refresh() {
        bindValues();
    }

    @Override
    public void onClick(View view) {

        // Cases match the row ids given listeners in setClickListeners; a click from any other
        // view does nothing.
        switch (view.getId()) {

            case R.id.includeBackgroundCornerRadius: {
                // The picker starts at the current radius, and the picked value goes through
                // applyCornerRadius.
                NumberPickerDialog numberPickerDialog = NumberPickerDialog.newInstance(getSettings().cornerRadius, 5, resources.getString(R.string.amount_of_corner_radius_of_app_widget_background), null);
                numberPickerDialog.setOnNumberPickedListener(value -> applyCornerRadius(value));
                numberPickerDialog.show(getChildFragmentManager(), null);
                break;
            }

            // The color picker receives the current content-area color as "oldColor" and the row's
            // label as its title.
            case R.id.includeDayBackground: {

                ColorPickerDialogFragment colorPickerDialogFragment = new ColorPickerDialogFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("oldColor", getSettings().itemAreaColor);
                bundle.putString("title", dayBackgroundTitle.getText().toString());
                colorPickerDialogFragment.setArguments(bundle);

                // A picked color updates the hex summary and swatch first, then is stored under
                // the key "colorIteamArea" before the host refreshes and is notified.
                colorPickerDialogFragment.setListener(new ColorPickerDialogFragment.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        dayBackgroundSummary.setText(colorFormatter.argbToHex(color));
                        dayColorPreview.setBackgroundDrawable(createColorDrawable(color));
                        ((ActivityForSettingAppWidgetDailyAndMemo) context).updateStyleValue("colorIteamArea", color);
                        ((ActivityForSettingAppWidgetDailyAndMemo) context).refreshFirstPage();
                        ((ActivityForSettingAppWidgetDailyAndMemo) context).onStyleChanged();
                    }
                });

                colorPickerDialogFragment.show(getChildFragmentManager(), null);

                break;
            }

            case R.id.includeOpacityOfBackground: {
                // The picker starts from the current opacity. The summary format appends a percent
                // sign, so a picked 80 displays as "80%", matching bindValues.
                NumberPickerDialog numberPickerDialog = NumberPickerDialog.newInstance(getSettings().backgroundOpacity, 100, "\ubd88\ud22c\uba85\ub3c4", "%s%%");
                numberPickerDialog.setOnNumberPickedListener(new NumberPickerDialog.OnNumberPickedListener() {
                    @Override
                    public void onNumberPicked(int value) {
                        opacitySummary.setText(String.format("%s%%", value));
                        ((ActivityForSettingAppWidgetDailyAndMemo) context).updateStyleValue("opacityBackground", value);
                        ((ActivityForSettingAppWidgetDailyAndMemo) context).refreshFirstPage();
                        ((ActivityForSettingAppWidgetDailyAndMemo) context).onStyleChanged();
                    }
                });
                numberPickerDialog.show(getChildFragmentManager(), null);
                break;
            }

            // The row click toggles the checkbox itself. The new state is stored as an int:
            // unchecked becoming checked stores 1 under "independenceCell", and the reverse stores
            // 0.
            case R.id.includeSetIndependenceOfItemCell:
                independenceCheckBox.setChecked(!independenceCheckBox.isChecked());
                ((ActivityForSettingAppWidgetDailyAndMemo) context).updateStyleValue("independenceCell", independenceCheckBox.isChecked() ? 1 : 0);
                ((ActivityForSettingAppWidgetDailyAndMemo) context).refreshFirstPage();
                ((ActivityForSettingAppWidgetDailyAndMemo) context).onStyleChanged();
                break;

            // Same flow as the content-area color, but it reads titleAreaColor and stores under
            // "colorTitleArea".
            case R.id.includeTitleBackground:

                ColorPickerDialogFragment colorPickerDialogFragment = new ColorPickerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("oldColor", getSettings().titleAreaColor);
                bundle.putString("title", titleBackgroundTitle.getText().toString());
                colorPickerDialogFragment.setArguments(bundle);

                colorPickerDialogFragment.setListener(new ColorPickerDialogFragment.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int w) {
                        titleBackgroundSummary.setText(colorFormatter.argbToHex(w));
                        titleColorPreview.setBackgroundDrawable(createColorDrawable(w));
                        ((ActivityForSettingAppWidgetDailyAndMemo) context).updateStyleValue("colorTitleArea", w);
                        ((ActivityForSettingAppWidgetDailyAndMemo) context).refreshFirstPage();
                        ((ActivityForSettingAppWidgetDailyAndMemo) context).onStyleChanged();
                    }
                });

                colorPickerDialogFragment.show(getChildFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default passed to getInt is the current field value, so a Bundle without the key
        // keeps whatever newInstance assigned.
        if (getArguments() != null) {
            settingsIndex = getArguments().getInt("settingsIndex", settingsIndex);
        }
        // Context, resources, formatter and density are captured once here. onCreate runs while
        // the fragment is attached, so getContext returns the host activity.
        this.context = getContext();
        this.resources = this.context.getResources();
        colorFormatter = new DateTextFormatter(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {



        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager.
        View rootView = layoutInflater.inflate(R.layout.setting_app_widget_daily_and_memo_background,
                viewGroup, false);
        LinearLayout linearLayout = rootView.findViewById(R.id.linearLayoutRoot);
        // findViews must run first because every later step reads the view fields it sets.
        // applyTheme comes last so its colors are applied after the text is in place.
        findViews(linearLayout);
        bindLabels();
        bindValues();
        setClickListeners();
        applyTheme();
        return rootView;
    }
}
