package my.Frank;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinorio.material_library.widget.CheckBox;
import java.util.ArrayList;
import my.Frank.c.AnimationHelper;
import my.Frank.c.CalendarHelper;
import my.a.Purpose;
import my.a.PurposeViewHolder;
import my.c.AnniversaryDatabase;
import my.g.ThemeColors;

public class Frank extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Holds a content title (first) and date text (second). Both fields are mutable because
	 * getView may replace an empty title.
	 */
	protected class StringPair {
		public StringPair(String s1, String s2) {
			this.first = s1;
			this.second = s2;
		}

		public String first, second;
	}

	private ThemeColors themeColors;
	Resources resources;
	private CalendarHelper calendarHelper;
	private AnimationHelper colorAnimator;

	View animatingView;

	// Request codes
	private static final int ADD_PURPOSE = 4, ADD_WORTH = 3;

	// Text View
	TextView purposeEmptyLabel, worthEmptyLabel;

	// Linear Layout
	LinearLayout listPanelTop, drawerParentLayout;

	TextView headerText;

	// ==========================Array List==========================
	private ArrayList<Integer> worthIds = new ArrayList<Integer>(), purposeIds = new ArrayList<Integer>();

	/**
	 * Per-row state indexed by list position. Each array must be at least as long as the list it
	 * serves, or getView and the click handlers go out of bounds.
	 */
	private boolean[] monthLoadedFlags, bookmarkStates, removeFlags, doneFlags, checkedObjectives;

	private final class FlipRunnable implements Runnable {
		private final int position;

		public FlipRunnable(final int position) {
			this.position = position;
		}

		@Override
		public void run() {
			final float centerX = flipContainer.getWidth() / 2.0f;
			final float centerY = flipContainer.getHeight() / 2.0f;
			final FlipAnimation rotation;
			// A position of 0 or more shows the daily layout. -1 or below goes back to the
			// calendar.
			if (position > -1) {
				calendarLayout.setVisibility(View.GONE);
				dailyLayout.setVisibility(View.VISIBLE);
				dailyLayout.requestFocus();

				rotation = new FlipAnimation(90, 180, centerX, centerY, 310, false, true);
			} else {
				dailyLayout.setVisibility(View.GONE);
				calendarLayout.setVisibility(View.VISIBLE);
				calendarLayout.requestFocus();

				rotation = new FlipAnimation(90, 180, centerX, centerY, 310, false, true);
			}

			rotation.setDuration(450);
			// Fill-after keeps the container at its final rotation instead of snapping back.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			flipContainer.startAnimation(rotation);
		}
	}

	private final class FlipAnimationListener implements Animation.AnimationListener {
		private final int position;

		private FlipAnimationListener(final int position) {
			this.position = position;
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			// Posting runs the layout swap after this animation callback has returned, not inside
			// it.
			flipContainer.post(new FlipRunnable(position));
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public void onAnimationStart(final Animation animation) {
		}
	}

	public class PurposeAdapter extends ArrayAdapter<Object> {
		int contentColor, checkedColor, dateColor, backgroundColor;
		Drawable editIcon, deleteIcon;

		public boolean animating = false;

		private ArrayList<Purpose> items;

		public PurposeAdapter(Context context, int textViewResourceId, ArrayList items) {
			super(context, textViewResourceId, items);
			// The raw list is stored as ArrayList<Purpose>, so it may hold only Purpose objects or
			// nulls. A null row is left unbound.
			this.items = items;

			applyTheme();
		}

		private void applyTheme() {
			// Theme 2 gives the light palette. Every other value, including the default 1, gives
			// the dark one.
			switch (getSharedPreferences("preference", 0).getInt("widgetTheme", 1)) {
				default:
					contentColor = Color.parseColor("#dddddd");
					checkedColor = Color.parseColor("#5c5c5c");
					dateColor = Color.parseColor("#8e8e8e");
					backgroundColor = Color.parseColor("#303030");
					break;

				case 2:
					contentColor = Color.parseColor("#343434");
					checkedColor = Color.parseColor("#a0a0a0");
					dateColor = Color.parseColor("#6c6c6c");
					backgroundColor = Color.parseColor("#ffffff");
					break;
			}

			editIcon = resources.getDrawable(R.drawable.edit);
			// setCompoundDrawables draws with the drawable's own bounds, so without these bounds
			// the icon has no size.
			editIcon.setBounds(0, 0, editIcon.getIntrinsicWidth(), editIcon.getIntrinsicHeight());
			// Every row shares this drawable instance, so the accent tint applies to all edit
			// buttons at once.
			editIcon.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);

			deleteIcon = resources.getDrawable(R.drawable.delete);
			deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
			deleteIcon.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);
		}

		/**
		 * Marks the row to blink. The blink starts in getView during the redraw this triggers.
		 */
		public void animateItem(int position) {
			doneFlags[position] = true;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			final PurposeViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = getLayoutInflater();
				view = vi.inflate(R.layout.listview_purpose, null);

				holder = new PurposeViewHolder();
				holder.rankView = (TextView) view.findViewById(R.id.TextViewListViewPurposeRank);
				holder.contentsView = (TextView) view.findViewById(R.id.TextViewListViewPurposeContents);
				holder.dateView = (TextView) view.findViewById(R.id.TextViewListViewPurposeDate);
				holder.checkBox = (CheckBox) view.findViewById(R.id.CheckBoxListViewPurpose);
				holder.rootLayout = (LinearLayout) view.findViewById(R.id.linearLayoutRoot);
				holder.buttonsLayout = (LinearLayout) view.findViewById(R.id.LinearLayoutButtons);
				holder.editButton = (Button) view.findViewById(R.id.buttonEdit);
				holder.deleteButton = (Button) view.findViewById(R.id.buttonDelete);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (PurposeViewHolder) convertView.getTag();
			}
			final Purpose purpose = items.get(position);
			if (purpose != null) {
				holder.rootLayout.setBackgroundColor(backgroundColor);

				// The placeholder is written into the Purpose itself, so it stays on the item
				// after this bind.
				if (purpose.title == null || purpose.title.equals("")) {
					purpose.title = resources.getString(R.string.no_title_with_parentheses);
				}

				holder.rankView.setText(purpose.rank);
				holder.contentsView.setText(purpose.title);
				holder.dateView.setText(calendarHelper.formatDate(purpose.date));
				holder.editButton.setText(resources.getString(R.string.edit));
				holder.deleteButton.setText(resources.getString(R.string.delete));
				holder.editButton.setCompoundDrawables(editIcon, null, null, null);
				holder.deleteButton.setCompoundDrawables(deleteIcon, null, null, null);
				holder.editButton.setTextColor(themeColors.accentColor);
				holder.deleteButton.setTextColor(themeColors.accentColor);

				final PurposeViewHolder clicked = holder;
				// Listeners are set again on every bind because each one captures this call's
				// position, and a recycled view would otherwise act on the row it showed before.
				holder.rootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (monthLoadedFlags[position])
							new AnimationHelper().collapse(clicked.buttonsLayout, 1, BaseActivity2.animationColor(Frank.this), null);
						else
							new AnimationHelper().expand(clicked.buttonsLayout, 1, BaseActivity2.animationColor(Frank.this), null);

						// The toggled flag outlives view recycling, and the visibility check
						// further down restores the panel from it on each bind.
						monthLoadedFlags[position] = !monthLoadedFlags[position];
					}
				});

				holder.editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(Frank.this, AddPurposeMaterial.class);
						i.putExtra("addOrModify", "modify");
						// purposeIds must stay in step with items, one id per list position.
						i.putExtra("purposeId", purposeIds.get(position));
						BaseActivity2.editing = true;
						// The result comes back through the ADD_PURPOSE request code, and the
						// editing flag is set before the launch.
						startActivityForResult(i, ADD_PURPOSE);
					}
				});

				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int howManySelected = 0;
						for (int i = 0; i < checkedObjectives.length; i++)
							if (checkedObjectives[i])
								howManySelected++;
						// Bulk delete is offered only when this row is checked and at least one
						// other row is too. Otherwise it falls back to a plain yes/no dialog.
						if (checkedObjectives[position] && howManySelected > 1) {
							new AlertDialog.Builder(Frank.this).setTitle(resources.getString(R.string.delete_objective)).setSingleChoiceItems(new String[]{resources.getString(R.string.delete_this_objective_only), resources.getString(R.string.delete_all_checked_objectives)}, 0, null).setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// The choice is read when OK is pressed. Index 0 deletes this
									// row only, index 1 deletes every checked row, and the dialog
									// opens with 0 selected.
									if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 0) {
										AnniversaryDatabase.getInstance(Frank.this).deletePurpose(purposeIds.get(position));
										Toast.makeText(Frank.this, resources.getString(R.string.objective_has_been_deleted), Toast.LENGTH_LONG).show();
										loadPurposeList();
									} else if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 1) {
										Cursor cursor = AnniversaryDatabase.getInstance(Frank.this).queryCheckedPurposes(1);
										if (cursor.getCount() > 0) {
											// The body reads before it moves, so it relies on the
											// cursor already sitting on its first row.
											do {
												AnniversaryDatabase.getInstance(Frank.this).deletePurpose(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
											} while (cursor.moveToNext());
										}
										cursor.close();
										Toast.makeText(Frank.this, resources.getString(R.string.all_checked_objectives_have_been_deleted), Toast.LENGTH_SHORT).show();
										loadPurposeList();
									}
								}
							}).setNegativeButton(resources.getString(R.string.cancel), null).show();
						} else {
							new AlertDialog.Builder(Frank.this).setTitle(resources.getString(R.string.delete_confirmation)).setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									AnniversaryDatabase.getInstance(Frank.this).deletePurpose(purposeIds.get(position));
									Toast.makeText(Frank.this, resources.getString(R.string.objective_has_been_deleted), Toast.LENGTH_LONG).show();
									loadPurposeList();
								}
							}).setNegativeButton(resources.getString(R.string.no), null).show();
						}

						// show() returns before the user answers, so this runs whether or not
						// anything gets deleted.
						clearShortcutAnimation();
					}
				});

				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The database is updated only if the row still exists. The in-memory flag
						// below is set either way.
						Cursor cursor = AnniversaryDatabase.getInstance(Frank.this).queryPurpose(purposeIds.get(position));
						if (cursor.getCount() > 0) {
							AnniversaryDatabase.getInstance(Frank.this).setPurposeChecked(cursor.getInt(cursor.getColumnIndexOrThrow("id")), clicked.checkBox.isChecked());
						}
						cursor.close();

						checkedObjectives[position] = clicked.checkBox.isChecked();

						if (checkedObjectives[position]) {
							// Checking fades rank, contents and date to the grey checked colour.
							// Unchecking runs the same fades in reverse.
							colorAnimator.animateColor(clicked.rankView, calendarHelper.colorFor(Frank.this, clicked.rankView.getText().toString()), checkedColor);
							colorAnimator.animateColor(clicked.contentsView, contentColor, checkedColor);
							colorAnimator.animateColor(clicked.dateView, dateColor, checkedColor);
						} else {
							colorAnimator.animateColor(clicked.rankView, checkedColor, calendarHelper.colorFor(Frank.this, clicked.rankView.getText().toString()));
							colorAnimator.animateColor(clicked.contentsView, checkedColor, contentColor);
							colorAnimator.animateColor(clicked.dateView, checkedColor, dateColor);
						}

						clearShortcutAnimation();
					}
				});

				// The state is set without a transition so a recycled view does not animate when
				// it is rebound.
				holder.checkBox.setCheckedImmediately(checkedObjectives[position]);
				// Colours are reset on every bind because a recycled view keeps the colours of the
				// row it last showed.
				if (checkedObjectives[position]) {
					holder.rankView.setTextColor(checkedColor);
					holder.contentsView.setTextColor(checkedColor);
					holder.dateView.setTextColor(checkedColor);
				} else {
					calendarHelper.tintText(Frank.this, holder.rankView);
					holder.contentsView.setTextColor(contentColor);
					holder.dateView.setTextColor(dateColor);
				}

				if (monthLoadedFlags[position]) {
					holder.buttonsLayout.setVisibility(View.VISIBLE);
				} else {
					holder.buttonsLayout.setVisibility(View.GONE);
				}

				if (doneFlags[position]) {
					Log.d("whatcount", "need to animate " + holder.contentsView.getText().toString() + " pos: " + position);
					AlphaAnimation alpha = new AlphaAnimation(1, (float) 0.1);
					Animation.AnimationListener al = new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							Log.d("whatcount", "animate ended");
							// Clearing the flag at the end stops later rebinds of this position
							// from blinking again.
							doneFlags[position] = false;
							animating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
							Log.d("whatcount", "animate starting");
							animating = true;
						}
					};
					// Four runs of 850 ms with REVERSE blink the row 1 → 0.1 → 1 → 0.1 → 1, about
					// 3400 ms in all, and end fully opaque.
					alpha.setDuration(850);
					alpha.setRepeatCount(3);
					alpha.setRepeatMode(Animation.REVERSE);
					alpha.setAnimationListener(al);

					// Only one row blinks at a time. The flag is set in onAnimationStart, so two
					// rows bound in the same layout pass can both pass this check.
					if (holder.rootLayout != null && animating == false) {
						holder.rootLayout.startAnimation(alpha);
						animatingView = holder.rootLayout;
						Log.d("animationinwf", "here " + holder.contentsView.getText().toString());
					}
				}

			}
			return view;
		}
	}

	public class WorthAdapter extends ArrayAdapter<Object> {
		int contentColor, dateColor, backgroundColor;
		Drawable editIcon, deleteIcon;

		public boolean animating = false;

		private ArrayList<StringPair> items;

		public WorthAdapter(Context context, int textViewResourceId, ArrayList items) {
			super(context, textViewResourceId, items);
			this.items = items;

			applyTheme();
		}

		private void applyTheme() {
			// Theme 2 is light and themes 0 and 1 are dark. Any other value keeps the previous
			// field values.
			switch (getSharedPreferences("preference", 0).getInt("widgetTheme", 1)) {
				case 2:
					contentColor = Color.parseColor("#343434");
					dateColor = Color.parseColor("#6c6c6c");
					backgroundColor = Color.parseColor("#ffffff");
					break;

				case 0:
				case 1:
					contentColor = Color.parseColor("#dddddd");
					dateColor = Color.parseColor("#8e8e8e");
					backgroundColor = Color.parseColor("#303030");
					break;

				default:
					break;
			}

			editIcon = resources.getDrawable(R.drawable.edit);
			editIcon.setBounds(0, 0, editIcon.getIntrinsicWidth(), editIcon.getIntrinsicHeight());
			editIcon.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);

			deleteIcon = resources.getDrawable(R.drawable.delete);
			deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
			deleteIcon.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);
		}

		/**
		 * Marks the row to blink. The blink starts in getView during the redraw this triggers.
		 */
		public void animateItem(int position) {
			removeFlags[position] = true;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			final WorthViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = getLayoutInflater();
				view = vi.inflate(R.layout.listview_worth, null);

				holder = new WorthViewHolder();
				holder.contentView = (TextView) view.findViewById(R.id.TextViewListViewWorthContent);
				holder.dateView = (TextView) view.findViewById(R.id.TextViewListViewWorthDate);
				holder.buttonsLayout = (LinearLayout) view.findViewById(R.id.LinearLayoutButtons);
				holder.rootLayout = (LinearLayout) view.findViewById(R.id.linearLayoutRoot);
				holder.editButton = (Button) view.findViewById(R.id.buttonEdit);
				holder.deleteButton = (Button) view.findViewById(R.id.buttonDelete);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (WorthViewHolder) convertView.getTag();
			}
			final StringPair pair = items.get(position);

			if (pair != null) {
				holder.rootLayout.setBackgroundColor(backgroundColor);
				holder.contentView.setTextColor(contentColor);
				holder.dateView.setTextColor(dateColor);

				// Like the purpose list, an empty or null title is replaced in the pair itself.
				if (pair.first == null || pair.first.equals("")) {
					pair.first = resources.getString(R.string.no_title_with_parentheses);
				}

				holder.contentView.setText(pair.first);
				holder.dateView.setText(pair.second);
				holder.editButton.setText(resources.getString(R.string.edit));
				holder.deleteButton.setText(resources.getString(R.string.delete));
				holder.editButton.setCompoundDrawables(editIcon, null, null, null);
				holder.deleteButton.setCompoundDrawables(deleteIcon, null, null, null);
				holder.editButton.setTextColor(themeColors.accentColor);
				holder.deleteButton.setTextColor(themeColors.accentColor);

				final WorthViewHolder clicked = holder;
				holder.rootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (bookmarkStates[position])
							new AnimationHelper().collapse(clicked.buttonsLayout, 1, BaseActivity2.animationColor(Frank.this), null);

						else
							new AnimationHelper().expand(clicked.buttonsLayout, 1, BaseActivity2.animationColor(Frank.this), null);

						bookmarkStates[position] = !bookmarkStates[position];
					}
				});

				holder.editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						notifyDataSetChanged();

						Intent i = new Intent(Frank.this, AddWorthMaterial.class);
						i.putExtra("addOrModify", "modify");
						i.putExtra("worthId", worthIds.get(position));
						BaseActivity2.editing = true;
						// The result comes back through the ADD_WORTH request code.
						startActivityForResult(i, ADD_WORTH);
					}
				});

				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyDataSetChanged();

						new AlertDialog.Builder(Frank.this).setTitle(resources.getString(R.string.delete_confirmation)).setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								AnniversaryDatabase.getInstance(Frank.this).deleteWorth(worthIds.get(position));
								Toast.makeText(Frank.this, resources.getString(R.string.value_has_been_deleted), Toast.LENGTH_LONG).show();
								loadWorthList();
							}
						}).setNegativeButton(resources.getString(R.string.no), null).show();
					}
				});

				// The expanded state is kept in bookmarkStates so it survives view recycling.
				if (bookmarkStates[position]) {
					holder.buttonsLayout.setVisibility(View.VISIBLE);
				} else {
					holder.buttonsLayout.setVisibility(View.GONE);
				}

				if (removeFlags[position]) {
					AlphaAnimation alpha = new AlphaAnimation(1, (float) 0.1);
					Animation.AnimationListener al = new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							Log.d("whatcount", "animate ended");
							removeFlags[position] = false;
							animating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
							Log.d("whatcount", "animate starting");
							animating = true;
						}
					};
					alpha.setDuration(850);
					alpha.setRepeatCount(3);
					alpha.setRepeatMode(Animation.REVERSE);
					alpha.setAnimationListener(al);

					if (holder.rootLayout != null && animating == false) {
						holder.rootLayout.startAnimation(alpha);
						animatingView = holder.rootLayout;
					}
				}
			}
			return view;
		}

		/**
		 * Caches row views so a recycled row skips findViewById.
		 */
		public class WorthViewHolder {
			TextView contentView, dateView;
			LinearLayout buttonsLayout, rootLayout;
			Button editButton, deleteButton;
		}
	}
}
