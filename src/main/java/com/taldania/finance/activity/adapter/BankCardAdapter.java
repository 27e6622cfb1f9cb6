package com.taldania.finance.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.model.BankCardInfo;
import com.taldania.finance.platform.net.http.download.ImageLoader;
import com.taldania.finance.utils.BankCardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bank cards, one card per row (logo, bank name, last four digits, card
 * background). A tap on a card goes to the add-card listener, which opens the bind-card page.
 */
public class BankCardAdapter extends BaseAdapter {
    private Context context;
    private List<BankCardInfo> cards = new ArrayList<>();
    private OnAddCardListener addCardListener;

    public interface OnAddCardListener {
        void onAddCard();
    }

    public BankCardAdapter(Context context) {
        this.context = context;
    }

    public void setOnAddCardListener(OnAddCardListener listener) {
        this.addCardListener = listener;
    }

    public void clear() {
        cards.clear();
    }

    public void setData(ArrayList<BankCardInfo> cards) {
        this.cards.addAll(cards);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_card, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addCardListener != null) {
                        addCardListener.onAddCard();
                    }
                }
            });
        }
        BankCardInfo card = cards.get(position);
        ((TextView) convertView.findViewById(R.id.tv_bank_card_name)).setText(card.bankName);
        ((TextView) convertView.findViewById(R.id.tv_bank_card_number))
                .setText("**** **** **** " + BankCardUtils.getLastFourDigits(card.bankNumber));
        ImageLoader.getInstance().loadImage(context, card.bankLogo,
                (ImageView) convertView.findViewById(R.id.iv_bank_card_logo));
        ImageLoader.getInstance().loadImage(context, card.bankBackground,
                (ImageView) convertView.findViewById(R.id.iv_bank_card_bg));
        return convertView;
    }
}
