/*
 * Binds a list of Effect objects to rows of the main list, recycling row views through a cached
 * ViewHolder. A row whose effect has a title id above zero shows play, stop and more buttons and,
 * while playing, a seek bar; any other item shows a single more-effects entry. Clicks go to
 * listeners the host sets, each receiving the effect of that row, and a finished drag converts bar
 * progress into the effect's value before reporting it through the seek listener. The seeking
 * flag, shared by all rows, keeps a rebind from moving a bar the user is dragging.
 */
package com.garravo.vhangeyourvoice;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

public class EffectsAdapter extends ArrayAdapter<Effect> {

	/**
	 * Only switches the more button's icon between a select drawable and a more-options drawable.
	 */
	public boolean selectMode;

	public interface OnEffectActionListener{
		public void onEffectAction(Effect effect);
	}

	public interface OnEffectSeekListener{
		public void onEffectProgress(Effect effect);
	}

	public List<Effect> effects;
	public OnEffectActionListener playListener;
	public OnEffectActionListener moreListener;
	public OnEffectActionListener stopListener;
	public Runnable moreEffectsAction;
	public OnEffectSeekListener seekListener;
	/**
	 * True between touch start and touch end on any row's seek bar; getView skips setting progress
	 * meanwhile, so a rebind during a drag leaves the thumb where the finger is.
	 */
	public boolean seeking;
	
	public EffectsAdapter(Context context, List<Effect> effects) {
		super(context, R.layout.activity_main_row, R.id.titleTextView, effects);
		
		selectMode = false;
		seeking = false;
		this.effects = effects;
	}
	
	public void setPlayListener(OnEffectActionListener playListener){
		this.playListener = playListener;
	}
	
	public void setStopListener(OnEffectActionListener stopListener){
		this.stopListener = stopListener;
	}
	
	public void setMoreListener(OnEffectActionListener moreListener){
		this.moreListener = moreListener;
	}
	
	public void setMoreEffectsAction(Runnable moreEffectsAction){
		this.moreEffectsAction = moreEffectsAction;
	}
	
	public void setProgressListener(OnEffectSeekListener seekListener){
		this.seekListener = seekListener;
	}
	
	public void setSelectMode(boolean selectMode){
		this.selectMode = selectMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

        // Final so each listener created below acts on the item bound now; listeners are replaced
        // on every bind, so a recycled row never fires for the effect it showed before.
        final Effect effect = getItem(position);
		ViewHolder holder;
		
		if(row == null){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.activity_main_row, parent, false);
		}
		
		// A recycled row already carries its holder in its tag; a new row gets a holder once, so
		// its findViewById lookups are not repeated.
		holder = (ViewHolder) row.getTag();
        if(holder == null){
        	holder = new ViewHolder(row);
        	row.setTag(holder);
        }

        // Placeholders (-1) and headers (-2) both fall to the more-effects layout, since only ids
        // above zero count as effects.
        holder.effectLayout.setVisibility(effect.getTitleRes() > 0 ? View.VISIBLE : View.GONE);
        holder.moreEffectsLayout.setVisibility(holder.effectLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if(holder.moreEffectsLayout.getVisibility() == View.VISIBLE){
            holder.moreEffectsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(moreEffectsAction != null)
                        moreEffectsAction.run();
                }
            });
        }else { //effects
            holder.playButtonLayout.setVisibility(effect.isPlaying() ? View.GONE : View.VISIBLE);
            holder.stopButtonLayout.setVisibility(effect.isPlaying() ? View.VISIBLE : View.GONE);
            // A negative maxValue hides the bar even while playing.
            holder.seekBar.setVisibility(effect.isPlaying() && effect.getMaxValueCurrent() >= 0 ? View.VISIBLE : View.GONE);

            if (effect.isPlaying() && !seeking) {
                int progress = 0;

                // A maxValue of 0 means no range yet: the bar is full for an effect with a default
                // value and empty otherwise, which also avoids dividing by zero.
                if (effect.getMaxValueCurrent() == 0) {
                    if (effect.hasDefaultValue)
                        progress = holder.seekBar.getMax();
                } else
                    progress = Math.min(holder.seekBar.getMax(), (int) (((float) holder.seekBar.getMax() * effect.getValue() / effect.getMaxValueCurrent())));

                holder.seekBar.setProgress(progress);
            }

            holder.titleView.setMaxLines(holder.seekBar.getVisibility() == View.VISIBLE ? 1 : Integer.MAX_VALUE);
            holder.titleView.setText(effect.getTitleRes());
            holder.iconView.setImageResource(effect.getIconRes());
            holder.moreIcon.setImageResource(selectMode ? R.drawable.select_row : R.drawable.more_options_row);

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playListener != null)
                        playListener.onEffectAction(effect);
                }
            });

            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stopListener != null)
                        stopListener.onEffectAction(effect);
                }
            });

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (moreListener != null)
                        moreListener.onEffectAction(effect);
                }
            });

            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Cleared before the listener check, so a drag that ends without a report
                    // still lets later binds move the bar.
                    seeking = false;

                    // A bar with max 0 reports nothing, avoiding a division by zero; the reverse
                    // mapping caps at maxValue, so with max 100, progress 25 and maxValue 120 the
                    // value becomes 30.
                    if (seekListener != null && seekBar.getMax() > 0) {
                        int value = Math.min(effect.getMaxValueCurrent(), (int) (((float) effect.getMaxValueCurrent() * seekBar.getProgress() / seekBar.getMax())));
                        effect.setValue(value);
                        seekListener.onEffectProgress(effect);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Set by a drag on any row, so until that touch ends no row's progress is
                    // refreshed.
                    seeking = true;
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        }

        // A tint of -1 means no colour filter; a recycled row drops the one it showed before.
        if(effect.getTintColor() != -1)
			holder.backgroundView.setColorFilter(effect.getTintColor(), PorterDuff.Mode.MULTIPLY);
        else
            holder.backgroundView.clearColorFilter();
		
		return row;
	}

    /**
     * Non-static so its constructor can call the adapter's getContext for the kids font.
     */
    class ViewHolder {
        LinearLayout effectLayout;
        ImageView backgroundView;
        FrameLayout moreEffectsLayout;
        TextView moreEffectsText;
        ImageView iconView;
        TextView titleView;
    	ImageView playIcon;
        ImageButton playButton;
        FrameLayout playButtonLayout;
        ImageView stopIcon;
        ImageButton stopButton;
        FrameLayout stopButtonLayout;
    	ImageView moreIcon;
        ImageButton moreButton;
    	SeekBar seekBar;

    	ViewHolder(View row){
            effectLayout = (LinearLayout) row.findViewById(R.id.effect_layout);
            backgroundView = (ImageView) row.findViewById(R.id.effect_background);
            moreEffectsLayout = (FrameLayout) row.findViewById(R.id.get_more_effects_layout);
            moreEffectsText = (TextView) row.findViewById(R.id.moreEffectsTextView);
            iconView = (ImageView) row.findViewById(R.id.iconImageView);
    		titleView = (TextView) row.findViewById(R.id.titleTextView);
    		playIcon = (ImageView) row.findViewById(R.id.playImageView);
    		playButton = (ImageButton) row.findViewById(R.id.playImageButton);
            playButtonLayout = (FrameLayout) row.findViewById(R.id.playButtonLayout);
            stopIcon = (ImageView) row.findViewById(R.id.stopImageView);
            stopButton = (ImageButton) row.findViewById(R.id.stopImageButton);
            stopButtonLayout = (FrameLayout) row.findViewById(R.id.stopButtonLayout);
    		moreIcon = (ImageView) row.findViewById(R.id.moreImageView);
    		moreButton = (ImageButton) row.findViewById(R.id.moreImageButton);
    	    seekBar = (SeekBar) row.findViewById(R.id.seekBar);

            // In kids mode every title gets the kids.ttf typeface, loaded through FontHelper.
            if(AppConfig.kidsMode)
                titleView.setTypeface(FontHelper.getTypeface("kids.ttf", getContext()));
    	}
    }
}
