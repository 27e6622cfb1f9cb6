package com.taldania.finance.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.taldania.finance.R;

import java.util.ArrayList;

/**
 * Shows one string resource one character per row. Rows up to selectedIndex are highlighted and
 * the rest are dimmed.
 */
public class AutoPlayVoiceAdapter extends BaseRecyclerAdapter {
    private Context context;
    private ArrayList<String> voices = new ArrayList<String>();
    /**
     * -1 means nothing is selected, and every row is then bound plain and unhighlighted.
     */
    private int selectedIndex = -1;

    class VoiceHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView spell;
        ImageView horn;

        /**
         * With viewByHolder false the fields stay null, so binding such a holder throws on the
         * first field access.
         */
        VoiceHolder(View itemView, boolean viewByHolder) {
            super(itemView);
            if (viewByHolder) {
                text = (TextView) itemView.findViewById(R.id.tv_voice_text);
                spell = (TextView) itemView.findViewById(R.id.tv_voice_spell);
                horn = (ImageView) itemView.findViewById(R.id.iv_voice_horn);
            }
        }
    }

    public AutoPlayVoiceAdapter(Context context) {
        this.context = context;
        String text = this.context.getString(R.string.video_taken_model_essay);
        int len = text.length();
        // Splits by UTF-16 unit, so a 10-char text gives 10 rows. A character outside the basic
        // plane would take two rows.
        char[] charTexts = text.toCharArray();
        for(int i=0;i<len;i++){
            voices.add(String.valueOf(charTexts[i]));
        }
    }

    private void bindHighLight(VoiceHolder holder, int position) {
        bindText(true, holder, position, true);
    }

    private void showHighlight(boolean selected, VoiceHolder holder) {
        holder.horn.setVisibility(View.VISIBLE);
        holder.horn.setSelected(selected);
        holder.spell.setVisibility(View.GONE);
        holder.text.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the horn first so a recycled holder never keeps it. Only row 0 turns it back on.
     */
    private void bindText(boolean highLight, VoiceHolder holder,int position, boolean selected) {
        holder.horn.setVisibility(View.GONE);
        holder.spell.setSelected(true);
        holder.text.setVisibility(View.VISIBLE);
        String voiceText = voices.get(position);
        holder.text.setText(voiceText);
        holder.text.setSelected(highLight);
        // Only these two characters show a spelling. Others use INVISIBLE, so the row keeps the
        // spell view's space.
        if (voiceText.equals("银")) {
            holder.spell.setVisibility(View.VISIBLE);
            holder.spell.setText("yín");
        } else if (voiceText.equals("贷")) {
            holder.spell.setVisibility(View.VISIBLE);
            holder.spell.setText("dài");
        } else{
            holder.spell.setVisibility(View.INVISIBLE);
        }
        // Row 0 always shows the horn and hides the spelling (GONE), whatever its character.
        if (position == 0) {
            showHighlight(selected, holder);
        }
    }

    private void bindDimmedItem(VoiceHolder holder, int position) {
        bindText(false,holder, position, false);
    }

    @Override
    public int getAdapterItemCount() {
        return voices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return createVoiceHolder(parent, viewType, isItem);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return wrapVoiceHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isHeaderOrFooter) {
        bindVoiceItem((VoiceHolder) holder, position, isHeaderOrFooter);
    }

    public void bindVoiceItem(VoiceHolder holder, int position, boolean isItem) {

        // With selectedIndex 3, rows 0–3 are highlighted and row 4 onward is dimmed.
        if (selectedIndex != -1) {
            if (position <= selectedIndex){
                bindHighLight(holder, position);
            }else {
                bindDimmedItem(holder, position);
            }
        } else {
            bindText(false,holder,position, false);
        }
    }

    public VoiceHolder createVoiceHolder(ViewGroup parent, int viewType, boolean isItem) {
        return new VoiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_play_voice_text, parent, false),true);
    }

    public VoiceHolder wrapVoiceHolder(View itemView) {
        return new VoiceHolder(itemView,false);
    }

    public int getVoiceCount() {
        return voices.size();
    }

    /**
     * Rebinds every row; passing -1 clears all highlighting.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

}
