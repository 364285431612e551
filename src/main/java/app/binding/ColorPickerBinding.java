/*
 * View binding for the color_picker layout, whose root is a ScrollView. bind looks up eleven child
 * views in a fixed order (the color wheel, its opacity, saturation and value bars, two spectrum
 * palettes, the RGB code field and several layouts) and throws for the first one that is missing.
 * The two inflate overloads build the tree and hand it to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.thebluealliance.spectrum.SpectrumPalette;

import my.Frank.R;

public final class ColorPickerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ColorPicker colorPicker;

  @NonNull
  public final EditText editTextRgbCode;

  @NonNull
  public final ImageView imageViewBackgroundOfColorPicker;

  @NonNull
  public final LinearLayout linearLayoutSetColorModeAdvance;

  @NonNull
  public final LinearLayout linearLayoutSetColorModeNormal;

  @NonNull
  public final OpacityBar opacityBar;

  @NonNull
  public final SaturationBar saturationBar;

  @NonNull
  public final SpectrumPalette spectrumPalette;

  @NonNull
  public final SpectrumPalette spectrumPaletteOldSelection;

  @NonNull
  public final ValueBar valueBar;

  /**
   * Held as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View viewBottomOfSpectrumPaletteOldSelection;

  private ColorPickerBinding(@NonNull ScrollView rootView, @NonNull ColorPicker colorPicker,
      @NonNull EditText editTextRgbCode, @NonNull ImageView imageViewBackgroundOfColorPicker,
      @NonNull LinearLayout linearLayoutSetColorModeAdvance,
      @NonNull LinearLayout linearLayoutSetColorModeNormal, @NonNull OpacityBar opacityBar,
      @NonNull SaturationBar saturationBar, @NonNull SpectrumPalette spectrumPalette,
      @NonNull SpectrumPalette spectrumPaletteOldSelection, @NonNull ValueBar valueBar,
      @NonNull View viewBottomOfSpectrumPaletteOldSelection) {
    this.rootView = rootView;
    this.colorPicker = colorPicker;
    this.editTextRgbCode = editTextRgbCode;
    this.imageViewBackgroundOfColorPicker = imageViewBackgroundOfColorPicker;
    this.linearLayoutSetColorModeAdvance = linearLayoutSetColorModeAdvance;
    this.linearLayoutSetColorModeNormal = linearLayoutSetColorModeNormal;
    this.opacityBar = opacityBar;
    this.saturationBar = saturationBar;
    this.spectrumPalette = spectrumPalette;
    this.spectrumPaletteOldSelection = spectrumPaletteOldSelection;
    this.valueBar = valueBar;
    this.viewBottomOfSpectrumPaletteOldSelection = viewBottomOfSpectrumPaletteOldSelection;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and false, so the root gets no layout parameters from a parent and stays
   * detached.
   */
  @NonNull
  public static ColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but false lets the root take the parent's layout parameters while
    // leaving attachment to the check below; with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run top to bottom and stop at the first null, so only one missing id is ever
    // reported even if several views are absent; id always holds the id of the lookup in progress.
    missingId: {
      id = R.id.colorPicker;
      ColorPicker colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      // The resource id is spelled editTextRGBCode while the field is editTextRgbCode; the lookup
      // uses the id exactly as written, so renaming either side must keep them paired.
      id = R.id.editTextRGBCode;
      EditText editTextRgbCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextRgbCode == null) {
        break missingId;
      }

      id = R.id.imageViewBackgroundOfColorPicker;
      ImageView imageViewBackgroundOfColorPicker = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBackgroundOfColorPicker == null) {
        break missingId;
      }

      id = R.id.linearLayoutSetColorModeAdvance;
      LinearLayout linearLayoutSetColorModeAdvance = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSetColorModeAdvance == null) {
        break missingId;
      }

      id = R.id.linearLayoutSetColorModeNormal;
      LinearLayout linearLayoutSetColorModeNormal = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSetColorModeNormal == null) {
        break missingId;
      }

      id = R.id.opacityBar;
      OpacityBar opacityBar = ViewBindings.findChildViewById(rootView, id);
      if (opacityBar == null) {
        break missingId;
      }

      id = R.id.saturationBar;
      SaturationBar saturationBar = ViewBindings.findChildViewById(rootView, id);
      if (saturationBar == null) {
        break missingId;
      }

      // spectrumPalette and spectrumPaletteOldSelection are separate ids of the same type;
      // swapping them would bind each field to the other palette without any error.
      id = R.id.spectrumPalette;
      SpectrumPalette spectrumPalette = ViewBindings.findChildViewById(rootView, id);
      if (spectrumPalette == null) {
        break missingId;
      }

      id = R.id.spectrumPaletteOldSelection;
      SpectrumPalette spectrumPaletteOldSelection = ViewBindings.findChildViewById(rootView, id);
      if (spectrumPaletteOldSelection == null) {
        break missingId;
      }

      id = R.id.valueBar;
      ValueBar valueBar = ViewBindings.findChildViewById(rootView, id);
      if (valueBar == null) {
        break missingId;
      }

      id = R.id.viewBottomOfSpectrumPaletteOldSelection;
      View viewBottomOfSpectrumPaletteOldSelection = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomOfSpectrumPaletteOldSelection == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; a root that is not a ScrollView throws
      // ClassCastException here.
      return new ColorPickerBinding((ScrollView) rootView, colorPicker, editTextRgbCode,
          imageViewBackgroundOfColorPicker, linearLayoutSetColorModeAdvance,
          linearLayoutSetColorModeNormal, opacityBar, saturationBar, spectrumPalette,
          spectrumPaletteOldSelection, valueBar, viewBottomOfSpectrumPaletteOldSelection);
    }
    // Example: if valueBar is missing, id is R.id.valueBar at the break, and the message ends with
    // that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
