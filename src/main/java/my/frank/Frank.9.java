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
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinorio.material_library.widget.CheckBox;
import java.util.ArrayList;

import my.data.AnniversaryDatabase;
import my.model.Memo;

/**
 * Activity showing the memo list; its calendar and daily layouts share flipContainer and are
 * swapped by a two-stage flip animation.
 */
public class Frank extends BaseActivity2
        implements View.OnClickListener, View.OnTouchListener {
    ListViewMemo memoList;
    TextView mainLabel;
    TextView labelT;
    Resources resources;
    private my.Frank.util.AnimationHelper colorAnimator;
    private my.theme.ThemeColors themeColors;
    private my.Frank.util.CalendarHelper activityHelper;
    LinearLayout headerLayout;
    LinearLayout drawerParentLayout;
    /**
     * memoIds, eventCounts, checkedMemos and dayRefreshFlags are all indexed by list row position
     * and must stay the same length as the adapter's list.
     */
    private ArrayList<Integer> memoIds = new ArrayList<>();
    private int[] eventCounts;
    private boolean[] checkedMemos;
    private boolean[] dayRefreshFlags;
    Toolbar toolbar;
    private boolean isDrawerClosing = false;

    /**
     * Runs the second stage of the flip only after the first stage ends, so the layouts are
     * swapped while the container is edge-on.
     */
    private final class FlipAnimationListener implements Animation.AnimationListener {
        private final int position;

        private FlipAnimationListener(int position) {
            this.position = position;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posted rather than run inline so the new animation is not started from inside the
            // finishing animation's callback.
            flipContainer.post(new FlipRunnable(position));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private final class FlipRunnable implements Runnable {
        private final int position;

        public FlipRunnable(int position) {
            this.position = position;
        }

        /**
         * A position above -1 shows the daily layout; -1 or less returns to the calendar.
         */
        @Override
        public void run() {
            // The pivot is taken at run time from the container's current size, in float to keep
            // half pixels (a width of 301 gives 150.5).
            final float centerX = flipContainer.getWidth() / 2.0f;
            final float centerY = flipContainer.getHeight() / 2.0f;

            FlipAnimation rotation;
            if (position > -1) {
                calendarLayout.setVisibility(View.GONE);
                dailyLayout.setVisibility(View.VISIBLE);
                dailyLayout.requestFocus();
                rotation = new FlipAnimation(90, 180, centerX,
                        centerY, 310.0f, false, true);
            } else {
                dailyLayout.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.VISIBLE);
                calendarLayout.requestFocus();
                rotation = new FlipAnimation(90, 180, centerX,
                        centerY, 310.0f, false, true);
            }

            rotation.setDuration(450);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            flipContainer.startAnimation(rotation);
        }
    }

    protected class StringPair {
        public String first, second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    public class MemoAdapter extends ArrayAdapter<Object> {
        /**
         * Each row keeps references to its child views in a MemoViewHolder,
         * so the row layout is inflated only once and then reused.
         */

        private ArrayList<Memo> items;
        int textColor, checkedColor, dateColor;
        Drawable dotsIcon, editIcon, deleteIcon;
        private boolean refreshPending = false;
        public boolean animating = false;

        /**
         * items is the same list object handed to ArrayAdapter, so changes made through items are
         * what the adapter displays.
         */
        public MemoAdapter(Context context, int resourceId, ArrayList objects) {
            super(context, resourceId, objects);
            items = objects;
            setupTheme();
        }

        /**
         * Theme 2 uses dark text; 0 and 1 use light text. Any other stored value leaves the three
         * colors at 0 and dotsIcon null, while the edit and delete icons are always set.
         */
        private void setupTheme() {
            int theme = getSharedPreferences("preference", 0).getInt("widgetTheme", 1);
            switch (theme) {
                case 2:
                    textColor = Color.parseColor("#343434");
                    checkedColor = Color.parseColor("#a0a0a0");
                    dateColor = Color.parseColor("#6c6c6c");
                    dotsIcon = resources.getDrawable(R.drawable.dots_menu);
                    dotsIcon.setBounds(0, 0, dotsIcon.getIntrinsicWidth(), dotsIcon.getIntrinsicHeight());
                    dotsIcon.setColorFilter(Color.parseColor("#60333333"), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 0:
                case 1:
                    textColor = Color.parseColor("#dddddd");
                    checkedColor = Color.parseColor("#5c5c5c");
                    dateColor = Color.parseColor("#8e8e8e");
                    dotsIcon = resources.getDrawable(R.drawable.dots_menu);
                    dotsIcon.setBounds(0, 0, dotsIcon.getIntrinsicWidth(), dotsIcon.getIntrinsicHeight());
                    dotsIcon.setColorFilter(Color.parseColor("#f0f0f0"), PorterDuff.Mode.SRC_ATOP);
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
         * Repeated calls collapse into one notify; refreshPending stays set until getView binds a
         * row that still has an animation running.
         */
        public void requestRefresh() {
            if (!refreshPending) {
                refreshPending = true;
                this.notifyDataSetChanged();
            }
        }

        /**
         * 0 and 1 toggle between collapsed and expanded; 2 always goes to 0; any other value is
         * left unchanged, though the list is still redrawn.
         */
        public void toggleState(int position) {
            switch (eventCounts[position]) {
                case 0:
                    eventCounts[position] = 1;
                    break;
                case 1:
                    eventCounts[position] = 0;
                    break;
                case 2:
                    eventCounts[position] = 0;
                    break;
                default:
                    break;
            }

            this.notifyDataSetChanged();
        }

        /**
         * Swaps content and the per-row state arrays but not memoIds, so each position keeps its
         * database id while its content moves.
         */
        public void swap(int first, int second) {
            Memo temp = items.get(first);
            items.set(first, items.get(second));
            items.set(second, temp);

            int temp2 = eventCounts[first];
            eventCounts[first] = eventCounts[second];
            eventCounts[second] = temp2;

            boolean temp3 = checkedMemos[first];
            checkedMemos[first] = checkedMemos[second];
            checkedMemos[second] = temp3;

            this.notifyDataSetChanged();
        }

        public void flagAnimation(int position) {
            dayRefreshFlags[position] = true;
            this.notifyDataSetChanged();
        }

        /**
         * Persists a reorder: because memoIds stay in place after swap, the content now at row i
         * is written into the record memoIds[i]. The bounds may come in either order and both ends
         * are included, e.g. (5, 2) rewrites rows 2 to 5. Nothing is written when the memo table
         * is empty.
         */
        public void saveRange(int first, int second) {
            Cursor cursor = AnniversaryDatabase.getInstance(Frank.this).queryAllMemos();
            if (cursor.getCount() > 0) {
                int lowerIndex, upperIndex;
                if (first < second) {
                    lowerIndex = first;
                    upperIndex = second;
                } else {
                    lowerIndex = second;
                    upperIndex = first;
                }

                cursor.moveToPosition(lowerIndex);
                for (int i = lowerIndex; i <= upperIndex; i++) {
                    String to;
                    // getView stores the placeholder in memo.title for empty titles, so it is
                    // turned back into "" here before saving. A memo actually titled with the
                    // placeholder text is saved with an empty title too.
                    if (items.get(i).title.equals(resources.getString(R.string.no_title_with_parentheses)))
                        to = "";
                    else
                        to = items.get(i).title;
                    AnniversaryDatabase.getInstance(Frank.this).updateMemo(memoIds.get(i),
                            to, items.get(i).date, items.get(i).time, checkedMemos[i]);
                }

                my.Frank.util.RefreshFlags.dataChanged = true;
            }
            cursor.close();
        }

        /**
         * Rows are recycled, so every bind must reset text, colors, visibility and listeners.
         * Otherwise the values left by the previous row would show.
         */
        @Override
        public View getView(final int position, View memoLayout, ViewGroup parent) {
            final MemoViewHolder holder;
            final MemoViewHolder boundHolder;

            if (memoLayout == null) {
                memoLayout = getLayoutInflater().inflate(R.layout.listview_memo, null);
                holder = new MemoViewHolder();
                holder.contents = (TextView) memoLayout.findViewById(R.id.TextViewListViewMemoContents);
                holder.expandedContents = (TextView) memoLayout.findViewById(R.id.TextViewExpendedContents);
                holder.dateView = (TextView) memoLayout.findViewById(R.id.TextViewListViewMemoDate);
                holder.checkBox = (CheckBox) memoLayout.findViewById(R.id.CheckBox);
                holder.buttonsLayout = (LinearLayout) memoLayout.findViewById(R.id.LinearLayoutButtons);
                holder.rootLayout = (LinearLayout) memoLayout.findViewById(R.id.linearLayoutRoot);
                holder.editButton = (Button) memoLayout.findViewById(R.id.buttonEdit);
                holder.deleteButton = (Button) memoLayout.findViewById(R.id.buttonDelete);
                holder.sortIcon = (ImageView) memoLayout.findViewById(R.id.ImageViewSort);
                memoLayout.setTag(holder);
            } else {
                holder = (MemoViewHolder) memoLayout.getTag();
            }

            final Memo memo;
            memo = items.get(position);

            if (memo != null) {
                holder.contents.setSelected(true);
                if (memo.title == null || memo.title.equals(""))
                    memo.title = resources.getString(R.string.no_title_with_parentheses);
                holder.contents.setText(memo.title);

                holder.expandedContents.setText(memo.title);
                holder.dateView.setText(activityHelper.formatDate(memo.date)
                        + " " + activityHelper.formatTime(memo.time));

                holder.editButton.setText(resources.getString(R.string.edit));
                holder.deleteButton.setText(resources.getString(R.string.delete));
                holder.sortIcon.setImageDrawable(dotsIcon);
                holder.editButton.setCompoundDrawables(editIcon, null, null, null);
                holder.deleteButton.setCompoundDrawables(deleteIcon, null, null, null);
                holder.editButton.setTextColor(themeColors.accentColor);
                holder.deleteButton.setTextColor(themeColors.accentColor);

                // Listeners are attached on every bind so that they capture this row's position,
                // not the position of the row that last used the view.
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyDataSetChanged();
                        Intent intent = new Intent(Frank.this, AddMemoMaterial.class);
                        intent.putExtra("addOrModify", "modify");
                        intent.putExtra("memoId", memoIds.get(position));
                        BaseActivity.startingSubActivity = true;
                        // Request code 5 identifies the edit screen's result.
                        startActivityForResult(intent, 5);
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyDataSetChanged();
                        int count = 0;
                        for (int i = 0; i < checkedMemos.length; i++) {
                            if (checkedMemos[i])
                                count++;
                        }

                        // The choice dialog appears only when this memo is checked and at least
                        // one other memo is checked; otherwise a plain yes/no confirmation is
                        // shown.
                        if (checkedMemos[position] && count > 1) {
                            new AlertDialog.Builder(Frank.this)
                                    .setTitle(resources.getString(R.string.delete_memo))
                                    .setSingleChoiceItems(new String[]{resources.getString(R.string.delete_this_memo_only),
                                                    resources.getString(R.string.delete_all_checked_memos)},
                                            0, null)
                                    .setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Item 0 deletes only this memo and item 1 deletes
                                            // every checked memo. The dialog opens with item 0
                                            // selected.
                                            if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 0) {
                                                AnniversaryDatabase.getInstance(Frank.this).deleteMemo(memoIds.get(position));
                                                Toast.makeText(Frank.this,
                                                        resources.getString(R.string.memo_has_been_deleted), Toast.LENGTH_SHORT).show();
                                                loadMemos(true);
                                            } else if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 1) {
                                                AnniversaryDatabase.getInstance(Frank.this).deleteCheckedMemos();
                                                Toast.makeText(Frank.this,
                                                        resources.getString(R.string.all_checked_memos_have_been_deleted),
                                                        Toast.LENGTH_SHORT).show();
                                                loadMemos(true);
                                            }
                                        }
                                    }).setNegativeButton(resources.getString(R.string.cancel), null).show();
                        } else {
                            new AlertDialog.Builder(Frank.this)
                                    .setTitle(resources.getString(R.string.delete_confirmation))
                                    .setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AnniversaryDatabase.getInstance(Frank.this).deleteMemo(memoIds.get(position));
                                            Toast.makeText(Frank.this, resources.getString(R.string.memo_has_been_deleted), Toast.LENGTH_SHORT).show();
                                            loadMemos(true);
                                        }
                                    }).setNegativeButton(resources.getString(R.string.no), null).show();
                        }
                    }
                });

                // The click listener below works on this holder.
                boundHolder = holder;
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The database is updated first, then the in-memory checkedMemos flag, so
                        // the redraw below reflects the stored state.
                        Cursor cursor = AnniversaryDatabase.getInstance(Frank.this).queryMemo(memoIds.get(position));
                        if (cursor.getCount() > 0)
                            AnniversaryDatabase.getInstance(Frank.this).setMemoChecked(
                                    cursor.getInt(cursor.getColumnIndexOrThrow("id")), boundHolder.checkBox.isChecked());
                        cursor.close();

                        checkedMemos[position] = boundHolder.checkBox.isChecked();

                        if (checkedMemos[position]) {
                            // Only the visible one of the two title views gets the animated color
                            // change. The hidden one is set directly so that it matches when the
                            // row expands or collapses.
                            if (boundHolder.contents.getVisibility() == View.VISIBLE) {
                                colorAnimator.animateTextColor(boundHolder.contents, textColor, checkedColor);
                                boundHolder.expandedContents.setTextColor(checkedColor);
                            } else {
                                colorAnimator.animateTextColor(boundHolder.expandedContents, textColor, checkedColor);
                                boundHolder.contents.setTextColor(checkedColor);
                            }
                            colorAnimator.animateTextColor(boundHolder.dateView, dateColor, checkedColor);
                        } else {
                            if (boundHolder.contents.getVisibility() == View.VISIBLE) {
                                colorAnimator.animateTextColor(boundHolder.contents, checkedColor, textColor);
                                boundHolder.expandedContents.setTextColor(textColor);
                            } else {
                                colorAnimator.animateTextColor(boundHolder.expandedContents, checkedColor, textColor);
                                boundHolder.contents.setTextColor(textColor);
                            }
                            colorAnimator.animateTextColor(boundHolder.dateView, checkedColor, dateColor);
                        }
                        if (hasMultipleSelection()) {
                            setupFolderMenu(toolbar.getMenu());
                        } else {
                            // Once no multiple selection remains, the sort handles are hidden on
                            // the rows now on screen. Off-screen rows pick up the cleared flag
                            // when they are next bound.
                            if (isDrawerClosing) {
                                isDrawerClosing = false;
                                // only the rows currently on screen exist as child views
                                for (int i = 0; i < memoList.getChildCount(); i++)
                                    ((ImageView) memoList.getChildAt(i).findViewById(R.id.ImageViewSort)).setVisibility(View.GONE);
                            }
                            setupFolderMenu(toolbar.getMenu());
                        }
                        my.Frank.util.RefreshFlags.dataChanged = true;
                    }
                });
                // Set without animation so a recycled row does not visibly switch from the
                // previous row's check state.
                holder.checkBox.setCheckedImmediately(checkedMemos[position]);

                if (isDrawerClosing)
                    holder.sortIcon.setVisibility(View.VISIBLE);
                else
                    holder.sortIcon.setVisibility(View.GONE);

                // Colors are applied here without animation. The animated change happens only in
                // the checkbox click handler.
                if (checkedMemos[position]) {
                    holder.contents.setTextColor(checkedColor);
                    holder.expandedContents.setTextColor(checkedColor);
                    holder.dateView.setTextColor(checkedColor);
                } else {
                    holder.contents.setTextColor(textColor);
                    holder.expandedContents.setTextColor(textColor);
                    holder.dateView.setTextColor(dateColor);
                }

                // 0 and 2 both show the single-line title. 1 shows the full title and the edit and
                // delete buttons.
                switch (eventCounts[position]) {
                    case 0:
                        holder.contents.setVisibility(View.VISIBLE);
                        holder.expandedContents.setVisibility(View.GONE);
                        holder.buttonsLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.contents.setVisibility(View.GONE);
                        holder.expandedContents.setVisibility(View.VISIBLE);
                        holder.buttonsLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.contents.setVisibility(View.VISIBLE);
                        holder.expandedContents.setVisibility(View.GONE);
                        holder.buttonsLayout.setVisibility(View.GONE);
                    default:
                        break;
                }

                // Clears an animation left on a recycled row, but at most once per requestRefresh
                // call.
                if (holder.rootLayout != null && holder.rootLayout.getAnimation() != null) {
                    if (refreshPending) {
                        refreshPending = false;
                        holder.rootLayout.clearAnimation();
                    }
                }

                // The blink is one-shot: the flag is cleared on first bind. With three reverse
                // repeats it plays four passes of 850 ms, 3400 ms in total, and ends back at full
                // opacity.
                if (dayRefreshFlags[position]) {
                    dayRefreshFlags[position] = false;
                    animating = true;
                    AlphaAnimation animation = new AlphaAnimation(1, 0.1f);
                    animation.setDuration(850);
                    animation.setRepeatCount(3);
                    animation.setRepeatMode(Animation.REVERSE);
                    if (holder.rootLayout != null)
                        holder.rootLayout.startAnimation(animation);
                } else if (holder.rootLayout != null && holder.rootLayout.getAnimation() != null) {
                }
            }
            return memoLayout;
        }

        public class MemoViewHolder {
            TextView contents;
            TextView expandedContents;
            TextView dateView;
            CheckBox checkBox;
            LinearLayout buttonsLayout;
            LinearLayout rootLayout;
            Button editButton, deleteButton;
            ImageView sortIcon;
        }
    }

}
