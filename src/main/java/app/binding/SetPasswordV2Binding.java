/*
 * Binds the set_password_v2 layout, a ScrollView holding the ConstraintLayouts inputPasswordForm
 * and passwordQnAForm along with their Material text fields. inflate creates the tree with
 * attachToRoot false and adds it to a parent only when asked. bind then resolves seventeen
 * required children by ID in a fixed order, stopping at the first one not found and throwing a
 * NullPointerException that names it. The root itself is exposed both through getRoot() and as
 * formScrollView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import my.Frank.R;

/**
 * The class is final and its constructor private, so the static inflate and bind methods are the
 * only way to obtain an instance.
 */
public final class SetPasswordV2Binding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * methodInput and passwordQuestionInput are MaterialAutoCompleteTextView drop-down inputs; their
   * option lists are not filled in this class.
   */
  @NonNull
  public final MaterialAutoCompleteTextView methodInput;

  @NonNull
  public final MaterialAutoCompleteTextView passwordQuestionInput;

  @NonNull
  public final ConstraintLayout inputPasswordForm;

  @NonNull
  public final ConstraintLayout passwordQnAForm;

  /**
   * Same object as rootView, because bind passes the root for both.
   */
  @NonNull
  public final ScrollView formScrollView;

  /**
   * Field names only partly follow the view IDs: some keep the ID name, while methodLayout,
   * passwordAnswerLayout and others differ, so match fields to the layout by the IDs used in bind.
   */
  @NonNull
  public final TextInputEditText textInputEditTextPassword;

  @NonNull
  public final TextInputEditText textInputEditTextPasswordAnswer;

  @NonNull
  public final TextInputEditText textInputEditTextPasswordConfirm;

  @NonNull
  public final TextInputEditText textInputEditTextPasswordDirectInputQuestion;

  @NonNull
  public final TextInputLayout methodLayout;

  @NonNull
  public final TextInputLayout textInputLayoutPassword;

  @NonNull
  public final TextInputLayout passwordAnswerLayout;

  @NonNull
  public final TextInputLayout textInputLayoutPasswordConfirm;

  @NonNull
  public final TextInputLayout passwordQuestionLayout;

  @NonNull
  public final TextInputLayout passwordQuestionDirectInputLayout;

  @NonNull
  public final TextView passwordQnASummary;

  @NonNull
  public final TextView textViewPasswordQnATitle;

  @NonNull
  public final View viewSplitPasswordAndPasswordQnA;

  /**
   * Parameter order mirrors the field declarations; many neighbouring parameters share a type
   * (four TextInputEditText, six TextInputLayout), so a swapped argument would still compile.
   */
  private SetPasswordV2Binding(@NonNull ScrollView rootView,
      @NonNull MaterialAutoCompleteTextView methodInput,
      @NonNull MaterialAutoCompleteTextView passwordQuestionInput,
      @NonNull ConstraintLayout inputPasswordForm, @NonNull ConstraintLayout passwordQnAForm,
      @NonNull ScrollView formScrollView, @NonNull TextInputEditText textInputEditTextPassword,
      @NonNull TextInputEditText textInputEditTextPasswordAnswer,
      @NonNull TextInputEditText textInputEditTextPasswordConfirm,
      @NonNull TextInputEditText textInputEditTextPasswordDirectInputQuestion,
      @NonNull TextInputLayout methodLayout, @NonNull TextInputLayout textInputLayoutPassword,
      @NonNull TextInputLayout passwordAnswerLayout,
      @NonNull TextInputLayout textInputLayoutPasswordConfirm,
      @NonNull TextInputLayout passwordQuestionLayout,
      @NonNull TextInputLayout passwordQuestionDirectInputLayout,
      @NonNull TextView passwordQnASummary, @NonNull TextView textViewPasswordQnATitle,
      @NonNull View viewSplitPasswordAndPasswordQnA) {
    this.rootView = rootView;
    this.methodInput = methodInput;
    this.passwordQuestionInput = passwordQuestionInput;
    this.inputPasswordForm = inputPasswordForm;
    this.passwordQnAForm = passwordQnAForm;
    this.formScrollView = formScrollView;
    this.textInputEditTextPassword = textInputEditTextPassword;
    this.textInputEditTextPasswordAnswer = textInputEditTextPasswordAnswer;
    this.textInputEditTextPasswordConfirm = textInputEditTextPasswordConfirm;
    this.textInputEditTextPasswordDirectInputQuestion = textInputEditTextPasswordDirectInputQuestion;
    this.methodLayout = methodLayout;
    this.textInputLayoutPassword = textInputLayoutPassword;
    this.passwordAnswerLayout = passwordAnswerLayout;
    this.textInputLayoutPasswordConfirm = textInputLayoutPasswordConfirm;
    this.passwordQuestionLayout = passwordQuestionLayout;
    this.passwordQuestionDirectInputLayout = passwordQuestionDirectInputLayout;
    this.passwordQnASummary = passwordQnASummary;
    this.textViewPasswordQnATitle = textViewPasswordQnATitle;
    this.viewSplitPasswordAndPasswordQnA = viewSplitPasswordAndPasswordQnA;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent: the root comes back detached, and its layout
   * parameters are not resolved against any container.
   */
  @NonNull
  public static SetPasswordV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetPasswordV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the call returns the root itself; attaching happens below
    // through addView, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.set_password_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order and stop at the first view not found, so the exception reports
   * only that one even when several are absent.
   */
  @NonNull
  public static SetPasswordV2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.autoCompleteTextViewMethod;
      MaterialAutoCompleteTextView methodInput = ViewBindings.findChildViewById(rootView, id);
      if (methodInput == null) {
        break missingId;
      }

      id = R.id.autoCompleteTextViewPasswordQuestion;
      MaterialAutoCompleteTextView passwordQuestionInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordQuestionInput == null) {
        break missingId;
      }

      id = R.id.layoutInputPasswordForm;
      ConstraintLayout inputPasswordForm = ViewBindings.findChildViewById(rootView, id);
      if (inputPasswordForm == null) {
        break missingId;
      }

      id = R.id.layoutPasswordQnAForm;
      ConstraintLayout passwordQnAForm = ViewBindings.findChildViewById(rootView, id);
      if (passwordQnAForm == null) {
        break missingId;
      }

      // The root gets no ID lookup; it is cast to ScrollView, and a root of another type throws
      // ClassCastException rather than the missing-ID exception.
      ScrollView formScrollView = (ScrollView) rootView;

      id = R.id.textInputEditTextPassword;
      TextInputEditText textInputEditTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (textInputEditTextPassword == null) {
        break missingId;
      }

      id = R.id.textInputEditTextPasswordAnswer;
      TextInputEditText textInputEditTextPasswordAnswer = ViewBindings.findChildViewById(rootView, id);
      if (textInputEditTextPasswordAnswer == null) {
        break missingId;
      }

      id = R.id.textInputEditTextPasswordConfirm;
      TextInputEditText textInputEditTextPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (textInputEditTextPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.textInputEditTextPasswordDirectInputQuestion;
      TextInputEditText textInputEditTextPasswordDirectInputQuestion = ViewBindings.findChildViewById(rootView, id);
      if (textInputEditTextPasswordDirectInputQuestion == null) {
        break missingId;
      }

      // The six TextInputLayout lookups start here; the field name methodLayout comes from the ID
      // textInputLayoutMethod.
      id = R.id.textInputLayoutMethod;
      TextInputLayout methodLayout = ViewBindings.findChildViewById(rootView, id);
      if (methodLayout == null) {
        break missingId;
      }

      id = R.id.textInputLayoutPassword;
      TextInputLayout textInputLayoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPassword == null) {
        break missingId;
      }

      id = R.id.textInputLayoutPasswordAnswer;
      TextInputLayout passwordAnswerLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordAnswerLayout == null) {
        break missingId;
      }

      id = R.id.textInputLayoutPasswordConfirm;
      TextInputLayout textInputLayoutPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.textInputLayoutPasswordQuestion;
      TextInputLayout passwordQuestionLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordQuestionLayout == null) {
        break missingId;
      }

      id = R.id.textInputLayoutPasswordQuestionDirectInput;
      TextInputLayout passwordQuestionDirectInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordQuestionDirectInputLayout == null) {
        break missingId;
      }

      id = R.id.textViewPasswordQnASummary;
      TextView passwordQnASummary = ViewBindings.findChildViewById(rootView, id);
      if (passwordQnASummary == null) {
        break missingId;
      }

      id = R.id.textViewPasswordQnATitle;
      TextView textViewPasswordQnATitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPasswordQnATitle == null) {
        break missingId;
      }

      // This is the last required view; control reaches the constructor only once it is found.
      id = R.id.viewSplitPasswordAndPasswordQnA;
      View viewSplitPasswordAndPasswordQnA = ViewBindings.findChildViewById(rootView, id);
      if (viewSplitPasswordAndPasswordQnA == null) {
        break missingId;
      }

      // formScrollView is passed twice, once as the root and once as the field, which is why
      // getRoot() and formScrollView return the same ScrollView.
      return new SetPasswordV2Binding(formScrollView, methodInput, passwordQuestionInput,
          inputPasswordForm, passwordQnAForm, formScrollView, textInputEditTextPassword,
          textInputEditTextPasswordAnswer, textInputEditTextPasswordConfirm,
          textInputEditTextPasswordDirectInputQuestion, methodLayout, textInputLayoutPassword,
          passwordAnswerLayout, textInputLayoutPasswordConfirm, passwordQuestionLayout,
          passwordQuestionDirectInputLayout, passwordQnASummary, textViewPasswordQnATitle,
          viewSplitPasswordAndPasswordQnA);
    }
    // Reached only through a break, with id holding the ID whose lookup failed; getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
