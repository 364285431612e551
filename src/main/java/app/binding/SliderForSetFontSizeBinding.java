/*
 * Binds the font-size slider layout, a LinearLayout root holding a SeekBar and a result text view.
 * inflate creates the tree and passes it to bind. bind finds the seek bar and then the text view,
 * and throws with the id of the first one that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class SliderForSetFontSizeBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final SeekBar seekBar;

  public final TextView resultText;

  private SliderForSetFontSizeBinding(LinearLayout rootView, SeekBar seekBar,
      TextView resultText) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.resultText = resultText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SliderForSetFontSizeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SliderForSetFontSizeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params unless attachToParent
    // adds the root afterwards.
    View root = inflater.inflate(R.layout.slider_for_set_font_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SliderForSetFontSizeBinding bind(View rootView) {
    int id;
    missingId: {
      // The seek bar is checked first; if it is missing, the result text view is never looked up.
      id = R.id.seekBar;
      SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.textViewResult;
      TextView resultText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, since it is cast to that type here.
      return new SliderForSetFontSizeBinding((LinearLayout) rootView, seekBar, resultText);
    }
    // Converts the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
