package com.garvevo.takemycar.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.model.objects.CreditCard;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the user's cards side by side. The selection lives on the CreditCard objects, and the
 * selected card is drawn in the accent colour.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    private ArrayList<CreditCard> items;
    private LayoutInflater inflater;
    private ItemClickListener clickListener;

    public CardAdapter(Context context, ArrayList<CreditCard> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CreditCard card = items.get(position);

        // Only the last four digits are shown, e.g. "**** **** **** 5678". A number of four
        // characters or fewer is shown as it is.
        String number = card.getNumber();
        if (number.length() > 4) {
            number = String.format(Locale.getDefault(), "**** **** **** %s", number.substring(number.length() - 4));
        }
        holder.numberTextView.setText(number);
        holder.holderTextView.setText(card.getHolder());
        holder.expirationTextView.setText(card.getExpiration());

        // Both branches set the colour so a recycled card never keeps the previous state.
        holder.itemView.setBackgroundResource(card.isSelected() ? R.color.colorAccent : R.color.colorCard);
    }

    @Override
    public int getItemCount() {
        // A null list (cards never loaded) shows no cards.
        return items == null ? 0 : items.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView numberTextView;
        TextView holderTextView;
        TextView expirationTextView;

        ViewHolder(View itemView) {
            super(itemView);
            numberTextView = (TextView) itemView.findViewById(R.id.itemCardNumber);
            holderTextView = (TextView) itemView.findViewById(R.id.itemCardHolder);
            expirationTextView = (TextView) itemView.findViewById(R.id.itemCardExpiration);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Told which card was tapped, by its position in the list.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
