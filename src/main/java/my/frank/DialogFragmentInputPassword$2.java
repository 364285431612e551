package my.Frank;

import com.prinorio.material_library.app.Dialog;
import com.prinorio.material_library.app.DialogItem;
import com.prinorio.material_library.app.SimpleDialog$Builder;

/**
 * Builder for the password dialog, sized to its content.
 */
class DialogFragmentInputPassword$2 extends SimpleDialog$Builder {
	final DialogFragmentInputPassword owner;

	DialogFragmentInputPassword$2(DialogFragmentInputPassword owner, int styleId) {
		super(styleId);
		this.owner = owner;
	}

	// Wrap content in both directions
	@Override
	protected void configureDialog(Dialog dialog) {
		dialog.layoutParams(-2, -2);
	}

	@Override
	public void onDialogItemClicked(DialogItem dialogitem) {
		// The clicked item must be a PasswordDialog. While it reports an error, nothing is
		// dismissed.
		PasswordDialog passworddialog = (PasswordDialog) dialogitem;
		if (!passworddialog.hasError()) {
			((Frank) owner.getActivity()).onPasswordAccepted();
			passworddialog.dismiss();
			owner.dismiss();
		}
	}

	@Override
	public void onDialogItemDismissed(DialogItem dialogitem) {
		super.onDialogItemDismissed(dialogitem);
	}
}
