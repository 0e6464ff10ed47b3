package com.brareto.shameldelegate.Listeners;

import android.view.View;

import com.brareto.shameldelegate.models.OptionSelectedModel;

/**
 * Row click callback of the adapters. Java, so implementers may take the view as View or View?.
 */
public interface OnItemClickListener {
    /**
     * Both methods must be implemented; a listener needing only one leaves the other empty.
     */
    void onItemClick(View view, int position);

    void selectOptions(OptionSelectedModel option);
}
