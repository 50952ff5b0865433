/*
 * Binds a list of Level items to cards and colours and labels each card by its status value: 0 is
 * locked, 1 is active and shakes for one second, and any other value is completed. Tapping a card
 * plays a click sound. Status 1 opens the level through openLevel, and every other status shows a
 * one-button dialog. The language_index preference picks the text for the dialog, its OK button
 * and the result screens: 2 selects the H-prefixed strings, and any other value selects the
 * default ones. The adapter keeps the caller's list itself, so callers that change it must notify
 * the adapter.
 */
package com.tortavia.rozonline.bp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavia.rozonline.R;
import com.tortavia.rozonline.model.Level;
import com.tortavia.rozonline.model.Notificationm;
import com.tortavia.rozonline.utils.ClickSound;
import com.tortavia.rozonline.utils.Common;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.ArrayList;

public class Joinparts_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Returned by getItemViewType only for Notificationm items. onCreateViewHolder ignores the
     * view type and always inflates the same layout.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    /**
     * onBindViewHolder casts each element to Level, so every element that gets bound must be a
     * Level.
     */
    private ArrayList<Object> data;
    protected AppCompatActivity activity;

    String pref_name = Common.pref_name;
    SharedPreferences sharedPreferences;
    int lastItemPosition = -1;
    boolean scrolldone = false;


    public Joinparts_adapter(AppCompatActivity activity, ArrayList<Object> data) {
        this.activity = activity;
        this.data = data;
        sharedPreferences = activity.getSharedPreferences(pref_name, Context.MODE_PRIVATE);


    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_level_hidden_object, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Indexes the list by the holder's adapter position rather than by the position argument.
        // When an update is still pending, this position is -1 and data.get would throw.
        int adapterPos = viewHolder.getAdapterPosition();
        Level level = (Level) data.get(adapterPos);
        if (level.getStatusValue() == 0) {
            viewHolder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.level_locked));
            viewHolder.levelTitle.setText(level.getLevel() + "\n" + activity.getString(R.string.level_locked));
            viewHolder.text_status_locked.setVisibility(View.VISIBLE);
            viewHolder.textStatus.setVisibility(View.GONE);
        } else if (level.getStatusValue() == 1) {
            viewHolder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.level_active));
            ViewAnimator.animate(viewHolder.cardView).duration(1000).shake().interpolator(new LinearInterpolator()).start();

            viewHolder.levelTitle.setText(level.getLevel() + "\n" + activity.getString(R.string.level_active));
            viewHolder.text_status_locked.setVisibility(View.GONE);
            viewHolder.textStatus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.level_complete));
            viewHolder.levelTitle.setText(level.getLevel() + "\n" + activity.getString(R.string.level_completed));
            viewHolder.text_status_locked.setVisibility(View.GONE);
            viewHolder.textStatus.setVisibility(View.GONE);
        }
        // The listener reads the status again at tap time, from the Level object captured when the
        // card was bound.
        viewHolder.cardView.setOnClickListener(v -> {
            new ClickSound(activity).playSound();
            if (level.getStatusValue() == 1) {
                openLevel(level);
            } else if (level.getStatusValue() == 0) {
                // language_index defaults to 1 when it is unset. 2 selects the H-prefixed message,
                // and every other value falls back to the default message.
                if (sharedPreferences.getInt("language_index", 1) == 1) {
                    showDialog(activity.getString(R.string.complete_previous_level));
                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                    showDialog(activity.getString(R.string.Hcomplete_previous_level));
                } else {
                    showDialog(activity.getString(R.string.complete_previous_level));
                }


            } else {
                if (sharedPreferences.getInt("language_index", 1) == 1) {
                    showDialog(activity.getString(R.string.level_completeed));
                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                    showDialog(activity.getString(R.string.Hlevel_completeed));
                } else {
                    showDialog(activity.getString(R.string.level_completeed));
                }

            }
        });
    }

    /** Opens the game at the active level; the other games' level lists open their own screen. */
    protected void openLevel(Level level) {
        Intent intent = new Intent(activity, JigSawActivity.class);
        intent.putExtra("curentlv", level.getCurrentLevel());
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Any item that is not a Notificationm gets -1. onBindViewHolder reads this value but does not
     * branch on it.
     */
    @Override
    public int getItemViewType(int position) {
        if (data.get(position) instanceof Notificationm) {
            return MENU_ITEM_VIEW_TYPE;
        } else {
            return -1;
        }

    }

    /**
     * Looks up the card's views once for each inflated row, so rebinding a recycled row reuses
     * them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView levelTitle;
        private ImageView textStatus;
        private RelativeLayout relativeLayout;
        private ImageView text_status_locked;

        public ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.mainLinear);
            relativeLayout = v.findViewById(R.id.relativeLayout);
            levelTitle = v.findViewById(R.id.level_title);
            textStatus = v.findViewById(R.id.text_status);
            text_status_locked = v.findViewById(R.id.text_status_locked);


        }

        /**
         * Called when the row leaves the window, to clear any view animation on its card.
         */
        void clearAnimation() {
            cardView.clearAnimation();
        }


    }

    /**
     * Shows a full-width, centred dialog on a transparent background, with the given message and
     * an OK button that plays a click and dismisses it. The dialog is shown only while the
     * activity is not finishing. Its text views are filled either way, because setContentView has
     * already attached the layout.
     */
    public void showDialog(String string) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialogpic);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes first, so that only the width, height and gravity
        // change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!activity.isFinishing()) {
            dialog.show();
        }
        AppCompatTextView txttitle = (AppCompatTextView) dialog.findViewById(R.id.txt);
        AppCompatTextView txtcancel = (AppCompatTextView) dialog.findViewById(R.id.txt_cancle);
        AppCompatTextView txtokay = (AppCompatTextView) dialog.findViewById(R.id.txt_okay);
        // Labels the OK button by language_index, using the same 1/2/default rule as the messages.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            txtokay.setText(activity.getString(R.string.ok));
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            txtokay.setText(activity.getString(R.string.Hok));
        } else {
            txtokay.setText(activity.getString(R.string.ok));
        }

        txttitle.setText(string);

        txtokay.setOnClickListener(v -> {

            new ClickSound(activity).playSound();


            dialog.dismiss();
        });


    }


    /**
     * The unchecked cast holds because onCreateViewHolder only ever creates this ViewHolder type.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        ((ViewHolder) holder).clearAnimation();
    }
}
